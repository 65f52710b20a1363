/*
 * Abstract contract for animations that turn a KnobView to a target angle; subclasses keep the
 * shared running flag.
 */
package com.sz.ndspaef.widget.animation;

import com.sz.ndspaef.widget.KnobView;

/**
 * @Description: KnobView动画的基类
 */
public abstract class BaseKnobAnimator {
    protected boolean running = false;

    public abstract void start(KnobView view, float rotorAngle);

    public abstract boolean isRunning();

    public abstract void stop();
}
