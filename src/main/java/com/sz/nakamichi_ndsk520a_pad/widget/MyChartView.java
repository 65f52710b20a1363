/*
 * Draws an equalizer chart on a SurfaceView from a background Timer thread and turns touches into
 * chart coordinates for a listener. surfaceCreated starts a timer task that redraws only when
 * ifStartDraw is set, by surfaceChanged or setIfStartDraw, and clears the flag before drawing.
 * Each frame recomputes the plot rectangle from the view size. It then draws the grid, with a log
 * frequency axis and a -20..20 gain axis, then the curves from setLineXY and setLineXY_node, then
 * the filter circles from setCircle. onTouchEvent runs on the UI thread, reads the geometry and
 * selected circle written by the drawing thread, and only reports positions through
 * ChartPointChange without changing the curve or circle data.
 */
package com.sz.nakamichi_ndsk520a_pad.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.sz.nakamichi_ndsk520a_pad.R;
import com.sz.ndspaef.Constant;
import com.sz.ndspaef.bean.BqfItem;
import com.sz.ndspaef.uitls.LLog;
import com.sz.ndspaef.widget.chart.ChartViewListener;

import java.util.Timer;
import java.util.TimerTask;

public class MyChartView extends SurfaceView implements SurfaceHolder.Callback {
    private static final String TAG = "ChartView";
    private int eQMode = 1;

    // padding
    private int leftPadding = 68;
    private int rightPadding = 68;
    private int topPadding = 32;
    private int bottomPadding = 32;


    // 参数
    public static final float[] yValue = {-20, -15, -10, -5, 0, 5, 10, 15, 20};
    /**
     * Each label pairs with the yValue entry of the same index; the empty strings leave every
     * other 5-unit gridline bare, so only -20, -10, 0, 10 and 20 get text.
     */
    public static final String[] yLabel = {"-20", "", "-10", "", "0", "", "10", "", "20"};
    // 曲线操作点大小
    private float radius_selected = 22;
    private float radius_unselected = 8;

    // 线宽
    private float stroke_width_red = 4;
    private float stroke_width_gray = 4;

    private float view_width, view_height;

    public float[] xValue;
    public String[] xLabel;

    // canvas相关：起点、终点、长度及高度
    private volatile float startX;
    private volatile float startY;
    private float stopX;
    private float stopY;
    /**
     * Pixel lengths of the x and y axes, given by setxTotalLen and setyTotalLen; they scale both
     * the drawing and the inverse mapping of touches, and until set the default of 1 squeezes an
     * axis onto one pixel.
     */
    private int xTotalLen = 1;
    private int yTotalLen = 1;
    /**
     * Span of the gain axis, from yValue[0] = -20 to 20, used to turn a gain into a fraction of
     * yTotalLen and back.
     */
    private int yDefault = 40;
    private int width;
    private int height;

    // 画笔
    private Paint redPaint;// 红线、选中圈
    private Paint whitePaint;// 白线
    private Paint circlePaint;// 白圈
    private Paint circlePaintLH;// 白圈
    private Paint textPaint;// 字
    private Paint pathPaint;// 虚线
    private Paint mLinePaint;// 外框线
    private PointF mPointF_l;// 拖动变化点
    private float chart_text_size = 18;
    private PathEffect dashPathEffect;

    //画布绘制
    private SurfaceHolder mSurfaceHolder;
    private Timer mTimer;
    private TimerTask mTask;
    /**
     * Redraw request, written by the UI thread and surface callbacks and read and cleared by the
     * timer thread, hence volatile.
     */
    private volatile boolean ifStartDraw = false;
    private boolean ifDraw;

    /**
     * The curves share line_x as their frequencies; line_y is drawn red and line_y_node gray, and
     * each needs at least line_x.length entries because segments read index i + 1.
     */
    private float[] line_y;// y 点
    private float[] line_x;// x 点
    private float[] line_y_node;// y 点

    private BqfItem[] mBqfItems;// 圆圈
    /**
     * Last circle drawn as selected, set on the drawing thread and read by onTouchEvent for hit
     * testing; if several items are selected, the last one in the array wins.
     */
    private volatile BqfItem mBqfItem;
    private boolean touchSelected;

    private ChartPointChange mChartPointChange;

    private ChartViewListener chartViewListener;

    // 实例化类时调用
    public MyChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initChartView(context, attrs, 0);
    }

    public void setIfStartDraw(boolean ifStartDraw) {
        this.ifStartDraw = ifStartDraw;
    }

    /**
     * Resource dimensions overwrite the field defaults above. redPaint is shared by the red curve
     * and the selected circle, so its color is set again before each use while drawing.
     */
    private void initChartView(Context context, AttributeSet attrs, int defStyleAttr) {
        LLog.e(TAG, "ChartView init");
        radius_selected = getResources().getDimensionPixelSize(R.dimen.dp_radius_selected);
        radius_unselected = getResources().getDimensionPixelSize(R.dimen.dp_radius_unselected);
        stroke_width_red = getResources().getDimensionPixelSize(R.dimen.dp_stroke_width_red);
        stroke_width_gray = getResources().getDimensionPixelSize(R.dimen.dp_stroke_width_gray);

        chart_text_size = getResources().getDimensionPixelSize(R.dimen.chart_text_size);
        leftPadding = getResources().getDimensionPixelSize(R.dimen.chart_left_padding);
        rightPadding = getResources().getDimensionPixelSize(R.dimen.chart_right_padding);
        topPadding = getResources().getDimensionPixelSize(R.dimen.chart_top_padding);
        bottomPadding = getResources().getDimensionPixelSize(R.dimen.chart_bottom_padding);

        mPointF_l = new PointF(0, 0);

        // 创建画笔，并设置颜色和宽度
        mSurfaceHolder = getHolder();
        mSurfaceHolder.addCallback(this);
        //画线圈
        redPaint = new Paint();
        redPaint.setStyle(Paint.Style.FILL);
        redPaint.setStrokeWidth(stroke_width_red);
        redPaint.setColor(getResources().getColor(R.color.color_chart_line));
        redPaint.setAntiAlias(false);
        // 曲线
        whitePaint = new Paint();
        whitePaint.setStyle(Paint.Style.FILL);
        whitePaint.setStrokeWidth(stroke_width_gray);
        whitePaint.setColor(getResources().getColor(R.color.text_color_gray));
        whitePaint.setAntiAlias(true);// 抗锯齿

        // 节点圈
        circlePaintLH = new Paint();
        circlePaintLH.setAntiAlias(true);
        circlePaint = new Paint();
        circlePaint.setStyle(Paint.Style.FILL);
        circlePaint.setStrokeWidth(2);// 线宽 2
        circlePaint.setColor(getResources().getColor(R.color.text_color_gray));
        circlePaint.setTextAlign(Paint.Align.CENTER);
        circlePaint.setTextSize(chart_text_size);
        circlePaint.setAntiAlias(true);
        // 外框线
        mLinePaint = new Paint();
        mLinePaint.setStyle(Paint.Style.STROKE);
        mLinePaint.setStrokeWidth(2);
        mLinePaint.setColor(getResources().getColor(R.color.text_color_gray));
        // 坐标轴分割线
        pathPaint = new Paint();
        pathPaint.setStyle(Paint.Style.STROKE);
        pathPaint.setStrokeWidth(1);
        pathPaint.setColor(getResources().getColor(R.color.text_color_gray));
        dashPathEffect = new DashPathEffect(new float[]{4, 4, 4, 4}, 0);//线段长度与间隔均为4
        pathPaint.setPathEffect(dashPathEffect);
        // 字
        textPaint = new Paint();
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setStrokeWidth(2);// 线宽 2
        textPaint.setColor(getResources().getColor(R.color.text_color_gray));
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(chart_text_size);
        textPaint.setAntiAlias(true);// 抗锯齿
    }

    public void setChartViewListener(ChartViewListener chartViewListener) {
        this.chartViewListener = chartViewListener;
    }

    public void setEQMode(int eQMode) {
        this.eQMode = eQMode;
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        LLog.e(TAG, "surfaceChanged");
        ifStartDraw = true;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        LLog.e(TAG, "surfaceCreated");
        // Drawing starts only once a surface exists, since lockCanvas needs one; the first frame
        // still waits for surfaceChanged or setIfStartDraw to set the flag.
        startTimer();
    }

    /**
     * The y axis is flipped: startY is the bottom edge, so a larger gain gives a smaller pixel y.
     * Drawing grid, curves, then circles keeps the circles on top.
     */
    private void drawView(Canvas canvas) {
        // canvas 起点、终点坐标
        width = getWidth();
        height = getHeight();
        startX = leftPadding;
        stopX = width - rightPadding;
        startY = height - bottomPadding;
        stopY = topPadding;
        view_width = stopX - startX;
        view_height = startY - stopY;
        xValue = Constant.xValue_20k;
        xLabel = Constant.xLabel_20k;
        //  1，初始Gain和频率相关坐标轴
        drawChart(canvas);
        //  2，绘制曲线
        drawLineXY_node(canvas);
        //  3，绘制节点圈
        drawCircleBqf(canvas);
    }

    // 触控相关
    private float mDownX_start, mDownY_start;// 按下触控点坐标  拖动替换上次坐标
    /**
     * Direction of the last curve-drag move: isLeft is true after a move with non-decreasing x,
     * isUp after one with non-decreasing y. These and lastMoveX, lastMoveY are not reset on
     * ACTION_DOWN, so they carry over from the previous gesture.
     */
    private boolean isLeft;
    private boolean isUp;
    float lastMoveX = 0, lastMoveY = 0;

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();

        float moveX, moveY, difX, difY, chartX, chartY;

        switch (action) {
            case MotionEvent.ACTION_DOWN:
                // 按下的时候   在圈内有效
                mDownX_start = event.getX();
                mDownY_start = event.getY();
                // The selected circle's screen position is computed as drawCircleBqf draws it,
                // with a disabled filter at gain 0; a down inside the 64 by 64 px square around it
                // starts a circle drag.
                if (mBqfItem != null) {
                    float sX = startX + getXValue(mBqfItem.getFreq());
                    float sY = startY - getYValue(mBqfItem.getEnable() != 1 ? 0 : mBqfItem.getGain());
                    if (mDownX_start > sX - 32 && mDownX_start < sX + 32 && mDownY_start > sY - 32 && mDownY_start < sY + 32) {
                        touchSelected = true;
                    } else {
                        touchSelected = false;
                    }
                } else {
                    touchSelected = false;
                }

                break;
            case MotionEvent.ACTION_MOVE:
                // 获取移动距离
                moveX = event.getX();
                moveY = event.getY();
                if (touchSelected) {
                    // 转换 逆向转换成x = (startX + getXValue(mBqfItem.getFreq()));  y = startY - getYValue(mBqfItem.getGain());
                    chartX = (moveX - startX) / xTotalLen;
                    chartY = (yDefault * (startY - moveY) / yTotalLen - 20);
                    // 拖动  当前圈选中状态，允许拖动
                    changeChart(chartX, chartY, touchSelected, true);
                } else {// 曲线拖动
                    // When a drag reverses on an axis, that axis's anchor moves to the turning
                    // point, so the reported offset restarts there.
                    if (lastMoveX > moveX) {
                        if (isLeft) {
                            mDownX_start = moveX;
                        }
                        isLeft = false;
                    } else {
                        if (!isLeft) {
                            mDownX_start = moveX;
                        }
                        isLeft = true;
                    }
                    if (lastMoveY > moveY) {
                        if (isUp) {
                            mDownY_start = moveY;
                        }
                        isUp = false;
                    } else {
                        if (!isUp) {
                            mDownY_start = moveY;
                        }
                        isUp = true;
                    }

                    // lastMoveX and lastMoveY hold the previous move position, so a repeated event
                    // with no movement is dropped.
                    if (lastMoveX == moveX && lastMoveY == moveY) {
                        return true;
                    }
                    lastMoveX = event.getX();
                    lastMoveY = event.getY();
                    // Offsets are measured from the anchor, not the previous event: MOVE returns
                    // before the anchor update at the end of the method, so each report is the
                    // total displacement since the down or the last turning point.
                    difX = moveX - mDownX_start;
                    difY = (moveY - mDownY_start);

                    if (difX == 0 && difY == 0) {// 无位移
                        return true;
                    }

                    chartX = difX / xTotalLen;
                    // yDefault / 40 is 1, so chartY = difY / (10 * yTotalLen); with yTotalLen 400,
                    // a 40 px drag down gives 0.01. Screen y is not inverted here, so dragging
                    // down gives a positive value.
                    chartY = yDefault * difY / 40 / 10 / yTotalLen;
                    changeChart(chartX, chartY, touchSelected, true);

                }

                return true;
            case MotionEvent.ACTION_UP:
                //松起就停止移动
                if (touchSelected) {
                    // 转换 逆向转换成x = (startX + getXValue(mBqfItem.getFreq()));  y = startY - getYValue(mBqfItem.getGain());
                    chartX = ((event.getX()) - startX) / xTotalLen;
                    chartY = (yDefault * (startY - event.getY()) / yTotalLen - 20);
                    changeChart(chartX, chartY, touchSelected, true);
                } else {
                    // On release of a curve drag, the offset left since the anchor is reported
                    // once; a release with no offset reports nothing.
                    float difXm = event.getX() - mDownX_start;
                    float difYm = (event.getY() - mDownY_start);
                    if (difXm == 0 && difYm == 0) {// 无位移
                        return true;
                    }
                    mDownX_start = event.getX();
                    mDownY_start = event.getY();
                    chartX = difXm / xTotalLen;
                    chartY = yDefault * difYm / 40 / 10 / yTotalLen;
                    changeChart(chartX, chartY, touchSelected, true);
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                break;
            default:
                return true;
        }
        mDownX_start = event.getX();
        mDownY_start = event.getY();
        return true;
    }

    // 频率转x坐标
    private float getXValue(float freq) {
        // Log scale from 20: freq 20 maps to 0, and each factor of 1000 adds xTotalLen, so 20000
        // maps to xTotalLen and 200 to xTotalLen / 3. With xTotalLen of 0 or less every frequency
        // maps to 0.
        float chartX = 0;
        if (xTotalLen > 0) {
            double chartXd = Math.log10(freq / 20) / Math.log10(1000);
            chartX = (float) (xTotalLen * chartXd);
        }
        return chartX;
    }

    // Gain转y坐标
    private float getYValue(float gain) {
        // Linear map of gain to height above startY: -20 gives 0, 0 gives yTotalLen / 2 and 20
        // gives yTotalLen.
        return (gain + 20) / yDefault * yTotalLen;
    }

    /**
     * With no listener set the touch is dropped; bqfSelected tells whether the values are absolute
     * circle coordinates or relative curve offsets.
     */
    private void changeChart(float point_x, float point_y, boolean bqfSelected, boolean isTouch) {
        if (mChartPointChange != null) {
            mChartPointChange.changeChart(point_x, point_y, bqfSelected, isTouch);
        }
    }

    // 界面绘制-曲线变化
    public interface ChartPointChange {
        void changeChart(float point_x, float point_y, boolean bqfSelected, boolean isTouch);
    }

    // 界面绘制-曲线变化
    public ChartPointChange getChartPointChange() {
        return mChartPointChange;
    }

    // 圈触控代理监听
    public void setChartPointChange(ChartPointChange chartPointChange) {
        mChartPointChange = chartPointChange;
    }

    /**
     * Labels each circle with its ID plus one, except at array index 31 or higher, where ID 31
     * becomes L and any other ID H. A disabled filter is drawn at gain 0.
     */
    private void drawCircleBqf(Canvas canvas) {
        if (mBqfItems == null) {
            return;
        }

        for (int i = 0; i < mBqfItems.length; i++) {
            BqfItem bqfItem = mBqfItems[i];
            if (bqfItem == null) {
                continue;
            }
            String strID = "" + (bqfItem.getID() + 1);
            if (i >= 31) {
                if (bqfItem.getID() == 31) {//LPF
                    strID = "L";
                } else {
                    strID = "H";
                }
            }
            float p_y = bqfItem.getGain();
            if (bqfItem.getEnable() != 1) {
                p_y = 0;
            }
            if (bqfItem.isIfSelected()) {
                mBqfItem = bqfItem;
                redPaint.setAntiAlias(false);
                redPaint.setColor(getResources().getColor(R.color.color_eq_tracer_point_selected));
                canvas.drawCircle(startX + getXValue(bqfItem.getFreq()), startY - getYValue(p_y), radius_selected, redPaint);// 画圆
                // Text is drawn from its baseline, so the +7 moves the label down toward the large
                // circle's center; unselected circles are small with the label 15 px above.
                canvas.drawText(strID, startX + getXValue(bqfItem.getFreq()), startY - getYValue(p_y) + 7, circlePaint);// 序号
            } else {
                circlePaintLH.setStyle(Paint.Style.FILL);
                circlePaintLH.setColor(getResources().getColor(R.color.color_eq_tracer_point_unselected));
                canvas.drawCircle(startX + getXValue(bqfItem.getFreq()), startY - getYValue(p_y), radius_unselected, circlePaintLH);// 画圆
                canvas.drawText(strID, startX + getXValue(bqfItem.getFreq()), startY - getYValue(p_y) - 15, circlePaint);// 序号
            }
        }
    }
    /**
     * For each segment the gray node curve is drawn under the red curve. A segment is skipped when
     * either end lies outside yValue[0]..yValue[last], that is -20..20, so a curve leaving the
     * range shows a gap rather than being clipped. Nothing is drawn unless all three arrays are
     * set.
     */
    private void drawLineXY_node(Canvas canvas) {
        if (line_y == null || line_y_node == null || line_x == null) {
            return;
        }

        for (int i = 0; i < line_x.length - 1; i++) {
            if (line_y_node[i] < yValue[0] || line_y_node[i] > yValue[yValue.length - 1]) {

            } else if (line_y_node[i + 1] > yValue[yValue.length - 1] || line_y_node[i + 1] < yValue[0]){

            } else {
                canvas.drawLine(startX + getXValue(line_x[i]), startY - getYValue(line_y_node[i]), startX + getXValue(line_x[i + 1]), startY - getYValue(line_y_node[i + 1]), whitePaint);
            }
            if (line_y[i] < yValue[0] || line_y[i] > yValue[yValue.length - 1]){

            } else if (line_y[i + 1] < yValue[0] || line_y[i + 1] > yValue[yValue.length - 1]){

            } else {
                redPaint.setColor(getResources().getColor(R.color.color_chart_line));
                redPaint.setAntiAlias(true);// 抗锯齿
                canvas.drawLine(startX + getXValue(line_x[i]), startY - getYValue(line_y[i]), startX + getXValue(line_x[i + 1]), startY - getYValue(line_y[i + 1]), redPaint);
            }
        }

    }

    private void drawLineXY(Canvas canvas) {
        if (line_y == null || line_x == null) {
            return;
        }

        for (int i = 0; i < line_x.length - 1; i++) {
            redPaint.setColor(getResources().getColor(R.color.color_chart_line));
            redPaint.setAntiAlias(true);// 抗锯齿
            if (line_y[i] < yValue[0] || line_y[i] > yValue[yValue.length - 1]){

            } else if (line_y[i + 1] < yValue[0] || line_y[i + 1] > yValue[yValue.length - 1]){

            } else {
                canvas.drawLine(startX + getXValue(line_x[i]), startY - getYValue(line_y[i]), startX + getXValue(line_x[i + 1]), startY - getYValue(line_y[i + 1]), redPaint);
            }
        }
    }

    /**
     * Frequency labels sit at startY + bottomPadding, the bottom edge of the view. Index 0 gets no
     * dashed line on either axis; for gain that is -20, which lies on the bottom border.
     */
    private void drawChart(Canvas canvas) {
        canvas.drawLine(startX, startY, stopX, startY, mLinePaint);// 底边
        canvas.drawLine(startX, stopY, stopX, stopY, mLinePaint);// 顶边
        for (int i = 0; i < xValue.length; i++) {
            canvas.drawText(xLabel[i], startX + getXValue(xValue[i]), startY + bottomPadding, textPaint);
            if (i > 0) {
                // 竖虚线
                Path p = new Path();
                p.moveTo(startX + getXValue(xValue[i]), startY);
                p.lineTo(startX + getXValue(xValue[i]), stopY);
                canvas.drawPath(p, pathPaint);
            }
        }

        canvas.drawLine(startX, startY, startX, stopY, mLinePaint);// 左边
        canvas.drawLine(stopX, startY, stopX, stopY, mLinePaint);// 右边

        for (int i = 0; i < yValue.length; i++) {
            canvas.drawText(yLabel[i], leftPadding / 2.0F, startY - getYValue(yValue[i]), textPaint);
            if (i > 0) {
                // 横虚线
                Path p = new Path();
                p.moveTo(startX, startY - getYValue(yValue[i]));
                p.lineTo(stopX, startY - getYValue(yValue[i]));
                canvas.drawPath(p, pathPaint);
            }
        }
    }

    /**
     * Sets the pixel length that getXValue maps a factor of 1000 in frequency onto; the view does
     * not derive it from its own size.
     */
    public void setxTotalLen(int xTotalLen) {
        this.xTotalLen = xTotalLen;
    }

    public void setyTotalLen(int yTotalLen) {
        this.yTotalLen = yTotalLen;
    }

    /**
     * The task runs every 2 ms after a 100 ms delay. The flag is cleared before drawing, so a
     * request made while a frame is drawn brings one more frame.
     */
    public void startTimer() {
        mTimer = new Timer();
        mTask = new TimerTask() {
            @Override
            public synchronized void run() {
                if (ifStartDraw) {
                    ifStartDraw = false;
                    Canvas canvas = mSurfaceHolder.lockCanvas();
                    // lockCanvas returns null when no surface is ready; the frame is then skipped
                    // and the already cleared request is not repeated.
                    if (canvas != null) {
                        canvas.drawColor(getResources().getColor(R.color.bg_color_black));
                        drawView(canvas);
                    }
                    if (canvas != null) {
                        getHolder().unlockCanvasAndPost(canvas);
                    }
                }
            }
        };
        mTimer.schedule(mTask, 100L, 2);
    }

    /**
     * A cancelled Timer cannot be reused, which is why startTimer always creates a new one. Holding
     * the task's lock waits for a frame being drawn to finish.
     */
    public void stopTimer() {
        synchronized (mTask) {
            mTimer.cancel();
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        LLog.e(TAG, "surfaceDestroyed");
        stopTimer();
    }


    /**
     * Arrays are stored by reference and drawn on the next requested frame; setLineXY and
     * setLineXY_node both replace line_x, so both curves use the x array given last.
     */
    public void setLineXY(float[] line_x, float[] line_y) {
        this.line_x = line_x;
        this.line_y = line_y;
    }

    public void setCircle(BqfItem[] circle_bqf) {
        this.mBqfItems = circle_bqf;
    }

    public void setLineXY_node(float[] line_x, float[] line_y_node) {
        this.line_x = line_x;
        this.line_y_node = line_y_node;
    }
}
