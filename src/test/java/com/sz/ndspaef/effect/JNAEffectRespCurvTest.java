/*
 * Calls the JNA library directly in two groups: response-curve maths on a 33-node chart handle
 * built in setUp, and device calls whose frames the test answers itself. setUp also opens the
 * device side with a write callback that queues every frame and registers a report callback. Both
 * callbacks, with their queue and list, are static because the library keeps using them after a
 * test ends. A device test reads requests with request(), builds replies with frame() and feeds
 * them back with sendInPieces(), while the blocking library call runs on another thread via
 * async(). tearDown unlinks so that the next test starts unlinked.
 */
package com.sz.ndspaef.effect;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.sun.jna.Memory;
import com.sun.jna.Pointer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.Supplier;

/**
 * The replacement libndspaef, called as the app calls it (caller argument order): the response
 * curves of the EQ chart (MainActivity.initChart / getBqfs / updateBqf / showChartData), and the
 * device calls as MyService.initNDSP opens them. For the device calls the test plays the far end:
 * it receives the request frames through the app's writeCB type and answers through
 * ndsp_com_send_data in pieces (wire: stubs/WIRE.md). Every test leaves the library unlinked,
 * as the Robolectric test classes share it in this JVM.
 */
public class JNAEffectRespCurvTest {
    private static final JNAEffectRespCurv LIB = JNAEffectRespCurv.INSTANCE;
    /**
     * The number of points on the chart axis. From 20 Hz to 20 kHz this gives about 150 points per
     * octave, since 1499 steps cover log2(1000), about 9.97 octaves.
     */
    private static final int N = 1500;
    // Kept in statics: the library holds them after this class is done.
    private static final BlockingQueue<byte[]> written = new LinkedBlockingQueue<>();
    private static final List<int[]> reports = new ArrayList<>();
    private static final JNAEffectRespCurv.com_write_fptr WRITE = (ctx, data, len) -> {
        // Only frames written for context 10, the one setUp passes, are copied. Any other context
        // queues an empty array, which the length check in request() rejects.
        written.add(Pointer.nativeValue(ctx) == 10 ? data.getByteArray(0, len) : new byte[0]);
        return 1;
    };
    private static final JNAEffectRespCurv.CB REPORT = (type, r) -> {
        // A report with no body is kept as its type alone; otherwise it is kept as type, result,
        // cur_func and conflict_func. The lock guards the list against the thread the library
        // calls from.
        synchronized (reports) {
            reports.add(r == null ? new int[]{type} : new int[]{type, r.result, r.cur_func, r.conflict_func});
        }
    };

    private final float[] axis = new float[N];
    private final float[] line = new float[N];
    private Pointer p;

    @Before
    public void setUp() {
        // 33 nodes: nodes 0 to 30 are EQ bands, and nodes 31 and 32 are the crossovers, as
        // setChannel uses them.
        p = LIB.effectRespCurv_create(33, N, 96000, 0);
        LIB.effectRespCurv_nodeDisable_showbypass(p, 1);
        // This zone is what the axis test checks: the first point at 20 Hz and the last at 20 kHz.
        LIB.effectRespCurv_set_xZone(p, 20, 20000);
        assertEquals(0, LIB.effectRespCurv_get_axisX(p, axis));

        tNdspComConfig.ByReference cfg = new tNdspComConfig.ByReference();
        cfg.timeout_ms = 1000;
        cfg.ctx = new Pointer(10);
        cfg.writeCB = WRITE;
        assertEquals(0, LIB.ndsp_open("NPM210", 1, cfg));
        assertEquals(0, LIB.ndsp_set_devReport_callback(REPORT));
        // Cleared after the open and callback setup, so each test sees only the frames and reports
        // caused by its own calls.
        written.clear();
        reports.clear();
    }

    @After
    public void tearDown() {
        // Runs even after a test fails part-way through a link, so the next test still starts
        // unlinked.
        LIB.ndsp_dev_link(0, 2);
    }

    // ---- response curves ----

    /** As MainActivity.getBqfs: every node added (again) and set; only the given bands enabled. */
    private void setChannel(float[][] bands, int[] lpf, int[] hpf, float lpfHz, float hpfHz) {
        // All 33 nodes are added and set every time, as a chart refresh does. A band left null is
        // disabled with type 9, gain 0, Q 4.32 and 1000 Hz.
        for (int i = 0; i < 33; i++) {
            if (i >= 31) {
                assertEquals(0, LIB.effectRespCurv_add_xover(p, i));
                int[] x = i == 31 ? lpf : hpf;   // enable, function, slope
                // The second argument is 0 for the low-pass node 31 and 1 for the high-pass node
                // 32. x[1] picks the filter family and x[2] the slope, where the filter order is
                // slope + 1.
                assertEquals(0, LIB.effectRespCurv_set_xover(p, i, x[0], i == 31 ? 0 : 1, x[1], i == 31 ? lpfHz : hpfHz, x[2]));
            } else {
                assertEquals(0, LIB.effectRespCurv_add_bqf(p, i));
                float[] b = bands[i];   // enable, type, gain, q, freq
                assertEquals(0, LIB.effectRespCurv_set_bqf(p, i, b == null ? 0 : (int) b[0], b == null ? 9 : (int) b[1],
                        b == null ? 0 : b[2], b == null ? 4.32f : b[3], b == null ? 1000 : b[4]));
            }
        }
    }

    private float[] nodeline(int node) {
        float[] out = new float[N];
        assertEquals(0, LIB.effectRespCurv_get_nodeline(p, node, out));
        return out;
    }

    private float[] line() {
        assertEquals(0, LIB.effectRespCurv_get_line(p, line));
        // The result is cloned because the line buffer is reused on every call, so an earlier
        // result would otherwise be overwritten.
        return line.clone();
    }

    /** dB per octave between two axis points. */
    private double slope(float[] db, int i, int j) {
        // The change in dB divided by the number of octaves: a 6 dB rise from 100 Hz to 200 Hz
        // gives 6 dB per octave.
        return (db[j] - db[i]) / (Math.log(axis[j] / axis[i]) / Math.log(2));
    }

    private static void assertFlat(float[] db) {
        for (float v : db) {
            assertEquals(0, v, 1e-4);
        }
    }

    @Test
    public void chartAxisAndEqBandsFollowTheFilterMaths() {
        assertEquals(20, axis[0], 0.01);
        assertEquals(20000, axis[N - 1], 1);
        // A constant ratio between neighbouring points means the points are evenly spaced on a log
        // scale.
        for (int i = 1; i < N; i++) {   // log-spaced, all > 0
            assertTrue(axis[i - 1] > 0);
            assertEquals(axis[1] / axis[0], axis[i] / axis[i - 1], 1e-4);
        }
        float[][] bands = new float[31][];
        bands[3] = new float[]{1, 9, 6, 2, axis[800]};      // peaking +6 dB, Q 2
        bands[7] = new float[]{1, 7, -8, 0.707f, axis[300]}; // 2nd-order low shelf -8 dB
        // Band 12 is enabled with Q and frequency both 0, which must give a flat line rather than
        // NaN.
        bands[12] = new float[]{1, 9, 5, 0, 0};             // read as zeros while unlinked
        setChannel(bands, new int[]{0, 0, 0}, new int[]{0, 0, 0}, 20000, 20);

        float[] peak = nodeline(3), shelf = nodeline(7), zero = nodeline(12);
        assertEquals(6, peak[800], 0.1);
        assertEquals(0, peak[0], 0.1);
        assertEquals(-8, shelf[0], 0.5);
        // The -8 dB shelf is at half its gain, -4 dB, at its corner axis[300], and near 0 dB at
        // the top of the axis.
        assertEquals(-4, shelf[300], 0.1);   // half the gain at the corner
        assertEquals(0, shelf[N - 1], 0.1);
        assertFlat(zero);                    // f = 0, Q = 0: no NaN, no filter
        float[] sum = line();
        // Only bands 3 and 7 bend the curve, so the line is their sum point by point.
        for (int i = 0; i < N; i++) {        // the sum in dB of the enabled nodes
            assertEquals(peak[i] + shelf[i], sum[i], 1e-3);
        }
        // Setting the channel again with the same values must give the same line, so re-adding the
        // nodes does not stack them.
        setChannel(bands, new int[]{0, 0, 0}, new int[]{0, 0, 0}, 20000, 20);   // next refresh
        assertArrayEquals(sum, line(), 1e-4f);
    }

    @Test
    public void crossoversFollowButterworthBesselAndLinkwitzRiley() {
        // axis[400] is about 20 * 2^(400/150), near 126 Hz. The high-pass corner sits three
        // octaves above the low-pass corner.
        int fc = 400, octave = 150;   // axis[400] ~ 126 Hz; 150 points ~ one octave
        for (int slope = 0; slope < 8; slope++) {
            int order = slope + 1;
            setChannel(new float[31][], new int[]{1, 0, slope}, new int[]{1, 0, slope}, axis[fc], axis[fc + 3 * octave]);
            float[] lp = nodeline(31), hp = nodeline(32);
            // For every order the corner is -3.01 dB. The low-pass slope is -6.02 dB per octave
            // per order, measured two to three octaves past its corner. The high-pass slope is
            // +6.02 dB per octave per order in the octave starting at axis[fc], two to three
            // octaves below its corner.
            assertEquals(-3.01, lp[fc], 0.1);
            assertEquals(-3.01, hp[fc + 3 * octave], 0.1);
            assertEquals(-6.02 * order, slope(lp, fc + 2 * octave, fc + 3 * octave), 0.3);
            assertEquals(6.02 * order, slope(hp, fc, fc + octave), 0.3);
        }
        // Family 2 with slope 3 is the 4th-order Linkwitz-Riley low-pass: -6.02 dB at its corner
        // and -24.08 dB per octave. Family 1 with slope 1 is the Bessel high-pass, whose loss
        // below the corner keeps growing octave by octave.
        setChannel(new float[31][], new int[]{1, 2, 3}, new int[]{1, 1, 1}, axis[fc], axis[fc]);
        float[] lr = nodeline(31), bessel = nodeline(32);
        assertEquals(-6.02, lr[fc], 0.1);                       // Linkwitz-Riley 4th order
        assertEquals(-24.08, slope(lr, fc + 2 * octave, fc + 3 * octave), 0.3);
        assertEquals(-3.01, bessel[fc], 0.1);                   // Bessel, -3 dB at fc
        assertTrue(bessel[fc - octave] < bessel[fc] - 3 && bessel[fc - 2 * octave] < bessel[fc - octave]);
    }

    @Test
    public void disabledOrBypassedNodesAreFlatAndLeftOutOfTheLine() {
        float[][] bands = new float[31][];
        bands[5] = new float[]{0, 9, 10, 1, 1000};   // disabled peaking band
        // The high-pass is enabled but slope 8 switches it off, while the low-pass and band 5 are
        // disabled, so every node and the line are at 0 dB.
        setChannel(bands, new int[]{0, 0, 3}, new int[]{1, 0, 8}, 500, 100);   // LPF off, HPF slope 8 (OFF)
        assertFlat(nodeline(5));
        assertFlat(nodeline(31));
        assertFlat(nodeline(32));
        assertFlat(line());

        bands[5][0] = 1;
        setChannel(bands, new int[]{1, 0, 3}, new int[]{1, 0, 8}, 500, 100);
        float[] band = nodeline(5), lpf = nodeline(31), sum = line();
        // A 4th-order low-pass at 500 Hz is about 5.3 octaves below 20 kHz, so at 24 dB per octave
        // the last point is about -127 dB, far below -50.
        assertTrue(lpf[N - 1] < -50);
        for (int i = 0; i < N; i++) {
            assertEquals(band[i] + lpf[i], sum[i], 1e-3);
        }
    }

    // ---- device calls (the test is the device) ----

    private static CompletableFuture<Integer> async(Supplier<Integer> call) {
        // Runs the blocking library call on the common pool, so the test thread is free to read
        // its request and answer it.
        return CompletableFuture.supplyAsync(call);
    }

    private static ByteBuffer le(int n) {
        return ByteBuffer.allocate(n).order(ByteOrder.LITTLE_ENDIAN);
    }

    private static int crc16(byte[] b, int off, int n) {   // CRC-16/CCITT-FALSE
        // Starts at 0xFFFF and shifts each byte in from the top with polynomial 0x1021, masking to
        // 16 bits at every step.
        int crc = 0xFFFF;
        for (int i = off; i < off + n; i++) {
            crc ^= (b[i] & 0xFF) << 8;
            for (int k = 0; k < 8; k++) {
                crc = (crc & 0x8000) != 0 ? (crc << 1 ^ 0x1021) & 0xFFFF : crc << 1 & 0xFFFF;
            }
        }
        return crc;
    }

    /** A5 5A | len | kind | seq | op | payload | crc. Values: Integer as i32, Float as f32. */
    private static byte[] frame(int kind, int seq, int op, Number... values) {
        // The length field counts kind, seq and op (5 bytes) plus 4 per value. The whole frame
        // adds 2 marker, 2 length and 2 CRC bytes, so two values give a length of 13 and 19 bytes
        // in all.
        ByteBuffer b = le(11 + 4 * values.length).put((byte) 0xA5).put((byte) 0x5A)
                .putShort((short) (5 + 4 * values.length)).put((byte) kind).putShort((short) seq).putShort((short) op);
        for (Number v : values) {
            if (v instanceof Float) {
                b.putFloat((Float) v);
            } else {
                b.putInt(v.intValue());
            }
        }
        // The CRC covers the bytes from offset 4, kind through the end of the payload, and is
        // written last.
        return b.putShort((short) crc16(b.array(), 4, 5 + 4 * values.length)).array();
    }

    /** The next request frame the library wrote: {seq, op, payload ints...}, checked. */
    private static int[] request() throws InterruptedException {
        // Waits up to 2 s for the library to write a frame. The leading short reads 0x5AA5 because
        // the bytes A5 5A are read little-endian, and every request carries kind 1.
        byte[] f = written.poll(2, TimeUnit.SECONDS);
        assertTrue("no request written", f != null && f.length >= 11);
        ByteBuffer b = ByteBuffer.wrap(f).order(ByteOrder.LITTLE_ENDIAN);
        assertEquals(0x5AA5, b.getShort(0) & 0xFFFF);
        int len = b.getShort(2);
        assertEquals(f.length, len + 6);
        assertEquals(1, b.get(4));
        assertEquals(crc16(f, 4, len), b.getShort(4 + len) & 0xFFFF);
        // Returns the seq as an unsigned value, then the op, then one int for every 4 payload
        // bytes.
        int[] r = new int[2 + (len - 5) / 4];
        r[0] = b.getShort(5) & 0xFFFF;
        r[1] = b.getShort(7);
        for (int i = 2; i < r.length; i++) {
            r[i] = b.getInt(9 + 4 * (i - 2));
        }
        return r;
    }

    /** As MyService hands the transmission socket's reads to the library: any chunk size. */
    private static void sendInPieces(int piece, byte[]... frames) {
        // Frames are joined first, so a piece can end inside one frame and start the next.
        ByteBuffer all = ByteBuffer.allocate(Arrays.stream(frames).mapToInt(f -> f.length).sum());
        Arrays.stream(frames).forEach(all::put);
        byte[] bytes = all.array();
        // With pieces of 5, a 27-byte stream is fed in six calls, the last of 2 bytes.
        for (int off = 0; off < bytes.length; off += piece) {
            int n = Math.min(piece, bytes.length - off);
            Pointer ptr = new Memory(n);
            ptr.write(0, bytes, off, n);
            LIB.ndsp_com_send_data(ptr, n);
        }
    }

    private static Memory garbage(int n) {
        Memory m = new Memory(n);
        // Filled with a non-zero byte, so a later zero proves that the library wrote the output.
        m.setMemory(0, n, (byte) 0x5A);
        return m;
    }

    private static void link() throws Exception {
        CompletableFuture<Integer> link = async(() -> LIB.ndsp_dev_link(1, 2));
        int[] req = request();
        assertEquals(1, req[1]);
        // The reply echoes the request's seq with op 1 and result 0, fed in 5-byte pieces.
        sendInPieces(5, frame(2, req[0], 1, 0, 48000, 2, 10));
        assertEquals(0, (int) link.get(2, TimeUnit.SECONDS));
    }

    @Test
    public void whileNotLinkedCallsFailAtOnceAndZeroTheirOutputs() {
        assertTrue(LIB.ndsp_get_srate() > 0);   // MyService.initNDSP: before any device exists
        long t0 = System.nanoTime();
        Memory vol = garbage(4), mute = garbage(4), en = garbage(4), type = garbage(4), f = garbage(4), q = garbage(4), g = garbage(4);
        assertEquals(-2, LIB.ndsp_dev_sys_get_main_volume_linear(vol, mute));
        assertEquals(-2, LIB.ndsp_audio_output_eq_get_bqf(0, 3, en, type, f, q, g));
        Pointer[] names = new Pointer[6];
        for (int i = 0; i < names.length; i++) {
            names[i] = garbage(20);
        }
        assertEquals(-2, LIB.ndsp_dev_get_preset_list(names));
        byte[] version = new byte[256];
        Arrays.fill(version, (byte) 'x');
        assertEquals(-2, LIB.ndsp_dev_get_mcu_version(version));
        assertEquals(0, LIB.ndsp_get_udisk());   // 0 = no USB disk, not an error code
        // Each failing call returns without waiting for a timeout, the whole set finishes inside
        // 0.5 s, and no frame is written.
        assertTrue(System.nanoTime() - t0 < 500_000_000L);
        assertTrue(written.isEmpty());
        // Every output was zeroed: each preset name is an empty string and the first byte of the
        // version is 0.
        for (Memory m : new Memory[]{vol, mute, en, type, f, q, g}) {
            assertEquals(0, m.getInt(0));
        }
        for (Pointer n : names) {
            assertEquals("", n.getString(0));
        }
        assertEquals(0, version[0]);
    }

    @Test
    public void linkAndRequestsAnsweredInPiecesWhileProgressIsReadAndReportsArrive() throws Exception {
        CompletableFuture<Integer> link = async(() -> LIB.ndsp_dev_link(1, 2));
        int[] req = request();
        assertEquals(1, req[1]);
        // A kind 3 frame with op 100 and value 40 arrives before the link reply. Its progress can
        // be read at once, while other calls still fail with -2 and the link keeps waiting.
        sendInPieces(3, frame(3, 0, 100, 40));
        Memory state = new Memory(4), progress = new Memory(4);
        LIB.ndsp_dev_get_process(state, progress);   // as MainActivity's timer, during the link
        assertEquals(40, progress.getInt(0));
        Memory vol = garbage(4), mute = garbage(4);   // not linked yet: fails without waiting
        assertEquals(-2, LIB.ndsp_dev_sys_get_main_volume_linear(vol, mute));
        assertFalse(link.isDone());
        sendInPieces(3, frame(2, req[0], 1, 0, 48000, 2, 10));
        assertEquals(0, (int) link.get(2, TimeUnit.SECONDS));
        LIB.ndsp_dev_get_process(state, progress);
        assertEquals(100, progress.getInt(0));

        Memory en = new Memory(4), type = new Memory(4), f = new Memory(4), q = new Memory(4), g = new Memory(4);
        // The request is op 63 with the call's first two arguments as payload. The reply's payload
        // after result 0 holds enable, type and three floats.
        CompletableFuture<Integer> get = async(() -> LIB.ndsp_audio_output_eq_get_bqf(2, 5, en, type, f, q, g));
        req = request();
        assertArrayEquals(new int[]{63, 2, 5}, Arrays.copyOfRange(req, 1, req.length));
        // a heartbeat and a learn result come in the same reads as the reply
        sendInPieces(7, frame(3, 0, 1), frame(3, 0, 3, 2, 4, 6), frame(2, req[0], 63, 0, 1, 9, 1000f, 1.5f, -3f));
        assertEquals(0, (int) get.get(2, TimeUnit.SECONDS));
        assertEquals(1, en.getInt(0));
        assertEquals(9, type.getInt(0));
        assertEquals(1000f, f.getFloat(0), 0);
        assertEquals(1.5f, q.getFloat(0), 0);
        assertEquals(-3f, g.getFloat(0), 0);
        synchronized (reports) {
            assertArrayEquals(new int[]{1}, reports.get(0));
            assertArrayEquals(new int[]{3, 2, 4, 6}, reports.get(1));
        }
    }

    @Test
    public void unansweredRequestTimesOutZeroedAndDropsTheLink() throws Exception {
        link();
        Memory vol = garbage(4), mute = garbage(4);
        long t0 = System.nanoTime();
        // Nothing answers, so the call gives up after the 1000 ms timeout set in setUp, returns
        // -10 and zeroes its outputs.
        assertEquals(-10, LIB.ndsp_dev_sys_get_main_volume_linear(vol, mute));
        assertTrue(System.nanoTime() - t0 >= 900_000_000L);
        assertEquals(0, vol.getInt(0));
        assertEquals(0, mute.getInt(0));
        // The library then writes an op 13 frame and treats the link as dropped, so the next call
        // fails at once with -2 and writes nothing.
        assertEquals(13, request()[1]);
        assertEquals(-2, LIB.ndsp_dev_sys_get_main_volume_linear(vol, mute));
        assertTrue(written.isEmpty());
    }
}
