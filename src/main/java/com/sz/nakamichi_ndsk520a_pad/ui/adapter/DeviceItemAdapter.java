/*
 * Lists scanned BLE devices as one button each, labelled with the name, two spaces and the MAC
 * address. A device with a blank name is labelled with the caller's modelName. setModelName
 * doesn't refresh the list.
 */
package com.sz.nakamichi_ndsk520a_pad.ui.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.sz.blemanager.bluetooth.data.BleDevice;
import com.sz.nakamichi_ndsk520a_pad.R;
import com.sz.ndspaef.uitls.StringUtil;

import java.util.List;

/***
 * 设备搜索列表
 */
public class  DeviceItemAdapter extends BaseQuickAdapter<BleDevice, BaseViewHolder> {
    private String modelName;
    public DeviceItemAdapter( int layoutResId, List<BleDevice> data) {
        super(layoutResId, data);

    }
    public void setModelName(String modelName){
        this.modelName = modelName;
    }
    @Override
    protected void convert(BaseViewHolder helper, BleDevice item) {
        String name = item.getName();
        if(StringUtil.isBlank(name)){
            // If setModelName was never called, modelName is null and the label starts with
            // "null".
            name = modelName;
        }
        helper.setText(R.id.btn_item, name+"  "+item.getMac());
        helper.addOnClickListener(R.id.btn_item);

    }
}
