package com.sz.ndspaef.widget.listener;

/**
 * @Description: 状态改变的回调
 */
public interface KnobStateListener {

    /**
     * 点击回调
     *
     * @param pressed
     */
    void onStateChanged(boolean pressed);
}
