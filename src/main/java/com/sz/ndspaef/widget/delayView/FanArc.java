/*
 * Describes the fan drawn at one grid corner: the corner point, a delay used as the fan's reach,
 * and the angle span of its arcs. MIN_ANGLES and MAX_ANGLES, indexed by corner, hold the quarter
 * circle in screen degrees (clockwise, y down) that faces into the grid from that corner.
 * updateAngleRange keeps the span inside that quarter.
 */
package com.sz.ndspaef.widget.delayView;

import android.graphics.PointF;

/**
 * @Description: 扇形
 */
public class FanArc {
    /**
     * Entries follow the index order top-left, top-right, bottom-left, bottom-right.
     */
    private static final float[] MIN_ANGLES = new float[]{0, 90, -90, 180};

    private static final float[] MAX_ANGLES = new float[]{90, 180, 0, 270};

    /**
     * 左上：0 右上：1 左下：2 右下：3
     */
    private int index;

    /**
     * 当前扇形对应的坐标点
     */
    private float x, y;

    /**
     * 当前扇形分开的延时
     */
    private float delay;

    /**
     * 开始点，最小的角度
     **/
    private PointF startPoint;

    /**
     * 结束点，最大的角度
     **/
    private PointF endPoint;

    /**
     * 对应tracer的角度
     */
    private float angle;

    /**
     * 最小的角度值
     */
    private float minAngle;

    /**
     * 最大的角度值
     */
    private float maxAngle;

    public FanArc(int index, float x, float y) {
        startPoint = new PointF(0, 0);
        endPoint = new PointF(0, 0);
        this.index = index;
        this.x = x;
        this.y = y;
    }

    public float getMaxAngle() {
        return maxAngle;
    }

    public float getMinAngle() {
        return minAngle;
    }

    public PointF getEndPoint() {
        return endPoint;
    }

    public PointF getStartPoint() {
        return startPoint;
    }

    public float getDelay() {
        return delay;
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }

    public void setAngle(float angle) {
        this.angle = angle;
    }

    /**
     * 以angle为中心展开range，并限制在当前角落的角度范围内
     */
    public void updateAngleRange(float range) {
        // Example for corner 0 with angle 3 and range 12: 3-6=-3 is below 0, so minAngle is
        // clamped to 0, while maxAngle becomes 9.
        if (angle - (range / 2) < FanArc.MIN_ANGLES[index]) {
            minAngle = FanArc.MIN_ANGLES[index];
        } else {
            minAngle = angle - (range / 2);
        }
        if (angle + (range / 2) > FanArc.MAX_ANGLES[index]) {
            maxAngle = FanArc.MAX_ANGLES[index];
        } else {
            maxAngle = angle + (range / 2);
        }
    }

    public void setDelay(float delay) {
        this.delay = delay;
    }
}
