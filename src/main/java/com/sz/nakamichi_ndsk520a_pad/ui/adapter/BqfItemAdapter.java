/*
 * Shows each BqfItem as a row of text cells (index, Q, frequency, gain, type) plus an enable
 * image, and colours the cells by whether the row is the highlighted node and which field is
 * selected. The host pushes three settings in: the highlighted position, the EQ type and the
 * global EQ enable. Only setCurrentNode redraws the list, so setEqEnable and setEqType show up at
 * the next bind or after the caller refreshes. Click listeners on the five text cells let the host
 * react to taps on a single field of a row.
 */
package com.sz.nakamichi_ndsk520a_pad.ui.adapter;

import android.content.Context;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.sz.nakamichi_ndsk520a_pad.R;
import com.sz.ndspaef.bean.BqfItem;
import com.sz.ndspaef.uitls.StringUtil;

import java.util.List;

/****
 * 适配BQF单项数据
 */
public class BqfItemAdapter extends BaseQuickAdapter<BqfItem, BaseViewHolder>{
    private Context context;
    private int currentNode;
    private int eqType;
    private int eqEnable;
    public BqfItemAdapter(Context context, int layoutResId, List<BqfItem> data) {
        super(layoutResId, data);
        this.context = context;
    }

    public void setEqEnable(int eqEnable){
        this.eqEnable = eqEnable;
    }
    public void setEqType(int eqType){
        this.eqType = eqType;
    }
    public void setCurrentNode(int currentNode){
        this.currentNode = currentNode;
        notifyDataSetChanged();
    }
    @Override
    protected void convert(BaseViewHolder helper, BqfItem item) {
        float gain = item.getGain();
        // Shows gain as 0 when either the band or the whole EQ is off; the stored gain on the item
        // is left unchanged.
        if (item.getEnable() == 0 || eqEnable == 0) {
            gain = 0F;
        }
        // The adapter position is what gets compared with currentNode, so currentNode is a list
        // position, not the item ID.
        int position = helper.getAdapterPosition();
        helper.addOnClickListener(R.id.tv_gain);
        helper.addOnClickListener(R.id.tv_id);
        helper.addOnClickListener(R.id.tv_q);
        helper.addOnClickListener(R.id.tv_type);
        helper.addOnClickListener(R.id.tv_hz);

        int id = item.getID();
        // The ID is shown 1-based, so ID 0 is labelled "1".
        helper.setText(R.id.tv_id, String.valueOf(id+1));
        // Q is shown with three decimals in the default locale, e.g. 0.70710 becomes "0.707".
        helper.setText(R.id.tv_q, String.format("%.3f", item.getQ()));
        // Frequency is cut to a whole number, not rounded: 1000.9 is shown as "1000".
        helper.setText(R.id.tv_hz, String.valueOf((int) item.getFreq()));
        helper.setText(R.id.tv_gain, String.valueOf(gain));

        TextView tv_id = helper.getView(R.id.tv_id);
        TextView tv_hz = helper.getView(R.id.tv_hz);
        TextView tv_q =  helper.getView(R.id.tv_q);
        TextView tv_type =  helper.getView(R.id.tv_type);
        TextView tv_gain =  helper.getView(R.id.tv_gain);

        // Frequency, Q and type are highlighted only when eqType is 0, while gain and index are
        // highlighted on the current row whatever the type.
        boolean isType = eqType == 0;
       int selectType = item.getSelectType();
        // On the current row selectType picks the one field drawn red: 1 is frequency, 2 is gain
        // and 3 is Q. The other highlighted fields are drawn in the white colour resource.
        if(position == currentNode && isType){
            tv_hz.setTextColor(selectType == 1 ? context.getResources().getColor(R.color.action_sheet_red) :
                    context.getResources().getColor(R.color.color_fff));
        }else {
            tv_hz.setTextColor(context.getResources().getColor(R.color.text_color_gray));
        }
        if(position == currentNode && isType){
            tv_q.setTextColor(selectType == 3 ? context.getResources().getColor(R.color.action_sheet_red) :
                    context.getResources().getColor(R.color.color_fff));
        }else {
            tv_q.setTextColor(context.getResources().getColor(R.color.text_color_gray));
        }
        if(position == currentNode && isType){
            tv_type.setTextColor(context.getResources().getColor(R.color.color_fff));
        }else {
            tv_type.setTextColor(context.getResources().getColor(R.color.text_color_gray));
        }
        if(position == currentNode){
            tv_gain.setTextColor(selectType == 2 ? context.getResources().getColor(R.color.action_sheet_red) :
                    context.getResources().getColor(R.color.color_fff));

        }else {
            tv_gain.setTextColor(context.getResources().getColor(R.color.text_color_gray));
        }
        if(position == currentNode){
            tv_id.setTextColor(context.getResources().getColor(R.color.action_sheet_red));
        }else {
            tv_id.setTextColor(context.getResources().getColor(R.color.text_color_gray));

        }
        int chType = item.getType();
        // The gain cell is disabled for filter types that StringUtil.ifGainEnable rejects, so the
        // gain can't be edited for those types.
        boolean ifGainEnable = StringUtil.ifGainEnable(chType);
        if(ifGainEnable){
            tv_gain.setEnabled(true);
        }else {
            tv_gain.setEnabled(false);
        }
        // The enable image is red only when the band's enable is exactly 1 and the global EQ
        // enable is nonzero; every other case shows gray.
        if(item.getEnable() == 1 && eqEnable != 0){
            helper.setImageResource(R.id.img_enable, R.drawable.ic_red);
        }else {
            helper.setImageResource(R.id.img_enable, R.drawable.ic_gray);
        }
        tv_id.setSelected(position == currentNode);
        // The type label comes from a string resource ID that StringUtil.parseChType maps from the
        // item's type.
        helper.setText(R.id.tv_type, context.getResources().getString(StringUtil.parseChType(chType)));

    }
}
