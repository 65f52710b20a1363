package com.sz.ndspaef.widget;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;

/**
 * 垂直列表布局，高度随内容（LinearLayoutManager 自带 wrap_content 测量）
 */
public class WrapContentLinearLayoutManager extends LinearLayoutManager {

    public WrapContentLinearLayoutManager(Context context) {
        super(context);
    }
}
