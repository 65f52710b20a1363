/*
 * Tests MusicService through its MusicControl binder under Robolectric, with TRACK registered to
 * the shadow player as a 6000 ms track. The tests check four things: that play releases the player
 * it replaces, that a track which fails to open leaves seek and later plays working, that destroy
 * cancels the progress Timer, and that a bound service posts progress and end-of-track events.
 * Those events (1021, 1030) are caught by an EventBus subscriber and read back with progress().
 * Private fields of the live service are reached by reflection.
 */
package com.sz.ndspaef.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.media.MediaPlayer;
import android.os.IBinder;
import android.os.Looper;

import com.alibaba.fastjson.JSONObject;
import com.sz.ndspaef.bean.MsgEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class MusicServiceTest {
    private static final String TRACK = "/storage/emulated/0/Music/track.mp3";
    /**
     * A thread-safe list, because events may be added from a thread other than the test's while
     * the test reads them.
     */
    private final List<MsgEvent> events = new CopyOnWriteArrayList<>();
    private final Application app = RuntimeEnvironment.getApplication();
    private ServiceController<MusicService> controller;
    private MusicService.MusicControl music;

    @Subscribe
    public void onEvent(MsgEvent event) {
        // Only progress (1021) and end-of-track (1030) events are kept, so the scans in progress()
        // and the 1030 checks see nothing else.
        if (event.getType() == 1021 || event.getType() == 1030) {
            events.add(event);
        }
    }

    @After
    public void tearDown() {
        // Every test sets controller before reaching here, so destroy always has a service to end.
        EventBus.getDefault().unregister(this);
        controller.destroy();
    }

    /** Lets ms pass on the main looper's clock (the player) and for the service's timer. */
    private void idle(long ms) throws InterruptedException {
        // Moves the looper clock and the wall clock forward together in 25 ms steps, so the shadow
        // player's position and the service's Timer ticks stay in step. A length that is not a
        // multiple of 25 rounds up: idle(30) runs two steps, 50 ms.
        for (long t = 0; t < ms; t += 25) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(25));
            Thread.sleep(25);
        }
    }

    /** {duration, state, position} of the last 1021. */
    private int[] progress() {
        // Scans from the newest event backwards, so the latest 1021 wins. It returns null before
        // any 1021 arrives, and callers that index the result would then fail.
        for (int i = events.size() - 1; i >= 0; i--) {
            JSONObject d = events.get(i).getData();
            if (events.get(i).getType() == 1021) {
                return new int[]{d.getIntValue("duration"), d.getIntValue("state"), d.getIntValue("currentPosition")};
            }
        }
        return null;
    }

    /** A created service with its binder in music and TRACK known to the player. */
    private void create() {
        // MediaInfo(6000, 0) gives a 6000 ms duration and no preparation delay; a path without
        // such an entry, like missing.mp3 below, cannot be opened by the shadow player.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(TRACK), new ShadowMediaPlayer.MediaInfo(6000, 0));
        controller = Robolectric.buildService(MusicService.class).create();
        // Calls onBind directly instead of binding, and casts the returned binder to the control
        // interface the tests drive.
        music = (MusicService.MusicControl) controller.get().onBind(new Intent());
    }

    /**
     * Reads a private field of the current service instance, so it only works after create() or
     * after the controller is built.
     */
    private Object field(String name) throws ReflectiveOperationException {
        Field f = MusicService.class.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(controller.get());
    }

    @Test
    public void playingReleasesThePlayerItReplaces() throws Exception {
        create();
        // Captures the player the service made in onCreate before play swaps it; END is the state
        // a shadow player enters once released.
        MediaPlayer first = (MediaPlayer) field("player");
        music.play(TRACK);
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(first).getState());
    }

    @Test
    public void aTrackThatCannotBeOpenedLeavesSeekAndTheNextTrackWorking() throws Exception {
        create();
        EventBus.getDefault().register(this);
        // This path has no media info, so opening it fails; the seek that follows must not throw,
        // and the next play must still report state 1.
        music.play("/storage/emulated/0/Music/missing.mp3");
        music.seekTo(1000);
        music.play(TRACK);
        idle(600);
        assertEquals(1, progress()[1]);
    }

    @Test
    public void destroyingTheServiceStopsItsProgressTimer() throws Exception {
        create();
        music.play(TRACK);
        // Taken after play, so it is the Timer the service actually runs when destroy is called.
        Timer timer = (Timer) field("timer");
        controller.destroy();
        // A cancelled Timer takes no more tasks.
        assertThrows(IllegalStateException.class, () -> timer.schedule(new TimerTask() {
            @Override
            public void run() {
            }
        }, 0));
    }

    @Test
    public void boundServicePlaysPausesContinuesSeeksAndPostsTheEndOfTheTrack() throws Exception {
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(TRACK), new ShadowMediaPlayer.MediaInfo(6000, 0));
        EventBus.getDefault().register(this);
        controller = Robolectric.buildService(MusicService.class).create();
        // Makes the shadow application hand this binder to bindService for MusicService, so the
        // connection below reaches the same service that controller holds.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MusicService.class),
                controller.get().onBind(new Intent()));
        app.bindService(new Intent(app, MusicService.class), new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                music = (MusicService.MusicControl) binder;
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        }, Context.BIND_AUTO_CREATE);
        // The connection callback runs on the main looper; idling lets it set music before play is
        // called.
        idle(25);

        music.play(TRACK);
        // After 2.1 s of play, the 6000 ms track reports duration 6 and state 1 (playing). The
        // position is 1 or 2, since the timer's last tick may lag the clock.
        idle(2100);
        int[] p = progress();
        assertEquals(6, p[0]);
        assertEquals(1, p[1]);
        assertTrue(p[2] >= 1 && p[2] <= 2);

        // No idle before the assert: pausePlay must post a 1021 with state 0 at once.
        music.pausePlay();
        assertEquals(0, progress()[1]);
        int paused = progress()[2];
        // The position in the latest event must stay at its paused value through 1.1 s of pause.
        idle(1100);
        assertEquals(paused, progress()[2]);
        music.continuePlay();
        assertEquals(1, progress()[1]);

        // Seeking to 4000 ms shows as position 4 within 600 ms, with no end event yet.
        music.seekTo(4000);
        idle(600);
        assertEquals(4, progress()[2]);
        assertTrue(events.stream().noneMatch(e -> e.getType() == 1030));
        // 4 s plus 2.1 s passes the 6 s end, so 1030 must have arrived, with position 6 and state
        // 0.
        idle(2100);
        assertTrue(events.stream().anyMatch(e -> e.getType() == 1030));   // the end of the track
        assertEquals(6, progress()[2]);
        assertEquals(0, progress()[1]);
    }
}
