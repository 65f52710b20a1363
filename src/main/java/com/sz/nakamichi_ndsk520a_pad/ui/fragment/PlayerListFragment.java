/*
 * Shows a USB playlist that arrives song by song over EventBus and lets the user browse folders
 * and pick a song to play over BLE. Songs from MUSIC_STATE_NOTIFY events are stored in songMap by
 * folder name. A separate folder-list key holds one directory entry per folder. The field list is
 * the adapter's backing list; it is rebuilt in place from one songMap entry, de-duplicated by id,
 * before each notifyDataSetChanged. Several java.util.Timer instances run off the main thread and
 * post UI work through runOnUiThread: one re-shows the playing song's folder after a delay, one
 * refreshes the adapter every 4 s while songs keep arriving, and one clears the ifControl flag 8 s
 * after a user click.
 */
package com.sz.nakamichi_ndsk520a_pad.ui.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.alibaba.fastjson.JSONObject;
import com.sz.nakamichi_ndsk520a_pad.R;
import com.sz.nakamichi_ndsk520a_pad.ui.MainActivity;
import com.sz.nakamichi_ndsk520a_pad.ui.adapter.PlayItemAdapter;
import com.sz.ndspaef.Constant;
import com.sz.ndspaef.base.BaseFragment;
import com.sz.ndspaef.bean.CustomFileInfo;
import com.sz.ndspaef.bean.MsgEvent;
import com.sz.ndspaef.bean.MsgEvent.MsgType;
import com.sz.ndspaef.uitls.LLog;
import com.sz.ndspaef.uitls.NdspUtils;
import com.sz.ndspaef.uitls.StringUtil;
import com.sz.ndspaef.widget.WrapContentLinearLayoutManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class PlayerListFragment extends BaseFragment {


    /**
     * Counts calls to add; it is only logged.
     */
    private long index;
    private Handler handler = new Handler(Looper.getMainLooper());
    public RecyclerView RC;
    private PlayItemAdapter adapter;
    private List<CustomFileInfo> list;
    /**
     * Key is a folder name (blank folders become "ROOT"), value is that folder's songs. The key
     * equal to folder_list instead holds one directory entry per folder seen.
     */
    private Map<String, List<CustomFileInfo>> songMap;
    private String currentDir;
    /**
     * Folder names already given a directory entry, so each folder is listed once.
     */
    private List<String> list_Dir;
    /**
     * Replaced by the localized string in initializeAdvance. The key must stay identical
     * everywhere because it is compared with currentDir and used as a songMap key.
     */
    private String folder_list = "Folder list";
    /**
     * True for 8 s after the user taps an item. While set, incoming songs do not switch or append
     * to the visible list.
     */
    private boolean ifControl;
    /**
     * timer restores the playing folder's view, refreshTimer repaints the adapter, timerControl
     * clears ifControl, and stoptimer cancels refreshTimer after 10 s without new songs.
     */
    private Timer timer, refreshTimer, timerControl, stoptimer;
    /**
     * Id of the song the device reports or the user picked; it drives the adapter's highlighted
     * row.
     */
    private int playID;

    private PlayerFragment playerFragment;
    private int mToPosition;
    private boolean mShouldScroll;
    private CustomFileInfo currentSong;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
    }

    @Override
    protected void initializeAdvance(Bundle saveInstance) {
        // Must run before initAdapter and before any song arrives, or the folder-list key in
        // songMap would differ from later lookups.
        folder_list = getString(R.string.folder_list);


        initAdapter();
    }

    private void test(int i) {
        CustomFileInfo customFileInfo = new CustomFileInfo();
        customFileInfo.setFileName("sdfjasljfgsladkjg的发送到发");
        customFileInfo.setId(i);
        customFileInfo.setParent("dsaf");
        customFileInfo.setIfCheck(i == playID);
        customFileInfo.setIfDir(false);
        list.add(customFileInfo);
    }

    /**
     * Resets all playlist state and builds the RecyclerView with list as the adapter's live
     * backing list; later code mutates list and then notifies.
     */
    private void initAdapter() {
        list = new ArrayList<>();
        list_Dir = new ArrayList<>();
        songMap = new HashMap<>();
        // Starts on a "root" folder with an empty song list, so the first lookups find an entry.
        currentDir = "root";

        songMap.put(currentDir, new ArrayList<>());


        RC.setLayoutManager(new WrapContentLinearLayoutManager(activity));


        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(activity, DividerItemDecoration.VERTICAL);

        RC.addItemDecoration(dividerItemDecoration);

        adapter = new PlayItemAdapter(R.layout.item_playlist_usb, list);

        // Clicks are ignored while BLE is disconnected. Otherwise the user is marked as in
        // control, which stopControl releases after 8 s.
        adapter.setOnItemClickListener((adapter1, view, position) -> {
            if(!ifBleConnected())
                return;
            ifControl = true;
            stopControl(8000);


            CustomFileInfo customFileInfo = list.get(position);

            // A directory entry carries its folder name in parent. Opening it shows that folder's
            // songs, keeping only the first entry for each id.
            if (customFileInfo.isIfDir()) {
                currentDir = customFileInfo.getParent();
                List<CustomFileInfo> customFileInfoList = songMap.get(currentDir);
                list.clear();
                List<Integer> seenIds = new ArrayList<>();
                for (CustomFileInfo f : customFileInfoList) {
                    int id = f.getId();
                    if (seenIds.contains(id))
                        continue;
                    list.add(f);
                    seenIds.add(id);
                }
                playerFragment.setFolderName();
                adapter.notifyDataSetChanged();
                // After 8 s the list jumps back to the folder of the currently playing song,
                // unless a newer startTimer call replaces this one.
                startTimer(8000);
            } else {
                // The song is remembered and highlighted right away, without waiting for the
                // device to confirm the change.
                currentSong = customFileInfo;
                playID = customFileInfo.getId();
                playSongById(playID);
                adapter.setCurrentPlayId(playID);
                adapter.notifyDataSetChanged();
            }
        });


        RC.setAdapter(adapter);

        RC.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });
    }


    /**
     * Marks only the song with the given id as checked in every folder (directory entries are
     * skipped), then reloads the current folder into the list and scrolls to the song.
     */
    private void setCurrentChecked(CustomFileInfo customFileInfo) {
        int id = customFileInfo.getId();
        for (List<CustomFileInfo> songs : songMap.values()) {
            for (CustomFileInfo fileInfo : songs) {
                if (fileInfo.isIfDir())
                    continue;
                if (fileInfo.getId() == id) {
                    fileInfo.setIfCheck(true);
                } else
                    fileInfo.setIfCheck(false);
            }
        }

        List<CustomFileInfo> customFileInfoList = songMap.get(currentDir);

        if (customFileInfoList == null)
            return;
        // Ends up as the index of the last entry in the stored folder list with that id; it stays
        // 0 when none matches.
        int locationChecked = 0;

        for (int i = 0; i < customFileInfoList.size(); i++) {
            CustomFileInfo fileInfo = customFileInfoList.get(i);
            if (fileInfo.getId() == id)
                locationChecked = i;

        }


        // Same rebuild as the item click: the stored list may hold one id twice, and only its
        // first entry is shown.
        list.clear();
        List<Integer> seenIds = new ArrayList<>();

        for (CustomFileInfo f : customFileInfoList) {
            int id1 = f.getId();
            if (seenIds.contains(id1))
                continue;
            list.add(f);
            seenIds.add(id1);
        }


        adapter.notifyDataSetChanged();

        smoothMoveToPosition(RC, locationChecked);
    }


    /**
     * Jumps without animation so that item n sits at the top of the list; n == -1, meaning the
     * song was not found, is treated as the first row.
     */
    private void moveLocation(int n) {

        LLog.e("smoothScrollToPosition", index + "");

        LLog.e("smoothScrollToPosition", adapter.getCurrentIndex() + "");

        int p = n;

        if (n == -1) {
            p = 0;
        }

        RC.scrollToPosition(p);

        LinearLayoutManager mLayoutManager =
                (LinearLayoutManager) RC.getLayoutManager();

        // scrollToPosition alone only makes the item visible; the offset call pins it flush with
        // the top edge.
        mLayoutManager.scrollToPositionWithOffset(p, 0);
    }

    /**
     * Animated scroll that picks a method by where the target lies relative to the children on
     * screen. Example: visible rows 10 to 20 and position 14 gives child index 4, and the list
     * scrolls up by that child's top so row 14 reaches the top.
     */
    private void smoothMoveToPosition(final RecyclerView mRecyclerView, final int position) {

        int firstItem = mRecyclerView.getChildLayoutPosition(mRecyclerView.getChildAt(0));


        int lastItem = mRecyclerView.getChildLayoutPosition(mRecyclerView.getChildAt(mRecyclerView.getChildCount() - 1));


        // Above the visible range, smoothScrollToPosition is enough to bring the item into view.
        if (position < firstItem) {

            mRecyclerView.smoothScrollToPosition(position);
        } else if (position <= lastItem) {

            int movePosition = position - firstItem;
            if (movePosition >= 0 && movePosition < mRecyclerView.getChildCount()) {
                int top = mRecyclerView.getChildAt(movePosition).getTop();
                // scroll the whole list so the target item reaches the top
                mRecyclerView.smoothScrollBy(0, top);
            }
        } else {

            // Below the visible range, the list can only scroll until the item appears at the
            // bottom. The target and a flag are recorded alongside that scroll.
            mRecyclerView.smoothScrollToPosition(position);
            mToPosition = position;
            mShouldScroll = true;
        }
    }


    /**
     * Runs on the main thread. Only MUSIC_STATE_NOTIFY events are handled, and only while USB is
     * present, the playlist has loaded and the main activity is on page 5.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void refreshData(final MsgEvent msgEvent) {
        JSONObject jsonObject = msgEvent.getData();

        if (msgEvent.getType() == MsgType.MUSIC_STATE_NOTIFY) {

            if (((MainActivity) activity).getUsbState() == 0)
                return;

            if (!mDataManager.readBooleanData("ifLoadSuccess"))
                return;

            if (((MainActivity) activity).getCurrentPage() != 5) {
                return;
            }

            if (jsonObject.containsKey("song")) {
                String songData = jsonObject.getString("song");
                JSONObject songDataJson = JSONObject.parseObject(songData);
                if (!songDataJson.containsKey("Err")) {
                    add(songData);
                }
                // Every song message, even one carrying "Err", pushes the jump-back to the playing
                // folder out another 8 s, so the view stays put while a playlist streams in.
                startTimer(8000);
            }


            if (jsonObject.containsKey("currentSong")) {
                // A changed song id restores its folder after 1 s. A repeat of the current id
                // waits 8 s, so periodic status updates do not keep yanking the list.
                int timerCurrent = 1000;

                String currentSongData = jsonObject.getString("currentSong");
                JSONObject jobj = JSONObject.parseObject(currentSongData);
                int currentId = jobj.getIntValue("ID");

                if (currentId != playID) {
                    playID = currentId;

                } else
                    timerCurrent = 8000;

                String dir = jobj.getString("Dir");

                if (StringUtil.isBlank(dir))
                    dir = "ROOT";

                String song = jobj.getString("Song");

                if (StringUtil.isBlank(song))
                    song = currentId + "";

                CustomFileInfo customFileInfo = new CustomFileInfo();

                customFileInfo.setFileName(song);
                customFileInfo.setId(currentId);
                customFileInfo.setParent(dir);
                // Always true here, since playID was made equal to currentId above.
                customFileInfo.setIfCheck(currentId == playID);
                customFileInfo.setIfDir(false);

                currentSong = customFileInfo;

                startTimer(timerCurrent);
            }

        }
    }

    /**
     * Synchronized because it mutates songMap, list_Dir and list. Each call stores one song and
     * may update what is shown.
     */
    private synchronized void add(String songData) {
        index++;
        JSONObject songDataJson = JSONObject.parseObject(songData);
        String dirName = songDataJson.getString("Dir");
        String songName = songDataJson.getString("Song");
        int songId = songDataJson.getIntValue("ID");

        // Every call, even for a blank song, keeps the periodic repaint alive. The repaint stops
        // 10 s after the last call.
        startRefreshTimer();


        if (StringUtil.isBlank(songName))
            return;

        if (StringUtil.isBlank(dirName))
            dirName = "ROOT";

        if (StringUtil.isBlank(currentDir)) {
            currentDir = dirName;
        } else {

            // When a song arrives from a folder other than the one shown and the user is not
            // browsing, the view switches to the folder list instead of mixing folders.
            if (!currentDir.equals(folder_list)) {
                if (!currentDir.equals(dirName)) {
                    if (!ifControl) {
                        currentDir = folder_list;
                        List<CustomFileInfo> customFileInfoList = songMap.get(currentDir);
                        if (customFileInfoList != null)
                            adapter.replaceData(customFileInfoList);
                    }
                }
            }
        }

        CustomFileInfo customFileInfo = new CustomFileInfo();
        customFileInfo.setFileName(songName);
        customFileInfo.setId(songId);
        customFileInfo.setParent(dirName);
        customFileInfo.setIfCheck(songId == playID);
        customFileInfo.setIfDir(false);

        // Songs are keyed by id within a folder. A repeat id updates the name and flags of the
        // stored entry in place rather than adding a second one.
        boolean ifContain = false;
        if (!songMap.containsKey(dirName)) {
            List<CustomFileInfo> customFileInfoList = new ArrayList<>();
            customFileInfoList.add(customFileInfo);
            songMap.put(dirName, customFileInfoList);
        } else {
            List<CustomFileInfo> customFileInfoList = songMap.get(dirName);
            for (CustomFileInfo fileInfo : customFileInfoList) {
                int id = fileInfo.getId();
                if (customFileInfo.getId() == id) {
                    fileInfo.setParent(customFileInfo.getParent());
                    fileInfo.setIfDir(customFileInfo.isIfDir());
                    fileInfo.setFileName(customFileInfo.getFileName());
                    ifContain = true;
                }
            }
            if (!ifContain) {
                customFileInfoList.add(customFileInfo);
                songMap.put(dirName, customFileInfoList);
            }
        }


        // A directory entry uses parent for its folder name and has no song id of its own.
        CustomFileInfo customFileInfo_Dir = new CustomFileInfo();
        customFileInfo_Dir.setParent(dirName);

        customFileInfo_Dir.setIfDir(true);
        if (!list_Dir.contains(dirName)) {
            list_Dir.add(customFileInfo_Dir.getParent());


            List<CustomFileInfo> customFileInfoList = songMap.get(folder_list);

            if (customFileInfoList == null) {
                customFileInfoList = new ArrayList<>();
            }
            customFileInfoList.add(customFileInfo_Dir);

            songMap.put(folder_list, customFileInfoList);

            // The new folder appears immediately only if the folder list is on screen and the user
            // is not browsing; otherwise it shows the next time that list is loaded.
            if (currentDir.equals(folder_list) && !ifControl)
                list.add(customFileInfo_Dir);
        }


        // Songs are appended to the visible list only while a song folder, not the folder list, is
        // shown.
        if (!currentDir.equals(folder_list) && !ifControl)
            if (!list.contains(customFileInfo))
                list.add(customFileInfo);


        if (!ifControl)
            playerFragment.setFolderName();

    }

    /**
     * Creates the 4-second repaint timer only if none exists. The call to stopRefreshTimer does
     * not cancel it at once; it re-arms the 10 s cancellation, so a steady stream of songs keeps
     * the repaint going.
     */
    private void startRefreshTimer() {
        stopRefreshTimer();
        if (refreshTimer != null)
            return;
        refreshTimer = new Timer();
        TimerTask timerTask = new TimerTask() {
            @Override
            public void run() {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        adapter.notifyDataSetChanged();
                    }
                });
            }
        };

        // First repaint after 0.5 s, then every 4 s; each repaint is posted to the UI thread
        // because Timer tasks run on a background thread.
        refreshTimer.schedule(timerTask, 500, 4000);
    }

    /**
     * Cancels any pending cancellation and schedules a new one, so refreshTimer is stopped and
     * nulled 10 s after the most recent call.
     */
    private void stopRefreshTimer() {
        if (stoptimer != null) {
            stoptimer.purge();
            stoptimer.cancel();
        }
        stoptimer = new Timer();
        stoptimer.schedule(new TimerTask() {
            @Override
            public void run() {
                if (refreshTimer != null) {
                    refreshTimer.cancel();
                    refreshTimer = null;
                }
            }
        }, 10 * 1000);
    }

    /**
     * Replaces any pending jump-back with one that fires after delay ms. It reloads the playing
     * song's folder into the list, highlights playID and scrolls it to the top.
     */
    private void startTimer(long delay) {

        if (timer != null) {
            timer.cancel();
            timer = null;
        }

        timer = new Timer();
        TimerTask timerTask = new TimerTask() {
            @Override
            public void run() {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Nothing is restored until a current song is known, from a click or from
                        // a currentSong message.
                        if (currentSong == null)
                            return;
                        adapter.setCurrentPlayId(playID);

                        String currentDir = currentSong.getParent();

                        LLog.e(String.format("currentSong %s parent %s  ", currentSong.getFileName(), currentDir));


                        if (StringUtil.isBlank(currentDir))
                            return;

                        List<CustomFileInfo> customFileInfoList = songMap.get(currentDir);

                        if (customFileInfoList == null)
                            return;

                        list.clear();

                        // Position of playID in the de-duplicated list; it stays -1 if absent,
                        // which moveLocation maps to the first row. Example: stored ids 5, 5, 9
                        // and playID 9 give list [5, 9] and index 1.
                        int index = -1;

                        int cc = -1;

                        List<Integer> seenIds = new ArrayList<>();

                        for (int i = 0; i < customFileInfoList.size(); i++) {
                            CustomFileInfo f = customFileInfoList.get(i);
                            int id1 = f.getId();
                            if (seenIds.contains(id1))
                                continue;
                            list.add(f);
                            cc++;

                            if (id1 == playID) {
                                index = cc;
                            }
                            seenIds.add(id1);
                        }

                        LLog.e("notifyDataSetChanged %s");

                        adapter.notifyDataSetChanged();
                        moveLocation(index);
                        // The shown folder is set to the playing song's folder only after the list
                        // has been rebuilt from it.
                        PlayerListFragment.this.currentDir = currentDir;
                        playerFragment.setFolderName();

                    }
                });
                // The timer is cancelled after the first run, so the 10 s period in schedule does
                // not produce repeats.
                if (timer != null) {
                    timer.cancel();
                }
            }
        };

        timer.schedule(timerTask, delay, 10000);


    }


    /**
     * Clears ifControl after delay ms on the UI thread. A new call cancels the earlier one, so the
     * window always counts from the latest click.
     */
    private void stopControl(long delay) {
        if (timerControl != null)
            timerControl.cancel();
        timerControl = new Timer();
        TimerTask timerTask = new TimerTask() {
            @Override
            public void run() {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ifControl = false;
                    }
                });
                if (timerControl != null)
                    timerControl.cancel();

            }
        };

        timerControl.schedule(timerTask, delay);


    }

    /**
     * Sends the id as two bytes, low byte first; only its low 16 bits are sent. Example: id 300
     * (0x012C) goes out as 0x2C, 0x01.
     */
    private void playSongById(int id) {
        NdspUtils.getInstance().ndsp_control_ble(Constant.BLE_PLAY_SONG, new byte[]{(byte) (id & 0xFF), (byte) (id >> 8 & 0xFF)});
    }

    /**
     * Needs a BLE connection, otherwise only a toast is shown. When connected it ends user
     * browsing, shows the folder list, and still schedules the 8 s jump back to the playing
     * folder.
     */
    public void backToDir() {
        if(ifBleConnected()){
            startTimer(8000);

            if (currentDir.equals(folder_list)) {
                ifControl = false;
                return;
            }

            ifControl = false;

            currentDir = folder_list;
            List<CustomFileInfo> customFileInfoList = songMap.get(currentDir);

            // With no folders yet, currentDir already points at the folder list but the visible
            // list is left as it was.
            if (customFileInfoList == null || customFileInfoList.size() == 0)
                return;

            list.clear();

            list.addAll(customFileInfoList);
            adapter.notifyDataSetChanged();
            playerFragment.setFolderName();
        }else {
            showToast(getString(R.string.device_disconnected));
        }

    }

    /**
     * Empties the shown list, the folder names and every stored folder, including the root and
     * folder-list keys. currentDir is left unchanged.
     */
    public void reloadPlaylist() {
        list_Dir.clear();
        list.clear();
        songMap.clear();

        adapter.notifyDataSetChanged();

    }

    /**
     * Must be set before songs arrive or items are clicked, since those paths call setFolderName
     * on it without a null check.
     */
    public void setPlayerFragment(PlayerFragment pf) {
        playerFragment = pf;
    }

    public String getCurrentDir() {
        return currentDir;
    }

    @Override
    protected int[] getLayoutResource() {
        return new int[]{R.layout.fragment_player_list};
    }
}
