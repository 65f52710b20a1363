package com.sz.nakamichi_ndsk520a_pad.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.animation.LinearInterpolator;
import android.widget.Scroller;
import android.widget.TextView;

import com.sz.nakamichi_ndsk520a_pad.R;

/**
 * 跑马灯文字：文字比 defaultWidth 宽时，在 rndDuration 内从头滚到尾；
 * scroll_mode 0 每隔 scroll_interval 重复，1 只滚一次
 */
public class MarqueeTextView extends TextView {
    private final Scroller scroller;
    private final int firstDelay;
    private final int interval;
    private final int mode;
    private int defaultWidth;
    private int rndDuration = 5000;

    private final Runnable scrollTask = new Runnable() {
        @Override
        public void run() {
            int distance = (int) getPaint().measureText(getText().toString()) - defaultWidth;
            if (distance <= 0) {
                return;
            }
            scroller.startScroll(0, 0, distance, 0, rndDuration);
            invalidate();
            if (mode == 0) {
                postDelayed(this, rndDuration + interval);
            }
        }
    };

    public MarqueeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.MarqueeTextView);
        defaultWidth = a.getLayoutDimension(R.styleable.MarqueeTextView_android_layout_width, 0);
        firstDelay = a.getInt(R.styleable.MarqueeTextView_scroll_first_delay, 1000);
        interval = a.getInt(R.styleable.MarqueeTextView_scroll_interval, 1000);
        mode = a.getInt(R.styleable.MarqueeTextView_scroll_mode, 0);
        a.recycle();
        setSingleLine();
        scroller = new Scroller(context, new LinearInterpolator());
        setScroller(scroller);
    }

    public void setDefaultWidth(int width) {
        defaultWidth = width;
    }

    public void setRndDuration(int duration) {
        rndDuration = duration;
    }

    public void startScroll() {
        removeCallbacks(scrollTask);
        scroller.abortAnimation();
        scrollTo(0, 0);
        postDelayed(scrollTask, firstDelay);
    }
}
