/*
 * DspDevice: a plain stand-in of the car DSP device that this app tunes over Wi-Fi. The real device
 * can't be had, so this test double lets the app's own connection code (UpdGroupClient, MyService,
 * TcpClient, NdspUtils and, through the replacement libndspaef, the transmission wire of
 * stubs/WIRE.md) run against something on this machine. It is not a model of the real firmware: it
 * holds the values the app reads and sets, answers from them, and sends the reports the app waits
 * for. It processes no audio.
 *
 *   java -cp <classes>:fastjson-1.2.83.jar dspdevice.DspDevice <model> [--port1 N] [--port2 N] [--usb DIR]
 *
 * Discovery: UDP 10805 (all addresses, also joined to 239.255.255.250 where that is possible); a
 * datagram holding "ndsp/1.0 SDP-REQ" gets "ndsp/1.0 SDP-PUSH\r\n{name, port1, port2}" back, unicast
 * to its sender. port1 (default 10806) is the control socket (55aa frames, UsbPlayer), port2
 * (default 10807) the transmission socket (WIRE.md, DspState); 0 picks free ports. Lines on standard
 * input act as the car (see HELP).
 */
package dspdevice;

import com.alibaba.fastjson.JSONObject;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.MulticastSocket;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public final class DspDevice {
    public static final int DISCOVERY_PORT = 10805, DEFAULT_PORT1 = 10806, DEFAULT_PORT2 = 10807;
    public static final String GROUP = "239.255.255.250";
    public static final long HEARTBEAT_MS = 3000;
    static final Set<Integer> LONG_OPS = Set.of(1, 41, 42, 43, 44);
    static final String HELP = "Act as the car, one command a line:\n"
            + "  key N [long]   press steering-wheel key N (short press unless 'long')\n"
            + "  volume N       turn the main volume to N (0..66)       -> report 4\n"
            + "  source N       change the input source to N (0..6)     -> report 2\n"
            + "  usb on|off     plug or pull the USB stick              -> report 5, frame 0x89\n"
            + "  heartbeat off  stop sending heartbeats (until the next link)\n"
            + "  quit           stop the device";

    private final String model;
    private final int port1Wanted, port2Wanted;
    private final UsbPlayer usb;
    private final DspState state;
    private final ScheduledExecutorService timer = Executors.newSingleThreadScheduledExecutor(r -> daemon(r, "dsp-timer"));
    private final List<Thread> threads = new ArrayList<>();
    private MulticastSocket udp;
    private ServerSocket controlServer, transServer;
    private volatile Socket control, trans;
    private volatile boolean linked;
    private boolean stopped;
    private ScheduledFuture<?> heartbeat;

    /** A device of this model; ports 0 = pick free ones; usbFolder null = no USB stick. */
    public DspDevice(String model, int port1, int port2, File usbFolder) {
        this.model = model;
        this.port1Wanted = port1;
        this.port2Wanted = port2;
        this.usb = new UsbPlayer(usbFolder);
        this.state = new DspState(model, usb);
    }

    /** Opens the discovery socket and both TCP listeners; returns once all listen. */
    public synchronized void start() throws IOException {
        try {
            udp = new MulticastSocket(null);
            udp.setReuseAddress(true);
            udp.bind(new InetSocketAddress(DISCOVERY_PORT));
            try {
                udp.joinGroup(new InetSocketAddress(InetAddress.getByName(GROUP), 0), null);
            } catch (IOException | RuntimeException e) {
                // No multicast route here: requests sent straight to this machine still arrive.
            }
            controlServer = listen(port1Wanted);
            transServer = listen(port2Wanted);
        } catch (IOException e) {
            stop();
            throw e;
        }
        MulticastSocket u = udp;
        ServerSocket c = controlServer, t = transServer;
        spawn("dsp-discovery", () -> discoveryLoop(u));
        spawn("dsp-control-accept", () -> acceptLoop(c, true));
        spawn("dsp-transmission-accept", () -> acceptLoop(t, false));
    }

    /** Closes every socket and ends every thread and timer of this device. */
    public void stop() {
        List<Thread> running;
        synchronized (this) {
            stopped = true;
            endLink();
            for (Closeable c : new Closeable[]{udp, controlServer, transServer, control, trans}) close(c);
            timer.shutdownNow();
            running = new ArrayList<>(threads);
        }
        try {
            for (Thread t : running) t.join(2000);
            timer.awaitTermination(2, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    public int getPort1() {
        return controlServer.getLocalPort();
    }

    public int getPort2() {
        return transServer.getLocalPort();
    }

    /** True between a LINK request and UNLINK or the close of the transmission socket. */
    public boolean isLinked() {
        return linked;
    }

    /**
     * Runs one op of stubs/WIRE.md on the held values, as the transmission socket does but without
     * reports. Returns {status, out values...}; e.g. request(13) = {0, volume, mute},
     * request(50, 3, 0, 45, 0) sets the gain of output 3.
     */
    public Object[] request(int op, Object... in) {
        Object[] r = state.call(op, in);
        if (op == 69 && (int) r[0] == 0 && ((Number) in[1]).intValue() == 1 && !timer.isShutdown()) {   // learning started: fail when its time is up
            int gen = state.learnGen();
            timer.schedule(() -> {
                int[] failed = state.learnTimeout(gen);
                if (failed != null) report(3, failed);
            }, ((Number) in[2]).intValue(), TimeUnit.SECONDS);
        }
        return r;
    }

    /** What the USB player holds now, as command 7 answers it (ID, PlayPause, ALL, Random, Song, Dir, …); null with no song. */
    public JSONObject nowPlaying() {
        return usb.nowPlaying();
    }

    // ---- the car, from outside ----

    /** Presses a steering-wheel key (id > 0). Returns the learn result sent (0 learned, 2 conflict), or -1 when nothing is learning. */
    public int pressKey(int keyId, boolean longPress) {
        if (keyId <= 0) throw new IllegalArgumentException("key id must be > 0");
        int[] r = state.pressKey(keyId, longPress ? 1 : 0);
        if (r == null) return -1;
        report(3, r);
        return r[0];
    }

    /** Turns the main volume on the device (0..66): report 4. Returns the status (0, or -6 out of range). */
    public int setMainVolume(int volume) {
        int status = (int) state.call(14, volume, state.call(13)[2])[0];
        if (status == 0) report(4);
        return status;
    }

    /** Changes the input source on the device (0..6): report 2. Returns the status (0, -6, or -12 for USB without a stick). */
    public int setInputSource(int source) {
        int status = (int) state.call(7, source)[0];
        if (status == 0) report(2);
        return status;
    }

    /** Plugs (re-reading the folder) or pulls the USB stick: report 5 and frame 0x89. Returns whether a stick is present. */
    public boolean plugUsb(boolean in) {
        boolean present = usb.plug(in);
        report(5);
        Socket c = control;
        if (c != null) send(c, usb.usbStateFrame());
        return present;
    }

    /** Stops the heartbeat of the current link (the next link starts it again). */
    public synchronized void stopHeartbeat() {
        if (heartbeat != null) heartbeat.cancel(false);
        heartbeat = null;
    }

    // ---- sockets ----

    private static ServerSocket listen(int port) throws IOException {
        ServerSocket s = new ServerSocket();
        s.setReuseAddress(true);
        s.bind(new InetSocketAddress(port));
        return s;
    }

    private static Thread daemon(Runnable r, String name) {
        Thread t = new Thread(r, name);
        t.setDaemon(true);
        return t;
    }

    private synchronized void spawn(String name, Runnable r) {
        threads.removeIf(t -> !t.isAlive());
        Thread t = daemon(r, name);
        threads.add(t);
        t.start();
    }

    private static void close(Closeable c) {
        try {
            if (c != null) c.close();
        } catch (IOException ignored) {
            // closing anyway
        }
    }

    private void discoveryLoop(MulticastSocket u) {
        byte[] buf = new byte[1024];
        while (!u.isClosed()) {
            DatagramPacket p = new DatagramPacket(buf, buf.length);
            try {
                u.receive(p);
                if (!new String(p.getData(), 0, p.getLength(), StandardCharsets.UTF_8).contains("ndsp/1.0 SDP-REQ")) continue;
                JSONObject j = new JSONObject(true);
                j.put("name", model);
                j.put("port1", String.valueOf(getPort1()));
                j.put("port2", String.valueOf(getPort2()));
                byte[] reply = ("ndsp/1.0 SDP-PUSH\r\n" + j.toJSONString()).getBytes(StandardCharsets.UTF_8);
                u.send(new DatagramPacket(reply, reply.length, p.getSocketAddress()));
            } catch (IOException e) {
                if (u.isClosed()) return;
            }
        }
    }

    /** Accepts connections; a new one replaces the previous one of its kind. */
    private void acceptLoop(ServerSocket server, boolean isControl) {
        while (true) {
            Socket s;
            try {
                s = server.accept();
            } catch (IOException e) {
                return;
            }
            Socket old;
            synchronized (this) {
                if (stopped) {
                    close(s);
                    return;
                }
                old = isControl ? control : trans;
                if (isControl) control = s;
                else {
                    trans = s;
                    endLink();
                }
                spawn(isControl ? "dsp-control" : "dsp-transmission", () -> readLoop(s, isControl));
            }
            close(old);
        }
    }

    private void readLoop(Socket s, boolean isControl) {
        try (s) {
            InputStream in = s.getInputStream();
            byte[] buf = new byte[4096];
            int n = 0;
            for (int r; (r = in.read(buf, n, buf.length - n)) > 0; ) {
                n += r;
                for (int used; n > 0 && (used = isControl ? controlFrame(s, buf, n) : transFrame(s, buf, n)) > 0; n -= used)
                    System.arraycopy(buf, used, buf, 0, n - used);
                if (n == buf.length) buf = Arrays.copyOf(buf, 2 * n);
            }
        } catch (IOException e) {
            // the peer went away
        } finally {
            synchronized (this) {
                if (isControl && control == s) control = null;
                if (!isControl && trans == s) {
                    trans = null;
                    endLink();
                }
            }
        }
    }

    private static void send(Socket s, byte[] b) {
        synchronized (s) {
            try {
                s.getOutputStream().write(b);
                s.getOutputStream().flush();
            } catch (IOException e) {
                // the reader sees the close
            }
        }
    }

    private static int u16(byte[] b, int off) {
        return (b[off] & 0xFF) | (b[off + 1] & 0xFF) << 8;
    }

    /** One 55aa frame at the start of b[0..n): bytes used (skipping junk), or 0 when more are needed. */
    private int controlFrame(Socket s, byte[] b, int n) {
        if ((b[0] & 0xFF) != 0x55) return 1;
        if (n < 2) return 0;
        if ((b[1] & 0xFF) != 0xAA) return 1;
        if (n < 5) return 0;
        int len = u16(b, 3);
        if (len < 1) return 2;
        if (n < len + 6) return 0;
        if (UsbPlayer.crc8(b, 5, len) != (b[5 + len] & 0xFF)) return 2;
        byte[] reply = usb.handle(b[5] & 0xFF, Arrays.copyOfRange(b, 6, 5 + len));
        if (reply.length > 0) send(s, reply);
        return len + 6;
    }

    /** One WIRE.md frame at the start of b[0..n): bytes used (skipping junk and bad CRCs), or 0 when more are needed. */
    private int transFrame(Socket s, byte[] b, int n) {
        if ((b[0] & 0xFF) != 0xA5) return 1;
        if (n < 2) return 0;
        if ((b[1] & 0xFF) != 0x5A) return 1;
        if (n < 4) return 0;
        int len = u16(b, 2);
        if (len < 5) return 2;
        if (n < len + 6) return 0;
        if (crc16(b, 4, len) != u16(b, 4 + len)) return 2;
        if (b[4] == 1) onRequest(s, u16(b, 5), u16(b, 7), Arrays.copyOfRange(b, 9, 4 + len));
        return len + 6;
    }

    private void onRequest(Socket s, int seq, int op, byte[] payload) {
        String[] fmt = DspState.formats(op);
        Object[] r = request(op, fmt == null ? null : decode(fmt[0], payload));
        boolean ok = (int) r[0] == 0;
        if (ok && LONG_OPS.contains(op)) {
            for (int percent = 25; percent <= 100; percent += 25) {
                try {
                    Thread.sleep(80);
                } catch (InterruptedException e) {
                    return;
                }
                send(s, frame(3, 0, 100, encode("i", percent)));
            }
        }
        send(s, frame(2, seq, op, encode("i" + (fmt == null ? "" : fmt[1]), r)));
        if (ok && op == 1) startLink(s);
        if (op == 2) endLink();
    }

    // ---- link, heartbeat, reports ----

    private synchronized void startLink(Socket s) {
        if (trans != s) return;
        endLink();
        linked = true;
        heartbeat = timer.scheduleAtFixedRate(() -> report(1), HEARTBEAT_MS, HEARTBEAT_MS, TimeUnit.MILLISECONDS);
    }

    private synchronized void endLink() {
        linked = false;
        stopHeartbeat();
    }

    /** Sends report `type` (WIRE.md) with int values on the transmission socket, if one is open. */
    private void report(int type, int... values) {
        Socket t = trans;
        if (t == null) return;
        Object[] v = Arrays.stream(values).boxed().toArray();
        send(t, frame(3, 0, type, encode("i".repeat(values.length), v)));
    }

    // ---- the transmission wire (stubs/WIRE.md) ----

    /** A5 5A | len u16 | kind u8 | seq u16 | op u16 | payload | crc16 over kind..payload; little-endian. */
    static byte[] frame(int kind, int seq, int op, byte[] payload) {
        ByteBuffer b = ByteBuffer.allocate(payload.length + 11).order(ByteOrder.LITTLE_ENDIAN);
        b.put((byte) 0xA5).put((byte) 0x5A).putShort((short) (payload.length + 5));
        b.put((byte) kind).putShort((short) seq).putShort((short) op).put(payload);
        b.putShort((short) crc16(b.array(), 4, payload.length + 5));
        return b.array();
    }

    /** CRC-16/CCITT-FALSE: polynomial 0x1021, init 0xFFFF, no reflection, no final xor. */
    static int crc16(byte[] b, int off, int len) {
        int c = 0xFFFF;
        for (int i = off; i < off + len; i++) {
            c ^= (b[i] & 0xFF) << 8;
            for (int k = 0; k < 8; k++) c = (c & 0x8000) != 0 ? (c << 1 ^ 0x1021) & 0xFFFF : c << 1 & 0xFFFF;
        }
        return c;
    }

    /** Values in a format: i = i32, f = f32, s = u8 byte count + UTF-8 bytes (at most 255). */
    static byte[] encode(String fmt, Object... v) {
        ByteArrayOutputStream o = new ByteArrayOutputStream();
        ByteBuffer four = ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN);
        for (int k = 0; k < fmt.length(); k++) {
            char t = fmt.charAt(k);
            if (t == 's') {
                byte[] s = ((String) v[k]).getBytes(StandardCharsets.UTF_8);
                int n = Math.min(s.length, 255);
                while (n < s.length && (s[n] & 0xC0) == 0x80) n--;   // cut at a character boundary
                o.write(n);
                o.write(s, 0, n);
            } else {
                four.clear();
                if (t == 'i') four.putInt(((Number) v[k]).intValue());
                else four.putFloat(((Number) v[k]).floatValue());
                o.write(four.array(), 0, 4);
            }
        }
        return o.toByteArray();
    }

    /** The values of a payload in a format, or null when the payload does not match it. */
    static Object[] decode(String fmt, byte[] p) {
        ByteBuffer b = ByteBuffer.wrap(p).order(ByteOrder.LITTLE_ENDIAN);
        Object[] v = new Object[fmt.length()];
        try {
            for (int k = 0; k < v.length; k++) {
                char t = fmt.charAt(k);
                if (t == 'i') v[k] = b.getInt();
                else if (t == 'f') v[k] = b.getFloat();
                else {
                    byte[] s = new byte[b.get() & 0xFF];
                    b.get(s);
                    v[k] = new String(s, StandardCharsets.UTF_8);
                }
            }
        } catch (BufferUnderflowException e) {
            return null;
        }
        return b.hasRemaining() ? null : v;
    }

    // ---- command line ----

    public static void main(String[] args) throws Exception {
        String model = null, usbDir = null;
        int port1 = DEFAULT_PORT1, port2 = DEFAULT_PORT2;
        try {
            for (int k = 0; k < args.length; k++) {
                switch (args[k]) {
                    case "--port1": port1 = Integer.parseInt(args[++k]); break;
                    case "--port2": port2 = Integer.parseInt(args[++k]); break;
                    case "--usb": usbDir = args[++k]; break;
                    default:
                        if (args[k].startsWith("--") || model != null) throw new IllegalArgumentException(args[k]);
                        model = args[k];
                }
            }
            if (model == null) throw new IllegalArgumentException("no model");
        } catch (RuntimeException e) {
            System.err.println("usage: DspDevice <model> [--port1 N] [--port2 N] [--usb DIR]  (" + e.getMessage() + ")");
            System.exit(2);
        }
        DspDevice d = new DspDevice(model, port1, port2, usbDir == null ? null : new File(usbDir));
        d.start();
        System.out.println("DspDevice stand-in '" + model + "': discovery udp " + DISCOVERY_PORT + ", control tcp " + d.getPort1()
                + ", transmission tcp " + d.getPort2() + ", usb " + (d.usb.present() ? usbDir + " (" + d.usb.songCount() + " songs)" : "none"));
        System.out.println(HELP);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null; ) {
            if (!line.isBlank() && !d.command(line.trim().split("\\s+"))) return;
        }
        Thread.sleep(Long.MAX_VALUE);   // no more input (e.g. started in the background): run until killed
    }

    /** One stdin command; false after quit. */
    private boolean command(String[] w) {
        try {
            switch (w[0]) {
                case "key": {
                    int r = pressKey(Integer.parseInt(w[1]), w.length > 2 && w[2].equals("long"));
                    System.out.println(r < 0 ? "no function is learning" : r == 0 ? "learned" : "conflict");
                    return true;
                }
                case "volume": System.out.println(status(setMainVolume(Integer.parseInt(w[1])))); return true;
                case "source": System.out.println(status(setInputSource(Integer.parseInt(w[1])))); return true;
                case "usb":
                    if (!w[1].equals("on") && !w[1].equals("off")) break;
                    System.out.println(plugUsb(w[1].equals("on")) ? "usb stick in, " + usb.songCount() + " songs" : "no usb stick");
                    return true;
                case "heartbeat":
                    if (!w[1].equals("off")) break;
                    stopHeartbeat();
                    System.out.println("heartbeat stopped");
                    return true;
                case "quit": stop(); return false;
                default: break;
            }
        } catch (RuntimeException e) {
            // bad or missing argument: show the help
        }
        System.out.println(HELP);
        return true;
    }

    private static String status(int s) {
        return s == 0 ? "ok" : "refused, status " + s;
    }
}
