package com.sz.nakamichi_ndsk520a_pad.ui.fragment;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.sz.nakamichi_ndsk520a_pad.AppHarness;
import com.sz.nakamichi_ndsk520a_pad.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class MixerFragmentTest {
    private AppHarness h;

    @After
    public void tearDown() {
        h.close();
    }

    /** The view of the mixer page's row (or channel button) at this position. */
    private View row(int list, int position) {
        RecyclerView rv = h.activity.getFragmentManager().findFragmentByTag("mixer").getView().findViewById(list);
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }

    private void tap(int list, int position, int id) {
        row(list, position).findViewById(id).performClick();
        h.idle(400);   // past NdspUtils' 300 ms send tick, as a user's next tap is
    }

    private Object[] matrix(int input, int ch) {
        return h.device.request(66, 3, input, ch);   // source 3, the device's default
    }

    /** Waits for the device's matrix to hold enable and level for this input into CH3. */
    private void assertHeld(int input, int enable, int level) {
        Object[] want = {0, enable, level};
        h.waitFor(() -> Arrays.equals(want, matrix(input, 2)), 1000);
        assertArrayEquals(want, matrix(input, 2));
    }

    private void touch(View button, int action) {
        button.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 0, 0, 0));
    }

    /** Opens the mixer page on CH3 and long-presses input 0's − (held until the caller ends it). */
    private View holdMinusOnCh3() throws Exception {
        h = new AppHarness();
        h.pickModelAndConnect();
        h.click(R.id.tv_mixer);
        h.idle(500);
        tap(R.id.recyclerview, 2, R.id.btn_channel);
        View sub = row(R.id.gridview, 0).findViewById(R.id.image_sub);
        sub.performLongClick();
        h.idle(500);
        return sub;
    }

    /** Waits 1 s and checks that inputs 0 and 1 of CH3 hold what they held before. */
    private void assertStill() {
        h.idle(400);
        Object[] in0 = matrix(0, 2), in1 = matrix(1, 2);
        h.idle(1000);
        assertArrayEquals(in0, matrix(0, 2));
        assertArrayEquals(in1, matrix(1, 2));
    }

    private String shown(int input, int id) {
        return ((TextView) row(R.id.gridview, input).findViewById(id)).getText().toString();
    }

    /** J40: switch an input into the selected output and set its level by +/− and by the dialog. */
    @Test
    public void mixerSetsInputOnOffAndLevelOfTheSelectedOutput() throws Exception {
        h = new AppHarness();
        h.pickModelAndConnect();
        h.click(R.id.tv_mixer);
        h.idle(500);
        tap(R.id.recyclerview, 2, R.id.btn_channel);     // CH3 (front left: input 0 on at 100)
        h.idle(500);
        assertArrayEquals(new Object[]{0, 1, 100}, matrix(0, 2));

        tap(R.id.gridview, 0, R.id.image_switch);
        assertHeld(0, 0, 100);
        tap(R.id.gridview, 0, R.id.image_switch);
        tap(R.id.gridview, 0, R.id.image_sub);
        tap(R.id.gridview, 0, R.id.image_sub);
        assertHeld(0, 1, 98);
        tap(R.id.gridview, 1, R.id.image_add);          // + also switches input 1 on
        assertHeld(1, 1, 1);

        tap(R.id.gridview, 0, R.id.tv_vol);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.img_add).performClick();
        h.idle(400);
        assertHeld(0, 1, 99);
        dialog.findViewById(R.id.tv_back).performClick();

        h.click(R.id.tv_main);                           // leave and come back: the page re-reads
        h.click(R.id.tv_mixer);
        h.idle(500);
        assertEquals("99", shown(0, R.id.tv_vol));
        assertEquals("1", shown(1, R.id.tv_vol));
        assertTrue(row(R.id.gridview, 1).findViewById(R.id.image_switch).isSelected());
        assertArrayEquals(new Object[]{0, 1, 100}, matrix(0, 0));   // CH1 stays as it was
    }

    /** J40: holding − steps the level down until the press ends, also when the press is cancelled. */
    @Test
    public void holdingMinusStopsWhenThePressIsCancelled() throws Exception {
        View sub = holdMinusOnCh3();
        assertTrue((int) matrix(0, 2)[2] < 100);
        touch(sub, MotionEvent.ACTION_CANCEL);
        assertStill();
    }

    /** J40: when the rows are read again while − is held (the car reports its source), no step follows. */
    @Test
    public void rowsReadAgainWhileMinusIsHeldKeepTheirLevels() throws Exception {
        View sub = holdMinusOnCh3();
        h.device.setInputSource(3);                      // the same source, reported by the car
        h.idle(1000);
        touch(sub, MotionEvent.ACTION_UP);               // the finger lifts off the button it pressed
        assertStill();
    }
}
