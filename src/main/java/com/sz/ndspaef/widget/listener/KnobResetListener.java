/*
 * Turns the knob back to its starting angle through rotateTo on each press; releases are ignored.
 */
package com.sz.ndspaef.widget.listener;

import com.sz.ndspaef.widget.KnobView;

/**
 * @Description: 点击之后reset
 */
public class KnobResetListener implements KnobStateListener {
    private KnobView knobView;

    public KnobResetListener(KnobView knobView) {
        this.knobView = knobView;
    }

    @Override
    public void onStateChanged(boolean pressed) {
        if (pressed) {
            knobView.rotateTo(knobView.getStartingAngle());
        }
    }
}
