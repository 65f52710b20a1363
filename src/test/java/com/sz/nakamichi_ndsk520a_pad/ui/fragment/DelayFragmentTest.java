/*
 * Exercises the channel page, the fragment tagged delay, and the EQ curve that shares its channel,
 * against the harness's device. Each test seeds the device with request calls, connects, and
 * changes values by taps, held presses and value dialogs. It then lets the sets go out and makes
 * the page read the device again through reread or reselect before asserting. Checks go both ways:
 * dev reads what the device holds and text reads what the page shows, so a test passes only if
 * sending and re-reading both work. Views are looked up only within the delay fragment.
 */
package com.sz.nakamichi_ndsk520a_pad.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sz.nakamichi_ndsk520a_pad.AppHarness;
import com.sz.nakamichi_ndsk520a_pad.R;
import com.sz.nakamichi_ndsk520a_pad.widget.MyChartView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;

/** The channel page (tab tv_channel): each set reaches the device and shows after the page re-reads it. */
@RunWith(RobolectricTestRunner.class)
public class DelayFragmentTest {
    private AppHarness h;

    @After
    public void tearDown() {
        h.close();
    }

    /**
     * Throws NullPointerException if no fragment is added under that tag.
     */
    private View page(String tag) {
        return h.activity.getFragmentManager().findFragmentByTag(tag).getView();
    }

    private View v(int id) {
        return page("delay").findViewById(id);
    }

    private String text(int id) {
        return ((TextView) v(id)).getText().toString();
    }

    /**
     * Clicks, then idles 100 ms so handlers posted by the click run before the next step.
     */
    private void tap(View view) {
        view.performClick();
        h.idle(100);
    }

    private void tap(int id) {
        tap(v(id));
    }

    /**
     * The most recently shown dialog. A test must act on a value or routing dialog right after it
     * opens, before another one shows.
     */
    private Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    private void tapInDialog(int id, int times) {
        for (int i = 0; i < times; i++) {
            tap(dialog().findViewById(id));
        }
    }

    private String dialogText(int id) {
        return ((TextView) dialog().findViewById(id)).getText().toString();
    }

    /** Connects and shows the channel page. */
    private void openChannelPage() {
        h.pickModelAndConnect();
        h.click(R.id.tv_channel);
        h.idle(500);
    }

    /** Lets the pending sets reach the device, then leaves the page and comes back, so it re-reads the device. */
    private void reread() {
        h.idle(700);
        h.click(R.id.tv_main);
        h.click(R.id.tv_channel);
        h.idle(500);
    }

    /**
     * Scrolls first so the row at that position is bound. findViewHolderForAdapterPosition returns
     * null for rows not laid out, which would throw here.
     */
    private View row(View list, int position) {
        RecyclerView rv = (RecyclerView) list;
        rv.scrollToPosition(position);
        h.idle(50);
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }

    private void selectChannel(int ch) {
        tap(row(v(R.id.recyclerview), ch).findViewById(R.id.btn_channel));
        h.idle(500);
    }

    /** Lets the pending sets reach the device, then selects another channel and this one again, which re-reads the device. */
    private void reselect(int other, int ch) {
        h.idle(700);
        selectChannel(other);
        selectChannel(ch);
    }

    /**
     * The device's reply for one op and channel. The asserts read its fields from index 1 upward.
     */
    private Object[] dev(int op, int ch) {
        return h.device.request(op, ch);
    }

    /**
     * Keeps only digits and dots, so "0.104ms" reads 0.104. A minus sign is dropped as well.
     */
    private float num(int id) {
        return Float.parseFloat(text(id).replaceAll("[^0-9.]", ""));
    }

    /** A press held for ms: the view's own touch handling turns it into a long press. */
    private void hold(View view, long ms) {
        long down = SystemClock.uptimeMillis();
        float x = view.getWidth() / 2f, y = view.getHeight() / 2f;
        // The down and the up share one downTime and the up is stamped after the idle, so the view
        // sees a single gesture held for ms.
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        h.idle(ms);
        view.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
        h.idle(200);
    }

    /** The EQ page's response curve in dB at the axis point nearest hz. */
    private float curveAt(float hz) throws Exception {
        MyChartView chart = page("eq").findViewById(R.id.chartView);
        Field fx = MyChartView.class.getDeclaredField("line_x"), fy = MyChartView.class.getDeclaredField("line_y");
        fx.setAccessible(true);
        fy.setAccessible(true);
        float[] x = (float[]) fx.get(chart), y = (float[]) fy.get(chart);
        int best = 0;
        // Nearest by linear distance in Hz, with ties keeping the earlier index.
        for (int i = 0; i < x.length; i++) {
            if (Math.abs(x[i] - hz) < Math.abs(x[best] - hz)) best = i;
        }
        return y[best];
    }

    @Test
    public void j20SelectingAChannelLoadsItsValuesAndCurve() throws Exception {
        h = new AppHarness();
        // Seeds channel 4. The asserts expect gain 33, a delay of 0.001 shown as 1.000 ms, and an
        // 80 Hz high-pass at filter_rate_24.
        h.device.request(50, 4, 0, 33, 0);
        h.device.request(52, 4, 0.001f);
        h.device.request(58, 4, 1, 0, 80f, 3);
        openChannelPage();
        // Before any selection the page shows channel 0.
        assertEquals(h.activity.getString(R.string.ch_router_fl_high), text(R.id.tv_speak_type));

        selectChannel(4);

        assertEquals(h.activity.getString(R.string.ch_router_fl_low), text(R.id.tv_speak_type));
        assertEquals("33", text(R.id.tv_vol));
        assertEquals("1.000", text(R.id.tv_delay));
        assertEquals("80Hz", text(R.id.tv_hp_hz));
        assertEquals(h.activity.getString(com.sz.ndspaef.R.string.filter_rate_24), text(R.id.tv_hp_oct));
        // The EQ page shares the channel and draws its curve: the 80 Hz high-pass cuts 20 Hz.
        h.click(R.id.tv_eq);
        h.idle(500);
        assertTrue(row(page("eq").findViewById(R.id.recyclerview), 4).findViewById(R.id.btn_channel).isSelected());
        // The 80 Hz high-pass must cut more than 20 dB at 20 Hz and leave 1 kHz within 0.5 dB of
        // flat.
        assertTrue(curveAt(20) < -20);
        assertEquals(0, curveAt(1000), 0.5);
    }

    @Test
    public void j21DelayByDialogAndByButtonsWithALongPressThatRepeats() throws Exception {
        h = new AppHarness();
        openChannelPage();
        // One sample at 48 kHz, the delay step the asserts use.
        float step = 1f / 48000;

        tap(R.id.tv_delay);
        // Six up and one down leave 5 steps. 5/48000 s is 0.104 ms, and 3.60 cm is that delay at
        // about 34.6 cm per ms.
        tapInDialog(R.id.img_add, 6);
        tapInDialog(R.id.img_sub, 1);
        assertEquals("0.104ms", dialogText(R.id.tv_freq_value));
        assertEquals("3.60cm", dialogText(R.id.tv_freq_value_1));
        tapInDialog(R.id.tv_back, 1);
        reread();
        assertEquals(5 * step, (float) dev(51, 0)[1], 1e-7);
        assertEquals("0.104", text(R.id.tv_delay));

        hold(v(R.id.img_add), 1500);
        reread();
        float held = (float) dev(51, 0)[1];
        // 5 steps were set before the hold, so more than 11 means the held + kept stepping.
        assertTrue("a held + repeats (5 steps before): " + held / step, held > 11 * step);
        // The shown ms must equal the held value × 1000 to within about half a displayed digit.
        assertEquals(held * 1000, num(R.id.tv_delay), 0.0006);
        tap(R.id.img_minus);
        reread();
        // img_minus takes exactly one step off the held value.
        assertEquals(held - step, (float) dev(51, 0)[1], 1e-7);
    }

    @Test
    public void j21DelayStepsGoOnFromTheSentValueAfterAMuteRedraw() throws Exception {
        h = new AppHarness();
        openChannelPage();
        // Three steps, a mute that redraws the page, then one more step: the device must end at 4
        // steps, so stepping continues from the sent value.
        tap(R.id.img_add);
        tap(R.id.img_add);
        tap(R.id.img_add);
        tap(R.id.img_mute);
        tap(R.id.img_add);
        reread();
        assertEquals(4f / 48000, (float) dev(51, 0)[1], 1e-7);
    }

    @Test
    public void j22DelayUnitChangesOnlyTheDisplay() throws Exception {
        h = new AppHarness();
        h.device.request(52, 0, 0.001f);
        openChannelPage();
        assertEquals("1.000", text(R.id.tv_delay));

        // 1 ms shows as 34.60 cm and as 13.62 in (34.60 / 2.54). The device keeps 0.001, and the
        // chosen unit survives a re-read.
        tap(R.id.tv_unit_cm);
        assertEquals("34.60", text(R.id.tv_delay));
        tap(R.id.tv_unit_inch);
        assertEquals("13.62", text(R.id.tv_delay));
        reread();
        assertEquals("13.62", text(R.id.tv_delay));
        assertEquals(0.001f, (float) dev(51, 0)[1], 1e-9);
        tap(R.id.tv_unit_ms);
        assertEquals("1.000", text(R.id.tv_delay));
    }

    @Test
    public void j23GainByButtonsAndDialog() throws Exception {
        h = new AppHarness();
        openChannelPage();
        // 60 is both the starting gain and the top limit that the last test checks.
        assertEquals("60", text(R.id.tv_vol));

        // Two button steps and three dialog steps take 60 down to 55, so each step is 1.
        tap(R.id.img_minus_vol);
        tap(R.id.img_minus_vol);
        tap(R.id.tv_vol);
        tapInDialog(R.id.img_sub, 3);
        assertEquals("55", dialogText(R.id.tv_freq_value));
        tapInDialog(R.id.tv_back, 1);
        reread();
        // Gain is index 2 of op 49's reply for the channel. The next tests read mute at index 3
        // and polarity at index 1.
        assertEquals(55, dev(49, 0)[2]);
        assertEquals("55", text(R.id.tv_vol));
    }

    @Test
    public void j24Mute() throws Exception {
        h = new AppHarness();
        openChannelPage();

        tap(R.id.img_mute);
        reread();
        assertEquals(1, dev(49, 0)[3]);
        // Drawables are compared by resource id: ic_mute_un while muted, ic_mute while not.
        assertEquals(R.drawable.ic_mute_un, shadowOf(((ImageView) v(R.id.img_mute)).getDrawable()).getCreatedFromResId());
        tap(R.id.img_mute);
        reread();
        assertEquals(0, dev(49, 0)[3]);
        assertEquals(R.drawable.ic_mute, shadowOf(((ImageView) v(R.id.img_mute)).getDrawable()).getCreatedFromResId());
    }

    @Test
    public void j25Polarity() throws Exception {
        h = new AppHarness();
        openChannelPage();

        tap(R.id.tv_parse_type);
        reread();
        assertEquals(1, dev(49, 0)[1]);
        // Flipping polarity must leave the gain at 60.
        assertEquals(60, dev(49, 0)[2]);
        assertEquals(h.activity.getString(R.string.Polar_N), text(R.id.tv_parse_type));
    }

    @Test
    public void j26PhaseOnASpeakerTypeThatHasOne() throws Exception {
        h = new AppHarness();
        openChannelPage();

        // Two button steps and one dialog step give 16.875°, so each step is 5.625°.
        tap(R.id.img_add_vol_1);
        tap(R.id.img_add_vol_1);
        tap(R.id.ll_vol_1);
        tapInDialog(R.id.img_add, 1);
        assertEquals("16.875°", dialogText(R.id.tv_freq_value));
        tapInDialog(R.id.tv_back, 1);
        reread();
        assertEquals(16.875f, (float) dev(53, 0)[1], 1e-4);
        assertEquals("16.875°", text(R.id.tv_vol_1));

        // Output 4 is a woofer (type 3): no phase control.
        selectChannel(4);
        assertFalse(v(R.id.img_add_vol_1).isEnabled());
        assertEquals("0°", text(R.id.tv_vol_1));
    }

    @Test
    public void j27SpeakerRoutingFromTheList() throws Exception {
        h = new AppHarness();
        openChannelPage();
        selectChannel(9);
        // Routing is checked on channel 9 by the device's index and type: surround left is 7 and
        // 0, sub is 6 and 6.
        pickSpeaker(R.string.ch_router_surround_l, 7, 0);
        pickSpeaker(R.string.ch_router_sub, 6, 6);
    }

    @Test
    public void j27WithTypes1And3AtIndex5OnlyTheEditedSpeakersOwnTypeStaysOpenThere() throws Exception {
        h = new AppHarness();
        // Channels 8 and 9 both take index 5, with types 1 and 3. Of the three m entries, channel
        // 9's routing dialog may leave only m_low enabled.
        h.device.request(48);
        h.device.request(46, 8, 5, 1);
        h.device.request(46, 9, 5, 3);
        openChannelPage();
        selectChannel(9);
        tap(R.id.img_change);
        assertTrue(speakerButton(R.string.ch_router_m_low).isEnabled());
        assertFalse(speakerButton(R.string.ch_router_m_high).isEnabled());
        assertFalse(speakerButton(R.string.ch_router_m_full).isEnabled());
    }

    /** The speaker list's button of that name, in the open routing dialog. */
    private View speakerButton(int name) {
        String speaker = h.activity.getString(name);
        RecyclerView list = dialog().findViewById(R.id.recyclerview);
        int pos = 0;
        while (!speaker.equals(((TextView) row(list, pos).findViewById(R.id.btn_item)).getText().toString())) pos++;
        return row(list, pos).findViewById(R.id.btn_item);
    }

    private void pickSpeaker(int name, int index, int type) throws Exception {
        String speaker = h.activity.getString(name);
        tap(R.id.img_change);
        tap(speakerButton(name));
        h.idle(500);
        // The label changes at once, before any re-read.
        assertEquals(speaker, text(R.id.tv_speak_type));
        reread();
        assertEquals(index, dev(45, 9)[1]);
        assertEquals(type, dev(45, 9)[2]);
        assertEquals(speaker, text(R.id.tv_speak_type));
    }

    @Test
    public void j28CrossoverFrequencyTypeSlopeAndOffWithTheCurve() throws Exception {
        h = new AppHarness();
        openChannelPage();

        tap(R.id.ll_hf);
        // Twenty + taps in the high-pass dialog end at 79 Hz.
        tapInDialog(R.id.img_add, 20);
        assertEquals("79Hz", dialogText(R.id.tv_freq_value));
        // The third filter entry and the fourth slope entry. The device stores them as type 2 and
        // slope 3, and the page shows filter_type_link and filter_rate_24.
        tapInDialog(R.id.tv_filter, 1);
        tapInDialog(R.id.tv_filter_3, 1);
        tapInDialog(R.id.tv_otc, 1);
        tapInDialog(R.id.tv_oct_4, 1);
        tapInDialog(R.id.tv_back, 1);
        tap(R.id.ll_lf);
        // Ten − taps in the low-pass dialog end at 10023 Hz.
        tapInDialog(R.id.img_sub, 10);
        tapInDialog(R.id.tv_back, 1);
        reselect(1, 0);
        // Channel 0's high-pass and low-pass as held by the device: [1] on, [2] type, [3] Hz, [4]
        // slope.
        Object[] hp = dev(57, 0), lp = dev(55, 0);
        assertEquals(1, hp[1]);
        assertEquals(2, hp[2]);
        assertEquals(79f, (float) hp[3], 0.01);
        assertEquals(3, hp[4]);
        assertEquals(10023f, (float) lp[3], 0.01);
        assertEquals("79Hz", text(R.id.tv_hp_hz));
        assertEquals(h.activity.getString(com.sz.ndspaef.R.string.filter_type_link), text(R.id.tv_hp_filter));
        assertEquals(h.activity.getString(com.sz.ndspaef.R.string.filter_rate_24), text(R.id.tv_hp_oct));
        assertEquals("10023Hz", text(R.id.tv_lp_hz));
        h.click(R.id.tv_eq);
        h.idle(500);
        assertTrue(curveAt(20) < -20);

        h.click(R.id.tv_channel);
        h.idle(500);
        tap(R.id.ll_hf);
        tapInDialog(R.id.tv_otc, 1);
        // tv_oct_9 turns the high-pass off. The device's on flag goes to 0 while slope 3 is kept,
        // and the curve is flat again at 20 Hz.
        tapInDialog(R.id.tv_oct_9, 1);
        tapInDialog(R.id.tv_back, 1);
        reselect(1, 0);
        assertEquals(0, dev(57, 0)[1]);
        assertEquals(3, dev(57, 0)[4]);
        assertEquals(h.activity.getString(com.sz.ndspaef.R.string.filter_rate_off), text(R.id.tv_hp_oct));
        h.click(R.id.tv_eq);
        h.idle(500);
        assertEquals(0, curveAt(20), 0.5);
    }

    @Test
    public void j29LinkAndUnlinkAPairAndTheTipWhenNoPairExists() throws Exception {
        h = new AppHarness();
        openChannelPage();

        tap(R.id.ll_link);
        // Even answered with tv_cancel, the link dialog links: request 37's flag must read 1.
        tapInDialog(R.id.tv_cancel, 1);
        h.idle(300);
        assertEquals(1, h.device.request(37)[1]);
        reread();
        assertEquals(h.activity.getString(R.string.unlink), text(R.id.tv_link));
        // Linking also selects channel 1, the pair of channel 0.
        assertTrue(row(v(R.id.recyclerview), 1).findViewById(R.id.btn_channel).isSelected());

        tap(R.id.ll_link);
        reread();
        assertEquals(0, h.device.request(37)[1]);
        assertEquals(h.activity.getString(R.string.Link), text(R.id.tv_link));

        // With the layout cleared no L/R pair exists: linking only shows the tip.
        tap(R.id.ll_reset);
        tapInDialog(R.id.tv_ok, 1);
        h.idle(500);
        tap(R.id.ll_link);
        assertEquals(h.activity.getString(R.string.no_channel_for_joint), dialogText(R.id.tv_tip));
        assertEquals(0, h.device.request(37)[1]);
    }

    @Test
    public void j30ResetAndClearTheSpeakerLayout() throws Exception {
        h = new AppHarness();
        openChannelPage();

        tap(R.id.ll_reset);
        tapInDialog(R.id.tv_ok, 1);
        h.idle(500);
        // Clearing sets index 0 on all ten channels.
        for (int ch = 0; ch < 10; ch++) assertEquals(0, dev(45, ch)[1]);
        reread();
        assertEquals(h.activity.getString(R.string.ch_router_null), text(R.id.tv_speak_type));

        tap(R.id.ll_reset);
        // Cancel in the reset dialog restores the default layout: channel 0 at index 1 and channel
        // 9 at index 6.
        tapInDialog(R.id.tv_cancel, 1);
        h.idle(500);
        assertEquals(1, dev(45, 0)[1]);
        assertEquals(6, dev(45, 9)[1]);
        reread();
        assertEquals(h.activity.getString(R.string.ch_router_fl_high), text(R.id.tv_speak_type));
    }

    @Test
    public void channelValuesStopAtTheirLimitsAndTheHighPassAtTheLowPass() throws Exception {
        h = new AppHarness();
        // Seeds values already at their limits: a 0.020 delay, 354.375° of phase and a low-pass at
        // 40 Hz. Each + below must leave them unchanged.
        h.device.request(52, 0, 0.020f);
        h.device.request(54, 0, 354.375f);
        h.device.request(56, 0, 1, 0, 40f, 1);
        openChannelPage();

        tap(R.id.img_add_vol);
        tap(R.id.img_add);
        tap(R.id.img_add_vol_1);
        assertEquals("60", text(R.id.tv_vol));
        assertEquals("20.000", text(R.id.tv_delay));
        assertEquals("354.375°", text(R.id.tv_vol_1));
        tap(R.id.ll_hf);
        // A 2.5 s hold on + in the high-pass dialog must stop at the low-pass's 40 Hz.
        hold(dialog().findViewById(R.id.img_add), 2500);
        assertEquals("40Hz", dialogText(R.id.tv_freq_value));
        tapInDialog(R.id.tv_back, 1);
        reselect(1, 0);
        assertEquals(60, dev(49, 0)[2]);
        assertEquals(0.020f, (float) dev(51, 0)[1], 1e-7);
        assertEquals(354.375f, (float) dev(53, 0)[1], 1e-4);
        assertEquals(40f, (float) dev(57, 0)[3], 0.01);
        assertEquals("40Hz", text(R.id.tv_hp_hz));
    }
}
