/*
 * Runs the whole app through AppHarness: the activity, MyService, NdspUtils and the native library
 * reached via JNA, all talking to a DspDevice over local sockets. Tests pick a model and connect,
 * then check the results on both sides. On the app side they look at view text, MyService's
 * private "timer" watchdog field and EventBus events. On the device side they read DspDevice's
 * link flag and held values. Work happens on service, library and device threads, so checks poll
 * with h.waitFor under a deadline instead of asserting at once.
 */
package com.sz.ndspaef.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;


import com.sun.jna.Memory;
import com.sun.jna.Pointer;
import com.sz.nakamichi_ndsk520a_pad.AppHarness;
import com.sz.nakamichi_ndsk520a_pad.R;
import com.sz.ndspaef.bean.MsgEvent;
import com.sz.ndspaef.effect.JNAEffectRespCurv;
import com.sz.ndspaef.uitls.NdspUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import dspdevice.DspDevice;

/** MyService and the real libndspaef against the device stand-in, driven through the app. */
@RunWith(RobolectricTestRunner.class)
public class MyServiceTest {
    private AppHarness h;
    /**
     * Thread-safe lists, because posts can come from any thread while the test polls them.
     */
    private final List<Integer> events = new CopyOnWriteArrayList<>();
    private final List<String> md5s = new CopyOnWriteArrayList<>();

    @Subscribe
    public void onEvent(MsgEvent event) {
        events.add(event.getType());
        // Only events whose data carries an md5 key feed md5s; the type of every event goes to
        // events.
        if (event.getData() != null && event.getData().containsKey("md5")) {
            md5s.add(event.getData().getString("md5"));
        }
    }

    @After
    public void tearDown() {
        // Each test builds h first, so close always has a harness to shut down.
        h.close();
    }

    @Test
    public void connectingLinksToTheDevice() throws Exception {
        h = new AppHarness();
        h.pickModelAndConnect();
        assertEquals(h.activity.getString(R.string.device_connected), h.text(R.id.tv_connect));
        assertTrue(h.device.isLinked());
    }

    @Test
    public void aValueSetByTheAppIsHeldByTheDeviceAndReadBack() throws Exception {
        h = new AppHarness();
        h.pickModelAndConnect();

        // As the treble knob sets it: NdspUtils sends it from its timer through the library.
        NdspUtils.getInstance().ndsp_dev_set_tone3_volume(-4.5f);

        // request(17, 2) runs op 17 on the device's held values without sending reports, returning
        // {status, values…}; index 1 is the first value. Exact float equality holds because -4.5
        // is exact in f32. The 3000 ms wait covers the send from NdspUtils's timer.
        assertTrue(h.waitFor(() -> (float) h.device.request(17, 2)[1] == -4.5f, 3000));
        // A 4-byte native buffer the library fills with a float; a return of 0 means the read
        // succeeded.
        Pointer db = new Memory(4);
        assertEquals(0, JNAEffectRespCurv.INSTANCE.ndsp_audio_tone_get(2, db));
        assertEquals(-4.5f, db.getFloat(0), 0f);
    }

    @Test
    public void aHeartbeatOfTheLinkedDeviceArmsTheServiceWatchdog() throws Exception {
        h = new AppHarness();
        h.pickModelAndConnect();
        // Only a heartbeat (report type 1) reaching MyService's report callback starts its watchdog.
        Field watchdog = MyService.class.getDeclaredField("timer");
        watchdog.setAccessible(true);
        // The device sends its first heartbeat HEARTBEAT_MS after the link, so the wait allows one
        // period plus 2 s.
        assertTrue(h.waitFor(() -> get(watchdog) != null, DspDevice.HEARTBEAT_MS + 2000));
    }

    @Test
    public void openingTheLibraryAgainKeepsTheLink() throws Exception {
        h = new AppHarness();
        h.pickModelAndConnect();
        // Runs a second init on a service that is already linked; the set afterwards must still
        // reach the device.
        h.service.initNDSP("DSP-A", 1);   // as a second binding of the service does

        NdspUtils.getInstance().ndsp_dev_set_tone3_volume(-4.5f);
        assertTrue(h.waitFor(() -> (float) h.device.request(17, 2)[1] == -4.5f, 3000));
    }

    @Test
    public void aDestroyedServiceStopsItsWatchdogAndTakesNoMoreEvents() throws Exception {
        h = new AppHarness();
        h.pickModelAndConnect();
        Field watchdog = MyService.class.getDeclaredField("timer");
        watchdog.setAccessible(true);
        assertTrue(h.waitFor(() -> get(watchdog) != null, DspDevice.HEARTBEAT_MS + 2000));

        // onDestroy is called directly, and the watchdog field must be null once it returns.
        h.service.onDestroy();
        assertNull(get(watchdog));
        // Registering only after destroy means events holds only what follows this post, so a 21
        // could only come from a still-subscribed service.
        EventBus.getDefault().register(this);
        EventBus.getDefault().post(new MsgEvent(1018));   // auth success, which a live service answers with 21
        assertFalse(events.contains(21));
    }

    @Test
    public void aControlFrameWhoseDataHoldsItsHeaderArrivesWhole() throws Exception {
        File usb = Files.createTempDirectory("usb").toFile();
        new File(usb, "Crystal Rain.mp3").createNewFile();   // the device's list md5 holds the bytes 55 aa
        h = new AppHarness("DSP-A", usb, true);
        h.pickModelAndConnect();
        EventBus.getDefault().register(this);

        // An empty op-12 request on the control link; the reply carrying the list's md5 must come
        // through whole for the exact value below to appear.
        NdspUtils.getInstance().ndsp_control_ble((byte) 12, new byte[0]);   // as the player page asks for it
        assertTrue(h.waitFor(() -> md5s.contains("6b949ee2675355aa5f6a3bd015324ea7"), 3000));
    }

    @Test
    public void aDeviceOfAnotherModelIsNotConnected() throws Exception {
        h = new AppHarness();   // the device is DSP-A
        EventBus.getDefault().register(this);
        // The product button btn_2 selects DSP-B while the device reports DSP-A, so discovery
        // finds no match.
        h.click(R.id.btn_2);
        assertEquals("DSP-B", h.text(R.id.tv_product));

        h.click(R.id.ll_connect);

        // Five searches 2 s apart, then the search timer gives up.
        assertTrue(h.waitFor(() -> h.activity.getString(R.string.no_match_device).equals(h.tip()), 14000));
        assertFalse(events.contains(1033));
        assertFalse(events.contains(1034));
        assertFalse(h.device.isLinked());
        assertEquals(h.activity.getString(R.string.device_disconnected), h.text(R.id.tv_connect));
    }

    /**
     * Wraps the checked exception so the lambdas passed to waitFor can call it; callers make the
     * field accessible first.
     */
    private Object get(Field field) {
        try {
            return field.get(h.service);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }
}
