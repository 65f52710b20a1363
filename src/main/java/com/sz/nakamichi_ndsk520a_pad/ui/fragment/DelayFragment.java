/*
 * Shows and edits one output channel of a native DSP: delay, gain, mute, polarity, phase, speaker
 * routing and the high-pass and low-pass crossover filters. getSpeakInfo reads the channel through
 * JNA into channelItem, getHLbqf takes both filter items from MainActivity, and refreshUI paints
 * them when the fragment is shown again or a REFRESH_UI event arrives on page 2. Each edit changes
 * channelItem or a BqfItem, sends it through NdspUtils or MainActivity and repaints. Delay is kept
 * as a count of sample periods in progress[0] and turned into milliseconds with step. Holding plus
 * or minus repeats the step on a worker thread.
 */
package com.sz.nakamichi_ndsk520a_pad.ui.fragment;

import android.app.AlertDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.sun.jna.Memory;
import com.sun.jna.Native;
import com.sun.jna.Pointer;
import com.sz.nakamichi_ndsk520a_pad.HandlerUtil;
import com.sz.nakamichi_ndsk520a_pad.R;
import com.sz.nakamichi_ndsk520a_pad.ui.MainActivity;
import com.sz.nakamichi_ndsk520a_pad.ui.adapter.ChannelItemAdapter;
import com.sz.nakamichi_ndsk520a_pad.ui.adapter.ItemSelectAdapter;
import com.sz.ndspaef.Constant;
import com.sz.ndspaef.base.BaseFragment;
import com.sz.ndspaef.bean.BqfItem;
import com.sz.ndspaef.bean.ChannelItem;
import com.sz.ndspaef.bean.MsgEvent;
import com.sz.ndspaef.bean.MsgEvent.MsgType;
import com.sz.ndspaef.bean.SpeakerBean;
import com.sz.ndspaef.effect.JNAEffectRespCurv;
import com.sz.ndspaef.uitls.LLog;
import com.sz.ndspaef.uitls.NdspUtils;
import com.sz.ndspaef.uitls.StringUtil;
import com.sz.ndspaef.widget.WrapContentLinearLayoutManager;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * activity and mDataManager are not declared here and so come from BaseFragment. Every cast of
 * activity to MainActivity assumes the fragment lives in that activity. Most work runs on the main
 * thread; the hold-to-repeat loops and the speaker routing write run on worker threads.
 */
public class DelayFragment extends BaseFragment {

    /**
     * The view fields are not assigned in this class. initializeAdvance already uses
     * mRecyclerview, mImgAdd and mImgMinus, so the views must be bound before it runs.
     */
    public LinearLayout mLlVol;
    public TextView mTvDelay;
    public TextView mTvVol;
    public TextView mTvParseType;
    public TextView mTvSpeakType;
    public TextView mTvPhase;
    public TextView mTvHpHz;
    public TextView mTvHpOct;
    public TextView mTvHpFilter;
    public TextView mTvLpHz;
    public TextView mTvLpOct;
    public TextView mTvLpFilter;
    public TextView mTvLink;
    public TextView mTvReset;
    public ImageView mImgMute;
    public ImageView mImgChange;
    public RecyclerView mRecyclerview;
    public TextView mTvChannelName;
    public ImageView mImgMinus;
    public ImageView mImgAdd;
    public RelativeLayout mRlPhase;
    public ImageView mImgMinusVol1;
    public ImageView mImgAddVol1;
    public TextView mTvUnitMs;
    public TextView mTvUnitCm;
    public TextView mTvUnitInch;

    /**
     * Selected display unit: 1 ms, 2 cm, 3 inch. It indexes formatDelayTime's result as
     * delayUnitType - 1, so only 1 to 3 are valid. getSpeakInfo copies it into each new
     * channelItem.
     */
    private int delayUnitType = 1;

    /**
     * Shared by every hold-to-repeat button on the page and in the filter dialog. The worker loop
     * runs while this is true, and any touch release sets it false. mThreadLongClick keeps only
     * the thread started last.
     */
    private boolean onLongClick;
    private Thread mThreadLongClick;
    /**
     * Counts the delay steps taken during the current press. btn_peq_add and btn_peq_sub raise it,
     * and a tap, a new hold or a release sets it back to 0.
     */
    private int time_press;

    private ChannelItemAdapter adapter;
    /**
     * Channel labels shown by adapter. initChannels refills this same list in place, so the
     * adapter keeps a valid reference.
     */
    private List<String> list;

    /**
     * Snapshot of the current channel. Each getSpeakInfo call replaces it, and every edit then
     * changes it in place. refreshUI and the dialogs read it without a null check, so getSpeakInfo
     * must run first.
     */
    private ChannelItem channelItem;
    private int currentChannel;
    /**
     * Channel count last used to build list. It starts at 0, so the first initChannels call with a
     * nonzero count fills the list.
     */
    private int outChSize;

    /**
     * High-pass (hbqf, bqf index 32) and low-pass (lbqf, index 31) filters of the current channel,
     * taken from MainActivity by getHLbqf.
     */
    private BqfItem hbqf, lbqf;
    private SpeakerBean speakerBean;
    /**
     * refreshUI keeps these from MainActivity only to hand them to the adapter in selectRouter.
     */
    private SpeakerBean[] speaker;

    /**
     * Filter that the open dialog edits: 1 is low-pass, 2 is high-pass. showHFAlert sets it, and
     * onClickListener and changeUI read it.
     */
    private int currentType;
    /**
     * Delay in milliseconds shown in mTvDelay: steps × step × 0.001, because step is in
     * microseconds.
     */
    private float delayTime;
    private int idxInt;
    private int typeInt;
    /**
     * Link state copied from MainActivity on each reload. ifLink disables speaker routing and
     * picks the Link or unlink label.
     */
    private boolean ifLink, ifL2R;

    /**
     * Nine slope choices of the filter dialog. Positions 0 to 7 are written as the BqfItem slope,
     * and position 8 turns the filter off.
     */
    private int[] tvIds = new int[]{
            R.id.tv_oct_1, R.id.tv_oct_2, R.id.tv_oct_3,
            R.id.tv_oct_4, R.id.tv_oct_5, R.id.tv_oct_6,
            R.id.tv_oct_7, R.id.tv_oct_8, R.id.tv_oct_9,
    };

    /**
     * Bound to the main looper, so the delayed reload in onHiddenChanged runs on the UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    @Override
    protected int[] getLayoutResource() {
        return new int[]{R.layout.fragment_delay};
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Registering here and unregistering in onDestroyView keeps one registration per view.
        // EventBus throws if the same subscriber registers twice, so the pair must stay balanced.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Only a fragment that becomes visible reloads; hiding does nothing.
        if (!hidden) {
            LLog.e("delay onHiddenChanged " + hidden);
            // The reload runs 200 ms later on the main thread. It reads the channel and link state
            // first because getSpeakInfo uses currentChannel. It then fills channelItem and the
            // filters before refreshUI reads them. Hiding the fragment within those 200 ms does
            // not cancel the reload.
            handler.postDelayed(() -> {
                currentChannel = ((MainActivity) activity).getCurrentChannel();
                int linkChannel = ((MainActivity) activity).getLinkChannel();
                ifL2R = ((MainActivity) activity).isIfL2R();
                ifLink = ((MainActivity) activity).isIfLink();
                adapter.setCurrentIndex(currentChannel);
                adapter.setIfLink(ifLink, linkChannel);

                getSpeakInfo();
                getHLbqf();
                refreshUI();
            }, 200);
        }
    }

    private SeekBar seekBar;
    private float step;

    /**
     * One-time setup: the channel list, then hold-to-repeat on the delay plus and minus buttons.
     * The channel data itself is loaded later by onHiddenChanged or refreshData.
     */
    @Override
    protected void initializeAdvance(Bundle savedInstanceState) {
        // This first step comes from stored settings. getSpeakInfo and refreshUI replace it with the
        // value derived from the device sample rate.
        step = mDataManager.readFloatData("delay_step");
        // initAdapter creates list, which initChannels needs before refreshUI calls it.
        initAdapter();
        // Calls btn_peq_add() every 100 ms on a background thread until the touch listener sees
        // ACTION_UP or ACTION_CANCEL. Returning false leaves the long press unconsumed, so the view still delivers
        // a click on release and onBindClick takes one more step.
        mImgAdd.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                onLongClick = true;
                // Each loop pass calls btn_peq_add on this worker thread. That call changes
                // progress[0] here and posts the device write to the UI thread through refresh.
                // The interrupt on release only cuts a sleep short; the loop ends because the flag
                // is cleared.
                mThreadLongClick = new Thread(() -> {
                    time_press = 0;
                    while (onLongClick) {
                        btn_peq_add();
                        try {
                            Thread.sleep(100);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                });
                mThreadLongClick.start();
                return false;
            }
        });
        mImgMinus.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                onLongClick = true;
                // Mirror of the add loop using btn_peq_sub, which stops at zero steps. Both loops
                // share onLongClick, so releasing either button stops whichever loop is running.
                mThreadLongClick = new Thread(() -> {
                    time_press = 0;
                    while (onLongClick) {
                        btn_peq_sub();
                        try {
                            Thread.sleep(100);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                });
                mThreadLongClick.start();
                return false;
            }
        });
        // On ACTION_UP or ACTION_CANCEL, clearing the flag ends the repeat loop and interrupt wakes
        // the loop from its sleep. Returning false leaves the event to the view, so click and
        // long-press detection still run.
        mImgMinus.setOnTouchListener((v, event) -> {
            if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                if (mThreadLongClick != null) {
                    mThreadLongClick.interrupt();
                }
                onLongClick = false;
                time_press = 0;
            }
            return false;
        });
        mImgAdd.setOnTouchListener((v, event) -> {
            if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                if (mThreadLongClick != null) {
                    mThreadLongClick.interrupt();
                }
                onLongClick = false;
                time_press = 0;
            }
            return false;
        });
    }

    /**
     * Rebuilds the labels CH1 to CHn only when MainActivity reports a different output count. A
     * change from 0 to 8 gives CH1 to CH8. An equal count leaves the list and the adapter
     * untouched.
     */
    private void initChannels() {
        int outChSize = ((MainActivity) activity).getOutChSize();
        if (this.outChSize != outChSize) {
            this.outChSize = outChSize;
            list.clear();
            for (int i = 0; i < outChSize; i++) {
                list.add("CH" + (i + 1));
            }
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Horizontal channel strip. A tap on a row and a tap on a child view both mark the channel in
     * the adapter and in MainActivity, then redraw the link marks. This fragment's own fields are
     * reloaded only by refreshData or onHiddenChanged.
     */
    private void initAdapter() {
        list = new ArrayList<>();
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(activity);
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        mRecyclerview.setLayoutManager(linearLayoutManager);
        adapter = new ChannelItemAdapter(activity, R.layout.item_channel, list);
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // The listener's adapter parameter shadows the field, so the field is reached as
                // DelayFragment.this.adapter.
                DelayFragment.this.adapter.setCurrentIndex(position);
                ((MainActivity) activity).setCurrentChannel(position);
                DelayFragment.this.adapter.setIfLink(((MainActivity) activity).isIfLink(), ((MainActivity) activity).getLinkChannel());
            }
        });
        adapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                DelayFragment.this.adapter.setCurrentIndex(position);
                ((MainActivity) activity).setCurrentChannel(position);
                DelayFragment.this.adapter.setIfLink(((MainActivity) activity).isIfLink(), ((MainActivity) activity).getLinkChannel());
            }
        });
        mRecyclerview.setAdapter(adapter);
    }

    /**
     * The filter dialogs change these BqfItem objects directly and then pass them to
     * MainActivity.updateBqf.
     */
    private void getHLbqf() {
        hbqf = ((MainActivity) activity).getBqfByIndex(32);
        lbqf = ((MainActivity) activity).getBqfByIndex(31);
    }

    /**
     * Reads the current channel from the DSP. The gain call returns the phase flag, gain and mute,
     * and the speaker call returns the speaker index and type, each into a native int buffer. Each
     * result code goes to StringUtil.handlerJNA. The delay is read as a float and snapped to whole
     * sample periods, and phase is read only when the channel has one. All values go into a new
     * channelItem. idxInt and typeInt are also kept for the channel name and for showSpeakChange.
     */
    private void getSpeakInfo() {
        Pointer idx, type, phase, gain, mute;
        // One JNA Memory buffer the size of a native int for each output value. getInt(0) reads
        // each one back after the calls.
        int size = Native.getNativeSize(Integer.class);
        idx = new Memory(size);
        type = new Memory(size);
        phase = new Memory(size);
        gain = new Memory(size);
        mute = new Memory(size);

        int result = JNAEffectRespCurv.INSTANCE.ndsp_audio_output_gain_get_linear(currentChannel, phase, gain, mute);
        StringUtil.handlerJNA("ndsp_audio_output_gain_get_linear", result);
        result = JNAEffectRespCurv.INSTANCE.ndsp_audio_output_speaker_get(currentChannel, idx, type);
        StringUtil.handlerJNA("ndsp_audio_output_speaker_get", result);

        int floatSize = Native.getNativeSize(Float.class);
        // Must be set before the delay conversion below. It uses the same formula as refreshUI.
        step = (1000 * 1000f / JNAEffectRespCurv.INSTANCE.ndsp_get_srate());
        Pointer delay = new Memory(floatSize);
        Pointer value = new Memory(floatSize);
        result = JNAEffectRespCurv.INSTANCE.ndsp_audio_output_delay_get(currentChannel, delay);
        StringUtil.handlerJNA("ndsp_audio_output_delay_get", result);

        // The device delay is multiplied by 1 000 000 and divided by the microseconds per sample,
        // which gives whole samples. At 48000 Hz (step 20.833), a delay of 0.001 gives round(48.0)
        // = 48 steps, and time = 48 × 0.001 × 20.833 ≈ 1.000 ms.
        int valueStep = Math.round(delay.getFloat(0) * 1000 * 1000 / step);
        float time = (float) (valueStep * 0.001 * step);

        channelItem = new ChannelItem();
        channelItem.setDelayTime(time);
        channelItem.setDelayStep(valueStep);
        // Carries the current display unit into the new item.
        channelItem.setDelayType(delayUnitType);
        channelItem.setChannelId(currentChannel);
        channelItem.setGain(gain.getInt(0));
        // For mute and for the 180° polarity flag, only 1 counts as true; any other value reads as
        // false.
        channelItem.setSpeakMuteEnable(mute.getInt(0) == 1);
        channelItem.setIfPhase180(phase.getInt(0) == 1);

        idxInt = idx.getInt(0);
        typeInt = type.getInt(0);

        channelItem.setSpeakIndex(idxInt);
        channelItem.setSpeakType(typeInt);
        // When the channel reports no phase, getPhase keeps ChannelItem's own value and refreshUI
        // shows 0°.
        if (channelItem.isHasPhase()) {
            result = JNAEffectRespCurv.INSTANCE.ndsp_audio_output_phase_get(currentChannel, value);
            StringUtil.handlerJNA("ndsp_audio_output_phase_get", result);
            channelItem.setPhase(value.getFloat(0));
        }

        // HandlerUtil maps the speaker index and type to a string resource, which becomes the name
        // shown in mTvSpeakType.
        String channelName = activity.getString(HandlerUtil.getChannelName(idxInt, typeInt));
        channelItem.setChannelName(channelName);

        LLog.e("out put： phase/gain/mute/idx/type" , "" + phase.getInt(0) + "/" + gain.getInt(0) + "/" + mute.getInt(0) + "/" + idxInt + "/" + typeInt);
    }

    // Returns the delay as ms, cm (34.6 cm per ms) and inch
    public String[] formatDelayTime(float time){
        // Always returns three strings: ms with three decimals, then cm and inch with two.
        // DecimalFormat follows the default locale, so the decimal separator may be a comma. For
        // example, 1.5 ms gives "1.500" as the first entry.
        String delays[] = new String[3];
        DecimalFormat df = new DecimalFormat("0.000");
        delays[0] = df.format(time) + "";

        float m = time * Constant.SONIC_SPEED;
        DecimalFormat df1 = new DecimalFormat("0.00");
        delays[1] = df1.format(m) + "";

        // When the cm value is exactly 692, the inch entry is fixed at 273. Any other cm value is
        // multiplied by Constant.INCH_CM.
        if(m == 692){
            m = 273;
        }else{
            m *= Constant.INCH_CM;
        }
        delays[2] = df1.format(m) + "";
        return delays;
    }

    /**
     * EventBus calls this on the main thread. It acts only on REFRESH_UI while MainActivity
     * reports page 2. It then does the same reload as onHiddenChanged, without the delay.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void refreshData(MsgEvent msgEvent) {
        if (msgEvent.getType() == MsgType.REFRESH_UI && ((MainActivity) activity).getCurrentPage() == 2) {
            currentChannel = ((MainActivity) activity).getCurrentChannel();
            int linkChannel = ((MainActivity) activity).getLinkChannel();
            ifL2R = ((MainActivity) activity).isIfL2R();
            ifLink = ((MainActivity) activity).isIfLink();
            adapter.setCurrentIndex(currentChannel);
            adapter.setIfLink(ifLink, linkChannel);
            getSpeakInfo();
            getHLbqf();
            refreshUI();
        }
    }

    /**
     * Holds the delay step count in progress[0]. refreshUI replaces the array on every call, so
     * the delay buttons and the delay dialog always read the count from the latest refresh through
     * this field.
     */
    private float[] progress;
    /**
     * Repaints every view from channelItem, hbqf and lbqf. It returns at once while hbqf is null,
     * as it is before the first getHLbqf. It also recomputes step from the sample rate, refreshes
     * the channel list and speaker data, and resets progress from channelItem.
     */
    private void refreshUI() {
        if (hbqf == null) {
            return;
        }
        int srate = JNAEffectRespCurv.INSTANCE.ndsp_get_srate();
        LLog.e("ndsp_get_srate", "" + srate);

        // step is microseconds per sample at the current rate, e.g. 1 000 000 / 48000 = 20.833.
        // getSpeakInfo sets it the same way before it converts the delay read from the device.
        step = (1000 * 1000f / srate);

        // While channels are linked, the speaker routing controls are disabled.
        mImgChange.setEnabled(!ifLink);
        mTvSpeakType.setEnabled(!ifLink);

        initChannels();
        speakerBean = ((MainActivity) activity).getSpeakerBean();

        speaker = ((MainActivity) activity).getSpeaker();

        mTvSpeakType.setText(channelItem.getChannelName());

        // Inverted polarity shows Polar_N in red; normal polarity shows Polar_P in gray.
        mTvParseType.setText(channelItem.isIfPhase180() ? R.string.Polar_N : R.string.Polar_P);
        mTvParseType.setTextColor(channelItem.isIfPhase180() ? getResources().getColor(R.color.action_sheet_red) : getResources().getColor(R.color.text_color_gray));

        mTvVol.setText(channelItem.getGain() + "");
        mImgMute.setImageResource(channelItem.isSpeakMuteEnable() ? R.drawable.ic_mute_un : R.drawable.ic_mute);

        mTvHpFilter.setText(StringUtil.getXOVER_FILTER(hbqf.getFunction()));
        mTvLpFilter.setText(StringUtil.getXOVER_FILTER(lbqf.getFunction()));

        // The phase buttons are enabled, and show the active drawables, only when the channel has
        // a phase control.
        mImgMinusVol1.setEnabled(channelItem.isHasPhase());
        mImgAddVol1.setEnabled(channelItem.isHasPhase());
        mImgMinusVol1.setImageResource(channelItem.isHasPhase() ? R.drawable.selector_minus : R.drawable.ic_minus_2);
        mImgAddVol1.setImageResource(channelItem.isHasPhase() ? R.drawable.selector_add : R.drawable.ic_add_5);
        if (channelItem.isHasPhase()) {
            mTvPhase.setText(channelItem.getPhase() + "°");
        } else {
            mTvPhase.setText("0°");
        }

        // Frequencies are cut to whole Hz for display.
        mTvHpHz.setText((int) hbqf.getFreq() + "Hz");
        mTvLpHz.setText((int) lbqf.getFreq() + "Hz");
        // An enable value of 1 shows the slope label. Any other value shows the off label,
        // whatever the slope.
        if (hbqf.getEnable() == 1) {
            mTvHpOct.setText(StringUtil.getXOVER_Oct(hbqf.getSlope()));
        } else {
            mTvHpOct.setText(activity.getString(R.string.filter_rate_off));
        }
        if (lbqf.getEnable() == 1) {
            mTvLpOct.setText(StringUtil.getXOVER_Oct(lbqf.getSlope()));
        } else {
            mTvLpOct.setText(activity.getString(R.string.filter_rate_off));
        }
        delayTime = channelItem.getDelayTime();
        // Shown in the selected unit. Switching units later reuses this delayTime.
        mTvDelay.setText(formatDelayTime(delayTime)[delayUnitType - 1]);
        mTvLink.setText(activity.getString(ifLink ? R.string.unlink : R.string.Link));

        // The delay buttons and the delay dialog work on this step count. Every refreshUI resets
        // it from channelItem, whose step count getSpeakInfo fills from the device and refresh()
        // from the last value sent.
        progress = new float[]{channelItem.getDelayStep()};

        bgChange();
    }

    /**
     * Sends the filter through MainActivity, then repaints. refreshUI reads hbqf and lbqf, which
     * are the same objects that were just changed.
     */
    private void updateFilter(BqfItem bqf) {
        ((MainActivity) activity).updateBqf(bqf, true);
        refreshUI();
    }

    /**
     * Marks the selected delay unit red and the other two gray.
     */
    private void bgChange() {
        mTvUnitMs.setTextColor(getResources().getColor(delayUnitType == 1 ? R.color.action_sheet_red : R.color.text_color_gray));
        mTvUnitCm.setTextColor(getResources().getColor(delayUnitType == 2 ? R.color.action_sheet_red : R.color.text_color_gray));
        mTvUnitInch.setTextColor(getResources().getColor(delayUnitType == 3 ? R.color.action_sheet_red : R.color.text_color_gray));
    }

    /**
     * 5.625° is one 64th of 360°. The phase seek bar therefore has positions 0 to 63, and the top
     * value is 63 × 5.625 = 354.375°.
     */
    float phaseStep = 5.625f;

    /**
     * Dispatches the page's clicks by view id. Each edit changes channelItem and sends it with
     * updateChannel or updatePhase, and both of those repaint. The unit buttons only change the
     * text shown.
     */
    public void onBindClick(View view) {
        switch (view.getId()) {
            case R.id.tv_parse_type:
                boolean ifPhase180 = channelItem.isIfPhase180();
                channelItem.setIfPhase180(!ifPhase180);
                updateChannel();
                break;
            case R.id.img_change:
            case R.id.tv_speak_type:
                selectRouter();
                break;
            case R.id.tv_vol:
                showVolumeAlert();
                break;
            case R.id.img_minus_vol:
                int gain = channelItem.getGain();
                // Gain is kept between 0 and 60. At either limit the tap is ignored and nothing is
                // sent. The volume dialog uses the same range.
                if (gain <= 0) {
                    return;
                }
                gain--;
                channelItem.setGain(gain);
                updateChannel();
                break;
            case R.id.img_add_vol:
                int gain1 = channelItem.getGain();
                if (gain1 >= 60) {
                    return;
                }
                gain1++;
                channelItem.setGain(gain1);
                updateChannel();
                break;
            case R.id.img_mute:
                boolean speakMuteEnable = channelItem.isSpeakMuteEnable();
                channelItem.setSpeakMuteEnable(!speakMuteEnable);
                updateChannel();
                break;
            case R.id.ll_vol_1:
                if (channelItem.isHasPhase()) {
                    showPhaseAlert();
                }
                break;
            case R.id.img_minus_vol_1:
                float phase = channelItem.getPhase();
                // Phase moves in 5.625° steps between 0 and 354.375°. From 5.625 a tap reaches 0,
                // and at 0 the tap is ignored.
                if (phase <= 0) {
                    return;
                }
                phase = phase - phaseStep;
                channelItem.setPhase(phase);
                updatePhase();
                break;
            case R.id.img_add_vol_1:
                float phase1 = channelItem.getPhase();
                if (phase1 >= 354.375f) {
                    return;
                }

                phase1 = phase1 + phaseStep;
                channelItem.setPhase(phase1);
                updatePhase();
                break;
            case R.id.ll_hf:
                showHFAlert(2);
                break;
            case R.id.ll_lf:
                showHFAlert(1);
                break;
            case R.id.tv_delay:
                showDelayAlert();
                break;
            case R.id.img_minus:
                // A single tap resets the press count and takes one delay step. A hold is handled
                // by the repeat thread.
                time_press = 0;
                btn_peq_sub();
                break;
            case R.id.img_add:
                time_press = 0;
                btn_peq_add();
                break;
            case R.id.tv_unit_ms:
                // The unit buttons only change the display; delayTime and the device are
                // untouched.
                delayUnitType = 1;
                mTvDelay.setText(formatDelayTime(delayTime)[delayUnitType - 1]);
                bgChange();
                break;
            case R.id.tv_unit_cm:
                delayUnitType = 2;
                mTvDelay.setText(formatDelayTime(delayTime)[delayUnitType - 1]);
                bgChange();
                break;
            case R.id.tv_unit_inch:
                delayUnitType = 3;
                mTvDelay.setText(formatDelayTime(delayTime)[delayUnitType - 1]);
                bgChange();
                break;
            case R.id.ll_reset:
                showDefaultAlert();
                break;
            case R.id.ll_link:
                // When not linked, the link dialog asks for a copy direction. When linked, ifLink
                // is cleared locally, MainActivity.joint_set_enable is called, and the label and
                // routing controls are updated at once.
                if (!ifLink) {
                    showLinkAlert();
                } else {
                    ifLink = false;
                    ((MainActivity) activity).joint_set_enable();
                    mTvLink.setText(activity.getString(ifLink ? R.string.unlink : R.string.Link));
                    mImgChange.setEnabled(!ifLink);
                    mTvSpeakType.setEnabled(!ifLink);
                }
                break;
        }
    }

    /**
     * Gain dialog with a 0 to 60 seek bar and plus and minus buttons. Every change writes
     * channelItem's gain and calls updateChannel, which also repaints the page behind the dialog.
     */
    private void showVolumeAlert() {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        View layout = LayoutInflater.from(activity).inflate(R.layout.dialog_seekbar, null);
        TextView title = layout.findViewById(R.id.tv_title);
        TextView mTvBack = layout.findViewById(R.id.tv_back);
        SeekBar seekBar = layout.findViewById(R.id.seekBar);
        ImageView img_sub = layout.findViewById(R.id.img_sub);
        ImageView img_add = layout.findViewById(R.id.img_add);
        TextView tv_freq_value = layout.findViewById(R.id.tv_freq_value);
        builder.setView(layout);
        builder.setTitle("");
        AlertDialog alertDialog = builder.create();
        title.setText(activity.getString(R.string.volume_title));
        mTvBack.setOnClickListener(v -> {
            alertDialog.dismiss();
        });
        img_add.setOnClickListener(v -> {
            int gain = channelItem.getGain();
            if (gain >= 60) {
                return;
            }
            gain++;
            channelItem.setGain(gain);
            // This programmatic move fires onProgressChanged, but ifTouch is false at that point,
            // so the gain is not sent twice.
            seekBar.setProgress(gain);
            tv_freq_value.setText(channelItem.getGain() + "");
            updateChannel();
        });

        img_sub.setOnClickListener(v -> {
            int gain = channelItem.getGain();
            if (gain <= 0) {
                return;
            }
            gain--;
            channelItem.setGain(gain);
            seekBar.setProgress(gain);
            tv_freq_value.setText(channelItem.getGain() + "");
            updateChannel();
        });

        seekBar.setMax(60);
        int currentGain = channelItem.getGain();
        tv_freq_value.setText(channelItem.getGain() + "");
        seekBar.setProgress(currentGain);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            // True only between the start and the stop of a touch on the bar, so only dragging
            // sends values from this listener.
            boolean ifTouch;

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (ifTouch) {
                    channelItem.setGain(progress);
                    tv_freq_value.setText(channelItem.getGain() + "");
                    updateChannel();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                ifTouch = true;
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                ifTouch = false;
            }
        });

        alertDialog.show();
        // The width comes from a dimension resource and is set after show(); the height wraps the
        // content.
        alertDialog.getWindow().setLayout(getResources().getDimensionPixelSize(R.dimen.dialog_width_380), ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /**
     * Phase dialog. The bar has 64 positions, 0 to 63, each worth 5.625°. For example, a phase of
     * 90° starts at round(90 / 5.625) = 16.
     */
    private void showPhaseAlert() {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        View layout = LayoutInflater.from(activity).inflate(R.layout.dialog_seekbar, null);
        TextView title = layout.findViewById(R.id.tv_title);
        TextView mTvBack = layout.findViewById(R.id.tv_back);
        TextView tv_freq_value = layout.findViewById(R.id.tv_freq_value);
        SeekBar seekBar = layout.findViewById(R.id.seekBar);
        ImageView img_sub = layout.findViewById(R.id.img_sub);
        ImageView img_add = layout.findViewById(R.id.img_add);
        builder.setView(layout);
        builder.setTitle("");
        AlertDialog alertDialog = builder.create();
        title.setText(R.string.phase_title);
        tv_freq_value.setText(channelItem.getPhase() + "°");
        mTvBack.setOnClickListener(v -> {
            alertDialog.dismiss();
        });

        int p = Math.round(channelItem.getPhase() / phaseStep);

        img_add.setOnClickListener(v -> {
            float currentPhase = channelItem.getPhase();
            // Same upper limit as the page button: 63 × 5.625.
            if (currentPhase >= 354.375) {
                return;
            }
            currentPhase+=phaseStep;
            channelItem.setPhase(currentPhase);
            seekBar.setProgress(Math.round(channelItem.getPhase() / phaseStep));
            tv_freq_value.setText(channelItem.getPhase() +  "°");
            updatePhase();
        });

        img_sub.setOnClickListener(v -> {
            float currentPhase = channelItem.getPhase();
            if (currentPhase <= 0) {
                return;
            }
            currentPhase-=phaseStep;
            channelItem.setPhase(currentPhase);
            seekBar.setProgress(Math.round(channelItem.getPhase() / phaseStep));
            tv_freq_value.setText(channelItem.getPhase() + "°");
            updatePhase();
        });

        seekBar.setMax(63);
        seekBar.setProgress(p);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            boolean ifTouch;

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (ifTouch) {
                    // A dragged position is turned back into degrees, e.g. 16 × 5.625 = 90.0°.
                    channelItem.setPhase(progress * phaseStep);
                    tv_freq_value.setText(channelItem.getPhase() + "°");
                    updatePhase();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                ifTouch = true;
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                ifTouch = false;
            }
        });

        alertDialog.show();
        alertDialog.getWindow().setLayout(getResources().getDimensionPixelSize(R.dimen.dialog_width_380), ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /**
     * Sends the channel's phase to the DSP and repaints.
     */
    private void updatePhase() {
        NdspUtils.getInstance().ndsp_audio_output_phase_set(channelItem);
        refreshUI();
    }

    /**
     * Sends the channel through the gain setter, then repaints. The polarity, gain and mute edits
     * from onBindClick and the gain dialog all go this way.
     */
    private void updateChannel() {
        NdspUtils.getInstance().ndsp_audio_output_gain_set(channelItem);
        refreshUI();
    }

    /**
     * Delay dialog that shows the value in ms, cm and inch together. The buttons and the bar all
     * work on progress[0] and clamp it to 0..maxProgress. They then recompute delayTime and call
     * refresh, which sends the delay to the DSP.
     */
    private void showDelayAlert() {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        View layout = LayoutInflater.from(activity).inflate(R.layout.dialog_seekbar, null);
        TextView title = layout.findViewById(R.id.tv_title);
        TextView mTvBack = layout.findViewById(R.id.tv_back);
        SeekBar seekBar = layout.findViewById(R.id.seekBar);
        ImageView img_sub = layout.findViewById(R.id.img_sub);
        ImageView img_add = layout.findViewById(R.id.img_add);
        TextView tv_freq_value = layout.findViewById(R.id.tv_freq_value);
        TextView tv_freq_value_2 = layout.findViewById(R.id.tv_freq_value_1);
        TextView tv_freq_value_3 = layout.findViewById(R.id.tv_freq_value_2);
        builder.setView(layout);
        builder.setTitle("");
        AlertDialog alertDialog = builder.create();
        title.setText(activity.getString(R.string.delay));

        tv_freq_value_2.setVisibility(View.VISIBLE);
        tv_freq_value_3.setVisibility(View.VISIBLE);

        mTvBack.setOnClickListener(v -> {
            alertDialog.dismiss();
        });
        // The cap is 20 000 µs counted in whole samples, so the delay cannot pass about 20 ms. At
        // 48000 Hz, round(20000 / 20.833) = 960 steps, and 960 × 0.001 × 20.833 = 20.0 ms. At
        // 44100 Hz the cap is 882 steps.
        final int maxProgress =  Math.round(20000 / step);
        img_add.setOnClickListener(v -> {
            progress[0] = progress[0] + 1;
            if (progress[0] >= maxProgress) {
                progress[0] = maxProgress;
            }
            seekBar.setProgress((int) progress[0]);
            // Computed here for the dialog text. refresh computes it again on the UI thread before
            // storing it.
            delayTime = (float) (progress[0] * 0.001 * step);

            tv_freq_value.setText(formatDelayTime(delayTime)[0] + "" + activity.getString(R.string.ms));
            tv_freq_value_2.setText(formatDelayTime(delayTime)[1] + "" + activity.getString(R.string.cm));
            tv_freq_value_3.setText(formatDelayTime(delayTime)[2] + "" + activity.getString(R.string.inch));
            refresh();
        });

        img_sub.setOnClickListener(v -> {
            progress[0] = progress[0] - 1;
            if (progress[0] <= 0) {
                progress[0] = 0;
            }
            seekBar.setProgress((int) progress[0]);
            delayTime = (float) (progress[0] * 0.001 * step);
            tv_freq_value.setText(formatDelayTime(delayTime)[0] + "" + activity.getString(R.string.ms));
            tv_freq_value_2.setText(formatDelayTime(delayTime)[1] + "" + activity.getString(R.string.cm));
            tv_freq_value_3.setText(formatDelayTime(delayTime)[2] + "" + activity.getString(R.string.inch));
            refresh();
        });

        seekBar.setMax(maxProgress);

        tv_freq_value.setText(formatDelayTime(delayTime)[0] + "" +activity.getString(R.string.ms));
        tv_freq_value_2.setText(formatDelayTime(delayTime)[1] + "" + activity.getString( R.string.cm));
        tv_freq_value_3.setText(formatDelayTime(delayTime)[2] + ""+ activity.getString(R.string.inch));
        // Starts from the step count set by the last refreshUI.
        seekBar.setProgress((int) progress[0]);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            boolean ifTouch;

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (ifTouch) {
                    // The parameter progress shadows the field, so the field is reached through
                    // DelayFragment.this.
                    DelayFragment.this.progress[0] = progress;
                    delayTime = (float) (DelayFragment.this.progress[0] * 0.001 * step);
                    tv_freq_value.setText(formatDelayTime(delayTime)[0] + "" + activity.getString(R.string.ms));
                    tv_freq_value_2.setText(formatDelayTime(delayTime)[1] + "" + activity.getString(R.string.cm));
                    tv_freq_value_3.setText(formatDelayTime(delayTime)[2] + "" + activity.getString(R.string.inch));
                    refresh();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                ifTouch = true;
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                ifTouch = false;
            }
        });

        alertDialog.show();
        alertDialog.getWindow().setLayout(getResources().getDimensionPixelSize(R.dimen.dialog_width_420), ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /**
     * Speaker routing picker for the current channel. Each entry pairs a routing and a channel
     * number, which getChannelName turns into a label; the section titles carry 0 and 0, like the
     * first entry. Tapping an item's button writes the pair to the DSP on a new thread. It then
     * asks MainActivity, on the UI thread, to reload speakers and filters. The dialog closes
     * without waiting for the write.
     */
    private void selectRouter() {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        View layout = LayoutInflater.from(activity).inflate(R.layout.dialog_list_view, null);
        TextView title = layout.findViewById(R.id.tv_title);
        TextView back = layout.findViewById(R.id.tv_back);
        RecyclerView recyclerView = layout.findViewById(R.id.recyclerview);
        List<ChannelItem> list = new ArrayList<>();
        builder.setView(layout);
        builder.setTitle("");
        final AlertDialog alertDialog = builder.create();

        list.add(new ChannelItem(getChannelName(0, 0), 0, 0));
        list.add(new ChannelItem(getString(R.string.ch_router_front), 0, 0));
        list.add(new ChannelItem(getChannelName(1, 0), 1, 0));
        list.add(new ChannelItem(getChannelName(1, 1), 1, 1));
        list.add(new ChannelItem(getChannelName(1, 2), 1, 2));
        list.add(new ChannelItem(getChannelName(1, 3), 1, 3));
        list.add(new ChannelItem(getChannelName(1, 4), 1, 4));
        list.add(new ChannelItem(getChannelName(1, 5), 1, 5));

        list.add(new ChannelItem(getChannelName(2, 0), 2, 0));
        list.add(new ChannelItem(getChannelName(2, 1), 2, 1));
        list.add(new ChannelItem(getChannelName(2, 2), 2, 2));
        list.add(new ChannelItem(getChannelName(2, 3), 2, 3));
        list.add(new ChannelItem(getChannelName(2, 4), 2, 4));
        list.add(new ChannelItem(getChannelName(2, 5), 2, 5));

        list.add(new ChannelItem(getString(R.string.ch_router_rear), 0, 0));
        list.add(new ChannelItem(getChannelName(3, 0), 3, 0));
        list.add(new ChannelItem(getChannelName(3, 1), 3, 1));
        list.add(new ChannelItem(getChannelName(3, 2), 3, 2));
        list.add(new ChannelItem(getChannelName(3, 3), 3, 3));
        // Routings 3 and 4 list no entry with channel 4, and getChannelName has no label for that
        // pair either.
        list.add(new ChannelItem(getChannelName(3, 5), 3, 5));

        list.add(new ChannelItem(getChannelName(4, 0), 4, 0));
        list.add(new ChannelItem(getChannelName(4, 1), 4, 1));
        list.add(new ChannelItem(getChannelName(4, 2), 4, 2));
        list.add(new ChannelItem(getChannelName(4, 3), 4, 3));
        list.add(new ChannelItem(getChannelName(4, 5), 4, 5));

        list.add(new ChannelItem(getString(R.string.ch_router_center), 0, 0));
        list.add(new ChannelItem(getChannelName(5, 1), 5, 1));
        list.add(new ChannelItem(getChannelName(5, 3), 5, 3));
        list.add(new ChannelItem(getChannelName(5, 0), 5, 0));

        list.add(new ChannelItem(getString(R.string.ch_router_subwoofer), 0, 0));
        list.add(new ChannelItem(getChannelName(3, 6), 3, 6));
        list.add(new ChannelItem(getChannelName(4, 6), 4, 6));
        list.add(new ChannelItem(getChannelName(6, 6), 6, 6));

        list.add(new ChannelItem(getString(R.string.ch_router_surround), 0, 0));
        list.add(new ChannelItem(getChannelName(7, 0), 7, 0));
        list.add(new ChannelItem(getChannelName(8, 0), 8, 0));

        recyclerView.setLayoutManager(new WrapContentLinearLayoutManager(activity));
        ItemSelectAdapter itemSelectAdapter = new ItemSelectAdapter(R.layout.item_listview_speak, list, activity);
        itemSelectAdapter.setSpeakerBeans(speaker);
        itemSelectAdapter.setSpeakerBean(speakerBean);
        itemSelectAdapter.setOnItemChildClickListener((adapter, view, position) -> {
            int i = view.getId();
            if (i == R.id.btn_item) {
                // The native write runs on this thread. The MainActivity reloads are posted to the
                // UI thread after the write returns.
                new Thread(() -> {
                    StringUtil.handlerJNA("ndsp_audio_output_speaker_set", JNAEffectRespCurv.INSTANCE.ndsp_audio_output_speaker_set(currentChannel, list.get(position).getSpeakIndex(), list.get(position).getSpeakType()));

                    activity.runOnUiThread(() -> {
                        ((MainActivity) activity).getSpeakerBeans();
                        ((MainActivity) activity).getBqfs();
                    });
                }).start();
                alertDialog.dismiss();
            }
        });
        recyclerView.setAdapter(itemSelectAdapter);
        recyclerView.addItemDecoration(new DividerItemDecoration(activity, DividerItemDecoration.VERTICAL));
        title.setText(activity.getString(R.string.ch_router_title));
        back.setOnClickListener(v -> {
            alertDialog.dismiss();
        });
        alertDialog.show();
        alertDialog.getWindow().setLayout(getResources().getDimensionPixelSize(R.dimen.dialog_width_380), ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /**
     * Speaker dialog that highlights tv_1 in red when the speaker index read by getSpeakInfo is 0.
     * The back view dismisses it.
     */
    private void showSpeakChange() {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        View layout = LayoutInflater.from(activity).inflate(R.layout.dialog_speaker, null);
        TextView title = layout.findViewById(R.id.tv_title);
        TextView mTvBack = layout.findViewById(R.id.tv_back);
        TextView tv_1 = layout.findViewById(R.id.tv_1);
        TextView tv_2 = layout.findViewById(R.id.tv_2);
        TextView tv_3 = layout.findViewById(R.id.tv_3);
        TextView tv_4 = layout.findViewById(R.id.tv_4);
        TextView tv_5 = layout.findViewById(R.id.tv_5);
        TextView tv_6 = layout.findViewById(R.id.tv_6);
        TextView tv_11 = layout.findViewById(R.id.tv_11);
        TextView tv_12 = layout.findViewById(R.id.tv_12);
        TextView tv_21 = layout.findViewById(R.id.tv_21);
        TextView tv_22 = layout.findViewById(R.id.tv_22);
        TextView tv_23 = layout.findViewById(R.id.tv_23);
        TextView tv_24 = layout.findViewById(R.id.tv_24);
        TextView tv_25 = layout.findViewById(R.id.tv_25);
        TextView tv_26 = layout.findViewById(R.id.tv_26);

        if (idxInt == 0) {
            tv_1.setTextColor(activity.getResources().getColor(R.color.action_sheet_red));
        }

        builder.setView(layout);
        builder.setTitle("");
        AlertDialog alertDialog = builder.create();
        mTvBack.setOnClickListener(v -> {
            alertDialog.dismiss();
        });
        alertDialog.show();
        alertDialog.getWindow().setLayout(getResources().getDimensionPixelSize(R.dimen.dialog_width_380), ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /**
     * type 1 edits the low-pass filter (lbqf) and any other value edits the high-pass filter
     * (hbqf). The views, seekBar, freqProgress, filter and textViews are fields, so btn_peq_add(int),
     * changeUI and onClickListener always act on the dialog opened last.
     */
    private void showHFAlert(int type) {
        currentType = type;
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        View layout = LayoutInflater.from(activity).inflate(R.layout.dialog_hf, null);
        TextView mTvTitle = layout.findViewById(R.id.tv_title);
        TextView mTvBack = layout.findViewById(R.id.tv_back);
        TextView tv_freq = layout.findViewById(R.id.tv_freq);
        TextView tv_filter = layout.findViewById(R.id.tv_filter);
        TextView tv_otc = layout.findViewById(R.id.tv_otc);

        // Kept in fields so the filter choice listeners below can recolour them.
        tv_filter_1 = layout.findViewById(R.id.tv_filter_1);
        tv_filter_2 = layout.findViewById(R.id.tv_filter_2);
        tv_filter_3 = layout.findViewById(R.id.tv_filter_3);

        tv_freq.setTextColor(activity.getResources().getColor(R.color.action_sheet_red));
        tv_filter.setTextColor(activity.getResources().getColor(R.color.text_color_black));
        tv_otc.setTextColor(activity.getResources().getColor(R.color.text_color_black));

        LinearLayout ll_freq = layout.findViewById(R.id.ll_freq);
        LinearLayout ll_filter = layout.findViewById(R.id.ll_filter);
        LinearLayout ll_oct = layout.findViewById(R.id.ll_oct);
        ImageView img_sub = layout.findViewById(R.id.img_sub);
        ImageView img_add = layout.findViewById(R.id.img_add);

        tv_freq_value = layout.findViewById(R.id.tv_freq_value);
        seekBar = layout.findViewById(R.id.seekBar);

        int freq = 0;
        int octPos = 0;
        filter = 0;
        int enable = 0;
        // Loads the current frequency, function, slope and enable flag of the chosen filter. Only
        // type 1 takes the low-pass.
        if (type == 1) {
            freq = (int) lbqf.getFreq();
            filter = lbqf.getFunction();
            octPos = lbqf.getSlope();
            enable = lbqf.getEnable();
            mTvTitle.setText(activity.getString(R.string.lp));
        } else {
            freq = (int) hbqf.getFreq();
            filter = hbqf.getFunction();
            octPos = hbqf.getSlope();
            enable = hbqf.getEnable();
            mTvTitle.setText(activity.getString(R.string.hp));
        }

        // A new array is built for each dialog and read by the shared onClickListener. With the
        // filter enabled, the slope position is red; slope 3 marks tv_oct_4. With the filter
        // disabled, the off choice at position 8 is red.
        textViews = new TextView[9];

        for (int i = 0; i < textViews.length; i++) {
            TextView textView = layout.findViewById(tvIds[i]);
            textView.setOnClickListener(onClickListener);
            textViews[i] = textView;
            textView.setTextColor(activity.getResources().getColor(R.color.text_color_black));
            if(enable == 1){
                if (octPos == i) {
                    textView.setTextColor(activity.getResources().getColor(R.color.action_sheet_red));
                }
            }else{
                if (i == 8) {
                    textView.setTextColor(activity.getResources().getColor(R.color.action_sheet_red));
                }
            }
        }

        // Function 0, 1 or 2 marks the matching choice. Any other value leaves all three in their
        // layout colours.
        if (filter == 0) {
            tv_filter_1.setTextColor(activity.getResources().getColor(R.color.action_sheet_red));
            tv_filter_2.setTextColor(activity.getResources().getColor(R.color.text_color_black));
            tv_filter_3.setTextColor(activity.getResources().getColor(R.color.text_color_black));
        } else if(filter == 1){
            tv_filter_1.setTextColor(activity.getResources().getColor(R.color.text_color_black));
            tv_filter_2.setTextColor(activity.getResources().getColor(R.color.action_sheet_red));
            tv_filter_3.setTextColor(activity.getResources().getColor(R.color.text_color_black));
        } else if(filter == 2){
            tv_filter_1.setTextColor(activity.getResources().getColor(R.color.text_color_black));
            tv_filter_2.setTextColor(activity.getResources().getColor(R.color.text_color_black));
            tv_filter_3.setTextColor(activity.getResources().getColor(R.color.action_sheet_red));
        }

        // Each choice stores its function in the edited filter and sends it through updateFilter,
        // which also repaints the page.
        tv_filter_1.setOnClickListener(v->{
            filter = 0;
            tv_filter_1.setTextColor(activity.getResources().getColor(R.color.action_sheet_red));
            tv_filter_2.setTextColor(activity.getResources().getColor(R.color.text_color_black));
            tv_filter_3.setTextColor(activity.getResources().getColor(R.color.text_color_black));
            if (type == 1) {
                lbqf.setFunction(0);
                updateFilter(lbqf);
            } else {
                hbqf.setFunction(0);
                updateFilter(hbqf);
            }
        });

        tv_filter_2.setOnClickListener(v->{
            filter = 1;
            if (type == 1) {
                lbqf.setFunction(1);
                updateFilter(lbqf);
            } else {
                hbqf.setFunction(1);
                updateFilter(hbqf);
            }
            tv_filter_1.setTextColor(activity.getResources().getColor(R.color.text_color_black));
            tv_filter_2.setTextColor(activity.getResources().getColor(R.color.action_sheet_red));
            tv_filter_3.setTextColor(activity.getResources().getColor(R.color.text_color_black));
        });

        tv_filter_3.setOnClickListener(v->{
            filter = 2;
            if (type == 1) {
                lbqf.setFunction(2);
                updateFilter(lbqf);
            } else {
                hbqf.setFunction(2);
                updateFilter(hbqf);
            }
            tv_filter_1.setTextColor(activity.getResources().getColor(R.color.text_color_black));
            tv_filter_2.setTextColor(activity.getResources().getColor(R.color.text_color_black));
            tv_filter_3.setTextColor(activity.getResources().getColor(R.color.action_sheet_red));
        });

        tv_freq_value.setText(freq + "Hz");
        // The frequency bar has 100 positions spread over the three decades.
        xTotalLen = 100;
        // Seek position maps logarithmically onto 20 Hz .. 20 kHz
        double x = freq / 20f;
        double n = 1000;
        // The position is log base 1000 of freq/20, times 100. So 20 Hz gives 0 and 20000 Hz gives
        // 100. 1000 Hz gives log10(50)/3 ≈ 0.566, which is position 56.
        double y = Math.log10(x) / Math.log10(n);
        freqProgress = new int[]{(int) (y * xTotalLen)};
        seekBar.setMax(xTotalLen);
        seekBar.setProgress(freqProgress[0]);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int position, boolean fromUser) {
                double n = 1000;
                // Inverse mapping, truncated to whole Hz. Position 56 gives 20 × 10^1.68 ≈ 957 Hz,
                // so dragged values only land on the grid of positions.
                int newFreq = (int) (20 * Math.pow(10, position * Math.log10(n) / xTotalLen));
                if (type == 1) {
                    // The low-pass may not go below the high-pass frequency. Past that point, the
                    // frequency is held at the high-pass value and the thumb is moved to its
                    // position, which calls this listener again. With the high-pass at 1000 Hz,
                    // that position is 56, which gives 957 Hz and is clamped again. Setting the
                    // same position once more does not call the listener, so the recursion ends
                    // there.
                    if (newFreq < hbqf.getFreq()) {
                        newFreq = (int) hbqf.getFreq();
                        freqProgress[0] = (int) ((Math.log10(newFreq / 20f) / Math.log10(n)) * xTotalLen);
                        seekBar.setProgress(freqProgress[0]);
                    } else {
                        freqProgress[0] = position;
                    }
                    ((MainActivity) activity).setlFreq(newFreq);
                } else {
                    // Mirror rule: the high-pass may not rise above the low-pass frequency.
                    if (newFreq > lbqf.getFreq()) {
                        newFreq = (int) lbqf.getFreq();
                        freqProgress[0] = (int) ((Math.log10(newFreq / 20f) / Math.log10(n)) * xTotalLen);
                        seekBar.setProgress(freqProgress[0]);
                    } else {
                        freqProgress[0] = position;
                    }
                    ((MainActivity) activity).sethFreq(newFreq);
                }

                // Uses currentType, which equals type as long as this is the last filter dialog
                // opened.
                changeUI(currentType, newFreq);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        // The three tabs each show one panel: frequency, function or slope.
        tv_freq.setOnClickListener(v -> {
            ll_freq.setVisibility(View.VISIBLE);
            ll_filter.setVisibility(View.GONE);
            ll_oct.setVisibility(View.GONE);
            tv_freq.setTextColor(activity.getResources().getColor(R.color.action_sheet_red));
            tv_filter.setTextColor(activity.getResources().getColor(R.color.text_color_black));
            tv_otc.setTextColor(activity.getResources().getColor(R.color.text_color_black));
        });

        tv_filter.setOnClickListener(v -> {
            ll_freq.setVisibility(View.GONE);
            ll_filter.setVisibility(View.VISIBLE);
            ll_oct.setVisibility(View.GONE);
            tv_freq.setTextColor(activity.getResources().getColor(R.color.text_color_black));
            tv_filter.setTextColor(activity.getResources().getColor(R.color.action_sheet_red));
            tv_otc.setTextColor(activity.getResources().getColor(R.color.text_color_black));
        });

        tv_otc.setOnClickListener(v -> {
            ll_freq.setVisibility(View.GONE);
            ll_filter.setVisibility(View.GONE);
            ll_oct.setVisibility(View.VISIBLE);
            tv_freq.setTextColor(activity.getResources().getColor(R.color.text_color_black));
            tv_filter.setTextColor(activity.getResources().getColor(R.color.text_color_black));
            tv_otc.setTextColor(activity.getResources().getColor(R.color.action_sheet_red));
        });

        img_add.setOnClickListener(v -> {
            btn_peq_add(type);
        });

        // Hold-to-repeat for the frequency. It shares onLongClick and mThreadLongClick with the
        // delay buttons. Each pass moves the thumb one position through btn_peq_add(type), and the
        // seek bar listener applies the result.
        img_add.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                onLongClick = true;
                mThreadLongClick = new Thread(() -> {
                    time_press = 0;
                    while (onLongClick) {
                        btn_peq_add(type);
                        try {
                            Thread.sleep(100);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                });
                mThreadLongClick.start();
                return false;
            }
        });

        img_sub.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                onLongClick = true;
                mThreadLongClick = new Thread(() -> {
                    time_press = 0;
                    while (onLongClick) {
                        DelayFragment.this.btn_peq_sub(type);
                        try {
                            Thread.sleep(100);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                });
                mThreadLongClick.start();
                return false;
            }
        });

        // Same release handling as the page buttons: clearing the flag ends the loop.
        img_sub.setOnTouchListener((v, event) -> {
            if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                if (mThreadLongClick != null) {
                    mThreadLongClick.interrupt();
                }
                onLongClick = false;
                time_press = 0;
            }
            return false;
        });

        img_add.setOnTouchListener((v, event) -> {
            if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                if (mThreadLongClick != null) {
                    mThreadLongClick.interrupt();
                }
                onLongClick = false;
                time_press = 0;
            }
            return false;
        });

        img_sub.setOnClickListener(v -> {
            btn_peq_sub(type);
        });

        builder.setView(layout);
        builder.setTitle("");
        AlertDialog alertDialog = builder.create();
        mTvBack.setOnClickListener(v -> {
            alertDialog.dismiss();
        });
        alertDialog.show();
        alertDialog.getWindow().setLayout(getResources().getDimensionPixelSize(R.dimen.dialog_width_480), ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /**
     * Moves the frequency thumb by one position, one hundredth of the three decades from 20 Hz to
     * 20 kHz. The seek bar listener then applies the frequency and the crossing clamp. freqProgress[0]
     * tracks the position and stops at xTotalLen.
     */
    public void btn_peq_add(int type) {
        if (freqProgress[0] == xTotalLen) {
            return;
        }
        freqProgress[0]++;
        seekBar.setProgress(freqProgress[0]);
    }

    /**
     * Mirror of btn_peq_add(int): moves one position down and stops at 0.
     */
    public void btn_peq_sub(int type) {
        if (freqProgress[0] == 0) {
            return;
        }
        freqProgress[0]--;
        seekBar.setProgress(freqProgress[0]);
    }

    /**
     * type 2 edits hbqf, and any other value edits lbqf. The frequency is stored at once, on the
     * calling thread. The label update, MainActivity.updateBqf and eqEnable(true) are posted to
     * the UI thread. The page labels are not repainted here; they follow on the next refreshUI.
     */
    private void changeUI(int type, int freq) {
        BqfItem bqfItem;
        if (type == 2) {
            bqfItem = hbqf;
        } else {
            bqfItem = lbqf;
        }
        bqfItem.setFreq(freq);
        activity.runOnUiThread(() -> {
            tv_freq_value.setText(freq + "Hz");
            ((MainActivity) activity).updateBqf(bqfItem, true);
            ((MainActivity) activity).eqEnable(true);
        });
    }

    /**
     * Link dialog, shown only when MainActivity reports a channel that can be joined; otherwise a
     * message is shown instead. The OK button, labelled right-to-left, calls copyL2R(1). The
     * cancel button, labelled left-to-right, calls copyL2R(0). ifLink is not changed here; it is
     * read again from MainActivity on the next reload.
     */
    private void showLinkAlert() {
        if (!((MainActivity) activity).ifHasChannelJoint()) {
            ((MainActivity) activity).showMsg(R.string.no_channel_for_joint);
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        View layout = LayoutInflater.from(activity).inflate(R.layout.dialog_default, null);
        TextView title = layout.findViewById(R.id.tv_title);
        TextView tv_ok = layout.findViewById(R.id.tv_ok);
        TextView tv_cancel = layout.findViewById(R.id.tv_cancel);
        TextView back = layout.findViewById(R.id.tv_back);
        title.setText(activity.getString(R.string.OutChAllTWOLinkMSG));
        tv_cancel.setText(activity.getString(R.string.OutChAllTWOLeftToRight));
        tv_ok.setText(activity.getString(R.string.OutChAllTWORightToLeft));
        builder.setView(layout);
        builder.setTitle("");
        final AlertDialog alertDialog = builder.create();
        tv_ok.setOnClickListener(v -> {
            alertDialog.dismiss();
            ((MainActivity) activity).copyL2R(1);
        });
        tv_cancel.setOnClickListener(v -> {
            alertDialog.dismiss();
            ((MainActivity) activity).copyL2R(0);
        });
        back.setOnClickListener(v -> {
            alertDialog.dismiss();
        });
        alertDialog.show();
        alertDialog.getWindow().setLayout(getResources().getDimensionPixelSize(R.dimen.dialog_width_380), ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /**
     * Turns a routing and channel pair into a label. Unknown pairs keep the ch_router_null
     * default. For example, (5, 2) has no case and gives that string, while (3, 6) gives
     * ch_router_sub_l. Routings 7 and 8 ignore ch.
     */
    private String getChannelName(int routing, int ch) {
        String result = getString(R.string.ch_router_null);
        switch (routing) {
            case 0:
                result = getString(R.string.ch_router_null);
                break;
            case 1:
                if (ch == 0) {
                    result = getString(R.string.ch_router_fl_full);
                }
                if (ch == 1) {
                    result = getString(R.string.ch_router_fl_high);
                }
                if (ch == 2) {
                    result = getString(R.string.ch_router_fl_mid);
                }
                if (ch == 3) {
                    result = getString(R.string.ch_router_fl_low);
                }
                if (ch == 4) {
                    result = getString(R.string.ch_router_fl_mid_high);
                }
                if (ch == 5) {
                    result = getString(R.string.ch_router_fl_mid_low);
                }
                break;
            case 2:
                if (ch == 0) {
                    result = getString(R.string.ch_router_fr_full);
                }
                if (ch == 1) {
                    result = getString(R.string.ch_router_fr_high);
                }
                if (ch == 2) {
                    result = getString(R.string.ch_router_fr_mid);
                }
                if (ch == 3) {
                    result = getString(R.string.ch_router_fr_low);
                }
                if (ch == 4) {
                    result = getString(R.string.ch_router_fr_mid_high);
                }
                if (ch == 5) {
                    result = getString(R.string.ch_router_fr_mid_low);
                }
                break;
            case 3:
                if (ch == 0) {
                    result = getString(R.string.ch_router_rl_full);
                }
                if (ch == 1) {
                    result = getString(R.string.ch_router_rl_high);
                }
                if (ch == 2) {
                    result = getString(R.string.ch_router_rl_mid);
                }
                if (ch == 3) {
                    result = getString(R.string.ch_router_rl_low);
                }
                if (ch == 5) {
                    result = getString(R.string.ch_router_rl_mid_low);
                }
                if (ch == 6) {
                    result = getString(R.string.ch_router_sub_l);
                }
                break;
            case 4:
                if (ch == 0) {
                    result = getString(R.string.ch_router_rr_full);
                }
                if (ch == 1) {
                    result = getString(R.string.ch_router_rr_high);
                }
                if (ch == 2) {
                    result = getString(R.string.ch_router_rr_mid);
                }
                if (ch == 3) {
                    result = getString(R.string.ch_router_rr_low);
                }
                if (ch == 5) {
                    result = getString(R.string.ch_router_rr_mid_low);
                }
                if (ch == 6) {
                    result = getString(R.string.ch_router_sub_r);
                }
                break;
            case 5:
                if (ch == 0) {
                    result = getString(R.string.ch_router_m_full);
                }
                if (ch == 1) {
                    result = getString(R.string.ch_router_m_high);
                }
                if (ch == 3) {
                    result = getString(R.string.ch_router_m_low);
                }
                break;
            case 6:
                if (ch == 0) {
                    result = getString(R.string.ch_router_rm_full);
                }
                if (ch == 1) {
                    result = getString(R.string.ch_router_rm_high);
                }
                if (ch == 2) {
                    result = getString(R.string.ch_router_rm_mid);
                }
                if (ch == 3) {
                    result = getString(R.string.ch_router_rm_low);
                }
                if (ch == 5) {
                    result = getString(R.string.ch_router_rm_mid_low);
                }
                if (ch == 6) {
                    result = getString(R.string.ch_router_sub);
                }
                break;
            case 7:
                result = getString(R.string.ch_router_surround_l);
                break;
            case 8:
                result = getString(R.string.ch_router_surround_r);
                break;
        }
        return result;
    }

    /**
     * Reset dialog. OK, labelled dialog_clear, calls speakerClear. Cancel, labelled Default, calls
     * speakerReset. Both close the dialog first.
     */
    private void showDefaultAlert() {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        View layout = LayoutInflater.from(activity).inflate(R.layout.dialog_default, null);
        TextView title = layout.findViewById(R.id.tv_title);
        TextView tv_ok = layout.findViewById(R.id.tv_ok);
        TextView tv_cancel = layout.findViewById(R.id.tv_cancel);
        TextView back = layout.findViewById(R.id.tv_back);
        title.setText(activity.getString(R.string.Opt_Channel_Set));
        tv_cancel.setText(activity.getString(R.string.Default));
        tv_ok.setText(activity.getString(R.string.dialog_clear));
        builder.setView(layout);
        builder.setTitle("");
        final AlertDialog alertDialog = builder.create();
        tv_ok.setOnClickListener(v -> {
            alertDialog.dismiss();
            ((MainActivity) activity).speakerClear();
        });
        tv_cancel.setOnClickListener(v -> {
            alertDialog.dismiss();
            ((MainActivity) activity).speakerReset();
        });
        back.setOnClickListener(v -> {
            alertDialog.dismiss();
        });
        alertDialog.show();
        alertDialog.getWindow().setLayout(getResources().getDimensionPixelSize(R.dimen.dialog_width_380), ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /**
     * State of the filter dialog. showHFAlert sets these fields, and they are null until the
     * dialog first opens. The slope, function and frequency handlers read them.
     */
    private TextView[] textViews;
    private int[] freqProgress;
    private int xTotalLen;
    private TextView tv_freq_value;
    private int filter;

    private TextView tv_filter_1;
    private TextView tv_filter_2;
    private TextView tv_filter_3;

    /**
     * Shared by the nine slope choices. If the tapped choice is position 8, it disables the
     * current filter. Any other position i sets slope i and enables the filter. updateFilter then
     * sends and repaints; for example, tv_oct_3 in the high-pass dialog sets hbqf slope 2. The
     * tapped view turns red and the others black.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            for (int i = 0; i < textViews.length; i++) {
                if (v == textViews[i]) {
                    if (currentType == 2) {
                        if (i == 8) {
                            hbqf.setEnable(0);
                        } else {
                            hbqf.setSlope(i);
                            hbqf.setEnable(1);
                        }
                        updateFilter(hbqf);
                    } else {
                        if (i == 8) {
                            lbqf.setEnable(0);
                        } else {
                            lbqf.setSlope(i);
                            lbqf.setEnable(1);
                        }
                        updateFilter(lbqf);
                    }
                    textViews[i].setTextColor(activity.getResources().getColor(R.color.action_sheet_red));
                } else {
                    textViews[i].setTextColor(activity.getResources().getColor(R.color.text_color_black));
                }
            }
        }
    };

    /**
     * One delay step up. A tap calls it on the UI thread and the hold loop calls it on a worker
     * thread. The count stops at round(20000 / step), which is 960 at 48000 Hz, and refresh then
     * sends it.
     */
    public void btn_peq_add() {
        time_press++;
        progress[0] = progress[0] + 1;
        int maxProgress = Math.round(20000 / step);
        if (progress[0] >= maxProgress) {
            progress[0] = maxProgress;
        }
        refresh();
    }

    /**
     * One delay step down, floored at 0 steps, then sent through refresh.
     */
    public void btn_peq_sub() {
        time_press++;
        progress[0] = progress[0] - 1;
        if (progress[0] <= 0) {
            progress[0] = 0;
        }
        refresh();
    }

    /**
     * Posted to the UI thread, so views and channelItem are changed there even when the hold loop
     * calls this. It reads progress[0] when the task runs. It then stores the milliseconds and the
     * step count in channelItem, shows the value in the selected unit and sends the delay to the
     * DSP. At 48000 Hz, 48 steps give 48 × 0.001 × 20.833 ≈ 1.000 ms.
     */
    private void refresh() {
        activity.runOnUiThread(() -> {
            delayTime = (float) (progress[0] * 0.001 * step);
            channelItem.setDelayTime(delayTime);
            channelItem.setDelayStep((int) progress[0]);
            mTvDelay.setText(formatDelayTime(delayTime)[delayUnitType - 1]);
            NdspUtils.getInstance().ndsp_audio_output_delay_set(channelItem);
        });
    }
}
