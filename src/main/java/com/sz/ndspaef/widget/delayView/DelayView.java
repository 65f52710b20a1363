/*
 * Custom view that draws a padded grid with a draggable marker and, from each of the four grid
 * corners, a fan of concentric arcs whose reach grows with that corner's distance to the marker.
 * Layout is computed on the first draw, which then calls onReady. After that, touch drags,
 * setTracerPosition and reset all go through moveTracer, which clamps the marker inside the grid,
 * turns its corner distances into four integer delays and redraws. Only touch drags pass the
 * delays to the DelayViewListener. Pixel distances are scaled by the sizes given to setWidthReal
 * and setHeightReal.
 */
package com.sz.ndspaef.widget.delayView;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import com.sz.ndspaef.R;

/**
 * @Description: 延时控件
 */
public class DelayView extends View implements GestureDetector.OnGestureListener,
        ScaleGestureDetector.OnScaleGestureListener {

    /**
     * 用于计算延时的实际宽高
     */
    private float widthReal;
    /**
     * Both start at 0; until they are set, every scaled distance, and so every delay, is 0.
     */
    private float heightReal;

    /**
     * 当前View的宽高
     */
    private int width, height;

    /**
     * 画网格线的画笔
     */
    private Paint linePaint;

    /**
     * 画扇形点的画笔
     */
    private Paint fanPaint;

    /**
     * 按下点的位置
     **/
    private PointF tracerPoint;

    /**
     * 实际像素显示边角的位置
     */
    private float gridLeft, gridRight, gridTop, gridBottom;

    /**
     * 实际显示像素的宽和高
     */
    private float gridWidth, gridHeight;

    /**
     * 网格的中心
     */
    private float centerX, centerY;

    /**
     * 扇形距离的最小值和最大值
     */
    private float minDistance, maxDistance;

    /**
     * Its position is in grid coordinates, while touches and drawing use view coordinates offset
     * by gridLeft and gridTop.
     */
    DelayTracer tracer;
    /**
     * Indexed top-left, top-right, bottom-left, bottom-right; the entries stay null until
     * initLayout fills them, which is why onDraw runs initIfNeeded first.
     */
    FanArc[] fans;
    /**
     * Reused as the bounding square of every arc drawn in drawFans.
     */
    RectF arcBounds;

    /**
     * 手势检测
     */
    private GestureDetector gestureDetector;

    /**
     * 移动点的图片
     **/
    Bitmap normalBitmap, pressedBitmap;

    private Paint bitmapPaint;

    private DelayViewListener listener;

    /**
     * Makes initIfNeeded run layout and onReady only once.
     */
    private boolean initialized = false;

    public DelayView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0);
    }

    /**
     * Uses the size at the first draw only, so later size changes are not picked up. centerX and
     * centerY are measured from the grid's corner, not the view's. Example for a 600 by 600 grid:
     * minDistance = sqrt(50*50*2) ≈ 70.7 and maxDistance ≈ 848.5.
     */
    private void initLayout() {
        Log.e("DelayView", "drawInit");
        width = getWidth();
        height = getHeight();
        // 获取底部网格
        gridLeft = getPaddingLeft();
        gridRight = width - getPaddingRight();
        gridWidth = gridRight - gridLeft;
        gridTop = getPaddingTop();
        gridBottom = height - getPaddingBottom();
        gridHeight = gridBottom - gridTop;
        centerX = gridWidth / 2;
        centerY = gridHeight / 2;
        Log.e("DelayView", "width: " + width + " height: " + height);
        Log.e("DelayView", "xGridStart: " + gridLeft + " xGridEnd: " + gridRight);
        Log.e("DelayView", "yGridStart: " + gridTop + " yGridEnd: " + gridBottom);
        Log.e("DelayView", "xGridTotal: " + gridWidth + " yGridTotal: " + gridHeight);

        // 初始化扇形
        fans[0] = new FanArc(0, gridLeft, gridTop);
        fans[1] = new FanArc(1, gridRight, gridTop);
        fans[2] = new FanArc(2, gridLeft, gridBottom);
        fans[3] = new FanArc(3, gridRight, gridBottom);
        // 最小距离为板擦半径*1.414，最大距离为网格对角线
        minDistance = (float) Math.sqrt(Math.pow(tracer.getTracerSize(), 2) * 2);
        maxDistance = (float) Math.sqrt(Math.pow(gridWidth, 2) + Math.pow(gridHeight, 2));
    }

    /**
     * Allocates everything that does not depend on size: the tracer, the empty fan array, the
     * paints and the two marker bitmaps.
     */
    private void init(Context context, AttributeSet attrs, int defStyle) {
        Log.e("DelayView", "DelayView init");
        tracerPoint = new PointF(0, 0);
        tracer = new DelayTracer();
        fans = new FanArc[4];
        arcBounds = new RectF();
        gestureDetector = new GestureDetector(context, this);
        gestureDetector.setIsLongpressEnabled(false);
        new ScaleGestureDetector(context, this);
        //  画内部的图片
        bitmapPaint = new Paint();
        normalBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.music_normal);
        pressedBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.music_press);
        bitmapPaint.setAntiAlias(true);
        // 画线条;
        linePaint = new Paint();
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeWidth(2);
        linePaint.setColor(getResources().getColor(R.color.color_delay_view_line));
        linePaint.setAntiAlias(true);
        // 画扇形点的画笔
        fanPaint = new Paint();
        fanPaint.setStyle(Paint.Style.STROKE);
        fanPaint.setStrokeWidth(4);
        fanPaint.setColor(getResources().getColor(R.color.color_delay_view_fan_shaped));
        fanPaint.setAntiAlias(true);
    }

    /**
     * 处理Down事件
     *
     * @param event
     */
    private void handleDown(MotionEvent event) {
        // The hit test uses a square around the marker centre, 80 (radius plus margin) to each
        // side; a press inside starts a drag, and a press elsewhere only records the point in
        // tracerPoint.
        Log.e("DelayView", "tracer XAxis: " + (gridLeft + tracer.getPositionX()) + " YAxis: " + (gridTop + tracer.getPositionY()));
        // DelayTracer是否激活
        if (event.getX() >= gridLeft + (tracer.getPositionX() - tracer.getTracerSize() - tracer.getTouchPadding()) &&
                event.getX() <= gridLeft + (tracer.getPositionX() + tracer.getTracerSize() + tracer.getTouchPadding()) &&
                event.getY() >= gridTop + (tracer.getPositionY() - tracer.getTracerSize() - tracer.getTouchPadding()) &&
                event.getY() <= gridTop + (tracer.getPositionY() + tracer.getTracerSize() + tracer.getTouchPadding())) {
            Log.e("DelayView", "delayTracer is On");
            tracer.setEnabled(true);
        } else {
            Log.e("DelayView", "delayTracer is Off");
            tracerPoint.set(event.getX(), event.getY());
        }
    }

    /**
     * 处理Move事件
     *
     * @param event
     */
    private void handleMove(MotionEvent event) {
        Log.e("DelayView", "--- onTouchMove --- x: " + event.getX() + " y: " + event.getY());
        // Moves follow the finger only while a drag that began on the marker is active; passing
        // true sends the new delays to the listener.
        if (tracer.isEnabled()) {
            moveTracer(event.getX(), event.getY(), true);
        }
    }

    /**
     * 处理Up事件
     *
     * @param event
     */
    private void handleUp(MotionEvent event) {
        // Up and cancel both end the drag, and the next draw shows the normal bitmap again.
        tracer.setEnabled(false);
    }

    /**
     * Scales the gap between each grid edge and the marker's circle from pixels to the real size,
     * takes the distance to each corner, then inverts it so the farthest corner gets 0 and nearer
     * corners get more.
     */
    private void computeDelays(float xReal, float yReal, boolean callback) {
        // {左上,右上,左下,右下}
        float[] squares = new float[4];
        float[] distances = new float[4];
        int[] delays = new int[4];
        // 坐标的差值要减去板擦的半径
        squares[0] = (float) Math.pow((tracer.getPositionY() - tracer.getTracerSize()) * (yReal / gridHeight), 2);
        squares[1] = (float) Math.pow((tracer.getPositionX() - tracer.getTracerSize()) * (xReal / gridWidth), 2);
        squares[2] = (float) Math.pow((gridHeight - tracer.getPositionY() - tracer.getTracerSize()) * (yReal / gridHeight), 2);
        squares[3] = (float) Math.pow((gridWidth - tracer.getPositionX() - tracer.getTracerSize()) * (xReal / gridWidth), 2);
        distances[0] = (float) Math.sqrt(squares[0] + squares[1]);
        distances[1] = (float) Math.sqrt(squares[0] + squares[3]);
        distances[2] = (float) Math.sqrt(squares[1] + squares[2]);
        distances[3] = (float) Math.sqrt(squares[2] + squares[3]);
        float minimum = distances[0];
        for (int i = 1; i < 4; i++) {
            if (minimum > distances[i]) {
                minimum = distances[i];
            }
        }

        // After this step the nearest corner's distance is 0.
        if (minimum > 0) {
            for (int i = 0; i < 4; i++) {
                distances[i] -= minimum;
            }
        }
        float maximum = distances[0];
        for (int i = 1; i < 4; i++) {
            if (maximum < distances[i]) {
                maximum = distances[i];
            }
        }
        // Example: grid 600 by 600, real size 6 by 6, marker at (50,50): gaps 0, 0, 5 and 5,
        // distances 0, 5, 5 and 7.07, giving delays 20436, 5985, 5985 and 0.
        for (int i = 0; i < 4; i++) {
            distances[i] = maximum - distances[i];
            delays[i] = (int) (distances[i] * 1000 * 1000 / 346);
        }
        // Only touch drags pass true; reset and setTracerPosition update without calling the
        // listener.
        if (callback) {
            listener.onDelaysComputed(delays);
        }
    }

    /**
     * Draws three nested rounded rectangles, each inset by a tenth of the grid width on every
     * side; the outermost is pulled in 2 px so that its stroke, which is centred on the edge,
     * stays inside the grid.
     */
    private void drawGrid(Canvas canvas) {
        RectF tmp = new RectF();
        float distance = gridWidth / 10;
        for (int i = 0; i < 3; i++) {
            if (i == 0) {
                tmp.set(gridLeft + distance * i + 2, gridTop + distance * i + 2, gridRight - distance * i - 2, gridBottom - distance * i - 2);
                canvas.drawRoundRect(tmp, 10, 10, linePaint);
            } else {
                tmp.set(gridLeft + distance * i, gridTop + distance * i, gridRight - distance * i, gridBottom - distance * i);
                canvas.drawRoundRect(tmp, 10, 10, linePaint);
            }
        }
    }

    /**
     * 绘制显示内容
     *
     * @param canvas Canvas
     */
    private void drawContent(Canvas canvas) {
        drawGrid(canvas);
        // 根据移动点的位置绘制四个角落的扇形
        drawFans(canvas);
        // 绘制移动点
        drawTracer(canvas);
    }


    /**
     * 绘制移动点
     *
     * @param canvas
     */
    private void drawTracer(Canvas canvas) {
        Rect mRect = new Rect(
                (int) (gridLeft + tracer.getPositionX() - tracer.getTracerSize()),
                (int) (gridTop + tracer.getPositionY() - tracer.getTracerSize()),
                (int) (gridLeft + tracer.getPositionX() + tracer.getTracerSize()),
                (int) (gridTop + tracer.getPositionY() + tracer.getTracerSize()));
        canvas.drawBitmap(tracer.isEnabled() ? pressedBitmap : normalBitmap, null, mRect, bitmapPaint);
    }

    /**
     * Each fan's delay here is the pixel distance from its corner to the marker centre, minus the
     * marker's diameter of 100. It is not the scaled delay from computeDelays.
     */
    private void drawFans(Canvas canvas) {
        // 设置左上角的delay
        fans[0].setDelay((float) Math.sqrt(Math.pow(tracer.getPositionX(), 2) + Math.pow(tracer.getPositionY(), 2)));
        // 设置右上的delay
        fans[1].setDelay((float) Math.sqrt(Math.pow(gridWidth - tracer.getPositionX(), 2) + Math.pow(tracer.getPositionY(), 2)));
        // 设置左下的delay
        fans[2].setDelay((float) Math.sqrt(Math.pow(tracer.getPositionX(), 2) + Math.pow(gridHeight - tracer.getPositionY(), 2)));
        // 设置右下的delay
        fans[3].setDelay((float) Math.sqrt(Math.pow(gridWidth - tracer.getPositionX(), 2) + Math.pow(gridHeight - tracer.getPositionY(), 2)));
        // The span is 10 degrees at minDistance and 15 at maxDistance; a smaller delay gives
        // slightly under 10, for example about 9.5 for delay 0 on a 600 by 600 grid.
        for (int i = 0; i < 4; i++) {
            // 减去板擦的直径，不足板擦直径的delay置零
            float offSetReduced = fans[i].getDelay() > tracer.getTracerSize() * 2
                    ? fans[i].getDelay() - (tracer.getTracerSize() * 2) : 0;
            fans[i].setDelay(offSetReduced);
            // 根据Tracer当前的坐标，计算角度
            fans[i].setAngle(angleBetween(fans[i].getX(), fans[i].getY(),
                    gridLeft + tracer.getPositionX(), gridTop + tracer.getPositionY()));
            // 最小弧度为10，最大的角为15
            fans[i].updateAngleRange((fans[i].getDelay() - minDistance) / (maxDistance - minDistance) * 5 + 10);
        }
        // 设置扇形展开的角度
        for (int i = 0; i < 4; i++) {
            // 设置起始点
            setPointOnCircle(fans[i].getStartPoint(), fans[i].getX(), fans[i].getY(),
                    fans[i].getDelay(), fans[i].getMinAngle());
            setPointOnCircle(fans[i].getEndPoint(), fans[i].getX(), fans[i].getY(),
                    fans[i].getDelay(), fans[i].getMaxAngle());
        }
        // 绘制扇形的圆弧
        Path path = new Path();
        // The arcs are spaced (maxDistance - minDistance)/24 apart, about 32.4 px on a 600 by 600
        // grid. A delay of 300 therefore draws 9 arcs, out to a radius of about 291.7, and a delay
        // below one spacing draws none.
        for (int i = 0; i < 4; i++) {
            float widthPart = (maxDistance - minDistance) / 24;
            // delay范围内的圆弧个数
            int arcCount = (int) (fans[i].getDelay() / widthPart);
            for (int j = 0; j < arcCount; j++) {
                // 每隔widthPart画一段同心圆弧
                float radius = (1 + j) * widthPart;
                arcBounds.set(fans[i].getX() - radius, fans[i].getY() - radius, fans[i].getX() + radius, fans[i].getY() + radius);
                // forceMoveTo true starts each arc as its own contour, so no lines join arcs or
                // corners; the sweep runs clockwise from minAngle.
                path.arcTo(arcBounds, fans[i].getMinAngle(), fans[i].getMaxAngle() - fans[i].getMinAngle(), true);
            }
        }
        // All four fans go out in a single drawPath call.
        canvas.drawPath(path, fanPaint);
    }

    /**
     * Converts polar to view coordinates; because y points down, positive angles run clockwise.
     */
    private static void setPointOnCircle(PointF p, float x, float y, float radius, float angle) {
        double radian = (angle * Math.PI / 180);
        double pX = x + radius * Math.cos(radian);
        double pY = y + radius * Math.sin(radian);
        p.set((float) pX, (float) pY);
    }

    /**
     * Gives the screen direction in degrees from the first point to the second: down-right 0 to
     * 90, down-left 90 to 180, up-right -90 to 0, up-left 180 to 270, which matches each corner's
     * fan range. When the points share an x or a y, no branch matches and 0 is returned.
     */
    private static float angleBetween(float x1, float y1, float x2, float y2) {
        float angle = (float) (Math.atan2(Math.abs(y2 - y1), Math.abs(x2 - x1)) / Math.PI * 180);
        if (x2 > x1 && y2 > y1) {
            return angle;
        } else if (x2 < x1 && y2 > y1) {
            return 180 - angle;
        } else if (x2 > x1 && y2 < y1) {
            return -angle;
        } else if (x2 < x1 && y2 < y1) {
            return angle + 180;
        }
        return 0;
    }

    /**
     * The centre is measured from the grid's top-left corner, the same frame as the marker
     * position.
     */
    public float getCenterX() {
        return centerX;
    }

    public float getCenterY() {
        return centerY;
    }

    public float getDelayTracerX() {
        return tracer.getPositionX();
    }

    public float getDelayTracerY() {
        return tracer.getPositionY();
    }

    /**
     * 根据measureSpec计算尺寸
     *
     * @param otherSize   未限定时使用的尺寸
     * @param measureSpec A measureSpec packed into an int
     * @return 测量的时候返回正确的大小
     */
    public int measureSize(int otherSize, int measureSpec) {
        // Example with otherSize 0: AT_MOST 500 gives 0, and EXACTLY 500 gives 500.
        int result = otherSize;
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);
        switch (specMode) {
            case MeasureSpec.AT_MOST:
                result = Math.min(otherSize, specSize);
                break;
            case MeasureSpec.EXACTLY:
                result = specSize;
                break;
            case MeasureSpec.UNSPECIFIED:
            default:
                result = otherSize;
        }
        return result;
    }

    /**
     * Puts the marker back at its start, then reruns clamping and the delay computation without
     * calling the listener.
     */
    public void reset() {
        tracer.resetPosition();
        moveTracer(gridLeft + tracer.getPositionX(), gridTop + tracer.getPositionY(), false);
    }

    /**
     * x and y are grid coordinates; they are shifted into view coordinates because moveTracer
     * takes touch-style input. Clamping uses the bounds from initLayout, which are zero until the
     * first draw.
     */
    public void setTracerPosition(float x, float y) {
        tracer.setPositionX(x);
        tracer.setPositionY(y);
        moveTracer(gridLeft + tracer.getPositionX(), gridTop + tracer.getPositionY(), false);
    }

    /**
     * Calls onReady on the listener, so setDelayViewListener must come before the first draw.
     */
    public void initIfNeeded() {
        if (!initialized) {
            initLayout();
            listener.onReady();
            initialized = true;
        }
    }

    @Override
    public boolean onDown(MotionEvent e) {
        Log.e("DelayView", "GestureDetector --- onDown --- x: " + e.getX() + " y: " + e.getY());
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Layout needs the final size, which the view has by the time it draws.
        initIfNeeded();
        drawContent(canvas);
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        Log.e("DelayView", "GestureDetector --- onFling ---");
        Log.e("DelayView", "GestureDetector --- onFling velocityX: " + velocityX + " velocityY: " + velocityY);
        return true;
    }

    @Override
    public void onLongPress(MotionEvent e) {
        Log.e("DelayView", "GestureDetector --- onLongPress ---");
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // With 0 as the fallback, wrap_content (AT_MOST) and UNSPECIFIED both measure to 0, so the
        // view gets a size only from an exact spec.
        int measuredWidth = measureSize(0, widthMeasureSpec);
        int measuredHeight = measureSize(0, heightMeasureSpec);
        Log.e("DelayView", "onMeasure width: " + measuredWidth + " height: " + measuredHeight);
        setMeasuredDimension(measuredWidth, measuredHeight);
    }

    @Override
    public boolean onScale(ScaleGestureDetector detector) {
        Log.e("DelayView", "OnScaleGestureListener --- onScale ---");
        if (detector.isInProgress()) {
            // 缩放比例
            float scale = detector.getScaleFactor();
            float xFocus = detector.getFocusX();
            float yFocus = detector.getFocusY();
            Log.e("DelayView", "OnScaleGestureListener --- scale: " + scale);
            Log.e("DelayView", "OnScaleGestureListener --- xFocus: " + xFocus + " yFocus: " + yFocus);
        }
        return true;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        Log.e("DelayView", "GestureDetector --- onScroll e2-x: " + e2.getX() + " e2-y: " + e2.getY());
        Log.e("DelayView", "GestureDetector --- onScroll distanceX: " + distanceX + " distanceY: " + distanceY);
        return true;
    }

    @Override
    public void onShowPress(MotionEvent e) {
        Log.e("DelayView", "GestureDetector --- onShowPress ---");
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        Log.e("DelayView", "GestureDetector --- onSingleTapUp ---");
        return true;
    }


    /**
     * 监听
     *
     * @param event
     * @return
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // getAction is not masked, so down and up events from a second finger match no case and
        // are ignored.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                handleDown(event);
                break;
            case MotionEvent.ACTION_MOVE:
                handleMove(event);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                handleUp(event);
                break;
        }
        // Returning true claims the gesture, so move and up events keep arriving after the down.
        return true;
    }

    public void setDelayViewListener(DelayViewListener delayViewListener) {
        listener = delayViewListener;
    }

    public void setHeightReal(float heightReal) {
        this.heightReal = heightReal;
    }

    public void setWidthReal(float widthReal) {
        this.widthReal = widthReal;
    }

    @Override
    public boolean onScaleBegin(ScaleGestureDetector detector) {
        return true;
    }

    @Override
    public void onScaleEnd(ScaleGestureDetector detector) {
    }

    /**
     * Clamps the point, given in view coordinates, so the marker's circle stays inside the grid,
     * and stores it in grid coordinates. Example with gridLeft 20, width 600 and radius 50: x=30
     * gives 50, x=300 gives 280, and x=700 gives 550.
     */
    private void moveTracer(float x, float y, boolean callback) {
        if (x <= gridLeft + tracer.getTracerSize()) {
            tracer.setPositionX(tracer.getTracerSize());
        } else if (x < gridRight - tracer.getTracerSize()) {
            tracer.setPositionX(x - gridLeft);
        } else {
            tracer.setPositionX(gridWidth - tracer.getTracerSize());
        }
        if (y <= gridTop + tracer.getTracerSize()) {
            tracer.setPositionY(tracer.getTracerSize());
        } else if (y < gridBottom - tracer.getTracerSize()) {
            tracer.setPositionY(y - gridTop);
        } else {
            tracer.setPositionY(gridHeight - tracer.getTracerSize());
        }
        // 计算每个驱动器的延迟
        computeDelays(widthReal, heightReal, callback);
        invalidate();
    }

}
