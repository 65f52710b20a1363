/*
 * Draws a ring of tick marks in a square view and colors the leading ones to show a value.
 * onMeasure makes the view square and sets the radius. setMaxValue sets how many ticks share the
 * 270-degree sweep, and setChange stores the value and requests a redraw. setCurrentColor takes
 * effect only on the next draw.
 */
package com.sz.nakamichi_ndsk520a_pad.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.sz.nakamichi_ndsk520a_pad.R;

public class ProgressBarView extends View {
    private final static String TAG = "ScaleView";
    public int PRECISION_MODE_DEFUALE = PRECISION_MODE_INTEGER;//默認取整數
    public final static int PRECISION_MODE_INTEGER = 0;//取整數方式
    public final static int PRECISION_MODE_ONE_DECIMAL_PLACES = 1;//取小數點後一位方式
    public final static int PRECISION_MODE_TWO_DECIMAL_PLACES = 2;//取小數點後兩位方式
    private Paint paint;//Paint對象
    private Paint textPaint;//畫筆、用於繪製文本

    private float mMaxValue = 60;// 最大值
    private int len;//自定義view的測量大小 長 寬一致
    private float radius;
    private RectF oval;
    private String textUnit = "";//圓弧中心值單位
    private String textName = "";//圓弧中心值數據的名字
    private float startAngle = 135;//圓弧開始的角度
    private float sweepAngle = 270;//圓弧划过的总角度值
    private float targetAngle = 47;//我们提供的進度數據
    private int currentColor = Color.RED;//當前顯示值進度對應的進度弧的顏色

    private float line_length = 16;

    /**
     * Degrees between ticks; the default 270 / 60 gives 4.5.
     */
    private float anglePerUnit = sweepAngle / mMaxValue;//每個單位對應的角度
    private Paint linePaint;//Paint對象


    public ProgressBarView(Context context) {
        this(context, null);
    }

    public ProgressBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint = new Paint();//進度圓弧
        paint.setColor(Color.WHITE);//默認白色
        paint.setAntiAlias(true);//設置抗鬚齒
        paint.setStyle(Paint.Style.STROKE);//設置只繪製圓弧

        textPaint = new Paint();//畫筆
        textPaint.setARGB(255, 255, 255, 255);//畫筆 字體顏色 白色
        textPaint.setAntiAlias(true);//設置抗鬚齒
        line_length = this.getResources().getDimensionPixelSize(R.dimen.dp_line_length);
    }

    public void setCurrentColor(int currentColor) {
        this.currentColor = currentColor;
    }

    public void setChange(float targetValue) {//設置我們提供的進度數據
        this.targetAngle = targetValue;
        invalidate();//重新繪製當前View
    }

    /**
     * Recomputes the tick spacing but does not invalidate, so a new count shows on the next draw.
     */
    public void setMaxValue(float maxV) {//設置要繪製圓弧的最大值 內部 最大值響應變更 每刻度代表值也需要變更
        this.mMaxValue = maxV;
        anglePerUnit = sweepAngle / mMaxValue;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        len = Math.min(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.getSize(heightMeasureSpec));//獲取View最終的長寬大小

        oval = new RectF(0, 0, len, len);//初始化

        // len is an int, so the half is rounded down before widening: a 101 px view gives a radius
        // of 50.
        radius = len / 2;//半徑為當前View寬度的一半
        setMeasuredDimension(len, len);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        drawLine(canvas);//繪製刻度線
    }

    // 刻度線
    private void drawLine(Canvas canvas) {
        canvas.save();
        canvas.translate(radius, radius);//將位置移動画纸坐标系到画布中心
        canvas.rotate(47);//顺时针旋转画布
        //起始位置 大轮廓线开始
        linePaint = new Paint();
        linePaint.setStrokeWidth(1);
        linePaint.setAntiAlias(true);
        float tickAngle = 0;
        for (int i = 0; i < mMaxValue; i++) {
            // targetAngle is compared with the summed angle of colored ticks, so the value acts as
            // degrees: at 4.5 per tick a value of 9 colors the ticks at 0, 4.5 and 9 and leaves
            // the rest white, and a value of 0 colors none.
            if (tickAngle <= targetAngle && targetAngle != 0) {
                linePaint.setColor(currentColor);//当前进度颜色
                canvas.drawLine(0, radius, 0, radius - line_length, linePaint);
                tickAngle += anglePerUnit;
            } else {
                linePaint.setColor(Color.WHITE);
                canvas.drawLine(0, radius, 0, radius - line_length, linePaint);
            }
            canvas.rotate(anglePerUnit);//绘制并旋转，蚊香状
        }
        canvas.restore();
    }
}
