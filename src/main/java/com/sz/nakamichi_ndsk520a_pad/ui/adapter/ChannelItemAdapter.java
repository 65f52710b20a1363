/*
 * Shows channel names as buttons. The current channel is marked in bold red with its selection
 * icon visible, and when linking is on a second, linked channel is marked the same way. Both
 * setters redraw the whole list. Marked buttons are set to not clickable and the others to
 * clickable.
 */
package com.sz.nakamichi_ndsk520a_pad.ui.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.sz.nakamichi_ndsk520a_pad.R;

import java.util.List;

/***
 * 首页通道适配器
 */
public class ChannelItemAdapter extends BaseQuickAdapter<String, BaseViewHolder> {
    private Context context;
    private int currentIndex;
    private boolean ifLink;
    private int otherIndex;
    public ChannelItemAdapter(Context context, int layoutResId, List<String> data) {
        super(layoutResId, data);
        this.context = context;
    }

    public void setCurrentIndex(int currentIndex){
        this.currentIndex = currentIndex;
        notifyDataSetChanged();
    }
    public void setIfLink(boolean ifLink, int otherIndex){
        this.ifLink = ifLink;
        this.otherIndex = otherIndex;
        notifyDataSetChanged();
    }
    @Override
    protected void convert(BaseViewHolder helper, String item) {
        helper.setText(R.id.btn_channel, item);
        Button btnChannel = helper.getView(R.id.btn_channel);
        ImageView ivSelect = helper.getView(R.id.iv_selected);
        // The gray colour is set on every bind and only the marked branch overrides it, so a
        // recycled row doesn't keep an earlier red.
        btnChannel.setTextColor(context.getResources().getColor(R.color.text_color_gray));
        int position = helper.getAdapterPosition();
        helper.addOnClickListener(R.id.iv_selected);
        helper.addOnClickListener(R.id.btn_channel);
        // otherIndex counts only while ifLink is true; with linking off only currentIndex is
        // marked.
        if(currentIndex == position || (ifLink && otherIndex == position)){
            btnChannel.setTextColor(context.getResources().getColor(R.color.action_sheet_red));
            btnChannel.setTypeface(null, Typeface.BOLD);
            btnChannel.setSelected(true);
            btnChannel.setClickable(false);
            ivSelect.setVisibility(View.VISIBLE);
        }else {
            btnChannel.setTypeface(null, Typeface.NORMAL);
            btnChannel.setSelected(false);
            btnChannel.setClickable(true);
            ivSelect.setVisibility(View.INVISIBLE);
        }

    }
}
