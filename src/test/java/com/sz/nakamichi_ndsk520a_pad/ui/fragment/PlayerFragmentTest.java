package com.sz.nakamichi_ndsk520a_pad.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.sz.nakamichi_ndsk520a_pad.AppHarness;
import com.sz.nakamichi_ndsk520a_pad.R;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The player page (tab 5) driving the device's USB stick: a folder of three songs in two sub-folders. */
@RunWith(RobolectricTestRunner.class)
public class PlayerFragmentTest {
    @Rule
    public TemporaryFolder usb = new TemporaryFolder();
    private AppHarness h;

    @After
    public void tearDown() {
        h.close();
    }

    private void song(String path, int seconds) throws Exception {
        File f = new File(usb.getRoot(), path);
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), new byte[seconds * 16000]);   // the device reckons 128 kbit/s
    }

    /** Songs 1 Jazz/three.flac (90 s), 2 Rock/one.mp3 (100 s), 3 Rock/two.mp3 (120 s); model picked, source 3. */
    private void start() throws Exception {
        song("Rock/one.mp3", 100);
        song("Rock/two.mp3", 120);
        song("Jazz/three.flac", 90);
        h = new AppHarness("DSP-A", usb.getRoot(), true);
        h.pickModel();
    }

    /** The car switches to USB, the user opens the player and the page has walked the song list. */
    private void openPlayer() throws Exception {
        start();
        h.connect();
        h.device.setInputSource(6);
        h.idle(1000);
        h.click(R.id.tv_player);
        String total = String.valueOf(playing("Total"));
        assertTrue(h.waitFor(() -> h.text(R.id.tv_total_num).equals(total)
                && h.view(R.id.ll_loading).getVisibility() == View.GONE, 10000));
    }

    private RecyclerView list() {
        return h.activity.getFragmentManager().findFragmentByTag("player").getView().findViewById(R.id.frameLayout)
                .findViewById(R.id.recyclerview);
    }

    /** The rows of the song list as shown, the selected one marked with '*'. */
    private List<String> rows() {
        List<String> r = new ArrayList<>();
        for (int i = 0; i < list().getChildCount(); i++) {
            View row = list().getChildAt(i);
            r.add(((TextView) row.findViewById(R.id.tv_playlist_text)).getText() + (row.isSelected() ? "*" : ""));
        }
        return r;
    }

    private void tapRow(String text) {
        for (int i = 0; i < list().getChildCount(); i++) {
            View row = list().getChildAt(i);
            if (((TextView) row.findViewById(R.id.tv_playlist_text)).getText().toString().equals(text)) {
                row.performClick();
                h.idle(300);
                return;
            }
        }
        throw new AssertionError(text + " not in " + rows());
    }

    private int icon(int id) {
        return shadowOf(((ImageView) h.view(id)).getDrawable()).getCreatedFromResId();
    }

    private int playing(String key) {
        return h.device.nowPlaying().getIntValue(key);
    }

    /** J41: the page shows what the device plays: song, folder, id, type, times and the song count. */
    @Test
    public void nowPlayingShowsTheDevicesSong() throws Exception {
        start();
        h.connect();
        h.click(R.id.tv_player);
        h.idle(500);
        assertEquals(View.VISIBLE, h.view(R.id.tv_no_media).getVisibility());

        h.device.setInputSource(6);                     // the car switches to USB
        assertTrue(h.waitFor(() -> h.text(R.id.tv_song_name).equals("three"), 5000));
        JSONObject now = h.device.nowPlaying();
        assertEquals("three.flac", now.getString("Song"));
        assertEquals(View.GONE, h.view(R.id.tv_no_media).getVisibility());
        assertEquals("Jazz", h.text(R.id.tv_dir_name));
        assertEquals("1", h.text(R.id.tv_song_id));
        assertEquals("flac", h.text(R.id.tv_song_type));
        assertEquals("00:00", h.text(R.id.tv_play_time));
        assertEquals("01:30", h.text(R.id.tv_total_time));
        assertEquals("3", h.text(R.id.tv_total));
    }

    /** J42: play starts the device's song and the time runs; pause stops both. */
    @Test
    public void playAndPause() throws Exception {
        openPlayer();
        h.click(R.id.img_play);
        assertTrue(h.waitFor(() -> icon(R.id.img_play) == R.drawable.ic_play, 2000));
        assertEquals(1, playing("PlayPause"));
        assertTrue(h.waitFor(() -> !h.text(R.id.tv_play_time).equals("00:00"), 3000));

        h.click(R.id.img_play);
        assertTrue(h.waitFor(() -> icon(R.id.img_play) == R.drawable.ic_pause, 2000));
        assertEquals(0, playing("PlayPause"));
        String stopped = h.text(R.id.tv_play_time);
        h.idle(2000);
        assertEquals(stopped, h.text(R.id.tv_play_time));
    }

    /** J43: next and previous move the device to the neighbouring song and the page shows it. */
    @Test
    public void nextAndPrevious() throws Exception {
        openPlayer();
        h.click(R.id.img_next);
        assertTrue(h.waitFor(() -> h.text(R.id.tv_song_name).equals("one"), 2000));
        assertEquals(2, playing("ID"));
        assertEquals("2", h.text(R.id.tv_song_id));
        assertEquals("Rock", h.text(R.id.tv_dir_name));

        h.click(R.id.img_pre);
        assertTrue(h.waitFor(() -> h.text(R.id.tv_song_name).equals("three"), 2000));
        assertEquals(1, playing("ID"));
        assertEquals("1", h.text(R.id.tv_song_id));
    }

    /** J44: repeat toggles the device's repeat-all, and the icon follows. */
    @Test
    public void repeatToggles() throws Exception {
        openPlayer();
        h.click(R.id.img_loop);
        assertTrue(h.waitFor(() -> icon(R.id.img_loop) == R.drawable.ic_single_un, 2000));
        assertEquals(1, playing("ALL"));
        h.click(R.id.img_loop);
        assertTrue(h.waitFor(() -> icon(R.id.img_loop) == R.drawable.ic_single, 2000));
        assertEquals(0, playing("ALL"));
    }

    /** J45: shuffle toggles the device's random play, and the icon follows. */
    @Test
    public void shuffleToggles() throws Exception {
        openPlayer();
        h.click(R.id.img_random);
        assertTrue(h.waitFor(() -> icon(R.id.img_random) == R.drawable.ic_play_mode_random_red, 2000));
        assertEquals(1, playing("Random"));
        h.click(R.id.img_random);
        assertTrue(h.waitFor(() -> icon(R.id.img_random) == R.drawable.ic_play_mode_random_white, 2000));
        assertEquals(0, playing("Random"));
    }

    /** J46: the list shows the stick's folders, a folder its songs, and back returns to the folders. */
    @Test
    public void browseSongsByFolderAndBack() throws Exception {
        openPlayer();
        h.click(R.id.btn_back);
        assertEquals(Arrays.asList("Jazz", "Rock"), rows());
        assertEquals(h.activity.getString(R.string.folder_list), h.text(R.id.tv_current_dir));

        tapRow("Rock");
        assertEquals(Arrays.asList("one.mp3", "two.mp3"), rows());
        assertEquals("Rock/", h.text(R.id.tv_current_dir));

        h.click(R.id.tv_current_dir);
        assertEquals(Arrays.asList("Jazz", "Rock"), rows());
    }

    /** J47: a tapped song plays on the device, and the page shows it as now playing. */
    @Test
    public void playAChosenSong() throws Exception {
        openPlayer();
        h.click(R.id.btn_back);
        tapRow("Rock");
        tapRow("two.mp3");
        assertTrue(h.waitFor(() -> h.text(R.id.tv_song_name).equals("two"), 2000));
        assertEquals(3, playing("ID"));
        assertEquals(1, playing("PlayPause"));
        assertEquals("3", h.text(R.id.tv_song_id));
        assertEquals(Arrays.asList("one.mp3", "two.mp3*"), rows());
    }

    /** J41 with J47: a song of the same name in another folder still shows its own folder, id and type. */
    @Test
    public void nowPlayingFollowsASongOfTheSameNameInAnotherFolder() throws Exception {
        song("Rock/three.mp3", 60);                     // id 3, after Rock/one.mp3; Jazz/three.flac plays
        openPlayer();
        h.click(R.id.btn_back);
        tapRow("Rock");
        tapRow("three.mp3");
        assertTrue(h.waitFor(() -> h.text(R.id.tv_song_id).equals("3"), 2000));
        assertEquals(3, playing("ID"));
        assertEquals("Rock", h.text(R.id.tv_dir_name));
        assertEquals("mp3", h.text(R.id.tv_song_type));
    }

    /** J48: reload empties the list and reads it from the device again. */
    @Test
    public void reloadReadsTheListAgain() throws Exception {
        openPlayer();
        h.click(R.id.btn_back);
        h.click(R.id.tv_reload);
        assertEquals(0, rows().size());
        assertTrue(h.waitFor(() -> rows().equals(Arrays.asList("Jazz", "Rock")), 5000));
        assertEquals("3", h.text(R.id.tv_current_num));
    }

    /** Taps a player button and sees the device_disconnected tip come up for it. */
    private void assertRefused(int button) {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            d.dismiss();
        }
        h.click(button);
        Dialog tip = ShadowDialog.getLatestDialog();
        assertTrue(tip.isShowing());
        assertEquals(h.activity.getString(R.string.device_disconnected), ((TextView) tip.findViewById(R.id.tv_tip)).getText().toString());
    }

    /** The player's buttons refuse with device_disconnected while not linked, and while the source is not USB. */
    @Test
    public void playerButtonsNeedALinkAndTheUsbSource() throws Exception {
        start();
        h.device.setInputSource(6);
        h.click(R.id.tv_player);
        h.idle(500);
        assertRefused(R.id.img_play);                   // not linked

        h.connect();
        h.device.setInputSource(3);                     // linked, the car leaves USB while the page is shown
        assertTrue(h.waitFor(() -> h.view(R.id.tv_no_media).getVisibility() == View.VISIBLE, 3000));
        assertRefused(R.id.img_next);
        assertEquals(1, playing("ID"));

        h.device.setInputSource(6);                     // and USB again: the buttons act
        assertTrue(h.waitFor(() -> h.view(R.id.tv_no_media).getVisibility() == View.GONE, 3000));
        h.click(R.id.img_next);
        assertTrue(h.waitFor(() -> playing("ID") == 2, 2000));
    }

}
