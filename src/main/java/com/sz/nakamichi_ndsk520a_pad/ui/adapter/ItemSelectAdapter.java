/*
 * For each ChannelItem it shows either a plain label, for the five router group names, or a
 * button, and then decides whether the button is enabled. That depends on the speaker being edited
 * (speakerBean) and on every speaker's slot and type (speakerBeans). Both must be set before the
 * first bind because convert reads them without a null check, and neither setter refreshes the
 * list. The item's speakIndex chooses the rule. In most slots the button is enabled if the edited
 * speaker already holds that slot or no speaker holds it, while slots 3 to 6 also weigh speaker
 * types, type 6 above all.
 */
package com.sz.nakamichi_ndsk520a_pad.ui.adapter;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.sz.nakamichi_ndsk520a_pad.R;
import com.sz.ndspaef.bean.ChannelItem;
import com.sz.ndspaef.bean.SpeakerBean;

import java.util.List;

/**
 * 横向item
 */
public class ItemSelectAdapter extends BaseQuickAdapter<ChannelItem, BaseViewHolder> {

    private SpeakerBean speakerBean;
    private SpeakerBean[] speakerBeans;
    private Context mContext;
    public ItemSelectAdapter(int layoutResId, List<ChannelItem> data, Context mContext) {
        super(layoutResId, data);
        this.mContext = mContext;
    }

    public void setSpeakerBean(SpeakerBean speakerBean) {
        this.speakerBean = speakerBean;
    }
    public void setSpeakerBeans(SpeakerBean[] speakerBeans) {
        this.speakerBeans = speakerBeans;
    }
    @Override
    protected void convert(BaseViewHolder helper, ChannelItem item) {
        Button btnItem = helper.getView(R.id.btn_item);
        TextView tvItemLabel = helper.getView(R.id.tv_item_label);
        helper.addOnClickListener(R.id.btn_item);
        helper.addOnClickListener(R.id.tv_item_label);
        String channelName = item.getChannelName();
        // Items whose name equals one of the five router string resources become plain labels and
        // their button is hidden, so the enable rules below change nothing the user can see for
        // them.
        if(channelName.equals(mContext.getResources().getString(R.string.ch_router_center))
        || channelName.equals(mContext.getResources().getString(R.string.ch_router_front))
        ||channelName.equals(mContext.getResources().getString(R.string.ch_router_rear))
        ||channelName.equals(mContext.getResources().getString(R.string.ch_router_subwoofer))
        ||channelName.equals(mContext.getResources().getString(R.string.ch_router_surround))){
            btnItem.setVisibility(View.GONE);
            tvItemLabel.setVisibility(View.VISIBLE);
            tvItemLabel.setText(channelName);
        }else {
            btnItem.setVisibility(View.VISIBLE);
            tvItemLabel.setVisibility(View.GONE);
            btnItem.setText(channelName);
        }
        int speakIndex = item.getSpeakIndex();
        int speakType = item.getSpeakType();
        int speakIdx = speakerBean.getIdxInt();
        int speakType2 = speakerBean.getTypeInt();
        boolean ifType1 = false, ifType3 = false;
        boolean ifType0 = false;
        // One pass sets the flags. ifType6 means a type-6 speaker is at idx 3, ifType34 a type-6
        // at idx 4, and ifType3Type6 a type-6 at any other idx. ifType0, ifType1 and ifType3 mean
        // a speaker of type 0, 1 or 3 is at idx 5.
        boolean ifType6 = false, ifType34 = false, ifType3Type6 = false;
        for (int i = 0; i < speakerBeans.length; i++) {
            if(speakerBeans[i].getTypeInt() == 6){
                if(speakerBeans[i].getIdxInt() == 3){
                    ifType6 = true;
                }else if(speakerBeans[i].getIdxInt() == 4){
                    ifType34 = true;
                }else {
                    ifType3Type6 = true;
                }

            }else if(speakerBeans[i].getTypeInt() == 0 && speakerBeans[i].getIdxInt() == 5){
                ifType0 = true;
            }else if(speakerBeans[i].getTypeInt() == 1 && speakerBeans[i].getIdxInt() == 5){
                ifType1 = true;
            }
            else if(speakerBeans[i].getTypeInt() == 3&& speakerBeans[i].getIdxInt() == 5){
                ifType3 = true;
            }
        }

        // Slot 0 can always be chosen.
        if(speakIndex == 0){
            btnItem.setEnabled(true);
        }else if(speakIndex == 1){
            // Slot 1 is enabled if the edited speaker is already at 1, otherwise only if no
            // speaker holds idx 1. For example, with speakers at idx 1 and 2 and the edited one at
            // 2, the slot-1 button is disabled.
            if(speakIdx == speakIndex){
                btnItem.setEnabled(true);
            }else {
                boolean ifEnable = true;
                for (int i = 0; i < speakerBeans.length; i++) {
                    if(speakerBeans[i].getIdxInt() == 1){
                        ifEnable = false;
                    }
                }
                btnItem.setEnabled(ifEnable);
            }
        }else if(speakIndex == 2){
            if(speakIdx == speakIndex){
                btnItem.setEnabled(true);
            }else {
                boolean ifEnable = true;
                for (int i = 0; i < speakerBeans.length; i++) {
                    if(speakerBeans[i].getIdxInt() == 2){
                        ifEnable = false;
                    }
                }
                btnItem.setEnabled(ifEnable);
            }
        }else if(speakIndex == 3){
            // A type-6 button in slot 3 is enabled for a type-6 speaker already at 3, or when a
            // type-0 speaker is at 5 and the edited speaker is at 6. Otherwise it is disabled if a
            // type-6 speaker is at 3 or at any idx other than 3 or 4.
            if(speakType == 6){
                if(speakType2 == speakType && speakIdx == speakIndex){
                    btnItem.setEnabled(true);
                }else {
                    if(ifType0 && speakIdx == 6){
                        btnItem.setEnabled(true);
                    }else {
                        if( ifType6|| ifType3Type6){
                            btnItem.setEnabled(false);
                        }else {
                            btnItem.setEnabled(true);
                        }

                    }

                }
            }else {
                // A non-type-6 button in slot 3 is blocked only by speakers at idx 3 whose type
                // isn't 6, so a type-6 speaker at 3 doesn't clash with it.
                if(speakIdx == speakIndex && speakType2 != 6 ){
                    btnItem.setEnabled(true);
                }else {
                    boolean ifEnable = true;
                    for (int i = 0; i < speakerBeans.length; i++) {
                        if(speakerBeans[i].getIdxInt() == 3 && (speakerBeans[i].getTypeInt() != 6)){
                            ifEnable = false;
                        }
                    }
                    btnItem.setEnabled(ifEnable);
                }
            }


        }else if(speakIndex == 4){
            // Slot 4 follows the same rules as slot 3, with ifType34 (a type-6 speaker at 4) in
            // place of ifType6.
            if(speakType == 6){
                if( (speakType2 == speakType && speakIdx == speakIndex)){
                    btnItem.setEnabled(true);
                }else {
                    if(ifType0 && speakIdx == 6){
                        btnItem.setEnabled(true);
                    }else {
                        if(ifType34 || ifType3Type6){
                            btnItem.setEnabled(false);
                        }else {
                            btnItem.setEnabled(true);
                        }

                    }

                }
            }else {
                if( (speakIdx == speakIndex) && (speakType2 != 6)){
                    btnItem.setEnabled(true);
                }else {
                    boolean ifEnable = true;
                    for (int i = 0; i < speakerBeans.length; i++) {
                        if(speakerBeans[i].getIdxInt() == 4 && (speakerBeans[i].getTypeInt() != 6)){
                            ifEnable = false;
                        }
                    }
                    btnItem.setEnabled(ifEnable);
                }
            }

        }else if(speakIndex == 5){
                // When the edited speaker is already at 5, a type-0 speaker at 5 keeps the button
                // enabled. If both a type-1 and a type-3 speaker are at 5, only the button whose
                // type matches the edited speaker's type 1 or 3 stays enabled. For example, an
                // edited type-1 speaker enables the type-1 button and disables the type-3 one.
                if(speakIdx == speakIndex){
                    if(ifType0){
                        btnItem.setEnabled(true);
                    }else {
                        if(ifType1 && ifType3){
                            btnItem.setEnabled(false);
                            if(ifType1 && speakType2 == speakType){
                                if( speakType2 == 1){
                                    btnItem.setEnabled(true);
                                }
                            }
                            if(ifType3 && speakType2 == speakType){
                                if( speakType2 == 3){
                                    btnItem.setEnabled(true);
                                }
                            }
                        }else {
                            btnItem.setEnabled(true);
                        }
                    }

                }else {
                    // For a speaker elsewhere, a type-0 speaker at 5, or both a type 1 and a type
                    // 3 at 5, blocks the slot. With only type 1 at 5 only the type-3 button is
                    // enabled, with only type 3 only the type-1 button, and with neither the
                    // button is enabled.
                    boolean ifEnable = false;
                    if(ifType0){
                        ifEnable = false;
                    }else {
                        if(ifType1 == true && ifType3 == true){
                            ifEnable = false;
                        }else if(ifType1 == true){
                            if(speakType == 3){
                                ifEnable = true;
                            }else {
                                ifEnable = false;
                            }
                        }else if(ifType3 == true){
                            if(speakType == 1){
                                ifEnable = true;
                            }else {
                                ifEnable = false;
                            }
                        }else {
                            ifEnable = true;
                        }
                    }


                    btnItem.setEnabled(ifEnable);
                }

        }
        else if(speakIndex == 6){
            // A type-6 button in slot 6 is enabled for a type-6 speaker already at 6. It is
            // blocked by a type-6 speaker at an idx other than 3 or 4, or by type-6 speakers at
            // both 3 and 4. With a type-6 speaker at only one of 3 or 4, it is enabled only when
            // the edited speaker is also type 6.
            if(speakType == 6){
                if(speakType2 == speakType && speakIdx == speakIndex){
                    btnItem.setEnabled(true);
                }else {
                    if(ifType3Type6){
                        btnItem.setEnabled(false);
                    }else {
                        if(ifType6&&ifType34){
                            btnItem.setEnabled(false);
                        }else {
                            if(ifType6 == false && ifType34 == false){
                                btnItem.setEnabled(true);
                            }else if(speakType2 == speakType){
                                btnItem.setEnabled(true);
                            }else {
                                btnItem.setEnabled(false);
                            }

                        }

                    }

                }
            }else if(speakIdx == speakIndex && speakType2 != 6){
                btnItem.setEnabled(true);
            }else {
                // For other speakers, a non-type-6 button is blocked by any speaker at idx 6,
                // whatever its type.
                boolean ifEnable = true;
                for (int i = 0; i < speakerBeans.length; i++) {
                    if(speakerBeans[i].getIdxInt() == 6){
                        ifEnable = false;
                    }
                }
                btnItem.setEnabled(ifEnable);
            }

        }
        else if(speakIndex == 7 ){
            // Slots 7 and 8 use the same holder check as slots 1 and 2: enabled for the speaker
            // already there, otherwise only if no speaker holds that idx.
            if(speakIdx == speakIndex){
                btnItem.setEnabled(true);
            }else {
                boolean ifEnable = true;
                for (int i = 0; i < speakerBeans.length; i++) {
                    if(speakerBeans[i].getIdxInt() == 7){
                        ifEnable = false;
                    }
                }
                btnItem.setEnabled(ifEnable);
            }
        }
        else if(speakIndex == 8){
            if(speakIdx == speakIndex ){
                btnItem.setEnabled(true);
            }else {
                boolean ifEnable = true;
                for (int i = 0; i < speakerBeans.length; i++) {
                    if(speakerBeans[i].getIdxInt() == 8){
                        ifEnable = false;
                    }
                }
                btnItem.setEnabled(ifEnable);
            }
        }

    }
}
