/*
 * Runs the same learning flows on WifiActivity, started on its own while the app is linked. It
 * covers a conflict answered with replace, a delete that empties the key rows, a save that keeps a
 * new key and closes the screen, and a learn the device reports as failed. Each test builds its
 * own harness and screen, and tearDown destroys the screen before closing the harness.
 */
package com.sz.ndspaef;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;

import com.sz.nakamichi_ndsk520a_pad.AppHarness;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** J58: the twin of the steering-wheel screen, started with an Intent by a caller while the app is linked. */
@RunWith(RobolectricTestRunner.class)
public class WifiActivityTest {
    private AppHarness h;
    private ActivityController<WifiActivity> screen;

    @After
    public void tearDown() {
        screen.destroy();
        h.close();
    }

    @Test
    public void aConflictReplacesTheOldKeyDeleteEmptiesTheTableAndSaveKeepsTheKeysAndCloses() throws Exception {
        h = new AppHarness();
        h.pickModelAndConnect();
        screen = h.startScreen(WifiActivity.class);
        WifiActivity wifi = screen.get();

        assertEquals(h.app.getString(R.string.learn_succeed), h.learnKey(wifi, wifi.findViewById(R.id.btn_play_pause), 5, false));
        // Replace moves key 5 from play/pause to previous, so function 0's row becomes empty and
        // the two icons swap.
        assertEquals(h.app.getString(R.string.conflict_alert), h.learnKey(wifi, wifi.findViewById(R.id.btn_previous), 5, true));
        h.answer(wifi, R.id.btn_msg_yes, h.app.getString(R.string.replace));
        h.assertDevice(new Object[]{0, 0, 0, 0, 0}, 70, 0);
        assertEquals(R.drawable.play_pause, h.background(wifi.findViewById(R.id.btn_play_pause)));
        assertEquals(R.drawable.previous_l, h.background(wifi.findViewById(R.id.btn_previous)));
        // After delete, function 1's row, which held key 5, is empty as well, and previous shows
        // its plain icon.
        wifi.findViewById(R.id.btn_delete).performClick();
        h.answer(wifi, R.id.btn_msg_yes, h.app.getString(R.string.msg_yes));
        h.assertDevice(new Object[]{0, 1, 0, 0, 0}, 70, 1);
        assertEquals(R.drawable.previous, h.background(wifi.findViewById(R.id.btn_previous)));

        // Mute, function 5, learns key 6. Save writes its row, and the screen finishes.
        h.learnKey(wifi, wifi.findViewById(R.id.btn_mute), 6, false);
        wifi.findViewById(R.id.btn_save).performClick();
        h.answer(wifi, R.id.btn_msg_yes, h.app.getString(R.string.msg_yes));
        assertTrue(h.waitFor(wifi::isFinishing, 3000));
        h.assertDevice(new Object[]{0, 5, 1, 0, 6}, 70, 5);
    }

    @Test
    public void aFailedLearnClosesTheLearningDialog() throws Exception {
        h = new AppHarness();
        h.pickModelAndConnect();
        screen = h.startScreen(WifiActivity.class);
        WifiActivity wifi = screen.get();

        // Tapping mute starts the learn, which shows as 2 in the third element of function 5's
        // row.
        wifi.findViewById(R.id.btn_mute).performClick();
        Dialog learning = h.topDialog(wifi);
        h.assertDevice(new Object[]{0, 5, 2, 0, 0}, 70, 5);
        // The device gives the learn up after 1 s, before the screen's own 15 s, and reports it failed.
        h.device.request(69, 5, 1, 1);
        assertTrue(h.waitFor(() -> h.app.getString(R.string.learn_failed).equals(h.message(wifi)), 3000));
        assertFalse(learning.isShowing());
    }
}
