/*
 * Implements both KnobChangeListener callbacks as no-ops, so callers can override only the one
 * they need.
 */
package com.sz.ndspaef.widget.callback;

import com.sz.ndspaef.widget.KnobView;

/**
 * @Description: KnobChangeListener的空实现
 */
public class KnobChangeAdapter extends KnobChangeListener {

    @Override
    public void onValueChanged(float currentAngleValue, KnobView view) {
    }

    @Override
    public void onValueReleased(float newAngleValue, KnobView view) {

    }
}
