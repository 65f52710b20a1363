/*
 * Shows and edits the native DSP's input-to-output matrix for one selected output channel. A
 * horizontal list labels the outputs CH1 onward. A four-column grid holds one enable/gain item per
 * input, read with ndsp_get_matrix. Both are rebuilt on setup, when the fragment is shown again,
 * and on REFRESH_UI while page 4 is current; updateChannel writes one item back.
 */
package com.sz.nakamichi_ndsk520a_pad.ui.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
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
import com.sz.nakamichi_ndsk520a_pad.ui.adapter.ChannelItemAdapter;
import com.sz.nakamichi_ndsk520a_pad.ui.adapter.MixerItemAdapter;
import com.sz.ndspaef.base.BaseFragment;
import com.sz.ndspaef.bean.MixerItem;
import com.sz.ndspaef.bean.MsgEvent;
import com.sz.ndspaef.bean.MsgEvent.MsgType;
import com.sz.ndspaef.effect.JNAEffectRespCurv;
import com.sz.ndspaef.uitls.LLog;
import com.sz.ndspaef.uitls.NdspUtils;
import com.sz.ndspaef.uitls.StringUtil;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MixerFragment extends BaseFragment {

    public RecyclerView mRecyclerview;
    public RecyclerView mGridview;

    /**
     * Labels behind the channel list; initChannels refills this same list in place before
     * notifying the adapter.
     */
    private List<String> list;
    private ChannelItemAdapter adapter;
    private MixerItemAdapter mixerItemAdapter;
    /**
     * Cached by initMixerItems; updateChannel writes to the matrix with this value and
     * currentChannel.
     */
    private int input_source;
    private List<MixerItem> mixerItems;
    private int currentChannel;
    private Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Count the labels were last built for; it starts at 0, so a reported count of 0 never
     * triggers a rebuild.
     */
    private int outChSize;

    @Override
    protected int[] getLayoutResource() {
        return new int[]{
                R.layout.fragment_mix
        };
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
        LLog.e("mixer onHiddenChanged " + hidden);
        if (!hidden) {
            // After 200 ms on the main looper, re-reads the selected output from the activity,
            // highlights it in the channel list, then rebuilds the rows.
            handler.postDelayed(() -> {
                currentChannel = ((MainActivity) activity).getCurrentChannel();
                adapter.setCurrentIndex(currentChannel);
                initMixerItems();
                refreshUI();
            }, 200);
        }
    }

    @Override
    protected void initializeAdvance(Bundle savedInstanceState) {
        // The adapters and their backing lists must exist before refreshUI fills them.
        initAdapter();
        initGridView();
        refreshUI();
    }

    private void initGridView() {
        mixerItems = new ArrayList<>();
        GridLayoutManager gridLayoutManager = new GridLayoutManager(activity, 4, LinearLayoutManager.VERTICAL, false);
        mGridview.setLayoutManager(gridLayoutManager);
        mixerItemAdapter = new MixerItemAdapter(this, R.layout.item_mixer, mixerItems);
        mGridview.setAdapter(mixerItemAdapter);
    }

    private void initMixerItems() {
        mixerItems.clear();
        // Bytes of one native int, the size of each out buffer below.
        int size = Native.getNativeSize(Integer.class);
        int inchSize = ((MainActivity) activity).getInchSize();
        input_source = ((MainActivity) activity).getInputSourceType();
        currentChannel = ((MainActivity) activity).getCurrentChannel();
        // One row per input; the native call fills enable and gain for the cell at input i and
        // currentChannel of the cached source.
        for (int i = 0; i < inchSize; i++) {
            Pointer enable = new Memory(size);
            Pointer gain = new Memory(size);
            StringUtil.handlerJNA("ndsp_get_matrix", JNAEffectRespCurv.INSTANCE.ndsp_get_matrix(input_source, i, currentChannel, enable, gain));
            int _gain = gain.getInt(0);
            int _enable = enable.getInt(0);
            LLog.e("ndsp_get_matrix", i + " enable: " + _enable + "  gain :" + _gain);
            MixerItem mixerItem = new MixerItem();
            // Any nonzero value counts as enabled.
            mixerItem.setEnable(_enable != 0);
            mixerItem.setVol(_gain);
            int sourceNameId = HandlerUtil.handlerDefaultSource(input_source);
            // Source type 3 numbers the inputs, e.g. four inputs give -1 to -4; other types give
            // -L for input 0 and -R for every later input, e.g. two inputs give -L and -R.
            if (input_source == 3) {
                mixerItem.setName(activity.getString(sourceNameId) + "-" + (i + 1));
            } else {
                if (i == 0) {
                    mixerItem.setName(activity.getString(sourceNameId) + "-L");
                } else {
                    mixerItem.setName(activity.getString(sourceNameId) + "-R");
                }
            }
            mixerItems.add(mixerItem);
        }
        mixerItemAdapter.notifyDataSetChanged();
    }

    private void initChannels() {
        int outChSize = ((MainActivity) activity).getOutChSize();
        // Rebuilds only when the count changed, e.g. going from 0 to 8 outputs gives CH1 to CH8;
        // an unchanged count leaves the list untouched.
        if (this.outChSize != outChSize) {
            this.outChSize = outChSize;
            list.clear();
            for (int i = 0; i < outChSize; i++) {
                list.add("CH" + (i + 1));
            }
            adapter.notifyDataSetChanged();
        }
    }

    private void initAdapter() {
        list = new ArrayList<>();
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(activity);
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        mRecyclerview.setLayoutManager(linearLayoutManager);
        adapter = new ChannelItemAdapter(activity, R.layout.item_channel, list);
        // Records the selection in the adapter and the activity; this listener itself does not
        // reload the mixer rows.
        adapter.setOnItemChildClickListener((adapter1, view1, position) -> {
            adapter.setCurrentIndex(position);
            ((MainActivity) activity).setCurrentChannel(position);
        });
        mRecyclerview.setAdapter(adapter);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void refreshData(MsgEvent event) {
        if (event.getType() == MsgType.REFRESH_UI) {
            int page = ((MainActivity) activity).getCurrentPage();
            // Ignored unless the activity reports page 4 as current.
            if (page == 4) {
                refreshUI();
            }
        }
    }

    private void refreshUI() {
        initChannels();
        initMixerItems();
    }

    /**
     * Tag is the input index; enable goes out as 1 or 0 and the volume as is, against the cached
     * source and output channel.
     */
    public void updateChannel(int tag, MixerItem item) {
        NdspUtils.getInstance().ndsp_set_matrix(input_source, tag, currentChannel, item.isEnable() ? 1 : 0, item.getVol());
    }
}
