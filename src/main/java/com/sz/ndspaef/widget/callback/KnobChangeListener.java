package com.sz.ndspaef.widget.callback;

import com.sz.ndspaef.widget.KnobView;

/**
 * @Description: 用于监听KnobView角度变化时的回调
 */
public abstract class KnobChangeListener {

    /**
     * 输出结果
     *
     * @param currentAngleValue 当前结果
     * @param view              对应的Knob
     */
    public abstract void onValueChanged(float currentAngleValue, KnobView view);

    /**
     * 输出结果
     *
     * @param newAngleValue 结果
     * @param view          对应的Knob
     */
    public abstract void onValueReleased(float newAngleValue, KnobView view);
}
