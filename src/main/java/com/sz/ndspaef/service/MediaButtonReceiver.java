/*
 * Broadcast receiver whose onReceive has an empty body, so any broadcast delivered to it is
 * ignored.
 */
package com.sz.ndspaef.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class MediaButtonReceiver extends BroadcastReceiver {
    private static String TAG = "MediaButtonReceiver";
    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
