/*
 * Flips the knob's enabled state on every state change, whether the new state is pressed or
 * released.
 */
package com.sz.ndspaef.widget.listener;

import com.sz.ndspaef.widget.KnobView;

/**
 * @Description: 控制KnobView的点击事件
 */
public class KnobToggleListener implements KnobStateListener {

    private KnobView knobView;

    public KnobToggleListener(KnobView knobView) {
        this.knobView = knobView;
    }

    @Override
    public void onStateChanged(boolean pressed) {
        knobView.setKnobEnabled(!knobView.isKnobEnable());
    }
}
