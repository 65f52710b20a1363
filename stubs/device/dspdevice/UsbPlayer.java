// Stand-in DSP device (test double, not the real firmware): the USB stick as a folder, its player, and the 55aa frames of the control socket.
package dspdevice;

import com.alibaba.fastjson.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

/**
 * The USB stick is a folder: every file whose name has an extension and does not start with '.'
 * (in it and in its sub-folders) is a song, numbered from 1 in walk order (files of a folder by name, then its sub-folders by
 * name). A song's "Dir" is its folder's path below the stick ("ROOT" for the top) plus "-n", n =
 * the folder's walk number (the app shows the text before the last '-'). Song lengths are
 * estimated from the file size at 128 kbit/s; no audio is decoded. Thread-safe.
 */
final class UsbPlayer {
    private static final Charset GBK = Charset.forName("GBK");

    private record Song(String dir, String name, int seconds) {}

    private final File folder;
    private final List<Song> songs = new ArrayList<>();
    private final Random random = new Random();
    private boolean present, playing, repeatAll, shuffle;
    private int current;                 // 0 = none
    private long playedMs, since;        // play time before `since`, and when playing last started
    private byte[] md5 = new byte[16];

    UsbPlayer(File folder) {
        this.folder = folder;
        plug(folder != null);
    }

    /** Plugs (re-reading the folder) or pulls the stick. A stick cannot be plugged without a folder. */
    synchronized boolean plug(boolean in) {
        present = in && folder != null && folder.isDirectory();
        songs.clear();
        if (present) walk(folder, "ROOT", new int[]{0});
        StringBuilder list = new StringBuilder();
        for (int id = 1; id <= songs.size(); id++) list.append(id).append('/').append(songs.get(id - 1).dir).append('/').append(songs.get(id - 1).name).append('\n');
        try {
            md5 = MessageDigest.getInstance("MD5").digest(list.toString().getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        current = songs.isEmpty() ? 0 : 1;
        playing = false;
        playedMs = 0;
        return present;
    }

    private void walk(File dir, String path, int[] dirCount) {
        File[] entries = dir.listFiles();
        if (entries == null) return;
        Arrays.sort(entries);
        String name = path + "-" + ++dirCount[0];
        for (File f : entries)
            if (f.isFile() && !f.getName().startsWith(".") && f.getName().lastIndexOf('.') > 0) songs.add(new Song(name, f.getName(), (int) Math.max(1, f.length() / 16000)));
        for (File f : entries)
            if (f.isDirectory() && !f.getName().startsWith(".")) walk(f, path.equals("ROOT") ? f.getName() : path + "/" + f.getName(), dirCount);
    }

    synchronized boolean present() {
        return present;
    }

    synchronized int songCount() {
        return songs.size();
    }

    /** The now-playing JSON that command 7 answers, or null when there is no current song. */
    synchronized JSONObject nowPlaying() {
        if (current == 0) return null;
        Song s = songs.get(current - 1);
        long played = (playedMs + (playing ? System.currentTimeMillis() - since : 0)) / 1000;
        JSONObject j = new JSONObject(true);
        j.put("ID", current);
        j.put("Total", songs.size());
        j.put("PlayedTime", Math.min(played, s.seconds));
        j.put("TotalTime", s.seconds);
        j.put("PlayPause", playing ? 1 : 0);
        j.put("ALL", repeatAll ? 1 : 0);
        j.put("Random", shuffle ? 1 : 0);
        j.put("Song", s.name);
        j.put("Dir", s.dir);
        return j;
    }

    /** Answers one control command; returns the reply frames (may be empty). */
    synchronized byte[] handle(int cmd, byte[] data) {
        int id = data.length >= 2 ? (data[0] & 0xFF) | (data[1] & 0xFF) << 8 : -1;
        switch (cmd) {
            case 0x03: {                     // 1 next, 2 previous, 3 play, 4 pause, 5/6 repeat off/all, 7/9 shuffle on/off
                if (data.length < 1) return new byte[0];
                int before = current, n = songs.size();
                switch (data[0]) {
                    case 1: if (n > 0) select(shuffle && n > 1 ? (current + random.nextInt(n - 1)) % n + 1 : current % n + 1); break;
                    case 2: if (n > 0) select(current > 1 ? current - 1 : n); break;
                    case 3: setPlaying(current != 0); break;
                    case 4: setPlaying(false); break;
                    case 5: repeatAll = false; break;
                    case 6: repeatAll = true; break;
                    case 7: shuffle = true; break;
                    case 9: shuffle = false; break;
                    default: break;
                }
                byte[] state = frame(0x83, new byte[]{(byte) (playing ? 1 : 0), (byte) (repeatAll ? 1 : 0), (byte) (shuffle ? 1 : 0)});
                return current != before ? concat(state, nowPlayingFrame()) : state;
            }
            case 0x06: {                     // one song of the list by id
                if (id < 0) return new byte[0];
                JSONObject j = new JSONObject(true);
                if (id >= 1 && id <= songs.size()) {
                    j.put("ID", id);
                    j.put("Dir", songs.get(id - 1).dir);
                    j.put("Song", songs.get(id - 1).name);
                } else j.put("Err", present ? "no song " + id : "no usb disk");
                return frame(0x86, j.toJSONString().getBytes(GBK));
            }
            case 0x07:                       // play song id; 0 = only ask for the current song
                if (id < 0) return new byte[0];
                if (id >= 1 && id <= songs.size()) {
                    select(id);
                    setPlaying(true);
                }
                return nowPlayingFrame();
            case 0x0C:                       // song count and list md5
                return frame(0x8C, concat(new byte[]{(byte) songs.size(), (byte) (songs.size() >> 8)}, md5));
            default:
                return new byte[0];
        }
    }

    private void select(int id) {
        current = id;
        playedMs = 0;
        since = System.currentTimeMillis();
    }

    private void setPlaying(boolean on) {
        long now = System.currentTimeMillis();
        if (playing && !on) playedMs += now - since;
        if (!playing && on) since = now;
        playing = on;
    }

    /** 0x87 with the now-playing JSON, or an empty 0x87 when there is no current song. */
    private byte[] nowPlayingFrame() {
        JSONObject j = nowPlaying();
        return frame(0x87, j == null ? new byte[0] : j.toJSONString().getBytes(GBK));
    }

    /** The unsolicited USB state frame 0x89. */
    synchronized byte[] usbStateFrame() {
        return frame(0x89, new byte[]{(byte) (present ? 1 : 0)});
    }

    /** A control frame as NdspUtils.packageCode builds it: 55 AA 00 lenLo lenHi cmd data… crc8(cmd‖data), len = 1 + data. */
    static byte[] frame(int cmd, byte[] data) {
        byte[] b = new byte[data.length + 7];
        b[0] = 0x55;
        b[1] = (byte) 0xAA;
        b[3] = (byte) (data.length + 1);
        b[4] = (byte) ((data.length + 1) >> 8);
        b[5] = (byte) cmd;
        System.arraycopy(data, 0, b, 6, data.length);
        b[b.length - 1] = (byte) crc8(b, 5, data.length + 1);
        return b;
    }

    /** CRC-8, polynomial 0x07, init 0, no reflection, no final xor. */
    static int crc8(byte[] b, int off, int len) {
        int c = 0;
        for (int i = off; i < off + len; i++) {
            c ^= b[i] & 0xFF;
            for (int k = 0; k < 8; k++) c = (c & 0x80) != 0 ? (c << 1 ^ 0x07) & 0xFF : c << 1 & 0xFF;
        }
        return c;
    }

    private static byte[] concat(byte[] a, byte[] b) {
        ByteArrayOutputStream o = new ByteArrayOutputStream();
        o.writeBytes(a);
        o.writeBytes(b);
        return o.toByteArray();
    }
}
