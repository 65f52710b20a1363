/*
 * Robolectric tests of the home page drive the app through AppHarness against its simulated
 * device: each test picks a model and connects, moves a control by a synthesized touch drag or a
 * button click, and then polls the device's stored value. Most tests then leave the page and
 * return to it, and check that its labels show what the device holds. Each test builds a fresh
 * harness in setUp and closes it in tearDown.
 */
package com.sz.nakamichi_ndsk520a_pad.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.sz.nakamichi_ndsk520a_pad.AppHarness;
import com.sz.nakamichi_ndsk520a_pad.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J13–J18 on the home page: volumes, tone, presets, input and mixer source. */
@RunWith(RobolectricTestRunner.class)
public class HomeFragmentTest {
    private AppHarness h;

    @Before
    public void setUp() throws Exception {
        h = new AppHarness();
    }

    @After
    public void tearDown() {
        h.close();
    }

    /**
     * Element 1 of the device's reply carries the value; element 0 is not checked.
     */
    private int deviceInt(int op, Object... in) {
        return ((Number) h.device.request(op, in)[1]).intValue();
    }

    private boolean deviceTone(int band, double dB) {
        // Tone values are floats, so they are compared within 0.01 dB: a stored 1.9 need not equal
        // the double 1.9 exactly.
        return Math.abs(((Number) h.device.request(17, band)[1]).floatValue() - dB) < 0.01;
    }

    /** A finger on the knob from where its rotor points, dragged round to angle (0° down, clockwise). */
    private void turn(int knobId, float angle) {
        View knob = h.view(knobId);
        // A radius of 0.8 of the smaller half-size keeps every touch point inside the knob.
        float cx = knob.getWidth() / 2f, cy = knob.getHeight() / 2f, r = Math.min(cx, cy) * 0.8f;
        // The drag starts at the rotor's current angle, so the down event lands where the rotor
        // points.
        float from = ((com.sz.ndspaef.widget.KnobView) knob).getCurrentAngle();
        long down = SystemClock.uptimeMillis();
        // Eleven events in all: i = 0 is the down, 1 to 9 are moves and 10 is the up, each a tenth
        // of the arc further on and 20 ms later.
        for (int i = 0; i <= 10; i++) {
            double a = Math.toRadians(from + (angle - from) * i / 10);
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == 10 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            // With y growing downwards, a = 0° gives (cx, cy + r), straight below the centre, and
            // a = 90° gives (cx − r, cy), to the left, so the angle grows clockwise on screen.
            MotionEvent e = MotionEvent.obtain(down, down + 20L * i, action,
                    (float) (cx - r * Math.sin(a)), (float) (cy + r * Math.cos(a)), 0);
            knob.dispatchTouchEvent(e);
            e.recycle();
        }
        // Idling lets the knob's posted sends reach the device before the caller polls.
        h.idle(50);
    }

    /**
     * Leaves the home page and comes back, so that it re-reads the device; the re-read is seen
     * done when label shows the 7 that op (a volume setter) stored on the device without a report.
     */
    private void reread(int op, int label) {
        // The value is written straight to the device, behind the app's back, so only a fresh read
        // can show it.
        h.device.request(op, 7, 0);
        h.click(R.id.tv_output);
        h.click(R.id.tv_main);
        assertTrue(h.waitFor(() -> "7".equals(h.text(label)), 5000));
    }

    @Test  // J13
    public void masterVolumeByKnobAndButtons() {
        h.pickModelAndConnect();
        turn(R.id.knob_main, 200);                      // ceil(155 / 270 * 66) = 38
        assertTrue(h.waitFor(() -> deviceInt(13) == 38, 3000));
        h.click(R.id.img_add_1);
        h.click(R.id.img_add_1);
        h.click(R.id.img_minus_1);
        // Two + and one − from 38 leave 39.
        assertTrue(h.waitFor(() -> deviceInt(13) == 39, 3000));
        // The subwoofer label is the sentinel for the re-read; the master label must then still
        // read 39, taken from the device.
        reread(16, R.id.tv_vol_sl);
        assertEquals("39", h.text(R.id.tv_vol_main));
    }

    @Test  // J14
    public void subwooferVolumeByKnobAndButtons() {
        h.pickModelAndConnect();
        turn(R.id.knob_sl, 200);                        // ceil(155 / 270 * 60) = 35
        assertTrue(h.waitFor(() -> deviceInt(15) == 35, 3000));
        h.click(R.id.img_minus_5);
        // One − from 35 gives 34.
        assertTrue(h.waitFor(() -> deviceInt(15) == 34, 3000));
        reread(14, R.id.tv_vol_main);
        assertEquals("34", h.text(R.id.tv_vol_sl));
    }

    @Test  // J15
    public void trebleMidAndBassByKnobAndButtons() {
        h.pickModelAndConnect();
        turn(R.id.knob_high, 200);                      // ceil(155 / 27 * 24) * 0.1 - 12 = 1.8 dB
        h.click(R.id.img_add_2);
        turn(R.id.knob_m, 90);                          // ceil(45 / 27 * 24) * 0.1 - 12 = -8.0 dB
        h.click(R.id.img_minus_4);
        // Band 2 is treble at 1.8 + 0.1, band 1 is mid at −8.0, and band 0 is bass, one − step
        // below 0 dB.
        assertTrue(h.waitFor(() -> deviceTone(2, 1.9) && deviceTone(1, -8.0) && deviceTone(0, -0.1), 3000));
        reread(16, R.id.tv_vol_sl);
        assertEquals("1.9dB", h.text(R.id.tv_vol_high));
        assertEquals("-8.0dB", h.text(R.id.tv_vol_m));
        assertEquals("-0.1dB", h.text(R.id.tv_vol_l));
    }

    @Test  // J16
    public void presetLoadsByItsNameAndIsRefusedOffline() {
        h.device.request(16, 20, 0);
        h.device.request(41, 0, "Rock");
        h.device.request(16, 40, 0);
        h.device.request(41, 2, "Jazz");
        h.device.request(16, 50, 0);
        h.pickModel();
        h.click(R.id.tv_preset_2);
        // Before connecting, a preset tap only shows the offline tip.
        assertEquals(h.activity.getString(R.string.off_line_mode), h.tip());

        h.connect();
        assertEquals("Rock", h.text(R.id.tv_preset_1));
        assertEquals("Jazz", h.text(R.id.tv_preset_3));
        assertEquals("50", h.text(R.id.tv_vol_sl));
        h.click(R.id.tv_preset_1);
        assertTrue(h.waitFor(() -> "20".equals(h.text(R.id.tv_vol_sl)), 8000));
        assertEquals(0, deviceInt(40));
        assertEquals(20, deviceInt(15));
    }

    @Test  // J16
    public void failedPresetLoadLeavesTheDevicesPresetCurrent() {
        h.device.request(41, 0, "Rock");
        h.device.request(41, 2, "Jazz");
        h.pickModelAndConnect();
        h.device.request(43, 0);                        // Rock is deleted on the device meanwhile
        h.click(R.id.tv_preset_1);
        // The load of the deleted preset is refused by the device with dev_not_allowed.
        assertTrue(h.waitFor(() -> h.activity.getString(com.sz.ndspaef.R.string.dev_not_allowed).equals(h.tip()), 5000));
        h.click(R.id.tv_settings);
        assertEquals("Jazz", h.text(R.id.ed_mode_name));
    }

    @Test  // J17
    public void inputSourceIsSetAndUsbRefusedWithoutAStick() {
        h.pickModelAndConnect();
        h.pickSource(R.id.ll_master, R.string.input_usb);
        assertEquals(h.activity.getString(R.string.no_media), h.tip());
        // The refused USB choice leaves the device on source 3.
        assertEquals(3, deviceInt(6));
        h.pickSource(R.id.ll_master, R.string.input_aux);
        assertTrue(h.waitFor(() -> deviceInt(6) == 1, 3000));
        reread(16, R.id.tv_vol_sl);
        assertEquals(h.activity.getString(R.string.input_aux), h.text(R.id.tv_input_source));
    }

    @Test  // J18
    public void mixerSourceIsSet() {
        h.pickModelAndConnect();
        h.pickSource(R.id.ll_mixer, R.string.input_aux);
        assertTrue(h.waitFor(() -> deviceInt(9) == 1, 3000));
        reread(16, R.id.tv_vol_sl);
        assertEquals(h.activity.getString(R.string.input_aux), h.text(R.id.tv_mixer_source));
    }
}
