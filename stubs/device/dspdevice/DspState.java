// Stand-in DSP device (test double, not the real firmware): the DSP values it holds and the ops of stubs/WIRE.md that read and set them.
package dspdevice;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * All DSP values the app reads and sets, as tuples of wire values keyed by "getter op:keys"
 * (e.g. "49:3" = gain tuple of output 3, "63:3:12:0" = band 12 of output 3's PEQ).
 * {@link #call} runs one op of the table in stubs/WIRE.md on them. Thread-safe.
 */
final class DspState {
    static final int SAMPLE_RATE = 48000, INPUTS = 2, OUTPUTS = 10, BANDS = 31, PRESETS = 6, SWC_FUNCS = 7;
    static final String VERSION = "DSP 1.0-stub\nBT 1.0-stub\nWIFI 1.0-stub\nLINE 1.0-stub";
    static final float[] ISO_BANDS = {20, 25, 31.5f, 40, 50, 63, 80, 100, 125, 160, 200, 250, 315, 400, 500,
            630, 800, 1000, 1250, 1600, 2000, 2500, 3150, 4000, 5000, 6300, 8000, 10000, 12500, 16000, 20000};
    /** Default routing {speaker index, speaker type} per output: tweeter, mid, woofer L/R, rear L/R, centre, sub. */
    static final int[][] ROUTE = {{1, 1}, {2, 1}, {1, 2}, {2, 2}, {1, 3}, {2, 3}, {3, 0}, {4, 0}, {5, 0}, {6, 6}};

    /** A value pair: getter op G (setter G+1), leading key ints, value format, range per value, kept in presets. */
    private record Param(int keys, String fmt, boolean sound, double... range) {}
    private static final Map<Integer, Param> PARAMS = new HashMap<>();
    /** Wire formats {in, out} per op. */
    private static final Map<Integer, String[]> FORMATS = new HashMap<>();

    static {
        param(6, 0, "i", false, 0, 6);                      // input source
        param(9, 0, "i", false, 0, 6);                      // mix source
        param(11, 0, "i", false, 0, 6);                     // default (power-on) source
        param(13, 0, "ii", false, 0, 66, 0, 1);             // main volume, mute
        param(15, 0, "ii", true, 0, 60, 0, 1);              // subwoofer volume, mute
        param(17, 1, "f", true, -12, 12);                   // tone dB by band 0 bass, 1 mid, 2 treble
        param(19, 0, "i", false, 0, 100);                   // main source attenuation %
        param(21, 0, "i", false, 0, 20);                    // noise gate
        param(23, 0, "i", true, 0, 10);                     // voice enhance
        param(25, 0, "i", true, 0, 5);                      // music effect
        param(27, 1, "i", false, 0, 50);                    // input level by source 2, 4, 6
        param(29, 0, "ii", false, 0, 1, 0, 100);            // startup delay enable, tenths
        param(31, 0, "ii", false, 0, 1, 0, 100);            // shutdown delay enable, tenths
        param(33, 0, "ii", false, 0, 1, 0, 600);            // power save enable, time
        param(35, 0, "ii", false, 0, 9, 0, 100);            // reverse gear source, volume %
        param(37, 0, "i", true, 0, 2);                      // output joint
        param(45, 1, "ii", true, 0, 8, 0, 6);               // speaker index, type by output
        param(49, 1, "iii", true, 0, 1, 0, 60, 0, 1);       // polarity inverted, gain, mute
        param(51, 1, "f", true, 0, 0.020);                  // delay s
        param(53, 1, "f", true, 0, 360);                    // phase degrees
        param(55, 1, "iifi", true, 0, 1, 0, 6, 20, 20000, 0, 8);   // low-pass enable, function, Hz, slope
        param(57, 1, "iifi", true, 0, 1, 0, 6, 20, 20000, 0, 8);   // high-pass
        param(59, 1, "i", true, 0, 1);                      // EQ enable
        param(61, 1, "i", true, 0, 1);                      // EQ type 0 PEQ, 1 GEQ
        param(63, 2, "iifff", true, 0, 1, 0, 13, 20, 20000, 0.404, 28.852, -20, 20); // band of the current EQ type
        param(66, 3, "ii", true, 0, 1, 0, 100);             // matrix enable, level by input type, input, output
        String[][] other = {{"1", "", "iii"}, {"2", "", ""}, {"3", "", "s"}, {"4", "", "s"}, {"5", "", "i"},
                {"8", "", "ii"}, {"39", "", "ssssss"}, {"40", "", "i"}, {"41", "is", ""}, {"42", "i", ""},
                {"43", "i", ""}, {"44", "", ""}, {"47", "", ""}, {"48", "", ""}, {"65", "i", ""}, {"68", "i", ""},
                {"69", "iii", ""}, {"70", "i", "iiii"}, {"71", "", "i".repeat(4 * SWC_FUNCS)}};
        for (String[] o : other) FORMATS.put(Integer.parseInt(o[0]), new String[]{o[1], o[2]});
    }

    private static void param(int get, int keys, String fmt, boolean sound, double... range) {
        PARAMS.put(get, new Param(keys, fmt, sound, range));
        FORMATS.put(get, new String[]{"i".repeat(keys), fmt});
        FORMATS.put(get + 1, new String[]{"i".repeat(keys) + fmt, ""});
    }

    /** {in, out} wire formats of an op, or null if the op is unknown. */
    static String[] formats(int op) {
        return FORMATS.get(op);
    }

    private final String model;
    private final UsbPlayer usb;
    private Map<String, Object[]> sound = new HashMap<>(), sys = new HashMap<>();
    private final List<Map<String, Object[]>> presets = new ArrayList<>(Collections.nCopies(PRESETS, null));
    private final String[] presetNames = new String[PRESETS];
    private int currentPreset;
    /** Steering-wheel table, rows {func, status, press type, key id}; the saved copy that discard restores. */
    private int[][] swc, swcSaved;
    private int learnFunc = -1, learnGen;

    DspState(String model, UsbPlayer usb) {
        this.model = model;
        this.usb = usb;
        factory();
    }

    /** Factory defaults: every value, presets empty, preset 0 current (the app shows names only for a current slot), steering-wheel table empty. */
    private void factory() {
        sound.clear();
        sys.clear();
        put(sys, "6", 3);
        put(sys, "9", 0);
        put(sys, "11", 3);
        put(sys, "13", 30, 0);
        put(sound, "15", 30, 0);
        for (int b = 0; b < 3; b++) put(sound, "17:" + b, 0f);
        put(sys, "19", 50);
        put(sys, "21", 0);
        put(sound, "23", 0);
        put(sound, "25", 0);
        for (int src : new int[]{2, 4, 6}) put(sys, "27:" + src, 40);
        put(sys, "29", 1, 10);
        put(sys, "31", 1, 10);
        put(sys, "33", 0, 60);
        put(sys, "35", 0, 50);
        put(sound, "37", 0);
        for (int ch = 0; ch < OUTPUTS; ch++) {
            put(sound, "45:" + ch, ROUTE[ch][0], ROUTE[ch][1]);
            put(sound, "49:" + ch, 0, 60, 0);
            put(sound, "51:" + ch, 0f);
            put(sound, "53:" + ch, 0f);
            put(sound, "55:" + ch, 0, 0, 20000f, 1);
            put(sound, "57:" + ch, 0, 0, 20f, 1);
            put(sound, "59:" + ch, 1);
            put(sound, "61:" + ch, 0);
            for (int type = 0; type < 2; type++) resetBands(ch, type);
            // Left speakers take input 0, right ones input 1, centre and sub both at half level.
            int side = Arrays.asList(1, 3, 7).contains(ROUTE[ch][0]) ? 0 : Arrays.asList(2, 4, 8).contains(ROUTE[ch][0]) ? 1 : -1;
            for (int inType = 0; inType < 7; inType++)
                for (int in = 0; in < INPUTS; in++)
                    put(sound, "66:" + inType + ":" + in + ":" + ch, side < 0 || side == in ? 1 : 0, side < 0 ? 50 : 100);
        }
        Collections.fill(presets, null);
        Arrays.fill(presetNames, "");
        currentPreset = 0;
        swc = emptySwc();
        swcSaved = emptySwc();
        learnFunc = -1;
    }

    private void resetBands(int ch, int type) {
        for (int b = 0; b < BANDS; b++) put(sound, "63:" + ch + ":" + b + ":" + type, 1, 9, ISO_BANDS[b], 4.32f, 0f);
    }

    private static void put(Map<String, Object[]> m, String key, Object... v) {
        m.put(key, v);
    }

    private static int[][] emptySwc() {
        int[][] t = new int[SWC_FUNCS][];
        for (int f = 0; f < SWC_FUNCS; f++) t[f] = new int[]{f, 0, 0, 0};
        return t;
    }

    private static int[][] copy(int[][] t) {
        int[][] c = new int[t.length][];
        for (int i = 0; i < t.length; i++) c[i] = t[i].clone();
        return c;
    }

    /**
     * Runs one op on the held values. {@code in} holds the request's values (Integer, Float or String
     * in the op's in format; other Numbers are converted). Returns {status, out values...}: the out
     * values are all present, zeros or empty strings when the status is not 0. Unknown op: {-5}.
     */
    synchronized Object[] call(int op, Object... in) {
        String[] fmt = FORMATS.get(op);
        if (fmt == null) return new Object[]{-5};
        Object[] out = zeros(fmt[1]);
        in = coerce(in, fmt[0]);
        int status = in == null ? -8 : run(op, in, out);
        if (status != 0) out = zeros(fmt[1]);
        Object[] r = new Object[out.length + 1];
        r[0] = status;
        System.arraycopy(out, 0, r, 1, out.length);
        return r;
    }

    static Object[] zeros(String fmt) {
        Object[] z = new Object[fmt.length()];
        for (int i = 0; i < z.length; i++) z[i] = fmt.charAt(i) == 'i' ? (Object) 0 : fmt.charAt(i) == 'f' ? (Object) 0f : "";
        return z;
    }

    private static Object[] coerce(Object[] in, String fmt) {
        if (in == null || in.length != fmt.length()) return null;
        Object[] c = new Object[in.length];
        for (int i = 0; i < in.length; i++) {
            char t = fmt.charAt(i);
            if (t == 's' ? !(in[i] instanceof String) : !(in[i] instanceof Number)) return null;
            c[i] = t == 'i' ? (Object) ((Number) in[i]).intValue() : t == 'f' ? (Object) ((Number) in[i]).floatValue() : in[i];
        }
        return c;
    }

    private static int i(Object[] v, int k) {
        return (Integer) v[k];
    }

    private int run(int op, Object[] in, Object[] out) {
        switch (op) {
            case 1: return fill(out, SAMPLE_RATE, INPUTS, OUTPUTS);          // link
            case 2: return 0;                                                 // unlink
            case 3: return fill(out, VERSION);
            case 4: return fill(out, model);
            case 5: return fill(out, usb.present() ? 1 : 0);
            case 7: if (i(in, 0) == 6 && !usb.present()) return -12; break;  // USB source needs a stick
            case 8: return fill(out, INPUTS, OUTPUTS);
            case 39: return fill(out, (Object[]) presetNames.clone());
            case 40: return fill(out, currentPreset);
            case 41: case 42: case 43: return preset(op, in);
            case 44: factory(); return 0;
            case 47: case 48:                                                 // speaker reset / clear
                for (int ch = 0; ch < OUTPUTS; ch++) put(sound, "45:" + ch, op == 47 ? ROUTE[ch][0] : 0, op == 47 ? ROUTE[ch][1] : sound.get("45:" + ch)[1]);
                return 0;
            case 65:                                                          // EQ reset of the current type
                if (i(in, 0) < 0 || i(in, 0) >= OUTPUTS) return -6;
                resetBands(i(in, 0), i(sound.get("61:" + in[0]), 0));
                return 0;
            case 68: case 69: case 70: case 71: return swc(op, in, out);
            default: break;
        }
        boolean set = !PARAMS.containsKey(op);
        Param p = PARAMS.get(set ? op - 1 : op);
        StringBuilder key = new StringBuilder().append(set ? op - 1 : op);
        for (int k = 0; k < p.keys; k++) key.append(':').append(in[k]);
        if (op == 63 || op == 64) {                                           // bands of the channel's current EQ type
            Object[] type = sound.get("61:" + in[0]);
            if (type == null) return -6;
            key.append(':').append(type[0]);
        }
        Map<String, Object[]> m = p.sound ? sound : sys;
        Object[] held = m.get(key.toString());
        if (held == null) return -6;
        if (!set) return fill(out, held);
        Object[] v = Arrays.copyOfRange(in, p.keys, in.length);
        for (int k = 0; k < v.length; k++) {
            double x = ((Number) v[k]).doubleValue(), lo = p.range[2 * k], hi = p.range[2 * k + 1], eps = (hi - lo) * 1e-6;
            if (!(x >= lo - eps && x <= hi + eps)) return -6;
        }
        m.put(key.toString(), v);
        return 0;
    }

    private static int fill(Object[] out, Object... v) {
        System.arraycopy(v, 0, out, 0, v.length);
        return 0;
    }

    /** Presets: save copies the kept values into the slot, load copies them back, delete empties it. */
    private int preset(int op, Object[] in) {
        int slot = i(in, 0);
        if (slot < 0 || slot >= PRESETS) return -6;
        if (op == 41) {
            if (((String) in[1]).isEmpty()) return -8;
            presets.set(slot, new HashMap<>(sound));    // tuples are replaced, never changed, so a shallow copy is a snapshot
            presetNames[slot] = (String) in[1];
            currentPreset = slot;
        } else if (op == 42) {
            if (presets.get(slot) == null) return -7;
            sound = new HashMap<>(presets.get(slot));
            currentPreset = slot;
        } else {
            presets.set(slot, null);
            presetNames[slot] = "";                     // the deleted slot stays current
        }
        return 0;
    }

    /** Steering-wheel ops 68..71. Status 2 (learning) is shown for the function being learnt. */
    private int swc(int op, Object[] in, Object[] out) {
        if (op == 71) {
            for (int f = 0; f < SWC_FUNCS; f++) for (int k = 0; k < 4; k++) out[4 * f + k] = row(f)[k];
            return 0;
        }
        int a = i(in, 0);
        if (op == 68) {
            if (a == 3) {                            // save: learned-unsaved becomes locked
                for (int[] r : swc) if (r[1] == 3) r[1] = 1;
                swcSaved = copy(swc);
            } else if (a == 2) {                     // delete all
                swc = emptySwc();
                swcSaved = emptySwc();
            } else if (a == 4) {                     // discard unsaved
                swc = copy(swcSaved);
            } else return -6;
            learnFunc = -1;
            return 0;
        }
        if (a < 0 || a >= SWC_FUNCS) return -6;
        if (op == 70) {
            for (int k = 0; k < 4; k++) out[k] = row(a)[k];
            return 0;
        }
        int flag = i(in, 1), secs = i(in, 2);
        if (flag == 1) {
            if (secs <= 0) return -6;
            learnFunc = a;
            learnGen++;
        } else if (flag == 0) {
            if (learnFunc == a) learnFunc = -1;      // cancels the running learn: the saved key stays
            else swc[a] = new int[]{a, 0, 0, 0};     // clears the key
        } else return -6;
        return 0;
    }

    private int[] row(int f) {
        int[] r = swc[f].clone();
        if (learnFunc == f) r[1] = 2;
        return r;
    }

    /** The learn generation, to match a learn timeout with the learning it belongs to. */
    synchronized int learnGen() {
        return learnGen;
    }

    /**
     * A key press: the learn report {result, func, conflict func}, or null when nothing is learning. A key
     * that another function holds is learnt all the same (conflict): the app then clears one of the two.
     */
    synchronized int[] pressKey(int keyId, int pressType) {
        int f = learnFunc;
        if (f < 0) return null;
        learnFunc = -1;
        int[] report = {0, f, 0};
        for (int[] r : swc) if (r[0] != f && r[1] != 0 && r[3] == keyId) report = new int[]{2, f, r[0]};
        swc[f] = new int[]{f, 3, pressType, keyId};
        return report;
    }

    /** The learn time is up: the failed report, or null if that learning already ended. */
    synchronized int[] learnTimeout(int gen) {
        if (learnFunc < 0 || gen != learnGen) return null;
        int f = learnFunc;
        learnFunc = -1;
        return new int[]{1, f, 0};
    }
}
