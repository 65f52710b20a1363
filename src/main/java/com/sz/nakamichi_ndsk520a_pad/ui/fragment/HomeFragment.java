/*
 * Drives a home screen that shows and adjusts a DSP device's main and subwoofer volume and three
 * tone bands, lets the user pick one of six presets, and chooses the input and mixer sources
 * through list dialogs. User input flows one way: knob drags, plus/minus taps and dialog picks
 * send values to the device through NdspUtils or native calls on JNAEffectRespCurv. Device state
 * flows the other way: an EventBus message triggers refreshUI or getMainVol, which read presets
 * and levels from MainActivity and from native calls on a worker thread, and refreshKnobUI then
 * redraws the knobs on the UI thread. The vol_* fields are the state shared between these paths,
 * and the ifActiveSet_* flags tell device-driven redraws apart from user drags. initializeAdvance
 * must run before any refresh, because it finds the views and creates the thread pool.
 */
package com.sz.nakamichi_ndsk520a_pad.ui.fragment;

import android.app.AlertDialog;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.sun.jna.Memory;
import com.sun.jna.Native;
import com.sun.jna.Pointer;
import com.sz.nakamichi_ndsk520a_pad.HandlerUtil;
import com.sz.nakamichi_ndsk520a_pad.R;
import com.sz.nakamichi_ndsk520a_pad.ui.MainActivity;
import com.sz.nakamichi_ndsk520a_pad.ui.adapter.ItemAdapter;
import com.sz.nakamichi_ndsk520a_pad.widget.ProgressBarView;
import com.sz.ndspaef.base.BaseFragment;
import com.sz.ndspaef.bean.InputSource;
import com.sz.ndspaef.bean.MsgEvent;
import com.sz.ndspaef.bean.MsgEvent.MsgType;
import com.sz.ndspaef.effect.JNAEffectRespCurv;
import com.sz.ndspaef.uitls.LLog;
import com.sz.ndspaef.uitls.NdspUtils;
import com.sz.ndspaef.uitls.StringUtil;
import com.sz.ndspaef.uitls.ThreadPoolUtils;
import com.sz.ndspaef.widget.KnobView;
import com.sz.ndspaef.widget.Listener;
import com.sz.ndspaef.widget.WrapContentLinearLayoutManager;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * View arrays use one fixed index order: 0 main, 1 high, 2 mid, 3 low, 4 sub. knobViews,
 * progressBars, textViews and the add/minus ids with the same index all belong to one control, and
 * add and minus switch on that same index.
 */
public class HomeFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Index of the highlighted preset button, 0 to 5. It starts at 0 and is changed only in
     * changeBg.
     */
    private int currentPreset;
    /**
     * Names shown on the six preset buttons. initializeAdvance fills them with default labels and
     * refreshUI replaces them with the names read from the device.
     */
    private String[] presetList;
    /**
     * Native string pointers for the six presets, fetched from MainActivity in refreshUI. changeBg
     * reads them when loading a preset, so refreshUI must have run before a preset tap can load
     * anything.
     */
    private Pointer[] pointers;

    public TextView mTvInputSource;
    public TextView mTvMixerSource;

    /**
     * Last known source codes, using the same numbers as the dialog entries in selectInput (0 to
     * 6). Together they decide what the mixer label shows.
     */
    private int inputSourceType,mixerSourceType;
    public ImageView mImgChange;
    /**
     * Worker pool for the blocking native calls. It is created in initializeAdvance with a size
     * argument of 20.
     */
    private ThreadPoolUtils mThreadPoolUtils;


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Registered here and unregistered in onDestroyView, so refreshData only receives events
        // while the view exists.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }


    /**
     * Levels mirrored from the device: vol_main runs 0 to 66 and vol_sub 0 to 60 in integer steps,
     * and vol_h, vol_m and vol_l are gains in dB from -12 to +12. They are written by the knob
     * listeners, by add/minus and by the worker thread in getMainVol, and read by refreshKnobUI.
     */
    private int vol_main, vol_sub;
    private float vol_h, vol_m, vol_l;
    // set before a programmatic knob update so the knob listener does not send the value back to the device
    private boolean ifActiveSet_main, ifActiveSet_sub, ifActiveSet_h, ifActiveSet_m, ifActiveSet_l;
    /**
     * Plus and minus button ids. Each array index is the control index passed to add and minus.
     */
    private int[] minusIds = new int[]{R.id.img_minus_1, R.id.img_minus_2, R.id.img_minus_3, R.id.img_minus_4, R.id.img_minus_5};
    private int[] addIds = new int[]{R.id.img_add_1, R.id.img_add_2, R.id.img_add_3, R.id.img_add_4, R.id.img_add_5};
    private int[] presetLayoutIds = new int[]{R.id.tv_preset_1, R.id.tv_preset_2, R.id.tv_preset_3, R.id.tv_preset_4, R.id.tv_preset_5, R.id.tv_preset_6};
    private TextView[] presetBtn = new TextView[presetLayoutIds.length];
    private int[] knobLayoutIds = new int[]{R.id.knob_main, R.id.knob_high, R.id.knob_m, R.id.knob_l, R.id.knob_sl};
    private int[] proLayoutIds = new int[]{R.id.progressbar_view_main, R.id.progressbar_view_high, R.id.progressbar_view_m, R.id.progressbar_view_l, R.id.progressbar_view_sl};
    private int[] textIds = new int[]{R.id.tv_vol_main, R.id.tv_vol_high, R.id.tv_vol_m, R.id.tv_vol_l, R.id.tv_vol_sl};
    private KnobView[] knobViews = new KnobView[knobLayoutIds.length];
    private TextView[] textViews = new TextView[textIds.length];
    private ProgressBarView[] progressBars = new ProgressBarView[proLayoutIds.length];

    private int[] volList = new int[knobLayoutIds.length];
    /**
     * Becomes true at the end of initializeAdvance. onHiddenChanged checks it so that it does not
     * refresh before the views exist.
     */
    private boolean isCreated = false;

    private boolean mute;

    @Override
    protected int[] getLayoutResource() {
        return new int[]{R.layout.fragment_home};
    }

    @Override
    protected void initializeAdvance(Bundle savedInstanceState) {
        mThreadPoolUtils = new ThreadPoolUtils(ThreadPoolUtils.Type.CachedThread, 20);
        presetList = new String[6];
        for (int i = 0; i < addIds.length; i++) {
            rootView.findViewById(addIds[i]).setOnClickListener(this);
        }
        for (int i = 0; i < minusIds.length; i++) {
            rootView.findViewById(minusIds[i]).setOnClickListener(this);
        }
        for (int i = 0; i < presetLayoutIds.length; i++) {
            final TextView tv = rootView.findViewById(presetLayoutIds[i]);
            tv.setOnClickListener(HomeFragment.this);
            presetBtn[i] = tv;
            // The default label is the Preset string followed by a 1-based number with no space;
            // for example, index 0 gives "Preset1" if the string is "Preset".
            tv.setText(activity.getString(R.string.Preset) + (i + 1));
            presetList[i] = activity.getString(R.string.Preset) + (i + 1);
        }
        // Highlights the button at currentPreset, which is 0 on first creation.
        presetBtn[currentPreset].setSelected(true);
        presetBtn[currentPreset].setTextColor(getResources().getColor(R.color.action_sheet_red));

        for (int i = 0; i < knobLayoutIds.length; i++) {
            KnobView knobView = rootView.findViewById(knobLayoutIds[i]);
            ProgressBarView progressBar = rootView.findViewById(proLayoutIds[i]);
            TextView textView = rootView.findViewById(textIds[i]);
            knobViews[i] = knobView;
            progressBars[i] = progressBar;
            textViews[i] = textView;
        }

        //初始化旋钮 MAIN
        knobViews[0].setCurrentAngle(45);
        // All five knobs travel from 45 to 315 degrees, a span of 270. Angle 45 is the minimum, so
        // angle minus 45 is the offset used both for the value and for the progress bar.
        knobViews[0].setRotorAngle(45);
        knobViews[0].setIfLongPress(false);
        progressBars[0].setMaxValue(66);
        progressBars[0].setChange(0);
        knobViews[0].setListener(new Listener() {
            @Override
            public void change(float angle) {
                // Maps the 0 to 270 degree offset onto 0 to 66, rounding up. For example, angle
                // 180 gives 135/270*66 = 33, and angle 85 gives ceil(9.78) = 10.
                vol_main = (int) Math.ceil((angle - 45) / 270 * 66);
                progressBars[0].setChange(angle - 45);
                textViews[0].setText("" + vol_main);
                // The flag is cleared after one skipped send, so it covers only the next listener
                // call after refreshKnobUI sets it.
                if (!ifActiveSet_main)
                    NdspUtils.getInstance().ndsp_dev_sys_set_main_volume(vol_main, 0);
                else
                    ifActiveSet_main = false;
            }
        });
        //初始化sub
        knobViews[4].setCurrentAngle(45);
        knobViews[4].setRotorAngle(45);
        knobViews[4].setIfLongPress(false);
        progressBars[4].setMaxValue(60);
        progressBars[4].setChange(0);
        knobViews[4].setListener(new Listener() {
            @Override
            public void change(float angle) {
                // Same mapping as main but with 60 steps; for example, angle 315 gives 270/270*60
                // = 60.
                vol_sub = (int) Math.ceil((angle - 45) / 270 * 60);
                progressBars[4].setChange(angle - 45);
                textViews[4].setText("" + vol_sub);
                // The sub knob sends through the low-volume setter with a second argument of 0,
                // the same as main.
                if (!ifActiveSet_sub)
                    NdspUtils.getInstance().ndsp_dev_sys_set_low_volume(vol_sub, 0);
                else
                    ifActiveSet_sub = false;
            }
        });
        //初始化high
        knobViews[1].setCurrentAngle(45);
        knobViews[1].setRotorAngle(45);
        knobViews[1].setIfLongPress(false);
        progressBars[1].setMaxValue(60);
        progressBars[1].setChange(0);
        // High, mid and low progress bars get a white current color; main and sub keep whatever
        // color the view starts with.
        progressBars[1].setCurrentColor(0xffffffff);
        knobViews[1].setListener(new Listener() {
            @Override
            public void change(float angle) {
                // The 270 degree offset becomes 0 to 240 steps of a tenth of a dB (270/27*24 =
                // 240). The gain is steps*0.1 - 12, so angle 45 gives -12.0 dB, 180 gives 0.0 dB
                // and 315 gives +12.0 dB.
                int num = (int) Math.ceil((angle - 45) / 27 * 24);  //-12dB 到 +12dB, 0.1dB 一个增量
                vol_h = num * 0.1f - 12;
                progressBars[1].setChange(angle - 45);
                textViews[1].setText(String.format("%.1f", vol_h) + "dB");
                // The high band goes to tone3, mid to tone2 and low to tone1. This matches the
                // band indices 2, 1 and 0 that getMainVol reads back.
                if (!ifActiveSet_h)
                    NdspUtils.getInstance().ndsp_dev_set_tone3_volume(vol_h);
                else
                    ifActiveSet_h = false;
            }
        });
        //初始化mid
        knobViews[2].setCurrentAngle(45);
        knobViews[2].setRotorAngle(45);
        knobViews[2].setIfLongPress(false);
        progressBars[2].setMaxValue(60);
        progressBars[2].setCurrentColor(0xffffffff);
        progressBars[2].setChange(0);
        knobViews[2].setListener(new Listener() {
            @Override
            public void change(float angle) {
                int num = (int) Math.ceil((angle - 45) / 27 * 24);  //-12dB 到 +12dB, 0.1dB 一个增量
                vol_m = num * 0.1f - 12;
                progressBars[2].setChange(angle - 45);
                textViews[2].setText(String.format("%.1f", vol_m) + "dB");
                if (!ifActiveSet_m)
                    NdspUtils.getInstance().ndsp_dev_set_tone2_volume(vol_m);
                else
                    ifActiveSet_m = false;
            }
        });

        //初始化low
        knobViews[3].setCurrentAngle(45);
        knobViews[3].setRotorAngle(45);
        knobViews[3].setIfLongPress(false);
        progressBars[3].setMaxValue(60);
        progressBars[3].setChange(0);
        progressBars[3].setCurrentColor(0xffffffff);
        knobViews[3].setListener(new Listener() {
            @Override
            public void change(float angle) {
                int num = (int) Math.ceil((angle - 45) / 27 * 24);  //-12dB 到 +12dB, 0.1dB 一个增量
                vol_l = num * 0.1f - 12;
                progressBars[3].setChange(angle - 45);
                textViews[3].setText(String.format("%.1f", vol_l) + "dB");

                // The low band is sent through tone1.
                if (!ifActiveSet_l)
                    NdspUtils.getInstance().ndsp_dev_set_tone1_volume(vol_l);
                else
                    ifActiveSet_l = false;
            }
        });
        // Set last so that onHiddenChanged never refreshes a half-built screen.
        isCreated = true;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);


        // Skips any show that happens before initializeAdvance has finished. Later shows ask
        // MainActivity to fetch the shared parameters again.
        if (!hidden && isCreated) {
            LLog.e("home onHiddenChanged " + hidden);
            ((MainActivity) activity).getCommonParams();
        }
    }


    /**
     * Runs on the main thread, so refreshUI can touch views directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void refreshData(MsgEvent event) {

        int type = event.getType();
        switch (type) {
            case MsgType.REFRESH_UI:
                // REFRESH_UI redraws only while page 0 is the current page. REFRESH_MAIN_VOL
                // always rereads the levels.
                if (((MainActivity) activity).getCurrentPage() == 0) {
                    refreshUI();
                }

                break;

            case MsgType.REFRESH_MAIN_VOL:
                getMainVol();
                break;
        }

    }

    /**
     * Pulls the preset names, the current preset and both source codes from MainActivity and
     * redraws them, then rereads the levels. A negative current preset leaves the names and the
     * highlight untouched.
     */
    private void refreshUI() {


        int cp = ((MainActivity) activity).getCurrentPreset();
        this.pointers = ((MainActivity) activity).getPresetList();
        if (cp >= 0) {
            for (int i = 0; i < 6; i++) {
                // Each pointer is read as a string at offset 0 and converted with unicodeToUtf8. A
                // blank name falls back to the default label.
                String name = StringUtil.unicodeToUtf8(pointers[i].getString(0));
                if (!StringUtil.isBlank(name)) {
                    presetList[i] = name;
                } else {
                    presetList[i] = activity.getString(R.string.Preset) + (i + 1);
                }
                presetBtn[i].setText(presetList[i]);
            }
        }
        if (cp >= 0) {
            // Passing ifLoad false moves the highlight without loading the preset on the device.
            changeBg(cp, false);
        }
        inputSourceType = ((MainActivity) activity).getInputSourceType();
        mixerSourceType = ((MainActivity) activity).getMixerSourceType();
        mTvInputSource.setText(HandlerUtil.handlerDefaultSource(inputSourceType));
        mTvMixerSource.setText(HandlerUtil.handlerDefaultSource(mixerSourceType));
        // The mixer label shows the off text when both sources are among codes 2, 4, 5 and 6 (the
        // input_bt, input_opt, input_cx and input_usb entries), or when both codes are equal. For
        // example, input 2 with mixer 5 shows off, while input 1 with mixer 5 shows the mixer
        // name.
        if ((mixerSourceType == 2) || (mixerSourceType == 4) || (mixerSourceType == 5) || (mixerSourceType == 6)) {
            if ((inputSourceType == 2) || (inputSourceType == 4) || (inputSourceType == 5) || (inputSourceType == 6)) {
                mTvMixerSource.setText(activity.getString(R.string.filter_rate_off));
            }
        }

        if (mixerSourceType == inputSourceType) {
            mTvMixerSource.setText(activity.getString(R.string.filter_rate_off));
        }


        getMainVol();
    }

    /**
     * Reads the main and sub volumes and the three tone gains on a worker thread, stores them in
     * the vol_* fields and then schedules refreshKnobUI. Each return code is passed to
     * StringUtil.handlerJNA with a label and is not checked here before the buffers are read.
     */
    public void getMainVol() {
        // floatSize is the native float size and is used for the tone buffers. intSize is the
        // native int size and is used for the volume buffers.
        final int floatSize = Native.getNativeSize(Float.class);
        final int intSize = Native.getNativeSize(Integer.class);

        mThreadPoolUtils.execute(() -> {

            {
                // Each out-parameter gets its own native buffer sized for one value. The native
                // call writes into it, and getInt or getFloat at offset 0 reads it back.
                Pointer mainVolume = new Memory(intSize);
                Pointer mainMute = new Memory(intSize);

                int mainRet = JNAEffectRespCurv.INSTANCE.ndsp_dev_sys_get_main_volume_linear(mainVolume, mainMute);
                vol_main = mainVolume.getInt(0);
                // A mute value of exactly 1 counts as muted; any other value counts as unmuted.
                mute = mainMute.getInt(0) == 1;
                StringUtil.handlerJNA("ndsp_dev_sys_get_main_volume_linear" + "/" + volList[0], mainRet);

                Pointer subVolume = new Memory(intSize);
                Pointer subMute = new Memory(intSize);
                int subRet = JNAEffectRespCurv.INSTANCE.ndsp_dev_sys_get_subwoofer_volume_linear(subVolume, subMute);
                StringUtil.handlerJNA("ndsp_dev_sys_get_subwoofer_volume_linear", subRet);
                vol_sub = subVolume.getInt(0);
                LLog.e("ndsp_dev_sys_get_subwoofer_volume_linear", vol_sub + "");
            }
            {

                Pointer lowGain = new Memory(floatSize);
                Pointer midGain = new Memory(floatSize);
                Pointer highGain = new Memory(floatSize);

                // Band index 0 is stored as low, 1 as mid and 2 as high.
                int lowRet = JNAEffectRespCurv.INSTANCE.ndsp_audio_tone_get(0, lowGain);
                StringUtil.handlerJNA("ndsp_audio_tone_get", lowRet);
                int midRet = JNAEffectRespCurv.INSTANCE.ndsp_audio_tone_get(1, midGain);
                StringUtil.handlerJNA("ndsp_audio_tone_get", midRet);
                int highRet = JNAEffectRespCurv.INSTANCE.ndsp_audio_tone_get(2, highGain);
                StringUtil.handlerJNA("ndsp_audio_tone_get", highRet);
                vol_l = lowGain.getFloat(0);
                vol_m = midGain.getFloat(0);
                vol_h = highGain.getFloat(0);
                LLog.e("tone_get", vol_h + " " + vol_m + " " + vol_l);

            }
            // Called from the worker thread; refreshKnobUI posts its own work to the UI thread.
            refreshKnobUI();

        });


    }

    /**
     * Inverts the knob listener mappings to place each knob, bar and label from the vol_* fields,
     * truncating to whole degrees. For example, vol_main 10 gives (int)(2700/66) = 40, so the
     * angle is 85, and the listener's ceil maps 85 back to 10.
     */
    private void refreshKnobUI() {
        activity.runOnUiThread(() -> {
            {
                ifActiveSet_main = true;
                int tmp = (int) (vol_main * 270f / 66);
                knobViews[0].setRotorAngle(tmp + 45);
                progressBars[0].setChange(tmp);
                textViews[0].setText("" + vol_main);
            }
            {

                ifActiveSet_sub = true;
                int tmp = (int) (vol_sub * 270f / 60);
                knobViews[4].setRotorAngle(tmp + 45);
                progressBars[4].setChange(tmp);
                textViews[4].setText("" + vol_sub);
            }
            {
                ifActiveSet_h = true;
                // A gain of 0.0 dB gives 12*270/24 = 135, which is angle 180, the middle of the
                // travel. -12 dB gives 0 and +12 dB gives 270.
                int tmp = (int) ((vol_h + 12) * 270f / 24);  //-12dB 到 +12dB
                knobViews[1].setRotorAngle(tmp + 45);
                progressBars[1].setChange(tmp);
                textViews[1].setText(String.format("%.1f", vol_h) + "dB");

            }
            {

                ifActiveSet_m = true;
                int tmp = (int) ((vol_m + 12) * 270f / 24);  //-12dB 到 +12dB
                knobViews[2].setRotorAngle(tmp + 45);
                progressBars[2].setChange(tmp);
                textViews[2].setText(String.format("%.1f", vol_m) + "dB");

            }
            {

                ifActiveSet_l = true;
                int tmp = (int) ((vol_l + 12) * 270f / 24);  //-12dB 到 +12dB
                knobViews[3].setRotorAngle(tmp + 45);
                progressBars[3].setChange(tmp);
                textViews[3].setText(String.format("%.1f", vol_l) + "dB");

            }
        });
    }

    /**
     * The most recent dialog from selectInput. Its click lambdas read this field at click time to
     * dismiss it.
     */
    private AlertDialog alertDialog;

    //update ui of mixer if update inputsource
    private void setInputSource(int type) {
        ((MainActivity) activity).setInputSource(type, values -> {
            // MainActivity passes the resulting values to this callback, and the first entry
            // becomes the new input code. Only the mixer label is redrawn, because the dialog
            // already set the input label.
            inputSourceType = values[0];
            // Posted to the UI thread, which covers a callback arriving on any thread.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mTvMixerSource.setText(HandlerUtil.handlerDefaultSource(mixerSourceType));
                    // Same off rule as in refreshUI, applied with the new input code.
                    if ((mixerSourceType == 2) || (mixerSourceType == 4) || (mixerSourceType == 5) || (mixerSourceType == 6)) {
                        if ((inputSourceType == 2) || (inputSourceType == 4) || (inputSourceType == 5) || (inputSourceType == 6)) {
                            mTvMixerSource.setText(activity.getString(R.string.filter_rate_off));
                        }
                    }

                    if (mixerSourceType == inputSourceType) {
                        mTvMixerSource.setText(activity.getString(R.string.filter_rate_off));
                    }
                }
            });

        });

    }

    /**
     * Sends the mixer source on a worker thread. mixerSourceType changes only when the native call
     * returns 0, while the dialog has already set the mixer label before this runs.
     */
    private void setMixSource(int type) {
        mThreadPoolUtils.execute(() -> {

            {
                int retVal = JNAEffectRespCurv.INSTANCE.ndsp_dev_sys_set_mix_source(type);
                if (retVal == 0) {
                    mixerSourceType = type;
                }
            }

        });

    }


    /**
     * Moves the highlight from currentPreset to position and saves the index. With ifLoad true it
     * also asks MainActivity to load that preset, but only when the device is connected and the
     * preset has a non-blank name. Tapping the already selected preset returns at once, so nothing
     * is reloaded or saved.
     */
    private void changeBg(int position, boolean ifLoad) {
        if (position == currentPreset)
            return;
        presetBtn[currentPreset].setSelected(false);
        presetBtn[currentPreset].setTextColor(getResources().getColor(R.color.text_color_gray));
        presetBtn[position].setSelected(true);
        presetBtn[position].setTextColor(getResources().getColor(R.color.action_sheet_red));
        currentPreset = position;
        if (ifLoad) {
            if (((MainActivity) activity).isIfDeviceConnected()) {
                // Bounds check against the pointer array plus a blank-name check; an empty slot is
                // highlighted but not loaded.
                if (currentPreset < pointers.length && !StringUtil.isBlank(pointers[currentPreset].getString(0))) {
                    ((MainActivity) activity).loadPreset(currentPreset);
                }
            } else {
                ((MainActivity) activity).showMsg(R.string.off_line_mode);
            }
        }
        // Stored under the key "currentPerset" with that exact spelling, so any reader must use
        // the same key.
        mDataManager.saveIntData("currentPerset", currentPreset);
    }


    @Override
    public void onClick(View v) {
        // A tapped view is matched against the preset buttons by identity and against the
        // plus/minus buttons by id. Each loop stops at its first match.
        for (int i = 0; i < this.presetBtn.length; i++) {
            if (v == presetBtn[i]) {
                changeBg(i, true);
                break;
            }

        }
        for (int i = 0; i < this.addIds.length; i++) {
            if (v.getId() == this.addIds[i]) {
                add(i);
                break;
            }
        }
        for (int i = 0; i < this.minusIds.length; i++) {
            if (v.getId() == this.minusIds[i]) {
                minus(i);
                break;
            }
        }
    }

    /**
     * Raises one control by one step and sends it: main and sub by 1 up to 66 and 60, and the tone
     * bands by 0.1 dB up to +12. A value at or above the cap is snapped to the cap, and the method
     * returns without sending or redrawing.
     */
    private void add(int id) {
        switch (id) {
            case 0:
                if (vol_main >= 66) {
                    vol_main = 66;
                    return;
                }
                vol_main++;
                NdspUtils.getInstance().ndsp_dev_sys_set_main_volume(vol_main, 0);
                break;
            case 1:
                if (vol_h >= 12.0) {
                    vol_h = 12;
                    return;
                }
                // One 0.1 dB tap moves the knob by 270/240 = 1.125 degrees, the same as one
                // listener step.
                vol_h += 0.1f;
                NdspUtils.getInstance().ndsp_dev_set_tone3_volume(vol_h);
                break;
            case 2:
                if (vol_m >= 12.0f) {
                    vol_m = 12.0f;
                    return;
                }
                vol_m += 0.1f;
                NdspUtils.getInstance().ndsp_dev_set_tone2_volume(vol_m);
                break;
            case 3:
                if (vol_l >= 12.0f) {
                    vol_l = 12.0f;
                    return;
                }
                vol_l += 0.1f;
                NdspUtils.getInstance().ndsp_dev_set_tone1_volume(vol_l);
                break;
            case 4:
                if (vol_sub >= 60) {
                    vol_sub = 60;
                    return;
                }
                vol_sub++;
                NdspUtils.getInstance().ndsp_dev_sys_set_low_volume(vol_sub, 0);
                break;
            default:
                break;
        }

        // The redraw runs after the send above, so the knob shows the value just sent.
        refreshKnobUI();

    }

    /**
     * Mirror of add: lowers main and sub by 1 down to 0 and the tone bands by 0.1 dB down to -12.
     * At the floor it snaps to the floor and returns the same way.
     */
    private void minus(int id) {
        switch (id) {
            case 0:
                if (vol_main <= 0) {
                    vol_main = 0;
                    return;
                }
                vol_main--;
                NdspUtils.getInstance().ndsp_dev_sys_set_main_volume(vol_main, 0);
                break;
            case 1:
                if (vol_h <= -12.0f) {
                    vol_h = -12.0f;
                    return;
                }
                vol_h -= 0.1f;
                NdspUtils.getInstance().ndsp_dev_set_tone3_volume(vol_h);
                break;
            case 2:
                if (vol_m <= -12.0f) {
                    vol_m = -12.0f;
                    return;
                }
                vol_m -= 0.1f;
                NdspUtils.getInstance().ndsp_dev_set_tone2_volume(vol_m);
                break;
            case 3:
                if (vol_l <= -12.0f) {
                    vol_l = -12.0f;
                    return;
                }
                vol_l -= 0.1f;
                NdspUtils.getInstance().ndsp_dev_set_tone1_volume(vol_l);
                break;
            case 4:
                if (vol_sub <= 0) {
                    vol_sub = 0;
                    return;
                }
                vol_sub--;
                NdspUtils.getInstance().ndsp_dev_sys_set_low_volume(vol_sub, 0);
                break;
            default:
                break;
        }
        refreshKnobUI();

    }

    /**
     * Opens the source dialog: the master row uses type 1 (input source) and the mixer row uses
     * type 2 (mixer source).
     */
    public void onBindClick(View view) {
        switch (view.getId()) {
            case R.id.ll_master:
                selectInput(inputSourceType, mixerSourceType, 1);
                break;
            case R.id.ll_mixer:
                selectInput(inputSourceType, mixerSourceType, 2);
                break;


        }
    }

    /**
     * Builds and shows a list dialog of sources with codes 1 to 6, plus code 0 for the mixer (type
     * 2). For type 1 the adapter gets 11 and the input code; for type 2 it gets the input and
     * mixer codes. A pick updates the label right away and then sends the code through
     * setInputSource or setMixSource.
     */
    private void selectInput(int inputSource, int mixerSource, int type) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        View listenerview = LayoutInflater.from(activity).inflate(R.layout.dialog_select_input_source, null);
        RecyclerView recyclerView = listenerview.findViewById(R.id.recyclerview1);
        TextView tvBack = listenerview.findViewById(R.id.tv_back);
        TextView tvTitle = listenerview.findViewById(R.id.tv_title);
        recyclerView.setLayoutManager(new WrapContentLinearLayoutManager(activity));
        List<InputSource> items = new ArrayList<>();
        items.add(new InputSource(activity.getString(R.string.input_aux), 1));
        items.add(new InputSource(activity.getString(R.string.input_bt), 2));
        items.add(new InputSource(activity.getString(R.string.input_level_h), 3));
        items.add(new InputSource(activity.getString(R.string.input_opt), 4));
        items.add(new InputSource(activity.getString(R.string.input_cx), 5));
        items.add(new InputSource(activity.getString(R.string.input_usb), 6));
        if (type == 2) {
            items.add(new InputSource(activity.getString(R.string.input_off), 0));
        }
        ItemAdapter adapter = new ItemAdapter(activity, R.layout.item_listview, items);
        if (type == 1) {
            adapter.setOtherSource(11, inputSource);
        } else {
            adapter.setOtherSource(inputSource, mixerSource);
        }

        adapter.setOnItemChildClickListener((adapter1, view, position) -> {
            InputSource source = items.get(position);
            int inputType = source.getInputType();
            // Picking code 6 while MainActivity reports USB state 0 only shows the no_media
            // message and closes the dialog; nothing is sent.
            if (inputType == 6 && ((MainActivity) activity).getUsbState() == 0) {
                ((MainActivity) activity).showMsg(R.string.no_media);
                alertDialog.dismiss();
            } else {
                if (type == 1) {
                    mTvInputSource.setText(source.getName());
                    setInputSource(inputType);
                } else {
                    mTvMixerSource.setText(source.getName());
                    setMixSource(inputType);
                }

                alertDialog.dismiss();
            }
        });
        recyclerView.setAdapter(adapter);
        builder.setView(listenerview);
        builder.setTitle("");

        if (type == 1) {
            tvTitle.setText(activity.getString(R.string.input_title));
        } else {
            tvTitle.setText(activity.getString(R.string.input_title_1));
        }
        // Stored in the field so the back button and item clicks can dismiss it.
        alertDialog = builder.create();
        tvBack.setOnClickListener(v -> alertDialog.dismiss());
        alertDialog.show();
        // The width comes from a dimension resource and the height wraps the content. The window
        // is sized after show().
        alertDialog.getWindow().setLayout(getResources().getDimensionPixelSize(R.dimen.dialog_width_380), ViewGroup.LayoutParams.WRAP_CONTENT);

    }


    /**
     * A variant of selectInput that uses another layout. The adapter always gets both source
     * codes, the dialog is held in a local variable, its height is fixed at 360 dp, and each
     * accepted pick also posts an EQ_INPUT_TYPE_CHANGE event.
     */
    private void selectInputSource(int buttonType, int inputSource, int mixerSourceType) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        View view = LayoutInflater.from(activity).inflate(R.layout.dialog_select_type, null);
        TextView tvTitle = view.findViewById(R.id.tv_title);
        RecyclerView recyclerView = view.findViewById(R.id.recyclerview);
        List<InputSource> items = new ArrayList<>();
        builder.setView(view);
        builder.setTitle("");
        AlertDialog dialog = builder.create();
        items.add(new InputSource(activity.getString(R.string.input_aux), 1));
        items.add(new InputSource(activity.getString(R.string.input_bt), 2));
        items.add(new InputSource(activity.getString(R.string.input_level_h), 3));
        items.add(new InputSource(activity.getString(R.string.input_opt), 4));
        items.add(new InputSource(activity.getString(R.string.input_cx), 5));
        items.add(new InputSource(activity.getString(R.string.input_usb), 6));
        if (buttonType == 2) {
            items.add(new InputSource(activity.getString(R.string.input_off), 0));
        }
        recyclerView.setLayoutManager(new WrapContentLinearLayoutManager(activity));
        ItemAdapter adapter = new ItemAdapter(activity, R.layout.item_listview, items);
        adapter.setOtherSource(inputSource, mixerSourceType);
        adapter.setOnItemChildClickListener((adapter1, view1, position) -> {
            InputSource source = items.get(position);
            int type = source.getInputType();
            if (type == 6 && ((MainActivity) activity).getUsbState() == 0) {
                ((MainActivity) activity).showMsg(R.string.no_media);
                dialog.dismiss();
            } else {
                if (buttonType == 1) {
                    mTvInputSource.setText(source.getName());
                    setInputSource(type);
                } else {
                    mTvMixerSource.setText(source.getName());
                    setMixSource(type);
                }

                MsgEvent event = new MsgEvent();
                event.setType(MsgType.EQ_INPUT_TYPE_CHANGE);
                // Posted right after the label update and the send request. setMixSource finishes
                // on a worker thread, so the new mixer code may not be stored yet when subscribers
                // receive this event.
                EventBus.getDefault().post(event);
                dialog.dismiss();
            }
        });
        recyclerView.setAdapter(adapter);

        if (buttonType == 1) {
            tvTitle.setText(activity.getString(R.string.input_title));
        } else {
            tvTitle.setText(activity.getString(R.string.input_title_1));
        }
        dialog.show();
        dialog.getWindow().setLayout(getResources().getDimensionPixelSize(R.dimen.dialog_width_380), StringUtil.dip2px(activity, 360));
    }

}
