package com.sz.ndspaef.uitls;

import android.util.Log;

/**
 * 日志工具，默认标签为 "ndsp"
 */
public class LLog {
    private static final String TAG = "ndsp";

    public static void e(String msg) {
        Log.e(TAG, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void d(String msg) {
        Log.d(TAG, msg);
    }

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }
}
