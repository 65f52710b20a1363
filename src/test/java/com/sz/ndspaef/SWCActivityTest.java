/*
 * Tests the steering-wheel screen started on its own while the app is linked. It covers a key
 * learnt, a conflicting key refused, cancelled learns that leave the device rows unchanged, and a
 * back press where leave closes the screen and clears the unsaved key. tearDown destroys the
 * screen before closing the harness.
 */
package com.sz.ndspaef;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.sz.nakamichi_ndsk520a_pad.AppHarness;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** J57: the steering-wheel screen, started with an Intent by a caller while the app is linked. */
@RunWith(RobolectricTestRunner.class)
public class SWCActivityTest {
    private AppHarness h;
    private ActivityController<SWCActivity> screen;

    @After
    public void tearDown() {
        screen.destroy();
        h.close();
    }

    @Test
    public void keysAreLearntAConflictKeepsTheOldKeyACancelSendsNothingAndLeaveDiscardsAndCloses() throws Exception {
        h = new AppHarness();
        h.pickModelAndConnect();
        screen = h.startScreen(SWCActivity.class);
        SWCActivity swc = screen.get();

        assertEquals(h.app.getString(R.string.learn_succeed), h.learnKey(swc, swc.findViewById(R.id.btn_play_pause), 5, false));
        assertEquals(R.drawable.play_pause_s, h.background(swc.findViewById(R.id.btn_play_pause)));
        // Key 5 already belongs to play/pause. Answering no keeps it there and leaves previous
        // (function 1) empty.
        assertEquals(h.app.getString(R.string.conflict_alert), h.learnKey(swc, swc.findViewById(R.id.btn_previous), 5, false));
        h.answer(swc, R.id.btn_msg_no, h.app.getString(R.string.msg_no));
        h.assertDevice(new Object[]{0, 1, 0, 0, 0}, 70, 1);
        h.assertDevice(new Object[]{0, 0, 3, 0, 5}, 70, 0);
        // A cancelled learn ends; a function that already has a key keeps it.
        Object[][] rows = {{0, 2, 0, 0, 0}, {0, 0, 3, 0, 5}};
        int[] buttons = {R.id.btn_next, R.id.btn_play_pause};
        for (int i = 0; i < buttons.length; i++) {
            swc.findViewById(buttons[i]).performClick();
            Object func = rows[i][1];
            assertTrue(h.waitFor(() -> h.device.request(70, func)[2].equals(2), 3000));
            h.answer(swc, R.id.btn_msg_no, h.app.getString(com.sz.nakamichi_ndsk520a_pad.R.string.cancel));
            h.assertDevice(rows[i], 70, rows[i][1]);
            // pressKey gives -1 after each cancel, just as in the settings page test.
            assertEquals(-1, h.device.pressKey(7, false));
        }

        // The back press asks first, so the screen is not finishing until leave is chosen. Leaving
        // then empties function 0's row.
        swc.findViewById(R.id.btn_back).performClick();
        assertFalse(swc.isFinishing());
        h.answer(swc, R.id.btn_msg_no, h.app.getString(R.string.leave));
        assertTrue(h.waitFor(swc::isFinishing, 3000));
        h.assertDevice(new Object[]{0, 0, 0, 0, 0}, 70, 0);
    }
}
