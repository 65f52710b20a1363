/*
 * Binds each output ChannelItem row as text only: the speaker type name, a one-based channel label
 * and the gain. setCurrentIndex stores the index and redraws every row.
 */
package com.sz.nakamichi_ndsk520a_pad.ui.adapter;

import android.content.Context;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.sz.nakamichi_ndsk520a_pad.R;
import com.sz.ndspaef.bean.ChannelItem;

import java.util.List;

public class OutputItemAdapter extends BaseQuickAdapter<ChannelItem, BaseViewHolder> {

    private int currentIndex;

    private Context context;

    public OutputItemAdapter(Context context,int layoutResId, List<ChannelItem> data) {
        super(layoutResId, data);
        this.context = context;
    }

    public void setCurrentIndex(int currentIndex) {
        this.currentIndex = currentIndex;
        notifyDataSetChanged();
    }

    @Override
    protected void convert(BaseViewHolder helper, ChannelItem item) {
        helper.setText(R.id.tv_speak_type, item.getChannelName());
        // Channel ids start at zero, so id 0 is shown as CH1.
        helper.setText(R.id.tv_channel_name, "CH" + (item.getChannelId() + 1));
        helper.setText(R.id.tv_vol, "" + item.getGain());

    }
}
