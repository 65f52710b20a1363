/*
 * Tests the EQ page, fragment tag eq, on output 0. It covers band selection and editing by buttons
 * and held presses, dragging on the chart, the enable marks and the type list, PEQ/GEQ switching,
 * reset, bypass and restore, and the drawn curve. open seeds peak bands on the device and opens
 * the page. Views are resolved by id name within that page, and reread makes the page load output
 * 0 again by switching channel away and back. The curve checks recompute the response
 * independently, with peakDb's RBJ peaking biquad at 96 kHz and closed-form crossover magnitudes,
 * and compare it point by point with the arrays the chart holds.
 */
package com.sz.nakamichi_ndsk520a_pad.ui.fragment;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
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
import java.lang.reflect.Method;
import java.util.Locale;

/** The EQ page (tab 3) against the device stand-in: jobs J31..J39 of the notes. */
@RunWith(RobolectricTestRunner.class)
public class EqFragmentTest {
    private AppHarness h;
    private View page;

    @After
    public void tearDown() {
        // h stays null if open threw, and the repeat-thread test closes and clears it itself.
        if (h != null) h.close();
    }

    /** Sets bands of output 0's PEQ on the device ({band, Hz, gain} each, peak, Q 4.32), connects and opens the EQ tab. */
    private void open(float[]... bands) throws Exception {
        h = new AppHarness();
        for (float[] b : bands) {
            // Each band is written enabled, type 9, Q 4.32, with the given Hz and gain: the values
            // assertBand later expects back for fields a test leaves alone.
            h.device.request(64, 0, (int) b[0], 1, 9, b[1], 4.32f, b[2]);
        }
        h.pickModelAndConnect();
        h.click(R.id.tv_eq);
        h.idle(400);
        page = h.activity.getFragmentManager().findFragmentByTag("eq").getView();
    }

    /** A view of the EQ page (other pages reuse ids such as img_add). */
    private <T extends View> T v(String name) throws Exception {
        // Resolves the id by reflection on R.id, so a wrong name throws NoSuchFieldException.
        return page.findViewById(R.id.class.getField(name).getInt(null));
    }

    private String text(String name) throws Exception {
        return ((TextView) v(name)).getText().toString();
    }

    private void tap(String name) throws Exception {
        v(name).performClick();
        h.idle(100);
    }

    /** Taps OK in the confirmation dialog that is showing. */
    private void ok() {
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_ok).performClick();
        h.idle(100);
    }

    /** Lets the pending sends go out, then taps CH2 and CH1: the page reads output 0's bands from the device again. */
    private void reread() {
        h.idle(700);
        RecyclerView channels = page.findViewById(R.id.recyclerview);
        for (int ch : new int[]{1, 0}) {
            // Rows 1 and 0 must be bound, or this throws. Clicking 1 and then 0 leaves output 0
            // selected again.
            channels.findViewHolderForAdapterPosition(ch).itemView.findViewById(R.id.btn_channel).performClick();
            h.idle(200);
        }
    }

    /** Band b (0-based) of output 0 held by the device: {status, enable, type, Hz, Q, gain}. */
    private Object[] band(int b) {
        return h.device.request(63, 0, b);
    }

    private void assertBand(int b, int enable, int type, float hz, float q, float gain) {
        // Every reply is expected to start with status 0.
        assertArrayEquals(new Object[]{0, enable, type, hz, q, gain}, band(b));
    }

    private static Object field(Object o, String name) throws Exception {
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    /** The curves the chart was handed: {axis Hz, whole line dB, selected band's line dB}. */
    private float[][] chartLines() throws Exception {
        MyChartView chart = v("chartView");
        return new float[][]{(float[]) field(chart, "line_x"), (float[]) field(chart, "line_y"),
                (float[]) field(chart, "line_y_node")};
    }

    /** dB of an RBJ peaking biquad (f0, gain, Q) at f, sample rate 96 kHz. */
    private static double peakDb(double f, double f0, double gain, double q) {
        double a = Math.pow(10, gain / 40), w0 = 2 * Math.PI * f0 / 96000, al = Math.sin(w0) / (2 * q), c = Math.cos(w0);
        double[] b = {1 + al * a, -2 * c, 1 - al * a}, d = {1 + al / a, -2 * c, 1 - al / a};
        double w = 2 * Math.PI * f / 96000;
        // Real and imaginary parts of each polynomial at angle w. The dB is 10·log10 of the
        // squared magnitude ratio, so at f = f0 it equals gain.
        double br = b[0] + b[1] * Math.cos(w) + b[2] * Math.cos(2 * w), bi = b[1] * Math.sin(w) + b[2] * Math.sin(2 * w);
        double dr = d[0] + d[1] * Math.cos(w) + d[2] * Math.cos(2 * w), di = d[1] * Math.sin(w) + d[2] * Math.sin(2 * w);
        return 10 * Math.log10((br * br + bi * bi) / (dr * dr + di * di));
    }

    private static int nearest(float[] axis, double f) {
        int k = 0;
        for (int i = 0; i < axis.length; i++) {
            // Nearest by ratio on a log scale, like the chart's axis, with ties keeping the lower
            // index.
            if (Math.abs(Math.log(axis[i] / f)) < Math.abs(Math.log(axis[k] / f))) k = i;
        }
        return k;
    }

    @Test
    public void j31SelectingABandAndItsValueShowsItsCurve() throws Exception {
        open(new float[]{4, 50, 6}, new float[]{20, 2000, -4});

        // tv_q_21 selects band 21, which getCurrentNode reports as 20 (0-based), and puts its Q in
        // the value field.
        tap("tv_q_21");

        assertEquals("4.320", text("tv_value"));
        assertEquals(20, h.activity.getCurrentNode());
        float[][] c = chartLines();
        // The chart's axis has 1500 points.
        assertEquals(1500, c[0].length);
        // Whole line: both bands; band 21's line: only its own dip.
        assertEquals(6, c[1][nearest(c[0], 50)], 0.3);
        assertEquals(-4, c[1][nearest(c[0], 2000)], 0.3);
        assertEquals(-4, c[2][nearest(c[0], 2000)], 0.3);
        // The selected band's own line is flat at 50 Hz, where only band 4 acts.
        assertEquals(0, c[2][nearest(c[0], 50)], 0.01);
        tap("img_down");                      // Q -> frequency
        assertEquals("2000Hz", text("tv_value"));
    }

    @Test
    public void j32PlusAndMinusChangeTheSelectedBandAndAHeldButtonRepeats() throws Exception {
        open(new float[]{4, 1000, 3});

        tap("tv_hz_5");
        tap("img_add");                       // 1000 Hz + 1 %
        tap("tv_q_5");
        tap("img_sub");                       // 4.32 / 10^0.05
        tap("tv_db_5");
        View add = v("img_add");
        long t = SystemClock.uptimeMillis();
        // Down and up share one downTime and are 1.5 s apart, so the view sees one long press.
        add.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        h.idle(1500);                         // held: a long press, then a step every 100 ms
        add.dispatchTouchEvent(MotionEvent.obtain(t, t + 1500, MotionEvent.ACTION_UP, 5, 5, 0));
        reread();

        float gain = (float) band(4)[5];
        // A tap alone gives 3.1 dB; held, the + repeats (faster the longer it is held).
        assertTrue("gain " + gain, gain >= 3.3f && gain <= 20f);
        // 1000 Hz + 1 % is 1010, and 4.32 / 10^0.05 ≈ 3.850.
        assertBand(4, 1, 9, 1010, 3.85f, gain);
        assertEquals("1010", text("tv_hz_5"));
        assertEquals("3.850", text("tv_q_5"));
        // The label must match the float's own string form exactly.
        assertEquals(gain + "", text("tv_db_5"));
    }

    @Test
    public void j32GainStepsUnderALocaleThatWritesADecimalComma() throws Exception {
        Locale given = Locale.getDefault();
        // Under the German default 3.1 is written 3,1. One + and two − from 3 dB must still leave
        // 2.9 on the device.
        Locale.setDefault(Locale.GERMANY);
        try {
            open(new float[]{4, 1000, 3});
            tap("tv_db_5");
            tap("img_add");
            tap("img_sub");
            tap("img_sub");
            reread();
            assertBand(4, 1, 9, 1000, 4.32f, 2.9f);
        } finally {
            // Restored in finally, so later tests keep the JVM's default locale.
            Locale.setDefault(given);
        }
    }

    @Test
    public void j32TheRepeatThreadEndsWithThePage() throws Exception {
        open();
        // The fragment's private mThreadLongClick must already be running once the page exists.
        Thread repeat = (Thread) field(h.activity.getFragmentManager().findFragmentByTag("eq"), "mThreadLongClick");
        assertTrue(repeat.isAlive());
        // Closing the harness must end the thread within 1 s. h is cleared so tearDown does not
        // close it twice.
        h.close();
        h = null;
        repeat.join(1000);
        assertFalse(repeat.isAlive());
    }

    @Test
    public void j33DraggingTheSelectedBandOnTheChartMovesIt() throws Exception {
        open(new float[]{9, 125, 0});
        tap("tv_id_10");
        MyChartView chart = v("chartView");
        // Robolectric never creates the chart's surface: draw one frame as the surface would.
        Method draw = MyChartView.class.getDeclaredMethod("drawView", Canvas.class);
        draw.setAccessible(true);
        draw.invoke(chart, new Canvas(Bitmap.createBitmap(chart.getWidth(), chart.getHeight(), Bitmap.Config.ARGB_8888)));
        // The plot's origin and lengths, which the drawn frame sets.
        float x0 = (float) field(chart, "startX"), y0 = (float) field(chart, "startY");
        int xLen = (int) field(chart, "xTotalLen"), yLen = (int) field(chart, "yTotalLen");

        // The finger takes the point at 125 Hz, 0 dB and leaves it at 1 kHz, +6 dB.
        float[] from = {x0 + xLen * (float) Math.log10(125 / 20.0) / 3, y0 - yLen / 2f};
        // x follows log10(f/20)/3 across three decades, 20 Hz to 20 kHz. y spans 40 dB with 0 dB
        // at half height, so +6 dB lies (20+6)/40 = 26/40 of yLen above startY.
        float[] to = {x0 + xLen * (float) Math.log10(1000 / 20.0) / 3, y0 - yLen * 26 / 40f};
        long t = SystemClock.uptimeMillis();
        // Eleven events 16 ms apart along a straight line: a down, nine moves and an up.
        for (int i = 0; i <= 10; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == 10 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            chart.dispatchTouchEvent(MotionEvent.obtain(t, t + 16 * i, action,
                    from[0] + (to[0] - from[0]) * i / 10, from[1] + (to[1] - from[1]) * i / 10, 0));
            h.idle(16);
        }

        reread();
        float hz = (float) band(9)[3];
        // The dropped frequency may be up to 2 Hz from 1 kHz, while Q and the +6 dB must land
        // exactly.
        assertEquals(1000, hz, 2);
        assertBand(9, 1, 9, hz, 4.32f, 6f);
        assertEquals((int) hz + "", text("tv_hz_10"));
        assertEquals("6.0", text("tv_db_10"));
    }

    @Test
    public void j34TheMarkTurnsABandOffAndOn() throws Exception {
        open(new float[]{6, 80, -5});

        tap("img_enable_7");
        reread();
        // Turning the band off keeps its −5 dB on the device, while the label shows 0.0.
        assertBand(6, 0, 9, 80, 4.32f, -5);
        assertEquals("0.0", text("tv_db_7"));

        tap("img_enable_7");
        reread();
        assertBand(6, 1, 9, 80, 4.32f, -5);
        assertEquals("-5.0", text("tv_db_7"));
    }

    @Test
    public void j35TheTypeListSetsTheBandFilterType() throws Exception {
        open(new float[]{2, 31.5f, 4});

        tap("tv_type_3");
        RecyclerView types = ShadowDialog.getLatestDialog().findViewById(R.id.recyclerview);
        // Position 5 of the type list is LS2, which the device stores as type 7 per the assert
        // below.
        types.findViewHolderForAdapterPosition(5).itemView.findViewById(R.id.btn_item).performClick();   // LS2
        reread();

        assertBand(2, 1, 7, 31.5f, 4.32f, 4);
        assertEquals(h.activity.getString(R.string.biquad_filter_type_ls2), text("tv_type_3"));
        assertEquals("4.0", text("tv_db_3"));
    }

    @Test
    public void j36PeqAndGeqKeepTheirOwnBands() throws Exception {
        open(new float[]{4, 50, 6});

        tap("tv_eq_mode");
        h.idle(300);
        // Op 61 reports output 0's mode: 1 after switching to GEQ, 0 after switching back.
        assertEquals(1, h.device.request(61, 0)[1]);
        assertEquals("GEQ", text("tv_eq_mode"));
        // GEQ shows its own flat bands and hides img_up. Switching back must bring back the PEQ
        // band's 6 dB.
        assertEquals("0.0", text("tv_db_5"));
        assertEquals(View.GONE, v("img_up").getVisibility());

        tap("tv_eq_mode");
        h.idle(300);
        assertEquals(0, h.device.request(61, 0)[1]);
        assertEquals("PEQ", text("tv_eq_mode"));
        assertEquals("6.0", text("tv_db_5"));
    }

    @Test
    public void j37ResetPutsTheChannelsBandsBack() throws Exception {
        open(new float[]{4, 50, 6}, new float[]{12, 300, -3});

        tap("tv_reset");
        ok();
        h.idle(300);

        // Reset zeroes every gain. Band 4 keeps 50 Hz, while band 12 goes from 300 to 315 Hz.
        assertBand(4, 1, 9, 50, 4.32f, 0);
        assertBand(12, 1, 9, 315, 4.32f, 0);
        assertEquals("0.0", text("tv_db_13"));
        assertEquals("315", text("tv_hz_13"));
    }

    @Test
    public void j38BypassAndRestoreReachEveryBand() throws Exception {
        open(new float[]{1, 25, 3}, new float[]{10, 200, -6}, new float[]{25, 6300, 2});
        assertEquals(h.activity.getString(R.string.Bypass_EQ), text("tv_recover"));

        // Restore straight away, after another channel and back, and after the home page and back.
        for (int away = 0; away < 3; away++) {
            tap("tv_recover");
            ok();
            h.idle(700);
            // Bypass sets op 59 to 0 and turns each seeded band off on the device. The labels read
            // 0.0 while bypassed.
            assertEquals(0, h.device.request(59, 0)[1]);
            for (int b : new int[]{1, 10, 25}) assertEquals("band " + b, 0, band(b)[1]);
            assertEquals(h.activity.getString(R.string.Restore_EQ), text("tv_recover"));
            assertEquals("0.0", text("tv_db_11"));
            // Round 0 restores at once, round 1 after a channel switch, round 2 after a visit to
            // the home tab.
            if (away == 1) reread();
            if (away == 2) {
                h.click(R.id.tv_main);
                h.idle(400);
                h.click(R.id.tv_eq);
                h.idle(400);
            }

            tap("tv_recover");
            ok();
            reread();
            assertEquals(1, h.device.request(59, 0)[1]);
            // Restore must bring every seeded band back with its own Hz and gain.
            assertBand(1, 1, 9, 25, 4.32f, 3);
            assertBand(10, 1, 9, 200, 4.32f, -6);
            assertBand(25, 1, 9, 6300, 4.32f, 2);
            assertEquals("-6.0", text("tv_db_11"));
            assertEquals(h.activity.getString(R.string.Bypass_EQ), text("tv_recover"));
        }
    }

    @Test
    public void j39TheCurveIsTheFilterResponseOfTheBandsAndCrossovers() throws Exception {
        open(new float[]{7, 100, 8}, new float[]{17, 1000, -10});
        // A low-pass at 5 kHz, Butterworth 24 dB/oct, that the page reads with the channel.
        h.device.request(56, 0, 1, 0, 5000f, 3);
        // And a high-pass at 30 Hz, Linkwitz-Riley 12 dB/oct.
        h.device.request(58, 0, 1, 2, 30f, 1);
        reread();
        tap("tv_id_8");

        float[][] c = chartLines();
        for (int i = 0; i < c[0].length; i++) {
            // The expected axis has 1500 log-spaced points from 20 Hz (i = 0) to 20 kHz (i =
            // 1499).
            double f = 20 * Math.pow(1000, i / 1499.0);
            assertEquals(f, c[0][i], f * 1e-4);
            // A 4th-order Butterworth low-pass is −10·log10(1 + (f/5000)^8), which is −3.01 dB at
            // 5 kHz.
            double band8 = peakDb(f, 100, 8, 4.32), lpf = -10 * Math.log10(1 + Math.pow(f / 5000, 8));
            // A 2nd-order Linkwitz-Riley is a squared 1st-order Butterworth, −20·log10(1 +
            // (30/f)^2), which is −6.02 dB at 30 Hz.
            double hpf = -20 * Math.log10(1 + Math.pow(30 / f, 2));
            // The whole line must be the dB sum of both bands and both crossovers. The selected
            // band's line must be band 8 alone, both within 0.01 dB.
            assertEquals("line at " + f, band8 + peakDb(f, 1000, -10, 4.32) + lpf + hpf, c[1][i], 0.01);
            assertEquals("band 8 at " + f, band8, c[2][i], 0.01);
        }
        assertEquals(8, c[2][nearest(c[0], 100)], 0.1);
    }
}
