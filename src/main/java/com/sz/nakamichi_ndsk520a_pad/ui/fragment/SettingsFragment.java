/*
 * Runs a settings screen for a DSP device. A row of tabs switches between panels, and each panel's
 * controls read values from the native library through JNA on a pool thread and send changes back
 * through NdspUtils or direct native calls. getParams does the reads each time the fragment
 * becomes visible, or when a REFRESH_UI event arrives while the activity reports page 6, and every
 * widget update is posted back to the UI thread. Nine seek bars share one index with their plus,
 * minus and value views, and onProgressChanged, add, minus and updateUI all switch on that index.
 * Steering-wheel key learning uses a dialog and a timer: learnKey starts it and the
 * NDSP_REPORT_SWC event ends it, while configIfSave tracks learned keys that are not yet saved so
 * that leaving the tab prompts to save or discard.
 */
package com.sz.nakamichi_ndsk520a_pad.ui.fragment;

import android.app.AlertDialog;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.sun.jna.Memory;
import com.sun.jna.Native;
import com.sun.jna.Pointer;
import com.sz.nakamichi_ndsk520a_pad.R;
import com.sz.nakamichi_ndsk520a_pad.ui.MainActivity;
import com.sz.nakamichi_ndsk520a_pad.ui.adapter.ChannelItemAdapter;
import com.sz.ndspaef.Constant;
import com.sz.ndspaef.base.BaseFragment;
import com.sz.ndspaef.bean.InputVolume;
import com.sz.ndspaef.bean.MsgEvent;
import com.sz.ndspaef.bean.MsgEvent.MsgType;
import com.sz.ndspaef.effect.JNAEffectRespCurv;
import com.sz.ndspaef.effect.tSWC;
import com.sz.ndspaef.effect.tSwcElem;
import com.sz.ndspaef.effect.tSwcFuncResult;
import com.sz.ndspaef.uitls.LLog;
import com.sz.ndspaef.uitls.NdspUtils;
import com.sz.ndspaef.uitls.StringUtil;
import com.sz.ndspaef.uitls.ThreadPoolUtils;
import com.sz.ndspaef.widget.LimitInputTextWatcher;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SettingsFragment extends BaseFragment implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {

    /**
     * One content panel per tab, parallel to textViews by index; changeTvBg keeps only the panel
     * at currentIndex visible.
     */
    private LinearLayout[] linearLayouts;
    private ImageButton[] imageButtons;
    /**
     * Index into Constant.delayTimeArray, not a delay value; seek bar 5 uses it directly as its
     * progress.
     */
    private int startupPosition;
    private int shutdownPosition;
    /**
     * Voice enhancement level, kept within 0..10 by add, minus and the max of seek bar 7.
     */
    private int voiceEnhancement;

    /**
     * Input volumes per source, each kept within 0..50 by add, minus and the seek bar max. The
     * native source codes used are 6 for USB, 2 for BT and 4 for OPT.
     */
    private int vol_usb, vol_bt, vol_opt;

    public RecyclerView mRecyclerview;

    public TextView mTvSoftVer;
    public TextView mTvBtVer;
    public TextView mTvWifiVer;
    public TextView mTvDspVer;
    /**
     * Parsed from the fourth line of the version string; unlike dsp, bt and wifi it is not put on
     * screen here.
     */
    private String line = "0.0";

    public ImageView mIvPowerSave;
    public EditText mEdModeName;
    public TextView mTvDeviceName;
    public TextView mTvEffect;
    public TextView mTvChangeWifi;
    public TextView mTvReset;
    public TextView mTvPresetDelete;
    public TextView mTvPresetSave;
    private String wifi = "0.0";
    private String bt = "0.0";
    private String dsp = "0.0";

    /**
     * Labels "1" to "6" shown by the preset adapter, one per preset slot.
     */
    private List<String> list;
    private ChannelItemAdapter adapter;

    /**
     * Selected preset slot 0..5, used to index presetList. A negative value from the activity is
     * replaced by 0 in getParams.
     */
    private int currentPreset;
    /**
     * Native strings holding preset names, read with getString(0); getParams expects at least six
     * entries.
     */
    private Pointer[] pointers;
    /**
     * Six display names. A slot whose native name is blank gets the localized "Preset" text plus
     * its 1-based number.
     */
    private String[] presetList;
    private ThreadPoolUtils mThreadPoolUtils;

    /**
     * Key index currently being learned. The NDSP_REPORT_SWC handler compares it with the reported
     * cur_func before redrawing.
     */
    private int currentFunc;

    /**
     * Learning dialog from learnKey. The timer, the success or conflict report, a failed native
     * call or its cancel button can close it.
     */
    private AlertDialog alertDialog;
    /**
     * Result tip from showTips, closed by its button or by startTipTimer after two seconds.
     */
    private AlertDialog alertDialogTip;

    /**
     * Learning time in seconds. It is used both for the dialog's auto-dismiss timer and as the
     * timeout passed to the native learn call.
     */
    private int defaultLearnTime = 15;

    /**
     * Power saving switch, 1 on and 0 off. When off, bar 8 and its buttons are disabled and the
     * label shows 0.
     */
    private int enablePowerSaving;
    /**
     * Power saving time. Bar 8 shows it shifted by 10, so progress 0..590 covers times 10..600.
     */
    private int timePowerSaving;

    private boolean ifPowersave;
    /**
     * One flag per key function, set when refreshSwcUI sees status 3. Any true flag makes
     * checkConfig block tab switches until the user saves or leaves.
     */
    private boolean[] configIfSave;

    /**
     * Sizes each view array from its id array before any view is looked up. linearLayouts uses
     * tvIds' length because llIds runs parallel to it.
     */
    public SettingsFragment() {
        textViews = new TextView[tvIds.length];
        tvVolumeReverseViews = new TextView[tvVolumeReverseIds.length];
        inputViews = new TextView[inputIds.length];
        tvValueViews = new TextView[valueIds.length];
        tvPresetViews = new TextView[presetIds.length];
        tvEffectViews = new TextView[effectIds.length];
        minusViews = new ImageView[minusIds.length];
        addViews = new ImageView[addIds.length];
        seekViews = new SeekBar[seekIds.length];
        linearLayouts = new LinearLayout[tvIds.length];
        imageButtons = new ImageButton[imBtnIds.length];
    }

    /**
     * Registers for EventBus only after the view exists so refreshData can touch views;
     * onDestroyView removes the registration.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Reloads all device values each time the fragment is shown again.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            LLog.e("settings onHiddenChanged "+hidden);
            getParams();
        }

    }

    /**
     * Looks up and wires every view group by index and sets default preset names. It also installs
     * the power saving toggle. After this call the view arrays are filled, and getParams relies on
     * that.
     */
    @Override
    protected void initializeAdvance(Bundle savedInstanceState) {
        // Pool for native calls, so JNA reads and writes stay off the UI thread.
        mThreadPoolUtils = new ThreadPoolUtils(ThreadPoolUtils.Type.CachedThread, 20);
        mTvEffect.setVisibility(View.GONE);
        presetList = new String[6];
        initAdapter();
        // Seven flags, indexed by the key function number reported in tSwcElem.func.
        configIfSave = new boolean[7];
        // The same index picks a tab label and its panel, so tvIds and llIds must keep the same
        // order.
        for (int i = 0; i < tvIds.length; i++) {
            textViews[i] = rootView.findViewById(tvIds[i]);
            linearLayouts[i] = rootView.findViewById(llIds[i]);
            textViews[i].setOnClickListener(this);
        }
        for (int i = 0; i < imBtnIds.length; i++) {
            imageButtons[i] = rootView.findViewById(imBtnIds[i]);
            imageButtons[i].setOnClickListener(this);
        }
        for (int i = 0; i < tvVolumeReverseIds.length; i++) {
            tvVolumeReverseViews[i] = rootView.findViewById(tvVolumeReverseIds[i]);
            tvVolumeReverseViews[i].setOnClickListener(this);
        }

        // Default names before any device read: the label and presetList both get "Preset" plus
        // 1..6.
        for (int i = 0; i < tvPresetViews.length; i++) {
            tvPresetViews[i] = rootView.findViewById(presetIds[i]);
            tvPresetViews[i].setOnClickListener(this);
            tvPresetViews[i].setText(activity.getResources().getString(R.string.Preset) + (i + 1));
            presetList[i] = activity.getString(R.string.Preset) + (i + 1);
        }

        for (int i = 0; i < tvEffectViews.length; i++) {
            tvEffectViews[i] = rootView.findViewById(effectIds[i]);
            tvEffectViews[i].setOnClickListener(this);
        }

        for (int i = 0; i < inputViews.length; i++) {
            inputViews[i] = rootView.findViewById(inputIds[i]);
            inputViews[i].setOnClickListener(this);
        }

        // Seek bar, plus, minus and value views share index i, which is the index the click and
        // seek handlers pass to add, minus and updateUI.
        for (int i = 0; i < seekIds.length; i++) {
            seekViews[i] = rootView.findViewById(seekIds[i]);
            addViews[i] = rootView.findViewById(addIds[i]);
            minusViews[i] = rootView.findViewById(minusIds[i]);
            tvValueViews[i] = rootView.findViewById(valueIds[i]);
            minusViews[i].setOnClickListener(this);
            addViews[i].setOnClickListener(this);
            seekViews[i].setOnSeekBarChangeListener(this);
        }

        mEdModeName.addTextChangedListener(new LimitInputTextWatcher(mEdModeName));
        // currentPreset is still 0 here, so the box shows the first preset's default name.
        mEdModeName.setText(presetList[currentPreset]);
        mTvDeviceName.setText(((MainActivity) activity).getModel());
        // currentIndex starts at 0, so this clears tab 0 and then selects it again. That leaves
        // only panel 0 visible.
        changeTvBg(0);

        // Toggling off shows 0, disables bar 8 and sends enable 0 with the old time, which is kept
        // for next time. Toggling on turns a stored time of 0 into 10, so progress 0 and label 10
        // show, and the pair is sent.
        mIvPowerSave.setOnClickListener(v -> {
            if (enablePowerSaving == 1) {
                enablePowerSaving = 0;
                tvValueViews[8].setText("0");
                seekViews[8].setEnabled(false);
                seekViews[8].setProgress(0);
                NdspUtils.getInstance().ndsp_dev_set_powersave(enablePowerSaving, timePowerSaving);
            } else {
                enablePowerSaving = 1;
                if (timePowerSaving == 0) {
                    timePowerSaving = 10;
                }
                tvValueViews[8].setText(timePowerSaving + "");
                seekViews[8].setEnabled(true);
                seekViews[8].setProgress(timePowerSaving - 10);
                NdspUtils.getInstance().ndsp_dev_set_powersave(enablePowerSaving, timePowerSaving);
            }
            mIvPowerSave.setSelected(enablePowerSaving == 1);
            addViews[8].setEnabled(enablePowerSaving == 1);
            minusViews[8].setEnabled(enablePowerSaving == 1);
        });
    }

    /**
     * Fills the horizontal preset picker with six slot labels.
     */
    private void initAdapter() {
        list = new ArrayList<>();
        for (int i = 0; i < 6; i++) {
            list.add((i + 1) + "");
        }
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(activity);
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        mRecyclerview.setLayoutManager(linearLayoutManager);
        adapter = new ChannelItemAdapter(activity, R.layout.item_channel, list);
        // A tap only changes the local selection and the name box; nothing goes to the device
        // until save or delete.
        adapter.setOnItemChildClickListener((adapter1, view, position) -> {
            adapter.setCurrentIndex(position);
            currentPreset = position;
            mEdModeName.setText(presetList[position]);
        });
        mRecyclerview.setAdapter(adapter);
    }

    /**
     * Refreshes every panel from the app and device. Preset names load on the calling thread, and
     * all native value reads run in one pool task.
     */
    private void getParams() {
        mTvSoftVer.setText(StringUtil.getVerName(activity));
        NdspUtils.getInstance().ndsp_dev_get_version(new NdspUtils.CallBack<String>() {
            @Override
            public void callBack(String... v) {
                // Expects at least four newline-separated lines beginning with DSP, BT, WIFI and
                // LINE; the tag and all spaces are stripped, so "DSP 1.2" gives "1.2".
                String[] split = v[0].split("\n");
                dsp = split[0].replace("DSP", "").replace(" ", "");
                bt = split[1].replace("BT", "").replace(" ", "");
                wifi = split[2].replace("WIFI", "").replace(" ", "");
                line = split[3].replace("LINE", "").replace(" ", "");
                mTvBtVer.setText(bt);
                mTvDspVer.setText(dsp);
                mTvWifiVer.setText(wifi);
            }
        });

        // Preset state comes from the activity. When currentPreset is 0 or more, all six pointers
        // are read and blank names fall back to defaults.
        currentPreset = ((MainActivity) activity).getCurrentPreset();
        pointers = ((MainActivity) activity).getPresetList();
        if (currentPreset >= 0) {
            for (int i = 0; i < 6; i++) {
                String preStr = StringUtil.unicodeToUtf8(pointers[i].getString(0));
                if (StringUtil.isBlank(preStr)) {
                    presetList[i] = activity.getString(R.string.Preset) + (i + 1);
                } else {
                    presetList[i] = preStr;
                }
                tvPresetViews[i].setText(presetList[i]);
            }
            adapter.setCurrentIndex(currentPreset);
            mEdModeName.setText(presetList[currentPreset]);
        } else {
            currentPreset = 0;
            adapter.setCurrentIndex(0);
            mEdModeName.setText(presetList[currentPreset]);
        }

        // Reads run one after another on one pool thread. getInputVolume, getdelaytime,
        // getVolumeReverse and getPowersave each post their own UI update, and the remaining
        // values are posted together at the end.
        mThreadPoolUtils.execute(() -> {
            voiceEnhancement = getVoiceEnhancement();
            effect = getEffect();
            defaultSource = getDefaultSource();
            noisegate = getNoisegate();
            getInputVolume();
            getdelaytime();
            getVolumeReverse();
            getPowersave();

            attenuation = getAttenuation();
            activity.runOnUiThread(() -> {
                seekViews[0].setProgress(attenuation);
                tvValueViews[0].setText(attenuation + "%");
                // Seek bar maxima are set here, before the progress, so values above the layout
                // default are not clipped: 20 for the noise gate, 10 for voice enhancement.
                seekViews[1].setMax(20);
                seekViews[1].setProgress(noisegate);
                tvValueViews[1].setText(noisegate + "");
                changeEffectBg();
                changeDefaultBg();
                seekViews[7].setMax(10);
                seekViews[7].setProgress(voiceEnhancement);
                tvValueViews[7].setText(voiceEnhancement + "");
            });
        });
    }

    /**
     * Reads the reverse volume type and value into native int buffers on the pool thread, then
     * redraws the buttons on the UI thread.
     */
    private void getVolumeReverse() {
        int intSize = Native.getNativeSize(Integer.class);
        Pointer carType = new Memory(intSize);
        Pointer carValue = new Memory(intSize);
        JNAEffectRespCurv.INSTANCE.ndsp_carback_get(carType, carValue);
        this.carType = carType.getInt(0);
        this.carValue = carValue.getInt(0);
        activity.runOnUiThread(this::changeCarSetBg);
    }

    /**
     * Maps carValue to a button index: 0 to 0, 25 to 1, 33 to 2, 50 to 3, 75 to 4. Any other value
     * returns the resource id R.string.mute, which is outside 0..4, so changeCarSetBg then selects
     * no button.
     */
    private int handlerCarset() {
        switch (carValue) {
            case 0:
                return 0;
            case 25:
                return 1;
            case 33:
                return 2;
            case 50:
                return 3;
            case 75:
                return 4;
        }
        return R.string.mute;
    }

    /**
     * Reads the power saving switch and time on the pool thread, then sets bar 8 on the UI thread.
     * For example, enabled with time 30 gives label 30 and progress 20.
     */
    private void getPowersave() {
        int intSize = Native.getNativeSize(Integer.class);
        Pointer enablePowerSaving = new Memory(intSize);
        Pointer timePowerSaving = new Memory(intSize);
        JNAEffectRespCurv.INSTANCE.ndsp_dev_sys_get_powersave(enablePowerSaving, timePowerSaving);
        this.timePowerSaving = timePowerSaving.getInt(0);
        this.enablePowerSaving = enablePowerSaving.getInt(0);
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ifPowersave = true;
                // Max 590 with the offset of 10 lets the bar cover times 10..600, the same upper
                // bound add uses.
                seekViews[8].setMax(590);
                tvValueViews[8].setText(voiceEnhancement + "");
                tvValueViews[8].setEnabled(SettingsFragment.this.enablePowerSaving == 1);
                seekViews[8].setEnabled(SettingsFragment.this.enablePowerSaving == 1);
                addViews[8].setEnabled(SettingsFragment.this.enablePowerSaving == 1);
                minusViews[8].setEnabled(SettingsFragment.this.enablePowerSaving == 1);
                mIvPowerSave.setSelected(SettingsFragment.this.enablePowerSaving == 1);
                if (SettingsFragment.this.enablePowerSaving == 1) {
                    tvValueViews[8].setText(SettingsFragment.this.timePowerSaving + "");
                    seekViews[8].setProgress(SettingsFragment.this.timePowerSaving - 10);
                } else {
                    tvValueViews[8].setText("0");
                    seekViews[8].setProgress(0);
                }
            }
        });
    }

    /**
     * Highlights the reverse volume button at handlerCarset's index in white and greys out the
     * others.
     */
    private void changeCarSetBg() {
        int currentType = handlerCarset();
        for (int i = 0; i < tvVolumeReverseIds.length; i++) {
            tvVolumeReverseViews[i].setSelected(i == currentType);
            tvVolumeReverseViews[i].setTextColor(activity.getResources().getColor(i == currentType ? R.color.white : R.color.text_color_gray));
        }
    }

    /**
     * defaultSource is an index into inputIds order, so 0 is the first input button.
     */
    private void changeDefaultBg() {
        for (int i = 0; i < inputViews.length; i++) {
            inputViews[i].setSelected(i == defaultSource);
            inputViews[i].setTextColor(activity.getResources().getColor(i == defaultSource ? R.color.white : R.color.text_color_gray));
        }
    }

    /**
     * effect is an index into the six effect buttons; no button matches a value outside 0..5.
     */
    private void changeEffectBg() {
        for (int i = 0; i < tvEffectViews.length; i++) {
            tvEffectViews[i].setSelected(i == effect);
            tvEffectViews[i].setTextColor(activity.getResources().getColor(i == effect ? R.color.white : R.color.text_color_gray));
        }
    }

    /**
     * Runs on the main thread because EventBus is told to use MAIN, so views can be changed
     * directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void refreshData(MsgEvent event) {
        JSONObject data = event.getData();
        switch (event.getType()) {
            case MsgType.REFRESH_UI:
                // Reloads only while the activity reports page 6.
                if (((MainActivity) activity).getCurrentPage() == 6) {
                    getParams();
                }
                break;
            case MsgType.NDSP_REPORT_SWC:
                // The report carries a JSON result. The learning timer is stopped first so the
                // auto-dismiss cannot fire while the report is handled.
                tSwcFuncResult.ByReference functionResult = JSONObject.parseObject(data.getString("result"), tSwcFuncResult.ByReference.class);
                stopTimer();
                switch (functionResult.result) {
                    // Success closes the learning dialog and shows a tip. The button is redrawn
                    // only if the reported function matches currentFunc; otherwise the mismatch is
                    // just logged.
                    case 0: {
                        int cur_func = functionResult.cur_func;
                        if (currentFunc != cur_func){
                            LLog.e("NDSP_REPORT_SWC","cur_fun 不一致"+currentFunc);
                        } else {
                            getCurrentFuncState(cur_func);
                        }
                        dismissDialog();
                        showTips(com.sz.ndspaef.R.string.learn_succeed);
                    }
                    break;
                    // Failure shows a tip but leaves the learning dialog open. With its timer
                    // stopped, the dialog closes only through its cancel button.
                    case 1:
                        showTips(com.sz.ndspaef.R.string.learn_failed);
                        break;
                    // A conflict closes the learning dialog and asks which of the two clashing
                    // keys to clear.
                    case 2:
                        dismissDialog();
                        showConflict(functionResult);
                        break;
                    default:
                }
                break;
            default:
        }
    }

    /**
     * Deselects the old tab and panel, then selects the new one. Because selection comes second,
     * passing the current index leaves that tab selected.
     */
    private void changeTvBg(int position) {
        textViews[currentIndex].setTextColor(activity.getResources().getColor(R.color.text_color_gray));
        textViews[currentIndex].setSelected(false);
        linearLayouts[currentIndex].setVisibility(View.GONE);

        textViews[position].setTextColor(activity.getResources().getColor(R.color.white));
        textViews[position].setSelected(true);
        linearLayouts[position].setVisibility(View.VISIBLE);
        currentIndex = position;
    }

    /**
     * Tries each view group in turn by identity and returns after the first match, so each click
     * is handled once.
     */
    @Override
    public void onClick(View v) {
        for (int i = 0; i < textViews.length; i++) {
            if (v == textViews[i]) {
                // Any learned but unsaved key blocks switching tabs; the prompt does not repeat
                // the switch, so the user taps again after choosing.
                if (checkConfig()) {
                    showAlert();
                    return;
                }
                // The steering-wheel tab opens only with a connected device and then loads the
                // whole key table.
                if (v.getId() == R.id.tv_swc) {
                    if (((MainActivity) activity).isIfDeviceConnected()) {
                        changeTvBg(i);
                        getSWC();
                    } else {
                        ((MainActivity) activity).showMsg(R.string.off_line_mode);
                    }
                } else {
                    changeTvBg(i);
                }
                return;
            }
        }
        for (int i = 0; i < addViews.length; i++) {
            if (v == addViews[i]) {
                // Steps the value by one within its bounds, then updateUI redraws the bar and
                // sends the value.
                add(i);
                updateUI(i, false);
                return;
            }
        }
        for (int i = 0; i < minusViews.length; i++) {
            if (v == minusViews[i]) {
                minus(i);
                updateUI(i, false);
                return;
            }
        }
        for (int i = 0; i < tvEffectViews.length; i++) {
            if (v == tvEffectViews[i]) {
                // Clicking the effect already selected sends nothing.
                if (effect != i) {
                    effect = i;
                    changeEffectBg();
                    setEffect(i);
                }
                return;
            }
        }
        for (int i = 0; i < tvPresetViews.length; i++) {
            // Preset labels swallow clicks without acting.
            if (v == tvPresetViews[i]) {
                return;
            }
        }

        for (int i = 0; i < imBtnIds.length; i++) {
            if (v == imageButtons[i]) {
                int viewId = v.getId();
                // Maps buttons to key functions: play/pause 0, previous 1, next 2, volume add 3,
                // volume sub 4, mute 5, change 6. These match the first seven positions of
                // imBtnIds and the drawable arrays that refreshSwcUI indexes.
                if (viewId == R.id.btn_play_pause) {
                    learnKey(0);
                } else if (viewId == R.id.btn_previous) {
                    learnKey(1);
                } else if (viewId == R.id.btn_next) {
                    learnKey(2);
                } else if (viewId == R.id.btn_mute) {
                    learnKey(5);
                } else if (viewId == R.id.btn_volume_add) {
                    learnKey(3);
                } else if (viewId == R.id.btn_volume_sub) {
                    learnKey(4);
                } else if (viewId == R.id.btn_change) {
                    learnKey(6);
                } else if (viewId == R.id.btn_save) {
                    saveAlert();
                } else if (viewId == R.id.btn_delete) {
                    deleteAlert();
                }
                return;
            }
        }

        for (int i = 0; i < inputViews.length; i++) {
            if (v == inputViews[i]) {
                // The new source is stored before the redraw so changeDefaultBg highlights it; the
                // native write runs on the pool.
                if (defaultSource != i) {
                    defaultSource = i;
                    setDefaultSource(i);
                    changeDefaultBg();
                }
                return;
            }
        }

        for (int i = 0; i < tvVolumeReverseViews.length; i++) {
            if (v == tvVolumeReverseViews[i]) {
                // Sends only when the tapped index differs from the current one. The type is
                // always reset to 0, the percentage comes from getCarValue, and the buttons are
                // redrawn.
                int currentType = handlerCarset();
                if (currentType != i) {
                    carType = 0;
                    getCarValue(i);
                    setCarReversing();
                    changeCarSetBg();
                }
                return;
            }
        }
    }

    /**
     * Inverse of handlerCarset: index 0..4 gives 0, 25, 33, 50 or 75. Any other index leaves
     * carValue unchanged.
     */
    private void getCarValue(int i) {
        switch (i) {
            case 0:
                carValue = 0;
                break;
            case 1:
                carValue = 25;
                break;
            case 2:
                carValue = 33;
                break;
            case 3:
                carValue = 50;
                break;
            case 4:
                carValue = 75;
                break;
            default:
                break;
        }
    }

    /**
     * Sends the current carType and carValue on the pool thread; the result is only passed to
     * handlerJNA.
     */
    private void setCarReversing() {
        mThreadPoolUtils.execute(() -> {
            int result = JNAEffectRespCurv.INSTANCE.ndsp_carback_set(carType, carValue);
            StringUtil.handlerJNA("ndsp_carback_set", result);
        });
    }

    /**
     * Reads one key's state after a successful learn. A native error shows the message id that
     * handlerJNA maps from the result; success redraws that key on the UI thread.
     */
    private void getCurrentFuncState(int func) {
        mThreadPoolUtils.execute(() -> {
            tSwcElem.ByReference elem = new tSwcElem.ByReference();
            int result = JNAEffectRespCurv.INSTANCE.ndsp_swc_getFunc(func, elem);
            int msg = StringUtil.handlerJNA("ndsp_swc_getFunc", result);
            if (result != 0) {
                activity.runOnUiThread(() -> showToast(activity.getString(msg)));
            } else {
                LLog.e("elem", JSONObject.toJSONString(elem));
                //更新UI
                activity.runOnUiThread(() -> {
                    refreshSwcUI(elem);
                });
            }
        });
    }

    /**
     * Confirmation for ndsp_swc_set(2), which on success also reloads and redraws every key.
     */
    private void deleteAlert() {
        AlertDialog.Builder customizeDialog = new AlertDialog.Builder(activity);
        View dialogView = LayoutInflater.from(activity)
                .inflate(com.sz.ndspaef.R.layout.dialog_message, null);
        TextView tip = dialogView.findViewById(com.sz.ndspaef.R.id.tv_message_title);
        Button dialog_ok = dialogView.findViewById(com.sz.ndspaef.R.id.btn_msg_yes);
        Button dialog_cancel = dialogView.findViewById(com.sz.ndspaef.R.id.btn_msg_no);
        tip.setText(activity.getString(com.sz.ndspaef.R.string.delete_learning));
        customizeDialog.setView(dialogView);
        customizeDialog.setTitle("");
        AlertDialog dialog = customizeDialog.create();
        dialog_ok.setOnClickListener(v -> {
            ndsp_swc_set(2);
            dialog.dismiss();
        });
        dialog_cancel.setOnClickListener(v -> dialog.dismiss());
        dialog.show();
        dialog.getWindow().setLayout(getResources().getDimensionPixelSize(R.dimen.dialog_width_320), ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /**
     * Confirmation for ndsp_swc_set(3), which on success clears every unsaved flag.
     */
    private void saveAlert() {
        AlertDialog.Builder customizeDialog = new AlertDialog.Builder(activity);
        View dialogView = LayoutInflater.from(activity)
                .inflate(com.sz.ndspaef.R.layout.dialog_message, null);
        TextView tip = dialogView.findViewById(com.sz.ndspaef.R.id.tv_message_title);
        Button dialog_ok = dialogView.findViewById(com.sz.ndspaef.R.id.btn_msg_yes);
        Button dialog_cancel = dialogView.findViewById(com.sz.ndspaef.R.id.btn_msg_no);
        tip.setText(activity.getString(com.sz.ndspaef.R.string.save_learning));
        customizeDialog.setView(dialogView);
        customizeDialog.setTitle("");
        AlertDialog dialog = customizeDialog.create();

        dialog_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ndsp_swc_set(3);
                dialog.dismiss();

            }
        });

        dialog_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.show();
        dialog.getWindow().setLayout(getResources().getDimensionPixelSize(R.dimen.dialog_width_320), ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /**
     * Not cancelable, so the user must pick: OK clears conflict_func, cancel clears cur_func. Both
     * clear through clearKey, which reloads the full key table.
     */
    private void showConflict(tSwcFuncResult conflict_func) {
        AlertDialog.Builder customizeDialog = new AlertDialog.Builder(activity);
        View dialogView = LayoutInflater.from(activity)
                .inflate(com.sz.ndspaef.R.layout.dialog_message, null);
        TextView tip = dialogView.findViewById(com.sz.ndspaef.R.id.tv_message_title);
        Button dialog_ok = dialogView.findViewById(com.sz.ndspaef.R.id.btn_msg_yes);
        Button dialog_cancel = dialogView.findViewById(com.sz.ndspaef.R.id.btn_msg_no);
        tip.setText(activity.getString(com.sz.ndspaef.R.string.conflict_alert));
        customizeDialog.setView(dialogView);
        customizeDialog.setTitle("");
        AlertDialog dialog = customizeDialog.create();
        dialog_ok.setText(activity.getString(com.sz.ndspaef.R.string.replace));
        dialog_ok.setOnClickListener(v -> {
            clearKey(conflict_func.conflict_func);
            dialog.dismiss();
        });

        dialog_cancel.setOnClickListener(v -> {

            clearKey(conflict_func.cur_func);
            dialog.dismiss();
        });
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.show();
        dialog.getWindow().setLayout(getResources().getDimensionPixelSize(R.dimen.dialog_width_320), ViewGroup.LayoutParams.WRAP_CONTENT);

    }

    /**
     * Shown when leaving the steering-wheel tab with unsaved keys. Save sends type 3 and leave
     * sends type 4; on success both reset configIfSave, which unblocks tab switching.
     */
    public void showAlert() {
        AlertDialog.Builder customizeDialog = new AlertDialog.Builder(activity);
        View dialogView = LayoutInflater.from(activity)
                .inflate(com.sz.ndspaef.R.layout.dialog_message, null);
        TextView tip = dialogView.findViewById(com.sz.ndspaef.R.id.tv_message_title);
        Button dialog_ok = dialogView.findViewById(com.sz.ndspaef.R.id.btn_msg_yes);
        Button dialog_cancel = dialogView.findViewById(com.sz.ndspaef.R.id.btn_msg_no);
        tip.setText(activity.getString(com.sz.ndspaef.R.string.learning_config_not_save));
        dialog_cancel.setText(activity.getString(com.sz.ndspaef.R.string.leave));
        dialog_ok.setText(activity.getString(com.sz.ndspaef.R.string.save_learning));
        customizeDialog.setView(dialogView);
        customizeDialog.setTitle("");
        AlertDialog dialog = customizeDialog.create();
        dialog_ok.setOnClickListener(v -> {
            ndsp_swc_set(3);
            dialog.dismiss();
        });

        dialog_cancel.setOnClickListener(v -> {

            ndsp_swc_set(4);
            dialog.dismiss();
        });

        dialog.show();
        dialog.getWindow().setLayout(getResources().getDimensionPixelSize(R.dimen.dialog_width_320), ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /**
     * @param func    需要学习的当前方向盘
     * @param status  当前方向盘的状态   1:学习   0:取消学习
     * @param timeout 学习超时时间
     * @param clear   是否清除
     */
    private void ndsp_swc_setFunc(int func, int status, int timeout, boolean clear) {
        // Runs on the pool thread. On success with clear set, the whole table is read back and
        // every key button redrawn. Without clear nothing is redrawn here; learning results arrive
        // through refreshData.
        mThreadPoolUtils.execute(() -> {
            // status 1 starts learning for func, with timeout in seconds from learnKey; status 0
            // is used by cancelLearnKey and clearKey.
            int result = JNAEffectRespCurv.INSTANCE.ndsp_swc_setFunc(func, status, timeout);
            int msg = StringUtil.handlerJNA("ndsp_swc_setFunc", result);
            if (result != 0) {
                // Any failure, including a failed start of learning, closes the learning dialog
                // and shows the handlerJNA message as a toast.
                dismissDialog();
                activity.runOnUiThread(() -> showToast(activity.getString(msg)));
            } else {
                if (clear) {
                    tSWC.ByReference tswc = new tSWC.ByReference();
                    int getAllResult = JNAEffectRespCurv.INSTANCE.ndsp_swc_get_all(tswc);
                    int getAllMsg = StringUtil.handlerJNA("ndsp_swc_get_all", getAllResult);
                    if (getAllResult == 0) {
                        activity.runOnUiThread(() -> {
                            // Each element carries its own func, so refreshSwcUI redraws by that
                            // field rather than by loop position.
                            for (int i = 0; i < tswc.elem.length; i++) {
                                refreshSwcUI(tswc.elem[i]);
                            }
                        });
                    } else {
                        activity.runOnUiThread(() -> showToast(activity.getString(getAllMsg)));
                    }
                    LLog.e("swc", JSONObject.toJSONString(tswc));
                }
            }
        });
    }

    /**
     * Stops learning without reloading the key table.
     */
    private void cancelLearnKey(int func) {
        ndsp_swc_setFunc(func, 0, 0, false);
    }

    /**
     * Clears a key's learned state, then reloads and redraws all keys.
     */
    private void clearKey(int func) {
        ndsp_swc_setFunc(func, 0, 0, true);
    }

    /**
     * Checks for null and for showing, so the timer, the report handler and the failure paths can
     * all call it without worrying about which closed the dialog first.
     */
    private void dismissDialog() {
        if (alertDialog != null && alertDialog.isShowing()) {
            alertDialog.dismiss();
        }
    }

    private void dismissTipDialog() {
        if (alertDialogTip != null && alertDialogTip.isShowing()) {
            alertDialogTip.dismiss();
        }
    }

    /**
     * Each call builds a new tip dialog, stores it in alertDialogTip and schedules its dismissal
     * after two seconds.
     */
    private void showTips(int strId) {
        AlertDialog.Builder customizeDialog = new AlertDialog.Builder(activity);
        View dialogView = LayoutInflater.from(activity)
                .inflate(com.sz.ndspaef.R.layout.dialog_tip, null);
        TextView tip = dialogView.findViewById(com.sz.ndspaef.R.id.tv_msg);
        Button dialog_ok = dialogView.findViewById(com.sz.ndspaef.R.id.btn_msg_yes);
        tip.setText(activity.getString(strId));
        customizeDialog.setView(dialogView);
        customizeDialog.setTitle("");
        alertDialogTip = customizeDialog.create();
        dialog_ok.setOnClickListener(v -> {
            alertDialogTip.dismiss();
        });
        alertDialogTip.show();
        alertDialogTip.getWindow().setLayout(getResources().getDimensionPixelSize(R.dimen.dialog_width_320), ViewGroup.LayoutParams.WRAP_CONTENT);
        startTipTimer(2);
    }

    /**
     * Stores the function, shows a dialog that cannot be cancelled by back or an outside touch,
     * and starts a 15 second auto-dismiss. It then asks the device to learn with the same timeout.
     * The cancel button stops learning for currentFunc as it stands at click time.
     */
    private void learnKey(int func) {
        currentFunc = func;
        AlertDialog.Builder customizeDialog = new AlertDialog.Builder(activity);
        View dialogView = LayoutInflater.from(activity)
                .inflate(com.sz.ndspaef.R.layout.dialog_swc, null);
        Button dialog_cancel = dialogView.findViewById(com.sz.ndspaef.R.id.btn_msg_no);
        customizeDialog.setView(dialogView);
        customizeDialog.setTitle("");
        alertDialog = customizeDialog.create();

        dialog_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancelLearnKey(currentFunc);
                alertDialog.dismiss();
            }
        });

        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.setCancelable(false);
        alertDialog.show();
        alertDialog.getWindow().setLayout(getResources().getDimensionPixelSize(R.dimen.dialog_width_320), ViewGroup.LayoutParams.WRAP_CONTENT);
        startTimer(defaultLearnTime);

        ndsp_swc_setFunc(func, 1, defaultLearnTime, false);
    }

    private Timer tipTimer;

    /**
     * Cancels any earlier tip timer so only the newest tip is auto-closed. The delay is in
     * seconds, so 2 becomes 2000 ms.
     */
    private void startTipTimer(long second) {
        if (tipTimer != null) {
            tipTimer.purge();
            tipTimer.cancel();
        }
        tipTimer = new Timer();
        tipTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Runs on the Timer's own thread, not the UI thread.
                dismissTipDialog();
            }
        }, second * 1000);
    }

    private Timer timer;

    /**
     * Replaces any running learn timer; for example 15 seconds gives a 15000 ms delay, after which
     * the learning dialog is closed.
     */
    private void startTimer(long second) {
        stopTimer();
        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                dismissDialog();
            }
        }, second * 1000);

    }

    /**
     * Cancels the timer but keeps the field; startTimer always creates a new Timer afterwards.
     */
    private void stopTimer() {
        if (timer != null) {
            timer.purge();
            timer.cancel();
        }
    }

    /**
     * Sends a steering-wheel command on the pool thread. On success, types 3 and 4 reset all
     * unsaved flags, type 2 reloads and redraws the key table, and other types do nothing more.
     */
    private void ndsp_swc_set(int type) {
        mThreadPoolUtils.execute(() -> {
            int result = JNAEffectRespCurv.INSTANCE.ndsp_swc_set(type);
            int msg = StringUtil.handlerJNA("ndsp_swc_set", result);
            if (result != 0) {
                activity.runOnUiThread(() -> showToast(activity.getString(msg)));
            } else {
                if (type == 3) {
                    configIfSave = new boolean[7];
                } else if (type == 4) {
                    configIfSave = new boolean[7];
                } else if (type == 2) {
                    tSWC.ByReference tswc = new tSWC.ByReference();
                    int getAllResult = JNAEffectRespCurv.INSTANCE.ndsp_swc_get_all(tswc);
                    int finalMsg = StringUtil.handlerJNA("ndsp_swc_get_all", getAllResult);
                    if (getAllResult == 0) {
                        activity.runOnUiThread(() -> {
                            for (int i = 0; i < tswc.elem.length; i++) {
                                refreshSwcUI(tswc.elem[i]);
                            }
                        });
                    } else {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                showToast(activity.getString(finalMsg));
                            }
                        });
                    }
                    LLog.e("swc", JSONObject.toJSONString(tswc));
                }
            }
        });
    }

    /**
     * Sends type 4, the same code the leave option uses, ignores its result, and then reads the
     * whole key table to redraw every button.
     */
    private void getSWC() {
        mThreadPoolUtils.execute(() -> {
            JNAEffectRespCurv.INSTANCE.ndsp_swc_set(4);
            tSWC.ByReference tswc = new tSWC.ByReference();
            int result = JNAEffectRespCurv.INSTANCE.ndsp_swc_get_all(tswc);
            int msg = StringUtil.handlerJNA("ndsp_swc_get_all", result);
            if (result == 0) {
                activity.runOnUiThread(() -> {
                    for (int i = 0; i < tswc.elem.length; i++) {
                        refreshSwcUI(tswc.elem[i]);
                    }
                });
            } else {
                activity.runOnUiThread(() -> showToast(activity.getString(msg)));
            }
            LLog.e("swc", JSONObject.toJSONString(tswc));
        });
    }

    /**
     * Status 3 marks the key unsaved and status 1 or 3 draws it as learned. key_presstype 1 picks
     * swcLSrcIds, any other value swcSSrcIds, and every other status picks the normal icon.
     * elem.func must be below 7 to index configIfSave.
     */
    private void refreshSwcUI(tSwcElem elem) {
        int status = elem.func_status;
        int typePress = elem.key_presstype;

        if (status == 3) {
            configIfSave[elem.func] = true;
        } else {
            configIfSave[elem.func] = false;
        }
        if (status == 1 || status == 3) {
            if (typePress == 1) {
                imageButtons[elem.func].setBackgroundResource(swcLSrcIds[elem.func]);
            } else {
                imageButtons[elem.func].setBackgroundResource(swcSSrcIds[elem.func]);
            }
        } else {
            imageButtons[elem.func].setBackgroundResource(swcNormalSrcIds[elem.func]);
        }
    }

    /**
     * Redraws one control from its field and sends it to the device. ifSeek is true when the user
     * dragged the bar, so its progress is not set again.
     */
    private void updateUI(int i, boolean ifSeek) {
        switch (i) {
            case 0:
                int att = attenuation;
                if (!ifSeek)
                    seekViews[i].setProgress(att);
                tvValueViews[i].setText(att + "%");
                setAttenuation(att);
                break;
            case 1:
                int noise = noisegate;
                if (!ifSeek)
                    seekViews[i].setProgress(noise);
                tvValueViews[i].setText(noise + "");
                setNoise(noisegate);
                break;
            case 2:
                int bt = vol_bt;
                if (!ifSeek)
                    seekViews[i].setProgress(bt);
                tvValueViews[i].setText(bt + "");
                NdspUtils.getInstance().ndsp_dev_sys_set_inupt_volume_bt(new InputVolume(vol_bt, 2));
                break;
            case 3:
                int opt = vol_opt;
                if (!ifSeek)
                    seekViews[i].setProgress(opt);
                tvValueViews[i].setText(opt + "");
                NdspUtils.getInstance().ndsp_dev_sys_set_inupt_volume_opt(new InputVolume(vol_opt, 4));
                break;
            case 4:
                int usb = vol_usb;
                if (!ifSeek)
                    seekViews[i].setProgress(usb);
                tvValueViews[i].setText(usb + "");
                NdspUtils.getInstance().ndsp_dev_sys_set_inupt_volume_usb(new InputVolume(vol_usb, 6));
                break;
            case 5:
                if (!ifSeek)
                    seekViews[i].setProgress(startupPosition);
                // The delay is stored as a position. For example, if the array held 1.5 there, the
                // label shows 1.5 and 15 is sent, since the native value is in tenths.
                tvValueViews[i].setText(Constant.delayTimeArray[startupPosition] + "");
                NdspUtils.getInstance().ndsp_dev_set_startup_time((int) (Constant.delayTimeArray[startupPosition] * 10));
                break;
            case 6:
                if (!ifSeek)
                    seekViews[i].setProgress(shutdownPosition);
                tvValueViews[i].setText(Constant.delayTimeArray[shutdownPosition] + "");
                NdspUtils.getInstance().ndsp_dev_set_shutdown_time((int) (Constant.delayTimeArray[shutdownPosition] * 10));
                break;
            case 7:
                if (!ifSeek)
                    seekViews[i].setProgress(voiceEnhancement);
                tvValueViews[i].setText(voiceEnhancement + "");
                NdspUtils.getInstance().ndsp_dev_set_voice_enhancement(voiceEnhancement);
                break;
            case 8:
                // While power saving is off, nothing is redrawn or sent.
                if (enablePowerSaving == 1) {
                    if (!ifSeek)
                        seekViews[i].setProgress(timePowerSaving - 10);
                    tvValueViews[i].setText(timePowerSaving + "");
                    NdspUtils.getInstance().ndsp_dev_set_powersave(enablePowerSaving, timePowerSaving);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Steps one value down. The floor is 0 for all but power saving time, whose floor is 10 and
     * which changes only while the feature is on.
     */
    private void minus(int i) {
        switch (i) {
            case 0:
                attenuation = valueMinus(attenuation, 0);
                break;
            case 1:
                noisegate = valueMinus(noisegate, 0);
                break;
            case 2:
                vol_bt = valueMinus(vol_bt, 0);
                break;
            case 3:
                vol_opt = valueMinus(vol_opt, 0);
                break;
            case 4:
                vol_usb = valueMinus(vol_usb, 0);
                break;
            case 5:
                startupPosition = valueMinus(startupPosition, 0);
                break;
            case 6:
                shutdownPosition = valueMinus(shutdownPosition, 0);
                break;
            case 7:
                voiceEnhancement = valueMinus(voiceEnhancement, 0);
                break;
            case 8:
                if (enablePowerSaving == 1) {
                    timePowerSaving = valueMinus(timePowerSaving, 10);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Caps match the seek bar maxima: 100 for attenuation, 20 for noise gate, 50 for each input
     * volume, the last delay index, 10 for voice enhancement and 600 for power saving time (590 +
     * 10).
     */
    private void add(int i) {
        switch (i) {
            case 0:
                attenuation = valueAdd(attenuation, 100);
                break;
            case 1:
                noisegate = valueAdd(noisegate, 20);
                break;
            case 2:
                vol_bt = valueAdd(vol_bt, 50);
                break;
            case 3:
                vol_opt = valueAdd(vol_opt, 50);
                break;
            case 4:
                vol_usb = valueAdd(vol_usb, 50);
                break;
            case 5:
                startupPosition = valueAdd(startupPosition, Constant.delayTimeArray.length - 1);
                break;
            case 6:
                shutdownPosition = valueAdd(shutdownPosition, Constant.delayTimeArray.length - 1);
                break;
            case 7:
                voiceEnhancement = valueAdd(voiceEnhancement, 10);
                break;
            case 8:
                if (enablePowerSaving == 1) {
                    timePowerSaving = valueAdd(timePowerSaving, 600);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Reads the three input volumes with source codes 6, 2 and 4, the same codes updateUI sends in
     * InputVolume, then sets their bars to max 50 on the UI thread.
     */
    private void getInputVolume() {
        int intSize = Native.getNativeSize(Integer.class);
        Pointer usb = new Memory(intSize);
        JNAEffectRespCurv.INSTANCE.ndsp_dev_sys_get_inupt_volume(6, usb);
        Pointer bt = new Memory(intSize);
        Pointer opt = new Memory(intSize);
        JNAEffectRespCurv.INSTANCE.ndsp_dev_sys_get_inupt_volume(2, bt);
        JNAEffectRespCurv.INSTANCE.ndsp_dev_sys_get_inupt_volume(4, opt);
        vol_usb = usb.getInt(0);
        vol_bt = bt.getInt(0);
        vol_opt = opt.getInt(0);
        activity.runOnUiThread(() -> {
            seekViews[2].setMax(50);
            seekViews[2].setProgress(vol_bt);
            tvValueViews[2].setText(vol_bt + "");
            seekViews[3].setMax(50);
            seekViews[3].setProgress(vol_opt);
            tvValueViews[3].setText(vol_opt + "");
            seekViews[4].setMax(50);
            seekViews[4].setProgress(vol_usb);
            tvValueViews[4].setText(vol_usb + "");
        });
    }

    /**
     * Each native call fills two buffers; only the second one from each call is used as the delay,
     * in tenths of the delay unit.
     */
    private void getdelaytime() {
        int intSize = Native.getNativeSize(Integer.class);
        Memory shutdowntime = new Memory(intSize);
        Memory startuptime = new Memory(intSize);
        Pointer shutdownpower = new Memory(intSize);
        Pointer startuppower = new Memory(intSize);
        JNAEffectRespCurv.INSTANCE.ndsp_dev_sys_get_shutdown_delay(shutdowntime, shutdownpower);
        JNAEffectRespCurv.INSTANCE.ndsp_dev_sys_get_startup_delay(startuptime, startuppower);
        int shutdown = shutdownpower.getInt(0);
        int startup = startuppower.getInt(0);
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                seekViews[5].setMax(Constant.delayTimeArray.length - 1);
                // For example, a raw value of 15 becomes 1.5; its matching position in
                // delayTimeArray becomes the progress, and 1.5 becomes the label.
                startupPosition = getDelayTimePosition(startup * 1.0f / 10);
                seekViews[5].setProgress(startupPosition);
                tvValueViews[5].setText(startup * 1.0f / 10 + "");
                seekViews[6].setMax(Constant.delayTimeArray.length - 1);
                tvValueViews[6].setText(shutdown * 1.0f / 10 + "");
                shutdownPosition = getDelayTimePosition(shutdown * 1.0f / 10);
                seekViews[6].setProgress(shutdownPosition);
            }
        });
    }

    /**
     * Returns the index whose array value equals delay exactly; when nothing matches it returns 0,
     * so the bar shows the first position.
     */
    private int getDelayTimePosition(float delay) {
        int position = 0;
        for (int x = 0; x < Constant.delayTimeArray.length; x++) {
            if (delay == Constant.delayTimeArray[x]) {
                position = x;
                break;
            }
        }
        return position;
    }

    private void setNoise(int noisegate) {
        NdspUtils.getInstance().ndsp_dev_sys_set_noisegate(noisegate);
    }

    /**
     * Same pattern as the other single-value reads: allocate one native int, call, pass the result
     * code to handlerJNA, and return the int read from the buffer.
     */
    private int getNoisegate() {
        int intSize = Native.getNativeSize(Integer.class);
        Pointer gate = new Memory(intSize);
        int result = JNAEffectRespCurv.INSTANCE.ndsp_dev_sys_get_noisegate(gate);
        StringUtil.handlerJNA("ndsp_dev_sys_get_noisegate", result);
        return gate.getInt(0);
    }

    private int getDefaultSource() {
        int intSize = Native.getNativeSize(Integer.class);
        Pointer source = new Memory(intSize);
        int result = JNAEffectRespCurv.INSTANCE.ndsp_dev_sys_get_default_source(source);
        StringUtil.handlerJNA("ndsp_dev_sys_get_default_source", result);
        return source.getInt(0);
    }

    /**
     * Runs on the pool thread; the caller has already updated defaultSource and the buttons, so a
     * native failure only reaches handlerJNA.
     */
    private void setDefaultSource(int type) {
        mThreadPoolUtils.execute(() -> {
            int result = JNAEffectRespCurv.INSTANCE.ndsp_dev_sys_set_default_source(type);
            StringUtil.handlerJNA("ndsp_dev_sys_set_default_source" + " type/" + type, result);
        });
    }

    /**
     * After setting the effect, the activity is asked to call getBqfs from the same pool thread.
     */
    private void setEffect(int type) {
        mThreadPoolUtils.execute(() -> {
            int result = JNAEffectRespCurv.INSTANCE.ndsp_audio_music_effect_set(type);
            StringUtil.handlerJNA("ndsp_audio_music_effect_set", result);
            ((MainActivity) activity).getBqfs();
        });
    }

    private int getVoiceEnhancement() {
        int intSize = Native.getNativeSize(Integer.class);
        Pointer ptr = new Memory(intSize);
        int result = JNAEffectRespCurv.INSTANCE.ndsp_voiceEnhance_get(ptr);
        StringUtil.handlerJNA("ndsp_voiceEnhance_get", result);
        return ptr.getInt(0);
    }

    private int getEffect() {
        int intSize = Native.getNativeSize(Integer.class);
        Pointer ptr = new Memory(intSize);
        int result = JNAEffectRespCurv.INSTANCE.ndsp_audio_music_effect_get(ptr);
        StringUtil.handlerJNA("ndsp_audio_music_effect_get", result);
        return ptr.getInt(0);
    }

    private void setAttenuation(int att) {
        NdspUtils.getInstance().ndsp_dev_sys_set_mainSource_attenuation(att);
    }

    private int getAttenuation() {
        int intSize = Native.getNativeSize(Integer.class);
        Pointer ptr = new Memory(intSize);
        int result = JNAEffectRespCurv.INSTANCE.ndsp_dev_sys_get_mainSource_attenuation(ptr);
        StringUtil.handlerJNA("ndsp_dev_sys_get_mainSource_attenuation", result);
        return ptr.getInt(0);
    }

    /**
     * Percentage 0..100, shown with a "%" sign.
     */
    private int attenuation;
    private int noisegate;
    /**
     * Index of the selected effect button.
     */
    private int effect;
    private int defaultSource;

    /**
     * Always set to 0 before a reverse volume write.
     */
    private int carType;
    /**
     * Reverse volume percentage; handlerCarset only recognizes 0, 25, 33, 50 and 75.
     */
    private int carValue;

    /**
     * True only between touch start and touch end, so setProgress calls made while loading do not
     * send values back to the device.
     */
    private boolean isTouched;

    /**
     * During a user drag, copies the bar's progress into the matching field and sends it. For bar
     * 8, progress 20 becomes time 30.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (isTouched) {
            for (int i = 0; i < seekViews.length; i++) {
                if (seekViews[i] == seekBar) {
                    if (i == 0)
                        attenuation = progress;
                    else if (i == 1)
                        noisegate = progress;
                    else if (i == 2)
                        vol_bt = progress;
                    else if (i == 3)
                        vol_opt = progress;
                    else if (i == 4)
                        vol_usb = progress;
                    else if (i == 5)
                        startupPosition = progress;
                    else if (i == 6)
                        shutdownPosition = progress;
                    else if (i == 7)
                        voiceEnhancement = progress;
                    else if (i == 8) {
                        timePowerSaving = progress + 10;
                    }
                    updateUI(i, true);
                    return;
                }
            }
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        isTouched = true;
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        isTouched = false;
    }

    /**
     * Handles the preset and reset buttons; each action needs a connected device, and otherwise a
     * disconnected message is shown.
     */
    public void onBindClick(View view) {
        switch (view.getId()) {
            case R.id.tv_preset_delete:
                if (((MainActivity) activity).isIfDeviceConnected()) {
                    showDel();
                } else {
                    ((MainActivity) activity).showMsg(R.string.device_disconnected);
                }
                break;
            case R.id.tv_preset_save:
                if (((MainActivity) activity).isIfDeviceConnected()) {
                    // The name is trimmed first, so an empty or all-space entry saves nothing.
                    String name = mEdModeName.getText().toString().trim();
                    if (name.length() > 0) {
                        if (StringUtil.isBlank(name)) {
                            name = activity.getResources().getString(currentPreset + 1 + R.string.Preset);
                        }
                        presetSave(currentPreset, name);
                    }
                } else {
                    ((MainActivity) activity).showMsg(R.string.device_disconnected);
                }
                break;
            case R.id.tv_reset:
                if (((MainActivity) activity).isIfDeviceConnected()) {
                    ((MainActivity) activity).resetFactory();
                } else {
                    ((MainActivity) activity).showMsg(R.string.device_disconnected);
                }
                break;
            default:
                break;
        }
    }

    /**
     * The OK button deletes the slot that is current when it is tapped, not the one current when
     * the dialog opened.
     */
    private void showDel() {
        AlertDialog.Builder customizeDialog = new AlertDialog.Builder(activity);
        View dialogView = LayoutInflater.from(activity)
                .inflate(R.layout.dialog_default, null);
        TextView tv_title = dialogView.findViewById(R.id.tv_title);
        TextView tv_ok = dialogView.findViewById(R.id.tv_ok);
        TextView tv_cancel = dialogView.findViewById(R.id.tv_cancel);
        TextView tv_back = dialogView.findViewById(R.id.tv_back);
        tv_title.setText(activity.getString(R.string.reset_preset));
        tv_cancel.setText(activity.getString(R.string.cancel));
        tv_ok.setText(activity.getString(R.string.ok));
        customizeDialog.setView(dialogView);
        customizeDialog.setTitle("");
        AlertDialog dialog = customizeDialog.create();
        tv_ok.setOnClickListener(v -> {
            dialog.dismiss();
            presetDel(currentPreset);
        });
        tv_cancel.setOnClickListener(v -> dialog.dismiss());
        tv_back.setOnClickListener(v -> dialog.dismiss());
        dialog.show();
        dialog.getWindow().setLayout(getResources().getDimensionPixelSize(R.dimen.dialog_width_380), ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /**
     * The parameter shadows the field, so the pool task saves the slot passed in even if the
     * selection changes meanwhile. The name is converted to GBK, and on success
     * NDSP_CURRENT_PRESET_CHANGE is posted and the stored name updated.
     */
    private void presetSave(int currentPreset, String name) {
        ((MainActivity) activity).getProgress();
        mThreadPoolUtils.execute(() -> {
            int result = JNAEffectRespCurv.INSTANCE.ndsp_dev_preset_save(currentPreset, StringUtil.utf8ToGBK(name));
            StringUtil.handlerJNA("ndsp_dev_preset_save", result);
            if (result == 0) {
                ((MainActivity) activity).showMsg(R.string.save_ok);
                presetList[currentPreset] = name;
                MsgEvent msgEvent = new MsgEvent();
                msgEvent.setType(MsgType.NDSP_CURRENT_PRESET_CHANGE);
                EventBus.getDefault().post(msgEvent);
                activity.runOnUiThread(() -> mEdModeName.setText(name));
            }
        });
    }

    /**
     * On success, resets the slot's name to the default and posts NDSP_CURRENT_PRESET_CHANGE. The
     * name box then shows the current selection's name, which may be another slot.
     */
    private void presetDel(int preset) {
        ((MainActivity) activity).getProgress();
        mThreadPoolUtils.execute(() -> {
            int result = JNAEffectRespCurv.INSTANCE.ndsp_dev_preset_del(preset);
            StringUtil.handlerJNA("ndsp_dev_preset_del", result);
            if (result == 0) {
                ((MainActivity) activity).showMsg(R.string.save_ok);
                MsgEvent msgEvent = new MsgEvent();
                msgEvent.setType(MsgType.NDSP_CURRENT_PRESET_CHANGE);
                EventBus.getDefault().post(msgEvent);
                presetList[preset] = activity.getString(R.string.Preset) + (preset + 1);
                activity.runOnUiThread(() -> mEdModeName.setText(presetList[this.currentPreset]));
            }
        });
    }

    /**
     * True if at least one key is learned but not saved.
     */
    public boolean checkConfig() {
        boolean flag = false;
        for (int i = 0; i < configIfSave.length; i++) {
            if (configIfSave[i]) {
                flag = true;
                break;
            }
        }
        return flag;
    }

    /**
     * Adds one and caps at max: 49 with max 50 gives 50, and 50 stays 50.
     */
    private int valueAdd(int value, int max) {
        if (value == max) {
            return value;
        }
        int next = value + 1;
        return next <= max ? next : max;
    }

    /**
     * Subtracts one and floors at min: 11 with min 10 gives 10, and 10 stays 10.
     */
    private int valueMinus(int value, int min) {
        if (value == min) {
            return value;
        }
        int next = value - 1;
        return next >= min ? next : min;
    }

    /**
     * View arrays parallel to the id arrays below; their sizes come from those arrays in the
     * constructor.
     */
    private TextView[] textViews;
    private SeekBar[] seekViews;
    private ImageView[] addViews, minusViews;
    private TextView[] tvValueViews;
    private TextView[] tvPresetViews, tvEffectViews;
    private TextView[] inputViews, tvVolumeReverseViews;
    /**
     * The order fixes the button index that handlerCarset and getCarValue map to 0, 25, 33, 50 and
     * 75.
     */
    private int[] tvVolumeReverseIds = new int[]{R.id.tv_volume_mute, R.id.tv_volume_1_4, R.id.tv_volume_1_3, R.id.tv_volume_1_2, R.id.tv_volume_3_4};
    /**
     * Tab order; R.id.tv_swc is index 8 and must stay paired with ll_swc in llIds.
     */
    private int[] tvIds = new int[]{R.id.tv_adjust, R.id.tv_input_default, R.id.tv_delay, R.id.tv_scene, R.id.tv_effect, R.id.tv_about, R.id.tv_volume, R.id.tv_config_wifi, R.id.tv_swc, R.id.tv_reverse_volume};
    private int[] presetIds = new int[]{R.id.tv_preset_1, R.id.tv_preset_2, R.id.tv_preset_3, R.id.tv_preset_4, R.id.tv_preset_5, R.id.tv_preset_6};
    /**
     * The first seven positions are the key function numbers that learnKey and refreshSwcUI use;
     * save and delete come last.
     */
    private int[] imBtnIds = new int[]{R.id.btn_play_pause, R.id.btn_previous, R.id.btn_next, R.id.btn_volume_add, R.id.btn_volume_sub, R.id.btn_mute, R.id.btn_change, R.id.btn_save, R.id.btn_delete};
    private int[] effectIds = new int[]{R.id.tv_effect_1, R.id.tv_effect_2, R.id.tv_effect_3, R.id.tv_effect_4, R.id.tv_effect_5, R.id.tv_effect_6};
    /**
     * The order gives the default source index read from and written to the device.
     */
    private int[] inputIds = new int[]{R.id.tv_input_off, R.id.tv_input_aux, R.id.tv_input_bt, R.id.tv_input_high, R.id.tv_input_opt, R.id.tv_input_coax, R.id.tv_input_usb};

    private int[] llIds = new int[]{R.id.ll_adjust, R.id.ll_input_default, R.id.ll_delay, R.id.ll_scene, R.id.ll_effect, R.id.ll_about, R.id.ll_volume, R.id.ll_config_wifi, R.id.ll_swc, R.id.ll_reverse_volume};
    /**
     * The bar index used by add, minus, updateUI and onProgressChanged: 0 attenuation, 1 noise
     * gate, 2 to 4 the input volumes, 5 and 6 the delays, 7 voice enhancement, 8 power saving.
     */
    private int[] seekIds = new int[]{R.id.seekBar_1, R.id.seekBar_2, R.id.seekBar_3, R.id.seekBar_4, R.id.seekBar_5, R.id.seekBar_6, R.id.seekBar_7, R.id.seekBar_8, R.id.seekBar_9};
    private int[] addIds = new int[]{R.id.img_add_1, R.id.img_add_2, R.id.img_add_3, R.id.img_add_4, R.id.img_add_5, R.id.img_add_6, R.id.img_add_7, R.id.img_add_8, R.id.img_add_9};
    private int[] minusIds = new int[]{R.id.img_minus_1, R.id.img_minus_2, R.id.img_minus_3, R.id.img_minus_4, R.id.img_minus_5, R.id.img_minus_6, R.id.img_minus_7, R.id.img_minus_8, R.id.img_minus_9};
    private int[] valueIds = new int[]{R.id.tv_value_1, R.id.tv_value_2, R.id.tv_value_3, R.id.tv_value_4, R.id.tv_value_5, R.id.tv_value_6, R.id.tv_value_7, R.id.tv_value_8, R.id.tv_value_9};
    /**
     * Normal key icons indexed by elem.func; the last three positions share the same icon.
     */
    private int[] swcNormalSrcIds = new int[]{com.sz.ndspaef.R.drawable.play_pause, com.sz.ndspaef.R.drawable.previous, com.sz.ndspaef.R.drawable.next,
            com.sz.ndspaef.R.drawable.volume_add, com.sz.ndspaef.R.drawable.volume_sub, com.sz.ndspaef.R.drawable.mute,
            com.sz.ndspaef.R.drawable.change, com.sz.ndspaef.R.drawable.change, com.sz.ndspaef.R.drawable.change};
    /**
     * Icons for a learned key when key_presstype is 1.
     */
    private int[] swcLSrcIds = new int[]{com.sz.ndspaef.R.drawable.play_pause_l, com.sz.ndspaef.R.drawable.previous_l, com.sz.ndspaef.R.drawable.next_l,
            com.sz.ndspaef.R.drawable.volume_add_l, com.sz.ndspaef.R.drawable.volume_sub_l, com.sz.ndspaef.R.drawable.mute_l,
            com.sz.ndspaef.R.drawable.change_l, com.sz.ndspaef.R.drawable.change_l, com.sz.ndspaef.R.drawable.change_l};
    /**
     * Icons for a learned key when key_presstype is not 1.
     */
    private int[] swcSSrcIds = new int[]{com.sz.ndspaef.R.drawable.play_pause_s, com.sz.ndspaef.R.drawable.previous_s, com.sz.ndspaef.R.drawable.next_s,
            com.sz.ndspaef.R.drawable.volume_add_s, com.sz.ndspaef.R.drawable.volume_sub_s, com.sz.ndspaef.R.drawable.mute_s,
            com.sz.ndspaef.R.drawable.change_s, com.sz.ndspaef.R.drawable.change_s, com.sz.ndspaef.R.drawable.change_s};

    /**
     * Index of the selected tab; it starts at 0 and only changeTvBg changes it.
     */
    private int currentIndex;

    @Override
    protected int[] getLayoutResource() {
        return new int[]{R.layout.fragment_settings};
    }
}
