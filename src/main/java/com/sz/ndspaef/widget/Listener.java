package com.sz.ndspaef.widget;

/**
 * 旋钮角度变化回调
 */
public interface Listener {
    void change(float angle);
}
