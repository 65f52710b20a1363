/*
 * Lists every output channel of the native DSP in a four-column grid, one item per channel with
 * gain, mute, phase inversion and a speaker-based name. Each refresh rebuilds the whole list from
 * the activity's output count plus two native reads per channel. It refreshes when shown again and
 * on every REFRESH_UI event, whatever page is current.
 */
package com.sz.nakamichi_ndsk520a_pad.ui.fragment;

import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.sun.jna.Memory;
import com.sun.jna.Native;
import com.sun.jna.Pointer;
import com.sz.nakamichi_ndsk520a_pad.HandlerUtil;
import com.sz.nakamichi_ndsk520a_pad.R;
import com.sz.nakamichi_ndsk520a_pad.ui.MainActivity;
import com.sz.nakamichi_ndsk520a_pad.ui.adapter.OutputItemAdapter;
import com.sz.ndspaef.base.BaseFragment;
import com.sz.ndspaef.bean.ChannelItem;
import com.sz.ndspaef.bean.MsgEvent;
import com.sz.ndspaef.bean.MsgEvent.MsgType;
import com.sz.ndspaef.effect.JNAEffectRespCurv;
import com.sz.ndspaef.uitls.LLog;
import com.sz.ndspaef.uitls.StringUtil;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class OutputFragment extends BaseFragment {

    public RecyclerView mRecyclerview;
    /**
     * Backing list of the adapter; initChannels refills it in place.
     */
    private List<ChannelItem> list;
    private OutputItemAdapter adapter;

    @Override
    protected int[] getLayoutResource() {
        return new int[]{R.layout.fragment_output};
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Paired with unregister in onDestroyView so events only arrive while the views exist.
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
        if (!hidden) {
            LLog.e("output onHiddenChanged " + hidden);
            refreshUI();
        }
    }

    @Override
    protected void initializeAdvance(Bundle savedInstanceState) {
        // Only sets up the empty grid; items appear on the first refresh.
        initAdapter();
    }


    private void initChannels() {
        int outChSize = ((MainActivity) activity).getOutChSize();
        // Unlike the mixer labels, this list is rebuilt on every call even when the count is
        // unchanged.
        list.clear();
        for (int i = 0; i < outChSize; i++) {
            list.add(getSpeakInfo(i));
        }
        adapter.notifyDataSetChanged();
    }

    private void initAdapter() {
        list = new ArrayList<>();
        GridLayoutManager gridLayoutManager = new GridLayoutManager(activity, 4, LinearLayoutManager.VERTICAL, false);
        mRecyclerview.setLayoutManager(gridLayoutManager);
        adapter = new OutputItemAdapter(activity, R.layout.item_output, list);
        mRecyclerview.setAdapter(adapter);
    }

    private ChannelItem getSpeakInfo(int i) {
        // Bytes of one native int; five separate out buffers of that size receive the values.
        int size = Native.getNativeSize(Integer.class);
        Pointer speakIndex = new Memory(size);
        Pointer speakType = new Memory(size);
        Pointer phase = new Memory(size);
        Pointer gain = new Memory(size);
        Pointer mute = new Memory(size);
        // Fills phase, gain and mute for output i; the next call fills the speaker index and type.
        StringUtil.handlerJNA("ndsp_audio_output_gain_get_linear", JNAEffectRespCurv.INSTANCE.ndsp_audio_output_gain_get_linear(i, phase, gain, mute));
        StringUtil.handlerJNA("ndsp_audio_output_speaker_get", JNAEffectRespCurv.INSTANCE.ndsp_audio_output_speaker_get(i, speakIndex, speakType));
        ChannelItem channelItem = new ChannelItem();
        channelItem.setChannelId(i);
        channelItem.setGain(gain.getInt(0));
        // Only a raw 1 sets mute or 180-degree phase; any other value reads as off.
        channelItem.setSpeakMuteEnable(mute.getInt(0) == 1);
        channelItem.setIfPhase180(phase.getInt(0) == 1);
        int index = speakIndex.getInt(0);
        int type = speakType.getInt(0);
        channelItem.setSpeakIndex(index);
        channelItem.setSpeakType(type);
        // The display name comes from the speaker index and type, not from the channel number.
        channelItem.setChannelName(activity.getString(HandlerUtil.getChannelName(index, type)));
        LLog.e("out put： phase/gain/mute/idx/type", phase.getInt(0) + "/" + gain.getInt(0) + "/" + mute.getInt(0) + "/" + index + "/" + type);
        return channelItem;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void refreshData(MsgEvent event) {
        if (event.getType() == MsgType.REFRESH_UI) {
            // No page check here, unlike the mixer.
            refreshUI();
        }
    }

    private void refreshUI() {
        initChannels();
    }
}
