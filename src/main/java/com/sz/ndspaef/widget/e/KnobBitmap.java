/*
 * Base type for knob images: subclasses implement loadBitmap, while getBitmap returns the
 * protected field, null until set, as hasBitmap reports.
 */
package com.sz.ndspaef.widget.e;

import android.content.Context;
import android.graphics.Bitmap;

abstract public class KnobBitmap {
    protected Bitmap bitmap;

    abstract public Bitmap loadBitmap(Context context, int height, int width);

    public Bitmap getBitmap() {
        return bitmap;
    }

    public boolean hasBitmap() {
        return (bitmap != null);
    }
}
