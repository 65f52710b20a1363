/*
 * Runs RecyclerView smooth scrolls at a fixed speed per inch of screen and stops with the target
 * item aligned to the start of the list on both axes.
 */
package com.sz.nakamichi_ndsk520a_pad.widget;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.LinearSmoothScroller;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;

public class SmoothScrollLayoutManager extends LinearLayoutManager {
    public SmoothScrollLayoutManager(Context context) {
        super(context);
    }

    @Override
    public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
        LinearSmoothScroller smoothScroller = new LinearSmoothScroller(recyclerView.getContext()) {
            //This returns the milliseconds it takes to
            //scroll one pixel.
            @Override
            protected float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
                // Milliseconds per pixel, which is 150 ms per inch on any density: at 160 dpi that
                // is about 0.94 ms, so 1000 px take about 940 ms.
                return 150f / displayMetrics.densityDpi;
            }
            @Override
            protected int getVerticalSnapPreference() {
                // SNAP_TO_START stops with the target's start edge at the list's start edge rather
                // than at the nearest edge.
                return LinearSmoothScroller.SNAP_TO_START;
            }

            @Override
            protected int getHorizontalSnapPreference() {
                return LinearSmoothScroller.SNAP_TO_START;
            }
        };
        smoothScroller.setTargetPosition(position);
        startSmoothScroll(smoothScroller);
    }
}
