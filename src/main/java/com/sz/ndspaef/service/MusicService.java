/*
 * Bound service that plays audio for its clients through a MusicControl binder, which swaps in a
 * new player for a raw resource track or a URI and starts it. The first play also starts a timer
 * that posts BLE_MUSIC_STATE every 500 ms with duration, position and playing flag, and posts
 * BLE_MUSIC_COMPLETE once each time the position reaches the duration. Pause and resume post a
 * state event straight away. The player field is shared by binder calls and the timer thread, so
 * replacing it, reading progress and releasing it in onDestroy all lock on the service instance.
 */
package com.sz.ndspaef.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Binder;
import android.os.IBinder;
import android.telephony.TelephonyManager;

import com.alibaba.fastjson.JSONObject;
import com.sz.ndspaef.bean.MsgEvent;
import com.sz.ndspaef.bean.MsgEvent.MsgType;
import com.sz.ndspaef.uitls.LLog;

import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;

public class MusicService extends Service {

    private MediaPlayer player;
    private Timer timer;
    private boolean atEnd;
    private BroadcastReceiver mPanelBroadcastReceiver;
    private TelephonyManager mTelephonyManager;

    @Override
    public IBinder onBind(Intent intent) {

        // Each bind returns a new MusicControl, but as an inner class every one of them drives
        // this service's single player.
        return new MusicControl();
    }

    public class MusicControl extends Binder {


        public void play(int index) {
            // Index 3 gives the URI of the resource named music3 in this package;
            // MediaPlayer.create returns null when the URI can't be opened, so start then throws,
            // the catch swallows it and player stays null.
            Uri myUri = Uri.parse("android.resource://" + getPackageName() + "/raw/music" + index);
            try {
                // The old player is released and replaced under the lock that the progress timer
                // reads it under.
                synchronized (MusicService.this) {
                    if (player != null) player.release();
                    player = MediaPlayer.create(getApplicationContext(), myUri);
                }
                player.start();
                // addTimer only creates a timer when none exists, so repeated plays share one 500
                // ms tick.
                addTimer();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        public void play(String path) {
            Uri myUri = Uri.parse(path);
            try {
                synchronized (MusicService.this) {
                    if (player != null) player.release();
                    player = MediaPlayer.create(getApplicationContext(), myUri);
                }
                player.start();
                addTimer();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        public void pausePlay() {
            pausePlayback();
        }

        public void continuePlay() {
            playbackNow();
        }

        public void seekTo(int msec) {
            // No event is posted here; the next timer tick reports the new position.
            if (player != null) player.seekTo(msec);
        }


    }

    @Override
    public void onCreate() {
        super.onCreate();
        player = new MediaPlayer();
    }


    private void playDependsYourDear() {
        LLog.e("playDependsYourDear");
    }

    private void playbackNow() {
        LLog.e("playbackNow");
        if (player != null) {
            player.start();
        }
        sendPlayerMsg();
    }

    private void pausePlayback() {
        LLog.e("pausePlayback");
        if (player != null) {
            player.pause();
        }
        sendPlayerMsg();
    }

    /**
     * Synchronized with sendPlayerMsg, so a tick never reads a player mid-release; setting null
     * makes later ticks return early.
     */
    private synchronized void playComplete() {
        LLog.e("playComplete");
        if (player == null) return;
        if (player.isPlaying()) player.stop();
        player.release();
        player = null;
    }

    public void addTimer() {
        if (timer == null) {
            timer = new Timer();
            TimerTask tt = new TimerTask() {
                @Override
                public void run() {
                    sendPlayerMsg();
                }
            };
            // First tick after 5 ms, then every 500 ms, on the Timer's own background thread.
            timer.schedule(tt, 5, 500);
        }
    }

    private synchronized void sendPlayerMsg() {
        if (player == null) return;
        int duration = player.getDuration();
        int currentPosition = player.getCurrentPosition();

        MsgEvent event = new MsgEvent(MsgType.BLE_MUSIC_STATE);

        JSONObject obj = new JSONObject();
        // Milliseconds become whole seconds by integer division, e.g. 185400 ms gives 185.
        obj.put("duration", duration / 1000);
        obj.put("state", player.isPlaying() ? 1 : 0);
        obj.put("currentPosition", currentPosition / 1000);

        event.setData(obj);
        // Posted from whichever thread called this, the timer thread or a binder call, so
        // subscribers must pick their own thread mode.
        EventBus.getDefault().post(event);

        // End of track is when position equals duration. The non-zero check keeps a player with
        // nothing loaded (both 0) from signalling completion, and atEnd posts it once per end.
        boolean end = currentPosition == duration && currentPosition != 0;
        if (end && !atEnd) {
            EventBus.getDefault().post(new MsgEvent(MsgType.BLE_MUSIC_COMPLETE));
        }
        atEnd = end;


    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling stops further ticks; a tick already running holds the lock, so playComplete
        // waits for it before releasing.
        if (timer != null) timer.cancel();
        playComplete();
    }
}
