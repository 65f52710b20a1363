/*
 * Runs the player page: it shows the song a connected device is playing, drives playback over BLE
 * commands, and walks the device's track list one id at a time. Device replies arrive as EventBus
 * events on the main thread in refreshData. A "total" reply with a new md5 reloads the child list
 * and starts the walk, and each "song" reply makes getNext request the following id until
 * currentId reaches total. A "currentSong" reply refreshes the views and then, through getListMd5,
 * either asks once for the list digest or schedules getNext in five seconds. currentId, total,
 * md5, ifMd5Need and ifMd5Active tie these steps together, and most of the work only runs while
 * inputSource is 6.
 */
package com.sz.nakamichi_ndsk520a_pad.ui.fragment;

import android.app.FragmentTransaction;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.sun.jna.Memory;
import com.sun.jna.Native;
import com.sun.jna.Pointer;
import com.sz.nakamichi_ndsk520a_pad.R;
import com.sz.nakamichi_ndsk520a_pad.ui.MainActivity;
import com.sz.nakamichi_ndsk520a_pad.ui.adapter.PlayItemAdapter;
import com.sz.nakamichi_ndsk520a_pad.widget.MarqueeTextView;
import com.sz.ndspaef.Constant;
import com.sz.ndspaef.base.BaseFragment;
import com.sz.ndspaef.bean.CustomFileInfo;
import com.sz.ndspaef.bean.MsgEvent;
import com.sz.ndspaef.bean.MsgEvent.MsgType;
import com.sz.ndspaef.effect.JNAEffectRespCurv;
import com.sz.ndspaef.uitls.LLog;
import com.sz.ndspaef.uitls.NdspUtils;
import com.sz.ndspaef.uitls.StringUtil;

import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

//播放界面
public class PlayerFragment extends BaseFragment {

    /**
     * Bound to the main looper, so runnables posted after a delay can touch views.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    private int total;//总的歌曲数量
    private Map<String,List<CustomFileInfo>> songMap;//歌曲集合
    private List<CustomFileInfo> list;
    private List<String> list_Dir;
    private long index;
    private PlayItemAdapter adapter;
    private String currentDir;  //文件夹名称
    private Timer mTimer;

    public ImageView mImgPre, mImgNext;
    public ImageView mImgPlay, mImgRandom, mImgLoop;
    public SeekBar mSeekBarPlayer;
    public TextView mTvSongId, mTvTotalTime, mTvPlayTime,
            mTvSongType, mTvCurrentDir;
    public MarqueeTextView mTvDirName,mTvSongName;
    public TextView mTvCurrentSong,mTvTotal, mTvSplit, mTvTotalNum, mTvCurrentNum,mTvReload;
    public TextView tv_song_name_1;
    public TextView mTvNoMedia;
    public LinearLayout mLlLoading;

    private String folder_list = "Folder list";

    private Timer timer;
    private Timer timerRefresh;

    /**
     * playedTime is raised by one on each one-second tick of startTimer, so it counts in the same
     * unit as that tick, and it is capped at totalTime.
     */
    private int totalTime, playedTime;
    /**
     * The last track id asked for during the list walk; getNext raises it before each request, so
     * 0 restarts the walk at id 1.
     */
    private int currentId;
    /**
     * With playState 1, startTimer advances playedTime and the play button sends 4 instead of 3;
     * with loopState 0 or randomState 1 the other buttons also send their alternate codes.
     */
    private int playState, loopState, randomState;
    private PlayerListFragment playerListFragment;
    private Timer playListTimer;
    /**
     * The last list digest from the device; a different digest reloads the list, and the reload
     * button clears it so the next digest counts as new.
     */
    private String md5;

    private int usbState;
    /**
     * One-shot flag: while set, the next currentSong reply asks the device for the list digest
     * instead of scheduling getNext.
     */
    private boolean ifMd5Need;
    /**
     * Set when a digest request goes out; a following "total" reply with an unchanged digest
     * clears it and resumes the walk from currentId.
     */
    private boolean ifMd5Active;
    /**
     * Only the value 6 shows media, lets the seek bar tick and lets the control buttons send
     * commands.
     */
    private int inputSource;

    @Override
    protected int[] getLayoutResource() {
        return new int[]{R.layout.fragment_player};
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Registered here and unregistered in onDestroyView, so events only reach this fragment
        // while its views exist.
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
        if(!hidden){
            LLog.e("player onHiddenChanged "+hidden);
            // The input source is read again 200 ms after the page is shown, which also
            // re-requests the current song when it is 6.
            handler.postDelayed(() -> getInputSource(),200);
        }
    }

    @Override
    protected void initializeAdvance(Bundle savedInstanceState) {
        // The width is only known after layout; the listener runs on every layout pass, so both
        // marquees keep the width of this reference view.
        tv_song_name_1.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                int defaultWidth = tv_song_name_1.getWidth();
                mTvSongName.setDefaultWidth(defaultWidth);
                mTvDirName.setDefaultWidth(defaultWidth);
            }
        });

        FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();
        // The list fragment is placed in frameLayout and gets a reference to this fragment through
        // setPlayerFragment.
        playerListFragment = new PlayerListFragment();
        playerListFragment.setPlayerFragment(this);
        fragmentTransaction.add(R.id.frameLayout, playerListFragment, "list");
        fragmentTransaction.commit();
        // Raised so the first currentSong reply requests the list digest.
        ifMd5Need = true;
        folder_list = getString(R.string.folder_list);
        mTvCurrentDir.setText(folder_list);
        getInputSource();
    }

    private void getInputSource(){
        String name = "ndsp_dev_sys_get_input_source";
        // A buffer the size of a native int receives the value written by the native call.
        Pointer p = new Memory(Native.getNativeSize(Integer.class));
        int res = JNAEffectRespCurv.INSTANCE.ndsp_dev_sys_get_input_source(p);
        StringUtil.handlerJNA(name, res);
        // The source is read from offset 0 of the buffer after handlerJNA has been given the
        // call's result.
        inputSource = p.getInt(0);
        if(inputSource==6) {
            mTvNoMedia.setVisibility(View.GONE);
            getCurrentSong();
        }else{
            mTvNoMedia.setVisibility(View.VISIBLE);
        }
    }

    private void initAdapter() {

    }

    private void getCurrentSong(){
        // Raised before the request so the handling of the next currentSong reply asks for the
        // digest again.
        ifMd5Need = true;
        LLog.e("获取当前歌曲播放信息");
        NdspUtils.getInstance().ndsp_control_ble(Constant.BLE_PLAY_SONG,
                new byte[] {(byte) 0x00,(byte) 0x00});
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void refreshData(MsgEvent msgEvent) {

        JSONObject data = msgEvent.getData();
        switch (msgEvent.getType()) {
            case MsgType.MUSIC_STATE_NOTIFY://音乐状态改变，播放相关
                // A "usbState" key forces a new digest check, even if a guard below then stops
                // this event.
                if(data.containsKey("usbState")) {
                    ifMd5Need = true;
                }
                // These guards drop the event when the activity reports USB state 0, when the
                // "ifLoadSuccess" flag is false, or when page 5 is not current.
                if(((MainActivity)activity).getUsbState()==0) return;
                if(!mDataManager.readBooleanData("ifLoadSuccess")) return;
                if(((MainActivity)activity).getCurrentPage()!=5) return;
                LLog.e("MUSIC_STATE_NOTIFY", data.toJSONString());
                if(data.containsKey("total")){
                    int _total = data.getIntValue("total");
                    // A total of 0x3000 is dropped and leaves the previous total in place.
                    if(_total==0x3000) return;
                    total = _total;
                    String newMd5 = data.getString("md5");
                    // A blank or unchanged digest means the list is unchanged; only a pending
                    // digest request resumes the walk. A new digest reloads the list and restarts
                    // at currentId 0, so getNext asks for id 1.
                    if(StringUtil.isBlank(newMd5) || newMd5.equals(md5)) {
                        if(ifMd5Active) {
                            ifMd5Active = false;
                            getNext();
                        }
                    }else{
                        ifMd5Active = false;
                        md5 = newMd5;
                        LLog.e("MUSIC_STATE_NOTIFY", "md5 change  update  player list");
                        if (playerListFragment != null) {
                            playerListFragment.reloadPlaylist();
                        }
                        currentId = 0;
                        getNext();
                    }
                }
                if(data.containsKey("totalTime")){
                    int _id = data.getIntValue("ID");
                    // A reply with id 51118 is dropped and changes neither the timer nor the
                    // views.
                    if(_id==51118) return;
                    playID = _id;
                    playedTime = data.getIntValue("playTime");
                    totalTime = data.getIntValue("totalTime");
                    // Each reply restarts the one-second tick from the new played time, so local
                    // ticking never drifts for long from the device's value.
                    startTimer();
                    refreshUI();
                }
                if(data.containsKey("playState")){
                    playState = data.getIntValue("playState");
                    loopState = data.getIntValue("loopState");
                    randomState = data.getIntValue("randomState");
                    setLoopState();
                }
                if(data.containsKey("song")){
                    // A "song" reply keeps its id as currentId unless it carries "Err"; in both
                    // cases getNext raises currentId and asks for the next id, so a failed id is
                    // skipped. With total 3 and a reply for id 3, getNext sees 3 < 3 is false and
                    // hides the loading view.
                    JSONObject jsonObject = JSONObject.parseObject(data.getString("song"));
                    if(!jsonObject.containsKey("Err")){
                        int _id = jsonObject.getIntValue("ID");
                        currentId = _id;
                    }
                    getNext();
                }
                if(data.containsKey("currentSong")){
                    JSONObject jsonObject = JSONObject.parseObject(data.getString("currentSong"));
                    int _id = jsonObject.getIntValue("ID");
                    playID = _id;
                    total = jsonObject.getIntValue("Total");
                    playedTime = jsonObject.getIntValue("PlayedTime");
                    totalTime = jsonObject.getIntValue("TotalTime");
                    playState = jsonObject.getIntValue("PlayPause");
                    loopState = jsonObject.getIntValue("ALL");
                    randomState = jsonObject.getIntValue("Random");
                    startTimer();
                    refreshUI();
                    setLoopState();
                    if(_id==playID){
                        String songName = jsonObject.getString("Song");
                        String dirName = jsonObject.getString("Dir");
                        // The part after the last dash is cut off, so "Rock-2" shows as "Rock"; a
                        // name with no dash or only a leading one stays whole.
                        int end = dirName.lastIndexOf("-");
                        if(end>0){
                            dirName = dirName.substring(0,end);
                        }
                        // The file name is split at its last dot. For example, "song.mp3" gives
                        // the name "song" and the type "mp3"; a name without a dot has no type.
                        int lastIndexOf = songName.lastIndexOf(".");
                        String type = lastIndexOf < 0 ? "" : songName.substring(lastIndexOf+1);
                        String _songName = lastIndexOf < 0 ? songName : songName.substring(0,lastIndexOf);
                        // The views are rewritten and the marquees restarted only when the name
                        // or the id changed, so periodic updates do not reset the scroll.
                        if(!mTvSongName.getText().toString().equals(_songName) || !mTvSongId.getText().toString().equals(_id+"")) {
                            mTvCurrentSong.setText(songName);
                            mTvSongName.setText(_songName);
                            mTvSongId.setText(_id+"");
                            mTvDirName.setText(dirName);
                            mTvSongType.setText(type);
                            // The marquee runs 500 per character, so a 10-character name gives
                            // 5000.
                            mTvSongName.setRndDuration(_songName.length() * 500);
                            mTvDirName.setRndDuration(dirName.length()*500);
                            mTvSongName.startScroll();
                            mTvDirName.startScroll();
                        }
                        mTvTotal.setText(total+"");
                    }
                    setCurrentChecked(playID);
                    // This runs after every currentSong reply, so it either requests the digest
                    // once or restarts the five-second timer that calls getNext.
                    getListMd5();
                }
                break;
            case MsgType.NDSP_DEV_LINK_SUCCESS:
                // After a link success the source is read again one second later, but only while
                // page 5 is current.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if(((MainActivity)activity).getCurrentPage()==5) {
                            getInputSource();
                        }
                    }
                }, 1000);
                break;
            case MsgType.REFRESH_SOURCE_MIX_INPUT: // the input source changed on the device
            case MsgType.REFRESH_UDISK_STATE:
                getInputSource();
                break;
        }
    }

    private void getListMd5() {
        // The flag is cleared at once, so a second reply within the one-second delay schedules
        // getNext instead of sending another digest request.
        if(ifMd5Need) {
            ifMd5Need = false;
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    LLog.e("获取歌曲总数 md5 ...");
                    ifMd5Active = true;
                    NdspUtils.getInstance().ndsp_control_ble(Constant.BLE_GET_BT_LIST_MD5, new byte[]{});
                }
            },1000);
        }else{
            // Each call cancels the pending timer and starts a new one, so getNext runs five
            // seconds after the last currentSong reply; if the walk is done it only hides the
            // loading view.
            startPlayListTimer(5000);
        }
    }

    private void setLoopState() {
        // The icons follow the flags: playState 1 shows ic_play, loopState 0 shows ic_single and
        // randomState 0 shows the white random icon.
        mImgPlay.setImageResource(playState == 1 ? R.drawable.ic_play : R.drawable.ic_pause);
        mImgLoop.setImageResource(loopState == 0 ? R.drawable.ic_single : R.drawable.ic_single_un);
        mImgRandom.setImageResource(randomState == 0 ? R.drawable.ic_play_mode_random_white :
                R.drawable.ic_play_mode_random_red);
    }

    private void startPlayListTimer(long time) {
        // Cancelling the old timer first keeps at most one delayed getNext pending.
        if(playListTimer!=null) {
            playListTimer.purge();
            playListTimer.cancel();
        }
        playListTimer = new Timer();
        playListTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Timer tasks run on the timer's own thread, and getNext updates views, so it is
                // moved to the UI thread.
                activity.runOnUiThread(() -> {
                    getNext();
                });
            }
        },time);
    }
    private void stopPlayListTimer() {
        if(playListTimer!=null) {
            playListTimer.purge();
            playListTimer.cancel();
        }
    }

    private void refreshUI() {
        // startTimer calls this from its timer thread, so the view updates are posted to the UI
        // thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mSeekBarPlayer.setMax(totalTime);
                mSeekBarPlayer.setProgress(playedTime);
                mTvPlayTime.setText(StringUtil.getTime(playedTime));
                mTvTotalTime.setText(StringUtil.getTime(totalTime));
            }
        });
    }
    private int playID;
    public void setCurrentChecked(int id){
    }

    private synchronized void add(String fileName){
    }

    //start ble
    private void getNext(){
        // Any pending delayed call is cancelled first, so the walk moves on only through this
        // request.
        stopPlayListTimer();
        // With no known total the walk does not start, and the loading view is left as it is.
        if(total<1) return;
        if(currentId<total) {
            mLlLoading.setVisibility(View.VISIBLE);
            // A zero or negative id restarts the walk, so the first request is for id 1.
            if(currentId<=0) {
                currentId = 0;
                index = 0;
            }
            currentId++;
            LLog.e("获取歌曲信息  id = " + currentId);
            mTvCurrentNum.setText("" + currentId);
            mTvTotalNum.setText("" + total);
            // The id is sent as two little-endian bytes: id 300 goes out as 0x2C, 0x01. Only the
            // low 16 bits of the id are sent.
            NdspUtils.getInstance().ndsp_control_ble(Constant.BLE_GET_SONG_TRACK,
                    new byte[]{(byte) (currentId & 0xFF), (byte) ((currentId >> 8) & 0xFF)});
        }else{
            // Once every id has been asked for, the loading view is hidden and focus goes to the
            // song name.
            mTvSongName.requestFocus();
            mLlLoading.setVisibility(View.GONE);
        }
    }
    //end ble

    private void startLoadTimer() {
        // After one second the native load progress is polled every 500 ms; at 100 a link-success
        // event is posted and this task cancels itself, and that event re-reads the input source.
        mTimer = new Timer();
        mTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                int size;
                String functionName = "ndsp_dev_get_process";

                size = Native.getNativeSize(Integer.class);

                Pointer state = new Memory(size);
                Pointer process = new Memory(size);

                JNAEffectRespCurv.INSTANCE.ndsp_dev_get_process(state, process);

                int progress = process.getInt(0);

                if(progress==100){
                    MsgEvent msgEvent = new MsgEvent();
                    msgEvent.setType(MsgType.NDSP_DEV_LINK_SUCCESS);
                    EventBus.getDefault().post(msgEvent);
                    this.cancel();
                }
                LLog.e(functionName, state.getInt(0)+"  "+progress);
            }
        },1000,500);
    }

    private void startTimerRefresh() {
        // The previous refresh timer is cancelled so only one runs.
        if(timerRefresh!=null){
            timerRefresh.cancel();
        }
        timerRefresh = new Timer();
        timerRefresh.schedule(new TimerTask() {
            @Override
            public void run() {
                if(inputSource == 6) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                        }
                    });
                }
            }
        },100,5000);

    }

    private void startTimer(){
        // The previous tick is cancelled so played time never advances twice per second.
        if(timer!=null){
            timer.cancel();
        }
        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                if(inputSource!=6) return;
                // It only ticks while playState is 1 and stops at totalTime; for example, 178 of
                // 180 reaches 180 after two ticks and then holds.
                if(playState==1 && playedTime<totalTime){
                    playedTime++;
                    refreshUI();
                }
            }
        },1000,1000);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The ticking and refresh timers end with the page.
        if(timer!=null){
            timer.cancel();
        }
        if(timerRefresh!=null){
            timerRefresh.cancel();
        }
    }

    public void setFolderName(){
        // The list fragment reports either the folder_list label, shown as it is, or a path whose
        // text after the last dash is cut off and a "/" added, so "Music-1" becomes "Music/".
        String filePath = playerListFragment.getCurrentDir();
        if(filePath.equals(folder_list)){
            mTvCurrentDir.setText(folder_list);
        }else {
            int end = filePath.lastIndexOf("-");
            if(end>0){
                filePath = filePath.substring(0,end);
            }
            mTvCurrentDir.setText(filePath + "/");
        }
    }

    public void onBindClick(View view){
        switch (view.getId()){
            case R.id.tv_reload:
                // Raising the flag and clearing md5 makes the next digest count as new, so the
                // list is reloaded and walked from id 1.
                ifMd5Need = true;
                md5 = "";//重新刷新歌曲列表，所以清空md5，以便于刷新
                if (playerListFragment != null) {
                    playerListFragment.reloadPlaylist();
                }
                getListMd5();
                break;
            case R.id.tv_current_dir:
            case R.id.btn_back:
                if(playerListFragment!=null) {
                    // Both the folder label and the back button return the child list to its
                    // folder view.
                    playerListFragment.backToDir();
                }
                break;
            case R.id.img_loop:
                // Each control is sent only when BLE is connected and the source is 6; otherwise a
                // disconnected message is shown. The loop code depends on the current state: 6
                // when loopState is 0, otherwise 5.
                if(ifBleConnected() && inputSource==6) {
                    NdspUtils.getInstance().ndsp_control_ble(Constant.BLE_PLAY_CONTROL,
                            new byte[]{(byte) (loopState == 0 ? 6 : 5)});
                }else{
                    ((MainActivity)activity).showMsg(R.string.device_disconnected);
                }
                break;
            case R.id.img_pre:
                if(ifBleConnected() && inputSource==6) {
                    LLog.e("播放上一首");
                    // Previous track is sent as code 2 and next track as code 1.
                    NdspUtils.getInstance().ndsp_control_ble(Constant.BLE_PLAY_CONTROL,
                            new byte[]{(byte) 2});
                }else{
                    ((MainActivity)activity).showMsg(R.string.device_disconnected);
                }
                break;
            case R.id.img_play:
                if(ifBleConnected() && inputSource==6) {
                    LLog.e("暂停/播放 ");
                    NdspUtils.getInstance().ndsp_control_ble(Constant.BLE_PLAY_CONTROL,
                            new byte[]{(byte) (playState == 1 ? 4 : 3)});
                }else{
                    ((MainActivity)activity).showMsg(R.string.device_disconnected);
                }
                break;
            case R.id.img_next:
                if(ifBleConnected() && inputSource==6) {
                    LLog.e("播放下一首");
                    NdspUtils.getInstance().ndsp_control_ble(Constant.BLE_PLAY_CONTROL,
                            new byte[]{1});
                }else{
                    ((MainActivity)activity).showMsg(R.string.device_disconnected);
                }
                break;
            case R.id.img_random:
                if(ifBleConnected() && inputSource==6) {
                    // The code depends on the current state: 9 when randomState is 1, otherwise 7.
                    NdspUtils.getInstance().ndsp_control_ble(Constant.BLE_PLAY_CONTROL,
                            new byte[]{(byte) (randomState == 1 ? 9 : 7)});
                }else{
                    ((MainActivity)activity).showMsg(R.string.device_disconnected);
                }
                break;
        }
    }
}
