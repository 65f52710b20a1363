/*
 * Holds the draggable marker of the delay grid: a fixed radius of 50, a further 30 of touch
 * margin, its centre position and whether a drag is in progress. The position is relative to the
 * grid's top-left corner; DelayView adds the grid offset when hit-testing and drawing.
 */
package com.sz.ndspaef.widget.delayView;

import android.graphics.PointF;

public class DelayTracer {
    /**
     * 板擦的半径
     */
    private float tracerSize;
    /**
     * 触摸判定时在板擦外额外扩展的边距
     */
    private float touchPadding;
    /**
     * 板擦的位置
     */
    PointF position;
    /**
     * 是不是触控板擦
     */
    private boolean enabled = false;

    public DelayTracer() {
        tracerSize = 50;
        touchPadding = 30;
        // Starting one radius in from each edge puts the marker's circle against the grid's
        // top-left corner.
        position = new PointF(tracerSize, tracerSize);
    }

    public float getTracerSize() {
        return tracerSize;
    }

    public float getPositionX() {
        synchronized (this) {
            return position.x;
        }
    }

    public float getPositionY() {
        synchronized (this) {
            return position.y;
        }
    }

    public float getTouchPadding() {
        return touchPadding;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void resetPosition() {
        position.set(tracerSize, tracerSize);
    }

    public void setPositionX(float positionX) {
        synchronized (this) {
            position.x = positionX;
        }
    }

    public void setPositionY(float positionY) {
        synchronized (this) {
            position.y = positionY;
        }
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
