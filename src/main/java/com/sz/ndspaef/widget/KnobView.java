package com.sz.ndspaef.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.sz.ndspaef.R;
import com.sz.ndspaef.widget.animation.KnobRotateAnimator;

/**
 * 旋钮：拖动时绕中心旋转，角度限制在 minAngle..maxAngle（0 度朝下，顺时针增大），
 * 每次角度改变都回调 Listener.change
 */
public class KnobView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final KnobRotateAnimator animator = new KnobRotateAnimator();
    private Drawable knob;
    private float minAngle, maxAngle, startingAngle, currentAngle;
    private boolean ifLongPress = true;
    private boolean knobEnabled = true;
    private boolean turning;
    private Listener listener;

    public KnobView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.KnobView);
        knob = a.getDrawable(R.styleable.KnobView_knobSrc1);
        maxAngle = a.getFloat(R.styleable.KnobView_maxAngle1, 315);
        minAngle = a.getFloat(R.styleable.KnobView_minAngle1, 45);
        a.recycle();
        startingAngle = currentAngle = minAngle;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /** true: a turn starts only after a long press; false: at once. */
    public void setIfLongPress(boolean ifLongPress) {
        this.ifLongPress = ifLongPress;
    }

    public void setCurrentAngle(float angle) {
        currentAngle = angle;
        invalidate();
    }

    public float getCurrentAngle() {
        return currentAngle;
    }

    /** Moves the rotor and tells the listener, whether a user or the code moved it. */
    public void setRotorAngle(float angle) {
        currentAngle = Math.max(minAngle, Math.min(maxAngle, angle));
        invalidate();
        if (listener != null) {
            listener.change(currentAngle);
        }
    }

    public void rotateTo(float angle) {
        animator.stop();
        animator.start(this, angle);
    }

    public float getStartingAngle() {
        return startingAngle;
    }

    public void setStartingAngle(float startingAngle) {
        this.startingAngle = startingAngle;
    }

    public float getMinAngle() {
        return minAngle;
    }

    public void setMinAngle(float minAngle) {
        this.minAngle = minAngle;
    }

    public float getMaxAngle() {
        return maxAngle;
    }

    public void setMaxAngle(float maxAngle) {
        this.maxAngle = maxAngle;
    }

    public void setKnobEnabled(boolean enabled) {
        knobEnabled = enabled;
        invalidate();
    }

    public boolean isKnobEnable() {
        return knobEnabled;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!knobEnabled) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                turning = !ifLongPress;
                getParent().requestDisallowInterceptTouchEvent(true);
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!turning && event.getEventTime() - event.getDownTime() >= ViewConfiguration.getLongPressTimeout()) {
                    turning = true;
                }
                if (turning) {
                    setRotorAngle(angleAt(event.getX(), event.getY()));
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (turning) {
                    setRotorAngle(angleAt(event.getX(), event.getY()));
                }
                turning = false;
                return true;
            default:
                turning = false;
                return true;
        }
    }

    /** Angle of a touch point around the centre: 0 straight down, growing clockwise. */
    private float angleAt(float x, float y) {
        double deg = Math.toDegrees(Math.atan2(getWidth() / 2f - x, y - getHeight() / 2f));
        return (float) (deg < 0 ? deg + 360 : deg);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f, cy = getHeight() / 2f, r = Math.min(cx, cy);
        canvas.save();
        canvas.rotate(currentAngle, cx, cy);
        if (knob != null) {
            knob.setBounds((int) (cx - r), (int) (cy - r), (int) (cx + r), (int) (cy + r));
            knob.draw(canvas);
        } else {
            paint.setColor(knobEnabled ? Color.DKGRAY : Color.GRAY);
            canvas.drawCircle(cx, cy, r, paint);
        }
        paint.setColor(knobEnabled ? Color.RED : Color.LTGRAY);
        paint.setStrokeWidth(r / 8);
        canvas.drawLine(cx, cy + r / 3, cx, cy + r * 0.9f, paint);
        canvas.restore();
    }
}
