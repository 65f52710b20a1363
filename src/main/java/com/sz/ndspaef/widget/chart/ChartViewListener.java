package com.sz.ndspaef.widget.chart;

public interface ChartViewListener {
    /**
     * 角度开始变化
     *
     * @param angle
     */
    void onAngleStart(float angle);

    /**
     * 角度变化过程中
     *
     * @param angle
     */
    void onAngleMove(float angle);

    /**
     * Counterpart of onAngleStart, reporting the angle when the change ends.
     */
    void onAngleEnd(float angle);
}
