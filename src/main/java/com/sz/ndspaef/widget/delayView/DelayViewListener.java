/*
 * Receives the four per-corner delays and a single notice that layout is ready.
 */
package com.sz.ndspaef.widget.delayView;

public interface DelayViewListener {

    public void onDelaysComputed(int[] delays);

    public void onReady();
}
