/*
 * Lists InputSource entries as buttons. Once otherSource is set, it disables the entries that
 * can't be chosen and draws the current source red. Sources are matched by 1-based row position.
 * setOtherSource doesn't refresh the list, so the caller has to notify the adapter after changing
 * it. While otherSource is -1, every row stays enabled in the default colour.
 */
package com.sz.nakamichi_ndsk520a_pad.ui.adapter;

import android.content.Context;
import android.widget.Button;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.sz.nakamichi_ndsk520a_pad.R;
import com.sz.ndspaef.bean.InputSource;
import com.sz.ndspaef.uitls.LLog;

import java.util.List;

public class ItemAdapter extends BaseQuickAdapter<InputSource, BaseViewHolder> {

    private Context context;
    private int otherSource = -1;
    private int currentSource = -1;
    public ItemAdapter(Context context, int layoutResId, List<InputSource> data) {
        super(layoutResId, data);
        this.context = context;
    }

    public int getOtherSource() {
        return otherSource;
    }

    public void setOtherSource(int otherSource, int currentSource) {
        this.otherSource = otherSource;
        this.currentSource = currentSource;
    }

    @Override
    protected void convert(BaseViewHolder helper, InputSource item) {
        helper.setText(R.id.btn_item, item.getName());
        helper.addOnClickListener(R.id.btn_item);
        Button btnItem = helper.getView(R.id.btn_item);
        // Re-enabled and unmarked on each bind because a recycled row may have been disabled or
        // marked earlier.
        btnItem.setEnabled(true);
        btnItem.setTextColor(context.getResources().getColorStateList(android.R.color.primary_text_light));
        LLog.e("currentSource", ""+currentSource);
        LLog.e("otherSource", ""+otherSource);
        if(otherSource != -1){
            // Positions are made 1-based to match the source numbers: the first row is source 1.
            int position = helper.getAdapterPosition()+1;
            // Sources 2, 4, 5 and 6 form a group. When the other source is in the group, every row
            // in the group is disabled. If the current source is also in the group, row 7 is drawn
            // red instead of the current row.
            if(otherSource == 2 || otherSource == 4 || otherSource == 5 || otherSource == 6){
                if(position == 2 || position == 4 || position == 5 || position == 6){
                    btnItem.setEnabled(false);
                }
                if(currentSource == 2 || currentSource == 4 || currentSource == 5 || currentSource == 6){
                    if(7 == position){
                        btnItem.setTextColor(context.getResources().getColor(R.color.action_sheet_red));
                    }
                }else {
                    if(currentSource == position)
                        btnItem.setTextColor(context.getResources().getColor(R.color.action_sheet_red));
                }

            }else if(otherSource == currentSource){
                if(currentSource == position){
                    btnItem.setEnabled(false);
                }
                if(7 == position){
                    btnItem.setTextColor(context.getResources().getColor(R.color.action_sheet_red));
                }
            } else{
                // Otherwise only the other source's row is disabled and the current source's row
                // is drawn red.
                if(otherSource == position){
                    btnItem.setEnabled(false);
                }
                if(currentSource == position)
                    btnItem.setTextColor(context.getResources().getColor(R.color.action_sheet_red));
            }
            // A current source of 0 matches no row, so row 7 is drawn red. For example, other = 3
            // and current = 0 disables row 3 and marks row 7.
            if(currentSource == 0 && position == 7){
                btnItem.setTextColor(context.getResources().getColor(R.color.action_sheet_red));
            }

        }
    }
}
