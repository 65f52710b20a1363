/*
 * Drives the app through AppHarness under Robolectric to check connecting, disconnecting,
 * heartbeat loss and the reports the device sends by itself. Each test first seeds the harness's
 * device through request or plug calls, then connects and acts through clicks. It reads back
 * on-screen text, tips, the device's link state and the app's stored load flag. The field h is
 * created inside each test and closed by tearDown, so every test assigns it as its first step.
 */
package com.sz.nakamichi_ndsk520a_pad.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.widget.TextView;

import com.sz.nakamichi_ndsk520a_pad.AppHarness;
import com.sz.nakamichi_ndsk520a_pad.R;
import com.sz.nakamichi_ndsk520a_pad.widget.LoadingDialog;
import com.sz.ndspaef.uitls.DataManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import dspdevice.DspDevice;

import java.io.File;
import java.nio.file.Files;

/** J9–J12: connect, disconnect, heartbeat loss and the device's own reports. */
@RunWith(RobolectricTestRunner.class)
public class ConnectionTest {
    private AppHarness h;

    @After
    public void tearDown() {
        h.close();
    }

    /**
     * Reads the ifLoadSuccess flag the app keeps in DataManager. The tests treat true as a
     * finished connection load and false as a dropped link.
     */
    private boolean loaded() {
        return DataManager.getInstance(h.app).readBooleanData("ifLoadSuccess");
    }

    @Test  // J9
    public void connectShowsProgressTo100AndFillsThePagesFromTheDevice() throws Exception {
        h = new AppHarness();
        // Seeds the device before connecting so the load has something to copy. The asserts below
        // expect 41 in tv_vol_main and the input_cx name as the source once the connect completes.
        h.device.request(14, 41, 0);
        h.device.request(7, 5);
        h.pickModelAndConnect();

        Dialog progress = null;
        // Keeps the last LoadingDialog among every dialog shown, since other dialogs may appear
        // during pick and connect. If none was shown, progress stays null and the next line throws
        // instead of failing an assert.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d instanceof LoadingDialog) progress = d;
        }
        assertEquals("100%", ((TextView) progress.findViewById(R.id.tv_progress)).getText().toString());
        // The dialog must both have reached 100% and been dismissed.
        assertFalse(progress.isShowing());
        assertEquals("41", h.text(R.id.tv_vol_main));
        assertEquals(h.activity.getString(R.string.input_cx), h.text(R.id.tv_input_source));
    }

    @Test  // J9
    public void connectWithoutWifiOrWithoutDeviceTellsWhy() throws Exception {
        h = new AppHarness(null, null, true);
        h.pickModel();
        ConnectivityManager cm = h.app.getSystemService(ConnectivityManager.class);
        // Saves the active network's current capabilities so they can be put back after the
        // cellular step.
        NetworkCapabilities wifi = cm.getNetworkCapabilities(cm.getActiveNetwork());
        NetworkCapabilities cellular = ShadowNetworkCapabilities.newInstance();
        shadowOf(cellular).addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR);
        // Replaces them with cellular-only capabilities, so the connect click must answer with the
        // wifi_disconnect tip instead of searching.
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), cellular);
        h.click(R.id.ll_connect);
        assertEquals(h.activity.getString(R.string.wifi_disconnect), h.tip());

        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), wifi);
        h.click(R.id.ll_connect);
        // With Wi-Fi restored the app searches. The test expects the search to end in the
        // no_match_device tip within 14 s and the label to stay on device_disconnected.
        assertTrue(h.waitFor(() -> h.activity.getString(R.string.no_match_device).equals(h.tip()), 14000));
        assertEquals(h.activity.getString(R.string.device_disconnected), h.text(R.id.tv_connect));
    }

    @Test  // J10
    public void disconnectClosesTheLink() throws Exception {
        h = new AppHarness();
        h.pickModelAndConnect();
        // A click on ll_connect while linked disconnects.
        h.click(R.id.ll_connect);
        // Both sides must drop within 5 s: the device reports no link and the app's load flag
        // turns false.
        assertTrue(h.waitFor(() -> !h.device.isLinked() && !loaded(), 5000));
        assertEquals(h.activity.getString(R.string.device_disconnected), h.text(R.id.tv_connect));

        // Connecting again must link the device and switch the label back.
        h.connect();
        assertTrue(h.device.isLinked());
        assertEquals(h.activity.getString(R.string.device_connected), h.text(R.id.tv_connect));
    }

    @Test  // J11
    public void heartbeatLossDropsTheLinkAndReconnects() throws Exception {
        h = new AppHarness();
        h.pickModelAndConnect();
        h.idle(DspDevice.HEARTBEAT_MS + 1000);          // the link runs a while: a heartbeat arms the app's watchdog
        // Silences the device's heartbeat while the link stays open, so only the app's watchdog
        // can notice.
        h.device.stopHeartbeat();
        // No click follows: the app must first drop the load within 25 s and then reconnect and
        // load again by itself within a further 20 s.
        assertTrue(h.waitFor(() -> !loaded(), 25000));
        assertTrue(h.waitFor(this::loaded, 20000));
        assertTrue(h.device.isLinked());
        assertEquals(h.activity.getString(R.string.device_connected), h.text(R.id.tv_connect));
    }

    @Test  // J12
    public void deviceReportsReachTheScreens() throws Exception {
        // A temporary directory handed to the harness for USB. It starts unplugged so that the
        // later plugUsb(true) is a change the device reports.
        File usb = Files.createTempDirectory("usb").toFile();
        h = new AppHarness("DSP-A", usb, true);
        h.device.plugUsb(false);
        h.pickModelAndConnect();

        h.device.setMainVolume(52);                     // report 4
        // Each device-side change must reach the home screen within 3 s without any action in the
        // app.
        assertTrue(h.waitFor(() -> "52".equals(h.text(R.id.tv_vol_main)), 3000));

        h.device.setInputSource(4);                     // report 2
        String opt = h.activity.getString(R.string.input_opt);
        assertTrue(h.waitFor(() -> opt.equals(h.text(R.id.tv_input_source)), 3000));

        h.device.plugUsb(true);                         // report 5: USB may now be chosen
        h.idle(1000);
        // USB can be picked only after the plug report, and the device must then hold the new
        // source.
        h.pickSource(R.id.ll_master, R.string.input_usb);
        assertTrue(h.waitFor(() -> (int) h.device.request(6)[1] == 6, 3000));
    }
}
