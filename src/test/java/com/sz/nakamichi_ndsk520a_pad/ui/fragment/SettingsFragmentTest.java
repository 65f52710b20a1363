/*
 * Drives the app's settings page through an AppHarness by tapping and dragging its views. Each
 * test then checks what the page shows and what h.assertDevice reads from the harness's device for
 * a request id. Every test creates the harness, directly or through openSettings, because tearDown
 * closes it. Views are looked up inside the settings fragment, and reshow leaves the page and
 * comes back so that it reads the device again. Dialogs are found through Robolectric's record of
 * shown dialogs and answered by their button ids.
 */
package com.sz.nakamichi_ndsk520a_pad.ui.fragment;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import com.sz.nakamichi_ndsk520a_pad.AppHarness;
import com.sz.nakamichi_ndsk520a_pad.R;
import com.sz.nakamichi_ndsk520a_pad.widget.LoadingDialog;
import com.sz.nakamichi_ndsk520a_pad.widget.TipDialog;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class SettingsFragmentTest {
    /** The panel's dialogs are built from the library's layouts and strings. */
    private static final int YES = com.sz.ndspaef.R.id.btn_msg_yes, NO = com.sz.ndspaef.R.id.btn_msg_no;

    /**
     * Assigned at the start of each test and closed in tearDown after every test.
     */
    private AppHarness h;

    @After
    public void tearDown() {
        h.close();
    }

    /** J49: each slider and its +/- reach the device, and the page shows the device's values when it shows. */
    @Test
    public void slidersAndStepButtonsReachTheDeviceAndAreReadBack() throws Exception {
        h = new AppHarness();
        // Each row is a request id followed by its arguments, given to the harness's device before
        // the app connects so that the page's first read finds them. The nine rows line up with
        // the nine labels of values().
        Object[][] held = {{20, 30}, {22, 5}, {28, 2, 20}, {28, 4, 25}, {28, 6, 35}, {30, 1, 20}, {32, 1, 5}, {24, 3}, {34, 0, 120}};
        for (Object[] set : held) {
            h.device.request((Integer) set[0], Arrays.copyOfRange(set, 1, set.length));
        }
        h.pickModelAndConnect();
        h.click(R.id.tv_settings);
        // Rows six and seven are shown in tenths: the held 20 reads "2.0" and the held 5 reads
        // "0.5". Only the first label carries a percent sign.
        String[] shown = {"30%", "5", "20", "25", "35", "2.0", "0.5", "3", "0"};
        // The result of waitFor is not checked here; the assertion after it reports both arrays if
        // the page never catches up.
        h.waitFor(() -> Arrays.equals(shown, values()), 3000);
        assertArrayEquals(shown, values());
        // The last slider is off while its value reads 0. After the power-save tap it shows the
        // held 120 and accepts a drag.
        assertFalse(view(R.id.seekBar_9).isEnabled());

        // Each drag is followed by a one-step button, so the device value is the dragged progress
        // plus or minus one: 70 then + gives 71, 10 then - gives 9, and 8 then + gives 9.
        drag(R.id.seekBar_1, 70);
        tap(R.id.img_add_1);
        drag(R.id.seekBar_2, 10);
        tap(R.id.img_minus_2);
        drag(R.id.seekBar_8, 8);
        tap(R.id.img_add_8);
        tap(R.id.iv_power_save);
        assertEquals("120", text(R.id.tv_value_9));
        drag(R.id.seekBar_9, 590);
        tap(R.id.img_minus_9);
        // Sliders four, five and seven are moved by their buttons alone, from the held 25, 35 and
        // 5 to 26, 34 and 4.
        tap(R.id.tv_volume);
        drag(R.id.seekBar_3, 45);
        tap(R.id.img_add_3);
        tap(R.id.img_add_4);
        tap(R.id.img_minus_5);
        tap(R.id.tv_delay);
        drag(R.id.seekBar_6, 9);
        tap(R.id.img_add_6);
        tap(R.id.img_minus_7);
        // gets holds the request id and arguments that read each value back, and want holds the
        // expected reply, which starts with 0 in every row. Index i of both matches index i of
        // held.
        Object[][] gets = {{19}, {21}, {27, 2}, {27, 4}, {27, 6}, {29}, {31}, {23}, {33}};
        Object[][] want = {{0, 71}, {0, 9}, {0, 46}, {0, 26}, {0, 34}, {0, 1, 35}, {0, 1, 4}, {0, 9}, {0, 1, 599}};
        for (int i = 0; i < gets.length; i++) {
            h.assertDevice(want[i], (Integer) gets[i][0], Arrays.copyOfRange(gets[i], 1, gets[i].length));
        }
        // The page is shown again, so the labels below are the values read back from the device.
        reshow();
        String[] reread = {"71%", "9", "46", "26", "34", "3.5", "0.4", "9", "599"};
        h.waitFor(() -> Arrays.equals(reread, values()), 3000);
        assertArrayEquals(reread, values());
    }

    /** J50: the default power-on input is shown from the device and a tap sets it. */
    @Test
    public void defaultPowerOnInputIsSetAndReadBack() throws Exception {
        openSettings();
        // After the tv_input_default tap, the high input is selected before anything has been set.
        tap(R.id.tv_input_default);
        assertTrue(view(R.id.tv_input_high).isSelected());
        tap(R.id.tv_input_usb);
        h.assertDevice(new Object[]{0, 6}, 11);
        // The reshow shows that the USB selection comes back from the device and is not merely
        // left on the tapped view.
        reshow();
        assertTrue(h.waitFor(() -> view(R.id.tv_input_usb).isSelected(), 3000));
        assertFalse(view(R.id.tv_input_high).isSelected());
    }

    /** J51: the reverse-gear volume is shown from the device and a tap sets it. */
    @Test
    public void reverseGearVolumeIsSetAndReadBack() throws Exception {
        openSettings();
        tap(R.id.tv_reverse_volume);
        assertTrue(view(R.id.tv_volume_1_2).isSelected());
        tap(R.id.tv_volume_1_4);
        // Choosing a quarter sends {0, 0, 25} through request 35. After the reshow the quarter
        // option is selected and the half option is not.
        h.assertDevice(new Object[]{0, 0, 25}, 35);
        reshow();
        assertTrue(h.waitFor(() -> view(R.id.tv_volume_1_4).isSelected(), 3000));
        assertFalse(view(R.id.tv_volume_1_2).isSelected());
    }

    /** J52: a setup saved under a typed name shows on the home page and comes back when loaded; an empty name saves nothing. */
    @Test
    public void presetSavedUnderATypedNameIsShownAndLoadsBack() throws Exception {
        openSettings();
        // Slider eight is saved at 4 in slot 0 as City, then changed to 7 for Road, so loading
        // City later must bring back 4.
        drag(R.id.seekBar_8, 4);
        h.assertDevice(new Object[]{0, 4}, 23);
        savePreset(0, "City");
        tap(R.id.tv_adjust);
        drag(R.id.seekBar_8, 7);
        h.assertDevice(new Object[]{0, 7}, 23);
        savePreset(1, "Road");
        // Saving slot 2 under an empty name stores nothing. Request 39 lists six names with only
        // the first two set, and no progress dialog is left open.
        savePreset(2, "");
        h.assertDevice(new Object[]{0, "City", "Road", "", "", "", ""}, 39);
        assertFalse(loading().isShowing());
        // Another page and back: the slot saved last is selected, under its name.
        reshow();
        tap(R.id.tv_scene);
        assertTrue(h.waitFor(() -> text(R.id.ed_mode_name).equals("Road"), 3000));
        assertEquals("Road", text(R.id.tv_preset_2));
        assertTrue(slot(1).isSelected());

        // The home page shows the saved names, and tapping City loads that preset.
        h.click(R.id.tv_main);
        assertTrue(h.waitFor(() -> homeText(R.id.tv_preset_2).equals("Road"), 3000));
        assertEquals("City", homeText(R.id.tv_preset_1));
        home(R.id.tv_preset_1).performClick();
        // Loading runs in the background, so the test polls until request 40 has 0 in its second
        // element and the progress dialog has closed. Only then does it check that slider eight is
        // back at 4.
        assertTrue(h.waitFor(() -> (int) h.device.request(40)[1] == 0 && !loading().isShowing(), 5000));
        h.assertDevice(new Object[]{0, 4}, 23);
        // The settings page shows the loaded 4, and the scene tab's name field shows City, the
        // slot loaded last.
        h.click(R.id.tv_settings);
        assertTrue(h.waitFor(() -> text(R.id.tv_value_8).equals("4"), 3000));
        tap(R.id.tv_scene);
        assertEquals("City", text(R.id.ed_mode_name));
    }

    /** J53: deleting a preset empties its slot and its name falls back to the default. */
    @Test
    public void deletingAPresetEmptiesItsSlot() throws Exception {
        openSettings();
        savePreset(1, "Road");
        h.click(R.id.tv_main);
        assertTrue(h.waitFor(() -> homeText(R.id.tv_preset_2).equals("Road"), 3000));
        h.click(R.id.tv_settings);
        tap(R.id.tv_scene);
        assertTrue(h.waitFor(() -> text(R.id.tv_preset_2).equals("Road"), 3000));
        // Delete asks first, and tv_ok on the newest dialog confirms it.
        tap(R.id.tv_preset_delete);
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_ok).performClick();
        // The delete is complete once the third name from request 39, which belongs to slot 1, is
        // empty.
        assertTrue(h.waitFor(() -> "".equals(h.device.request(39)[2]) && !loading().isShowing(), 5000));
        // The fallback name is the Preset string followed by the 1-based slot number, so slot
        // index 1 becomes Preset then 2.
        String preset2 = h.activity.getString(R.string.Preset) + 2;
        assertEquals(preset2, text(R.id.ed_mode_name));
        reshow();
        assertTrue(h.waitFor(() -> text(R.id.tv_preset_2).equals(preset2), 3000));
        h.click(R.id.tv_main);
        assertTrue(h.waitFor(() -> homeText(R.id.tv_preset_2).equals(preset2), 3000));
    }

    /** J54: a factory reset shows its progress and leaves the device's defaults everywhere. */
    @Test
    public void factoryResetRestoresTheDefaults() throws Exception {
        // The test starts with a value and a preset name that differ from the defaults, so the
        // reset has something to undo.
        h = new AppHarness();
        h.device.request(20, 30);
        h.device.request(41, 0, "City");
        h.pickModelAndConnect();
        h.click(R.id.tv_settings);
        assertTrue(h.waitFor(() -> text(R.id.tv_value_1).equals("30%"), 3000));
        tap(R.id.tv_about);
        tap(R.id.tv_reset);
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_ok).performClick();
        // The progress dialog shows at once with the reset text. Its last progress text is 100%
        // once it has closed.
        assertTrue(loading().isShowing());
        assertEquals(h.activity.getString(R.string.reset_factory_ing), ((TextView) loading().findViewById(R.id.tv_tip)).getText().toString());
        assertTrue(h.waitFor(() -> !loading().isShowing(), 5000));
        assertEquals("100%", ((TextView) loading().findViewById(R.id.tv_progress)).getText().toString());
        // After the reset, request 19 reads 50 and all six preset names are empty. The page then
        // shows 50%, and the home page's first slot falls back to Preset followed by 1.
        h.assertDevice(new Object[]{0, 50}, 19);
        h.assertDevice(new Object[]{0, "", "", "", "", "", ""}, 39);
        assertTrue(h.waitFor(() -> text(R.id.tv_value_1).equals("50%"), 3000));
        h.click(R.id.tv_main);
        assertTrue(h.waitFor(() -> homeText(R.id.tv_preset_1).equals(h.activity.getString(R.string.Preset) + 1), 3000));
    }

    /**
     * J56: the key panel opens only while linked; a key pressed on the device is learnt; leaving the panel
     * or the page with unsaved keys asks first (leave discards them, save keeps them).
     */
    @Test
    public void steeringKeyIsLearntAndTheUnsavedPromptGuardsLeaving() throws Exception {
        h = new AppHarness();
        // Only the model is picked and no link is made, so the key panel stays hidden and the tip
        // box shows the offline text.
        h.pickModel();
        h.click(R.id.tv_settings);
        tap(R.id.tv_swc);
        assertEquals(View.GONE, view(R.id.ll_swc).getVisibility());
        assertEquals(h.activity.getString(R.string.off_line_mode), tip());
        h.click(R.id.tv_main);
        h.connect();
        h.click(R.id.tv_settings);
        tap(R.id.tv_swc);
        assertEquals(View.VISIBLE, view(R.id.ll_swc).getVisibility());

        // learnKey returns the message shown after the key press, here the success text. Request
        // 70 for function 0 then holds key 5.
        assertEquals(lib(com.sz.ndspaef.R.string.learn_succeed), h.learnKey(h.activity, view(R.id.btn_play_pause), 5, false));
        h.assertDevice(new Object[]{0, 0, 3, 0, 5}, 70, 0);
        assertEquals(com.sz.ndspaef.R.drawable.play_pause_s, h.background(view(R.id.btn_play_pause)));
        // Switching tab with an unsaved key keeps the panel open and asks first. Choosing leave
        // sends an empty row for function 0 and turns checkConfig false, after which the same tab
        // switch goes through.
        tap(R.id.tv_adjust);
        assertEquals(View.VISIBLE, view(R.id.ll_swc).getVisibility());
        assertEquals(lib(com.sz.ndspaef.R.string.learning_config_not_save), h.message(h.activity));
        h.answer(h.activity, NO, lib(com.sz.ndspaef.R.string.leave));
        h.assertDevice(new Object[]{0, 0, 0, 0, 0}, 70, 0);
        assertTrue(h.waitFor(() -> !settings().checkConfig(), 2000));
        tap(R.id.tv_adjust);
        assertEquals(View.GONE, view(R.id.ll_swc).getVisibility());

        tap(R.id.tv_swc);
        assertTrue(h.waitFor(() -> h.background(view(R.id.btn_play_pause)) == com.sz.ndspaef.R.drawable.play_pause, 3000));
        // A second unsaved key, now while leaving the page: the current page stays 6 until the
        // prompt is answered. Save then writes function 3's row with key 6, and the next tv_main
        // click reaches page 0 without asking.
        h.learnKey(h.activity, view(R.id.btn_volume_add), 6, false);
        h.click(R.id.tv_main);
        assertEquals(6, h.activity.getCurrentPage());
        h.answer(h.activity, YES, lib(com.sz.ndspaef.R.string.save_learning));
        h.assertDevice(new Object[]{0, 3, 1, 0, 6}, 70, 3);
        assertTrue(h.waitFor(() -> !settings().checkConfig(), 2000));
        h.click(R.id.tv_main);
        assertEquals(0, h.activity.getCurrentPage());
    }

    /** J56: a learn is cancelled; a key already used by another function is resolved both ways; delete empties the table. */
    @Test
    public void steeringKeyLearnIsCancelledAConflictResolvedAndKeysDeleted() throws Exception {
        openSettings();
        tap(R.id.tv_swc);
        // Two keys are learnt first: key 5 on play/pause, which is function 0, and key 7 on next,
        // which is function 2.
        h.learnKey(h.activity, view(R.id.btn_play_pause), 5, false);
        h.learnKey(h.activity, view(R.id.btn_next), 7, false);
        // A cancelled learn ends; a function that already has a key keeps it.
        Object[][] rows = {{0, 1, 0, 0, 0}, {0, 0, 3, 0, 5}};
        int[] buttons = {R.id.btn_previous, R.id.btn_play_pause};
        // Row 0 is a function with no key (previous, function 1), and row 1 is a function that
        // already holds key 5 (play/pause, function 0). After each cancel the row is as it was and
        // pressKey gives -1.
        for (int i = 0; i < buttons.length; i++) {
            tap(buttons[i]);
            Object func = rows[i][1];
            // The learn has begun once the function's row shows 2 in its third element, and only
            // then is the cancel answered.
            assertTrue(h.waitFor(() -> h.device.request(70, func)[2].equals(2), 3000));
            Dialog learning = h.topDialog(h.activity);
            h.answer(h.activity, NO, h.activity.getString(R.string.cancel));
            assertFalse(learning.isShowing());
            h.assertDevice(rows[i], 70, rows[i][1]);
            assertEquals(-1, h.device.pressKey(5, false));
        }

        // Learning key 5 for previous collides with play/pause. Replace clears function 0, gives
        // function 1 the key, and swaps the two icons to their unlearnt and learnt drawables.
        assertEquals(lib(com.sz.ndspaef.R.string.conflict_alert), h.learnKey(h.activity, view(R.id.btn_previous), 5, true));
        h.answer(h.activity, YES, lib(com.sz.ndspaef.R.string.replace));
        h.assertDevice(new Object[]{0, 0, 0, 0, 0}, 70, 0);
        h.assertDevice(new Object[]{0, 1, 3, 1, 5}, 70, 1);
        assertEquals(com.sz.ndspaef.R.drawable.play_pause, h.background(view(R.id.btn_play_pause)));
        assertEquals(com.sz.ndspaef.R.drawable.previous_l, h.background(view(R.id.btn_previous)));
        // Key 7 for mute collides with next. Answering no leaves mute (function 5) empty and lets
        // next keep key 7.
        assertEquals(lib(com.sz.ndspaef.R.string.conflict_alert), h.learnKey(h.activity, view(R.id.btn_mute), 7, false));
        h.answer(h.activity, NO, lib(com.sz.ndspaef.R.string.msg_no));
        h.assertDevice(new Object[]{0, 5, 0, 0, 0}, 70, 5);
        h.assertDevice(new Object[]{0, 2, 3, 0, 7}, 70, 2);
        assertEquals(com.sz.ndspaef.R.drawable.next_s, h.background(view(R.id.btn_next)));

        // Delete asks first, then zeroes the rows of all seven functions, 0 to 6, and the icons
        // fall back to their plain drawables.
        tap(R.id.btn_delete);
        assertEquals(lib(com.sz.ndspaef.R.string.delete_learning), h.message(h.activity));
        h.answer(h.activity, YES, lib(com.sz.ndspaef.R.string.msg_yes));
        for (int f = 0; f < 7; f++) {
            h.assertDevice(new Object[]{0, f, 0, 0, 0}, 70, f);
        }
        assertEquals(com.sz.ndspaef.R.drawable.next, h.background(view(R.id.btn_next)));
        assertEquals(com.sz.ndspaef.R.drawable.previous, h.background(view(R.id.btn_previous)));
    }

    /** J56: a learn that gets no key press within its time fails: the learn dialog closes and the failure shows. */
    @Test
    public void steeringKeyLearnFailsAfterItsTime() throws Exception {
        openSettings();
        tap(R.id.tv_swc);
        // Tapping mute starts a learn for function 5, and no key is pressed.
        tap(R.id.btn_mute);
        Dialog learning = h.topDialog(h.activity);
        h.assertDevice(new Object[]{0, 5, 2, 0, 0}, 70, 5);
        // At 14 s the learn is still within its time, so the dialog is still showing. Within the
        // next 3 s it closes, the failure message shows and the row is cleared.
        h.idle(14000);
        assertTrue(learning.isShowing());
        assertTrue(h.waitFor(() -> lib(com.sz.ndspaef.R.string.learn_failed).equals(h.message(h.activity)), 3000));
        assertFalse(learning.isShowing());
        h.assertDevice(new Object[]{0, 5, 0, 0, 0}, 70, 5);
        assertEquals(-1, h.device.pressKey(5, false));
    }

    /** J55: the about tab shows the app's version, the device's versions and the model. */
    @Test
    public void aboutShowsTheVersions() throws Exception {
        openSettings();
        tap(R.id.tv_about);
        // The first version label is polled, and once it is filled the others are checked
        // directly.
        assertTrue(h.waitFor(() -> text(R.id.tv_dsp_ver).equals("1.0-stub"), 3000));
        assertEquals("1.0-stub", text(R.id.tv_bt_ver));
        assertEquals("1.0-stub", text(R.id.tv_wifi_ver));
        assertEquals("1.0117.921", text(R.id.tv_soft_ver));
        assertEquals("DSP-A", text(R.id.tv_device_name));
    }

    /** On the scene tab: picks the slot, types the name and taps save, then waits for the progress to end. */
    private void savePreset(int slot, String name) {
        tap(R.id.tv_scene);
        slot(slot).performClick();
        // Idling after the slot click lets the page handle it before the name is typed.
        h.idle(50);
        ((EditText) view(R.id.ed_mode_name)).setText(name);
        tap(R.id.tv_preset_save);
        // The result of the wait is ignored; callers check the device afterwards.
        h.waitFor(() -> !loading().isShowing(), 5000);
    }

    /**
     * The row must already be laid out, because findViewHolderForAdapterPosition returns null for
     * a position with no bound holder.
     */
    private View slot(int slot) {
        RecyclerView slots = view(R.id.recyclerview);
        return slots.findViewHolderForAdapterPosition(slot).itemView.findViewById(R.id.btn_channel);
    }

    /**
     * getShownDialogs keeps dialogs after they close, so this still finds the progress dialog once
     * it is dismissed and isShowing can turn false. If several were shown, the first one shown is
     * returned.
     */
    private Dialog loading() {
        return ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof LoadingDialog).findFirst().orElse(null);
    }

    private View home(int id) {
        // The lookup is scoped to the fragment tagged home, because ids such as tv_preset_1 exist
        // on the settings page too.
        return h.activity.getFragmentManager().findFragmentByTag("home").getView().findViewById(id);
    }

    private String homeText(int id) {
        return ((TextView) home(id)).getText().toString();
    }

    private String lib(int stringId) {
        return h.activity.getString(stringId);
    }

    /** The text of the app's tip box. */
    private String tip() {
        // The first TipDialog's tv_tip text, or null if no tip box was ever shown.
        return ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof TipDialog)
                .map(d -> ((TextView) d.findViewById(R.id.tv_tip)).getText().toString()).findFirst().orElse(null);
    }

    /** Starts the app linked to the device and opens the settings page. */
    private void openSettings() throws Exception {
        h = new AppHarness();
        h.pickModelAndConnect();
        h.click(R.id.tv_settings);
        // The half-second idle gives the page's first reads time to finish before a test starts
        // tapping.
        h.idle(500);
    }

    /** Leaves the settings page for the output page and comes back, so that it reads the device again. */
    private void reshow() {
        h.click(R.id.tv_output);
        h.click(R.id.tv_settings);
    }

    private SettingsFragment settings() {
        return (SettingsFragment) h.activity.getFragmentManager().findFragmentByTag("settings");
    }

    /** A view of the settings page (other pages use some of the same ids). */
    private <T extends View> T view(int id) {
        return settings().getView().findViewById(id);
    }

    private String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    private void tap(int id) {
        view(id).performClick();
        h.idle(50);
    }

    private String[] values() {
        // Labels one to nine, in the same order as the held, shown and reread arrays.
        int[] ids = {R.id.tv_value_1, R.id.tv_value_2, R.id.tv_value_3, R.id.tv_value_4, R.id.tv_value_5, R.id.tv_value_6,
                R.id.tv_value_7, R.id.tv_value_8, R.id.tv_value_9};
        String[] v = new String[ids.length];
        for (int i = 0; i < ids.length; i++) {
            v[i] = text(ids[i]);
        }
        return v;
    }

    /** Drags the slider's thumb to the given progress, as a finger does. */
    private void drag(int seekBarId, int progress) {
        // The touch goes down at the track's left end, moves to its middle, then moves to the
        // target and lifts there. The target x is left + width * progress / max, so on a bar with
        // max 100 and a 1000 px track, progress 70 lands 700 px in.
        SeekBar bar = view(seekBarId);
        float left = bar.getPaddingLeft(), width = bar.getWidth() - left - bar.getPaddingRight();
        float[] xs = {left, left + width / 2, left + width * progress / bar.getMax(), left + width * progress / bar.getMax()};
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        // Every event shares the same down time, and each event time is 1 ms after the previous
        // one.
        long t = SystemClock.uptimeMillis();
        for (int i = 0; i < actions.length; i++) {
            MotionEvent e = MotionEvent.obtain(t, t + i, actions[i], xs[i], bar.getHeight() / 2f, 0);
            bar.dispatchTouchEvent(e);
            // Each event is recycled after dispatch, as MotionEvent.obtain expects.
            e.recycle();
        }
        // The exact progress is asserted, so a rounding loss in the x position fails here rather
        // than showing up as a wrong device value.
        assertEquals(progress, bar.getProgress());
        h.idle(50);
    }
}
