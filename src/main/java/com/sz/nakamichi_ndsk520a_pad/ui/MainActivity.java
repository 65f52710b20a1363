/*
 * Runs the main screen of a tablet app that drives a networked DSP audio unit through a native
 * library called over JNA, and keeps the app-side copy of the unit's settings. A splash screen
 * with two model buttons saves the chosen model and asks for permissions. Once they are granted,
 * `init` builds seven tab fragments, creates a native response-curve object, binds `MyService` and
 * starts a UDP group client. Device search, TCP and BLE events arrive over EventBus in
 * `refreshData` and move the app through search, link and a progress-polling timer until
 * `NDSP_DEV_LINK_SUCCESS`. `getCommonParams` then reads presets, sources, channel counts, speakers
 * and EQ filters into fields on a pool thread, and the fragments read those fields back through
 * the getters. The filter table `mBqfItems`, indexed by `currentChannel` and `currentNode`, is
 * mirrored into the native curve so `EqFragment` can draw it.
 */
package com.sz.nakamichi_ndsk520a_pad.ui;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.location.LocationManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.Permission;
import com.hjq.permissions.XXPermissions;
import com.sun.jna.Memory;
import com.sun.jna.Native;
import com.sun.jna.Pointer;
import com.sz.blemanager.bluetooth.BleManager;
import com.sz.blemanager.bluetooth.callback.BleScanCallback;
import com.sz.blemanager.bluetooth.data.BleDevice;
import com.sz.blemanager.bluetooth.scan.BleScanRuleConfig;
import com.sz.nakamichi_ndsk520a_pad.R;
import com.sz.nakamichi_ndsk520a_pad.ui.adapter.DeviceItemAdapter;
import com.sz.nakamichi_ndsk520a_pad.ui.fragment.DelayFragment;
import com.sz.nakamichi_ndsk520a_pad.ui.fragment.EqFragment;
import com.sz.nakamichi_ndsk520a_pad.ui.fragment.HomeFragment;
import com.sz.nakamichi_ndsk520a_pad.ui.fragment.MixerFragment;
import com.sz.nakamichi_ndsk520a_pad.ui.fragment.OutputFragment;
import com.sz.nakamichi_ndsk520a_pad.ui.fragment.PlayerFragment;
import com.sz.nakamichi_ndsk520a_pad.ui.fragment.SettingsFragment;
import com.sz.nakamichi_ndsk520a_pad.utils.KeyboardUtils;
import com.sz.nakamichi_ndsk520a_pad.widget.LoadingDialog;
import com.sz.nakamichi_ndsk520a_pad.widget.TipDialog;
import com.sz.ndspaef.Constant;
import com.sz.ndspaef.base.BaseActivity;
import com.sz.ndspaef.bean.BqfItem;
import com.sz.ndspaef.bean.MsgEvent;
import com.sz.ndspaef.bean.MsgEvent.MsgType;
import com.sz.ndspaef.bean.SpeakerBean;
import com.sz.ndspaef.effect.JNAEffectRespCurv;
import com.sz.ndspaef.service.MyService;
import com.sz.ndspaef.service.UpdGroupClient;
import com.sz.ndspaef.uitls.HexUtil;
import com.sz.ndspaef.uitls.LLog;
import com.sz.ndspaef.uitls.NdspUtils;
import com.sz.ndspaef.uitls.NetworkUtils;
import com.sz.ndspaef.uitls.StringUtil;
import com.sz.ndspaef.uitls.ThreadPoolUtils;
import com.sz.ndspaef.widget.WrapContentLinearLayoutManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import me.jessyan.autosize.utils.ScreenUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Pool threads write most of the fields below and the main thread reads them through the getters,
 * so a getter can return a value from before or after a refresh that is still running.
 */
public class MainActivity extends BaseActivity implements View.OnClickListener {

    public TextView mTvConnect, mTvProduct;
    public LinearLayout linearLayout_main;
    public RelativeLayout linearLayout_splash;
    public ImageView mImgConnect;
    public Button mBtn1, mBtn2;
    /**
     * `currentPage` indexes both `fragments` and `textViews`. `currentChannel` selects the row of
     * `mBqfItems` and `speakerBeans`, and `currentNode` selects a filter slot within that row. The
     * channel counts default to 2 inputs and 10 outputs and are read from the device only when
     * `inputSourceType` is 3.
     */
    private int currentPage, currentNode, currentPreset, currentChannel, inputSourceType, mixerSourceType, usbState, eqEnable, eqType, mOutchSize, mInchSize;
    /**
     * `isConnecting` stops a second search or connect from starting while one is running.
     * `ifDeviceConnected` is set only by a TCP success event. `ifLink` and `ifL2R` mirror the
     * output joint value read from or written to the device.
     */
    private boolean isActiveDisconnect, ifDeviceConnected, isConnecting, ifLink, ifL2R;
    /**
     * The three curve arrays hold 1500 points each, the same point count passed to
     * `effectRespCurv_create`. `curAxisX` is filled once and reused for every chart redraw.
     */
    private float[] curAxisX, freqs, responseMagdB, responseMagdB_node;
    /**
     * `mBqfItems[channel][slot]` holds one row per output channel. Slots below 31 are EQ bands,
     * slot 31 holds the low-pass filter and higher slots the high-pass filter. `preBqfs` keeps,
     * per channel, the bands that `eqBypass` changed, so they can be turned back on.
     */
    private BqfItem[][] mBqfItems, preBqfs;
    private BleDevice mBleDevice;
    private MyService mService;
    private Thread ndsp_dev_link;
    private WifiManager.MulticastLock multicastLock;
    /**
     * UDP group client bound to the current model. `startReceive` closes any previous one before
     * creating the next, and its `send` is what the search timer repeats.
     */
    private UpdGroupClient client;

    /**
     * Blocks repeat taps on the model buttons while a permission request is open. Each callback
     * path that does not go on to `init` clears it.
     */
    private boolean isClick;
    private LoadingDialog mLoadingDialog;
    private TipDialog tipDialog;
    /**
     * `progressTimer` polls progress for `getProgress` only. `searchTimer` drives the UDP search
     * retries. `tipTimer` auto-dismisses the tip dialog.
     */
    private Timer progressTimer, searchTimer, tipTimer, wifiConfigStateTimer;
    private AlertDialog mAlertDialog, wifiConfigDialog;
    private String mModel;
    private static final int REQUEST_CODE_LOCATION_SETTINGS = 2;
    private DeviceItemAdapter mAdapter;
    /**
     * Six native 20-byte buffers filled by `ndsp_dev_get_preset_list`. `getCommonParams` swaps in
     * a whole new array only after the native call returns, so `getPresetList` returns either the
     * old set or the new one.
     */
    private Pointer[] pointers;
    /**
     * Native handle from `effectRespCurv_create`. Every `effectRespCurv_*` call here passes it, so
     * `initChart` must run before `getBqfs`, `updateBqf` or `showChartData`.
     */
    private Pointer mEffectRespCurv;
    /**
     * One timer field shared by `startTimer` and `startFactoryTimer`. `stopTimer` cancels
     * whichever of the two is running.
     */
    private Timer mTimer;
    /**
     * Counts UDP search packets sent by the current search. The search gives up when the count
     * reaches 5.
     */
    private int searchCmdSendTimes;
    /**
     * `mDeviceList` and `macList` grow together during a BLE scan. `macList` only serves to drop
     * repeat sightings of a MAC that is already listed.
     */
    private List<BleDevice> mDeviceList;
    private List<String> macList;
    /**
     * One entry per output channel, rebuilt by `getSpeakerBeans`. Its type and index pairs decide
     * which channels count as linked.
     */
    private SpeakerBean[] speakerBeans;
    private TextView tv_connect_time, tv_connect_tip, tv_end, tv_retry;
    private int wifiConfigTime;


    /**
     * Bound to the main looper, so delayed work posted through it, such as `getInfo` or the
     * reconnect runnable, runs on the UI thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper());


    @Override
    protected void initBaseView(Bundle savedInstanceState) {
        // Registers for EventBus before anything else so that no service event posted after
        // startup is missed. `onDestroy` unregisters it.
        EventBus.getDefault().register(this);
        TextView textView = findViewById(R.id.tv_dpi);
        int[] deviceSize = ScreenUtils.getScreenSize(this);
        DisplayMetrics dm = getResources().getDisplayMetrics();
        int densityDpi = dm.densityDpi;
        // Shows screen width, height and density, each preceded by a colon. For example, 1920 by
        // 1200 at 240 dpi shows ":1920:1200:240".
        textView.setText(":" + deviceSize[0] + ":" + deviceSize[1] + ":" + densityDpi);
        // The app starts on the splash view. `init` swaps the two views once permissions are
        // granted.
        linearLayout_main.setVisibility(View.GONE);
        linearLayout_splash.setVisibility(View.VISIBLE);
    }

    /**
     * Asks for the permissions this device level needs and calls `init` only when every one is
     * granted. On API 31 and up the three Bluetooth runtime permissions are added to location and
     * storage. Below that, location and storage alone are requested.
     */
    private void go2Main() {
        LLog.e("go2Main");
        if (Build.VERSION.SDK_INT >= 31) {
            XXPermissions.with(this)
                    .permission(Permission.BLUETOOTH_SCAN, Permission.BLUETOOTH_ADVERTISE, Permission.BLUETOOTH_CONNECT, Manifest.permission.WRITE_EXTERNAL_STORAGE, Permission.ACCESS_FINE_LOCATION, Permission.ACCESS_COARSE_LOCATION)
                    .request(new OnPermissionCallback() {
                        @Override
                        public void onGranted(List<String> permissions, boolean all) {
                            // `all` is true only when every requested permission was granted. A
                            // partial grant shows a message and leaves the user on the splash
                            // screen.
                            if (all) {
                                isClick = false;
                                init();
                            } else {
                                isClick = false;
                                showMsg(R.string.permission_denied);
                            }
                        }

                        @Override
                        public void onDenied(List<String> permissions, boolean never) {
                            // `never` means at least one permission was permanently denied.
                            // `startPermissionActivity` then opens the settings screen where the
                            // user can grant it by hand.
                            if (never) {
                                showMsg(getResources().getString(R.string.deny_permission));
                                isClick = false;
                                XXPermissions.startPermissionActivity(MainActivity.this, permissions);
                            } else {
                                isClick = false;
                                showMsg(R.string.permission_get_fail);
                            }
                        }
                    });
        } else {
            XXPermissions.with(this)
                    .permission(Permission.ACCESS_FINE_LOCATION, Permission.ACCESS_COARSE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    .request(new OnPermissionCallback() {
                        @Override
                        public void onGranted(List<String> permissions, boolean all) {
                            // This path goes to `init` without clearing `isClick`. By then the
                            // splash buttons are hidden, so the flag is not read again.
                            if (all) {
                                init();
                            } else {
                                isClick = false;
                                showMsg(R.string.permission_denied);
                            }
                        }

                        @Override
                        public void onDenied(List<String> permissions, boolean never) {
                            if (never) {
                                isClick = false;
                                showMsg(getResources().getString(R.string.deny_permission));
                                XXPermissions.startPermissionActivity(MainActivity.this, permissions);
                            } else {
                                isClick = false;
                                showMsg(R.string.permission_get_fail);
                            }
                        }
                    });
        }
    }

    /**
     * Handles the two splash buttons. Each stores its own label as the saved model string, which
     * later feeds `getModel`, the UDP client, the BLE scan filter and the service init. Both then
     * run the permission flow.
     */
    public void click(View view) {
        switch (view.getId()) {
            case R.id.btn_1:
                String model = mBtn1.getText().toString().trim();
                // `btn_1` saves its label before the `isClick` check, so a tap during a pending
                // request still overwrites the model. `btn_2` saves only after the check passes.
                mDataManager.saveStringData("model", model);
                if (isClick) {
                    return;
                }
                isClick = true;
                go2Main();
                break;
            case R.id.btn_2:
                if (isClick) {
                    return;
                }
                isClick = true;
                model = mBtn2.getText().toString().trim();
                mDataManager.saveStringData("model", model);
                go2Main();
                break;
        }
    }


    /**
     * Builds the main screen after permissions. The order matters. `getModel` must run before
     * `bindService` and `startReceive` because both use `mModel`, and `initChart` creates the
     * native curve that the first `getBqfs` uses once the service connects.
     */
    private void init() {
        linearLayout_splash.setVisibility(View.GONE);
        linearLayout_main.setVisibility(View.VISIBLE);
        NdspUtils.init(this);
        mModel = getModel();
        // Listens for system locale changes. The receiver restarts the activity in a new task so
        // strings reload.
        IntentFilter intentFilter = new IntentFilter(Intent.ACTION_LOCALE_CHANGED);//修改语言
        registerReceiver(languageReceiver, intentFilter);

        // Temp flag that marks cached device data as loaded. It stays false until `refreshData`
        // sees `NDSP_DEV_LINK_SUCCESS`.
        mDataManager.saveBooleanTempData("ifLoadSuccess", false);
        // Six empty slots. Calls to `getPresetList` before the first `getCommonParams` finishes
        // get nulls here.
        pointers = new Pointer[6];
        currentPreset = 0;

        initChart();
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        // Fragment index must match the tab order in `txLayoutIds`, because tab i always shows
        // `fragments[i]`. For example, `tv_channel` at index 2 shows `DelayFragment`.
        fragments[0] = new HomeFragment();
        fragments[1] = new OutputFragment();
        fragments[2] = new DelayFragment();
        fragments[3] = new EqFragment();
        fragments[4] = new MixerFragment();
        fragments[5] = new PlayerFragment();
        fragments[6] = new SettingsFragment();
        // All seven fragments are added hidden with tags, then only `currentPage` is shown.
        // Switching tabs later only toggles visibility and never recreates a fragment.
        transaction.add(R.id.frameLayout, fragments[0], "home");
        transaction.hide(fragments[0]);
        transaction.add(R.id.frameLayout, fragments[2], "delay");
        transaction.hide(fragments[2]);
        transaction.add(R.id.frameLayout, fragments[3], "eq");
        transaction.hide(fragments[3]);
        transaction.add(R.id.frameLayout, fragments[4], "mixer");
        transaction.hide(fragments[4]);
        transaction.add(R.id.frameLayout, fragments[1], "output");
        transaction.hide(fragments[1]);
        transaction.add(R.id.frameLayout, fragments[5], "player");
        transaction.hide(fragments[5]);
        transaction.add(R.id.frameLayout, fragments[6], "settings");
        transaction.hide(fragments[6]);
        currentPage = 0;
        transaction.show(fragments[currentPage]);
        transaction.commit();

        // Binds each tab text view to this activity's `onClick`. `textViews[i]` lines up with
        // `fragments[i]`.
        for (int i = 0; i < txLayoutIds.length; i++) {
            TextView txView = findViewById(txLayoutIds[i]);
            txView.setOnClickListener(this);
            textViews[i] = txView;
        }
        textViews[currentPage].setTextColor(getResources().getColor(R.color.action_sheet_red));

        mTvProduct.setText(mModel);
        bindService();
        startReceive();
    }


    /**
     * Ends the current process after the locale receiver has already started a new task for
     * `MainActivity`.
     */
    private void changeLanguage() {
        finish();
        System.exit(0);
    }

    /**
     * Returns the model label saved by `click`.
     */
    public String getModel() {
        return mDataManager.readStringData("model");
    }

    /**
     * Runs on the main thread and is the state machine for device events coming from the service,
     * the native side and this class's own timers.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void refreshData(MsgEvent msgEvent) {
        int type = msgEvent.getType();
        JSONObject data = msgEvent.getData();
        switch (type) {
            case MsgType.MUSIC_STATE_NOTIFY:
                // Only some music-state events carry a `usbState` key. Events without it leave the
                // cached value unchanged.
                if (data.containsKey("usbState")) {
                    usbState = data.getIntValue("usbState");
                }
                break;
            case MsgType.REFRESH_UDISK_STATE:
                // Unlike `getCommonParams`, this native read runs directly on the main thread.
                usbState = JNAEffectRespCurv.INSTANCE.ndsp_get_udisk();
                break;
            // Preset changes and mix-source refreshes both reload every cached device parameter.
            case MsgType.NDSP_CURRENT_PRESET_CHANGE:
            case MsgType.REFRESH_SOURCE_MIX_INPUT:
                getCommonParams();
                break;
            case MsgType.NDSP_DEV_LINK_SUCCESS:
                // Marks data as loaded before reloading, so fragments reading the flag during the
                // reload already see true.
                mDataManager.saveBooleanTempData("ifLoadSuccess", true);
                getCommonParams();
                break;
            case MsgType.BLE_CONNECTED:
                LLog.e("ble1", "连接成功");
                isConnecting = false;
                // The dialog text is set and the dialog is then dismissed at once, so the BLE
                // success state ends with no dialog open.
                showProgress(R.string.dev_connect_ok);
                hideProgress();
                break;
            case MsgType.BLE_CONNECT_FAIL:
                isConnecting = false;
                showMsg(R.string.dev_connect_fail);
                hideProgress();
                break;
            // A UDP reply stops the search timer before it reaches its fifth send, so the "no
            // device" message does not follow a found device.
            case MsgType.UDP_GROUP_CLIENT:
                stopSearchTimer();
                showProgress(R.string.dev_connecting);
                break;
            case MsgType.TCP_CONNECT_SUCCESS:
                // Acts only while `isConnecting` is set, so a TCP success that arrives with no
                // attempt in progress changes nothing here. After a 1400 ms delay, `getInfo`
                // starts the link.
                if (isConnecting) {
                    isConnecting = false;
                    showProgress(R.string.data_upate);
                    mTvConnect.setText(getResources().getString(R.string.device_connected));
                    mImgConnect.setImageResource(R.drawable.ic_connected);
                    ifDeviceConnected = true;
                    handler.postDelayed(this::getInfo, 1400);
                }
                break;
            case MsgType.TCP_DIS_CONNECT:
                // Resets every connection flag and the loaded flag, which lets the next tap on the
                // connect button start a new search.
                ifDeviceConnected = false;
                isConnecting = false;
                mImgConnect.setImageResource(R.drawable.ic_disconnect);
                mTvConnect.setText(getResources().getString(R.string.device_disconnected));
                mDataManager.saveBooleanTempData("ifLoadSuccess", false);
                hideProgress();
                break;
            case MsgType.BLE_DISCONNECTED_ACTIVE:
                // Drops the current link, then checks again after 1200 ms. If nothing has
                // reconnected and no attempt is running, it starts the same UDP search that
                // `onBindClick` starts.
                disLink();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (!ifDeviceConnected) {
                            if (isConnecting) {
                                return;
                            }
                            LLog.e("start reconnecting... ");
                            isConnecting = true;
                            bleDisconnect();
                            showProgress(R.string.search_device);
                            startSearchTimer();
                        }
                    }
                }, 1200);
                break;
        }
    }

    /**
     * Creates the native curve with `Constant.LINE_NUM` node slots and 1500 points, limits the x
     * range to 20 up to `Constant.MaxFreq()`, and reads the x axis once into `curAxisX`.
     */
    private void initChart() {
        LLog.e("chart", "effectRespCurv_create");
        curAxisX = new float[1500];
        freqs = new float[10];
        responseMagdB = new float[1500];
        responseMagdB_node = new float[1500];
        mEffectRespCurv = JNAEffectRespCurv.INSTANCE.effectRespCurv_create(Constant.LINE_NUM, 1500, 96000, 0);
        // The flag 1 passed to `effectRespCurv_nodeDisable_showbypass` is fixed when the curve is
        // created, so every node added later gets the same setting.
        JNAEffectRespCurv.INSTANCE.effectRespCurv_nodeDisable_showbypass(mEffectRespCurv, 1);
        JNAEffectRespCurv.INSTANCE.effectRespCurv_set_xZone(mEffectRespCurv, 20, Constant.MaxFreq());
        int retVal = JNAEffectRespCurv.INSTANCE.effectRespCurv_get_axisX(mEffectRespCurv, curAxisX);
        StringUtil.handlerJNA("effectRespCurv_get_axisX", retVal);

    }

    /**
     * Reads the combined response of all nodes and the response of `currentNode` alone, then hands
     * both to `EqFragment` with the current channel's filter row. `mBqfItems` must already hold a
     * row for `currentChannel`.
     */
    public void showChartData() {
        int retVal = JNAEffectRespCurv.INSTANCE.effectRespCurv_get_line(mEffectRespCurv, responseMagdB);
        StringUtil.handlerJNA("effectRespCurv_get_line", retVal);
        retVal = JNAEffectRespCurv.INSTANCE.effectRespCurv_get_nodeline(mEffectRespCurv, currentNode, responseMagdB_node);
        StringUtil.handlerJNA("effectRespCurv_get_nodeline", retVal);
        if (fragments[3] != null) {
            ((EqFragment) fragments[3]).showChartData(mBqfItems[currentChannel], curAxisX, responseMagdB, responseMagdB_node);

        }
    }


    /**
     * Reloads all cached device state on a pool thread. The input source is read before the
     * channel counts, and the channel counts are set before `getSpeakerBeans` and `getBqfs`,
     * because both size their arrays from `mOutchSize`.
     */
    public void getCommonParams() {
        threadPoolUtils.execute(() -> {
            usbState = JNAEffectRespCurv.INSTANCE.ndsp_get_udisk();

            // One int-sized native buffer receives the output joint value. `ifLink` becomes true
            // for any positive value, and `ifL2R` only for exactly 1. For example, `copyL2R(0)`
            // writes 1, which reads back as linked and L2R, while `copyL2R(1)` writes 2, which is
            // linked but not L2R.
            Pointer pointer = new Memory(Native.getNativeSize(Integer.class));
            JNAEffectRespCurv.INSTANCE.ndsp_output_joint_get(pointer);
            int joint = pointer.getInt(0);
            ifLink = joint > 0;
            ifL2R = pointer.getInt(0) == 1;
            // Each preset name goes into its own 20-byte native buffer. They are published through
            // `pointers` only after the list call returns.
            Pointer[] tempPointers = new Pointer[6];
            for (int i = 0; i < tempPointers.length; i++) {
                tempPointers[i] = new Memory(20);
            }
            JNAEffectRespCurv.INSTANCE.ndsp_dev_get_preset_list(tempPointers);
            currentPreset = JNAEffectRespCurv.INSTANCE.ndsp_dev_get_current_preset();
            pointers = tempPointers;

            Pointer inputSpPointer = new Memory(Native.getNativeSize(Integer.class));
            JNAEffectRespCurv.INSTANCE.ndsp_dev_sys_get_input_source(inputSpPointer);
            inputSourceType = inputSpPointer.getInt(0);

            Pointer mixerSpPointer = new Memory(Native.getNativeSize(Integer.class));
            JNAEffectRespCurv.INSTANCE.ndsp_dev_sys_get_mix_source(mixerSpPointer);
            mixerSourceType = mixerSpPointer.getInt(0);

            // Defaults used for every source other than 3. When the source is 3, the device
            // supplies both counts.
            mInchSize = 2;
            mOutchSize = 10;
            if (inputSourceType == 3) {
                Pointer chinSize = new Memory(Native.getNativeSize(Integer.class));
                Pointer chOutSize = new Memory(Native.getNativeSize(Integer.class));
                JNAEffectRespCurv.INSTANCE.ndsp_get_product_mainChannels(chinSize, chOutSize);
                mInchSize = chinSize.getInt(0);
                mOutchSize = chOutSize.getInt(0);
            }
            getSpeakerBeans();
            getBqfs();
        });
    }

    /**
     * Sets the input source on a pool thread. `inputSourceType` changes only when the native call
     * returns 0. The channel counts are then recomputed from whichever type is current, and the
     * callback gets that type on the pool thread, not the UI thread.
     */
    public void setInputSource(int type, NdspUtils.CallBack<Integer> back) {
        threadPoolUtils.execute(() -> {
            int retVal = JNAEffectRespCurv.INSTANCE.ndsp_dev_sys_set_input_source(type);
            StringUtil.handlerJNA("ndsp_dev_sys_set_input_source", retVal);
            if (retVal == 0) {
                inputSourceType = type;
            }

            // When the source type is 3, the channel counts change only if
            // `ndsp_get_product_mainChannels` returns 0. Otherwise the previous counts stay.
            if (inputSourceType == 3) {
                //USB音源时需要重新获取通道数
                Pointer chinSize = new Memory(Native.getNativeSize(Integer.class));
                Pointer chOutSize = new Memory(Native.getNativeSize(Integer.class));
                retVal = JNAEffectRespCurv.INSTANCE.ndsp_get_product_mainChannels(chinSize, chOutSize);
                if (retVal == 0) {
                    mInchSize = chinSize.getInt(0);
                    mOutchSize = chOutSize.getInt(0);
                }
            } else {
                mInchSize = 2;
                mOutchSize = 10;
            }

            if (back != null)
                back.callBack(inputSourceType);
        });
    }


    /**
     * Fills the currentChannel row of mBqfItems slot by slot, so the main thread never reads an
     * emptied row while a pool thread refills it. Like preBqfs, which remembers what eqBypass
     * switched off, the rows are made anew only when the output-channel count changes; a row stays
     * null until its channel is selected. Runs on the caller's thread: a pool thread from
     * getCommonParams, the main thread from setCurrentChannel and changeEqType.
     */
    public void getBqfs() {
        Pointer pointer = new Memory(Native.getNativeSize(Integer.class));
        LLog.e("currentChannel", currentChannel + "");
        int retVal = JNAEffectRespCurv.INSTANCE.ndsp_audio_output_eq_get_enable(currentChannel, pointer);
        StringUtil.handlerJNA("ndsp_audio_output_eq_get_enable", retVal);

        // `eqEnable` and `eqType` are cached from the device for `currentChannel` before the rows
        // are built, and `eqType` decides each band's peg mode below.
        eqEnable = pointer.getInt(0);
        LLog.e("ndsp_audio_output_eq_get_enable", eqEnable + "");

        Pointer type = new Memory(Native.getNativeSize(Integer.class));
        retVal = JNAEffectRespCurv.INSTANCE.ndsp_audio_output_eq_get_type(currentChannel, type);
        StringUtil.handlerJNA("ndsp_audio_output_eq_get_type", retVal);
        eqType = type.getInt(0);

        // Both tables are rebuilt only when the output channel count changes. For example, going
        // from 10 to 8 outputs discards every cached row and every remembered bypass.
        if (mBqfItems == null || mBqfItems.length != mOutchSize) mBqfItems = new BqfItem[mOutchSize][];
        if (preBqfs == null || preBqfs.length != mOutchSize) preBqfs = new BqfItem[mOutchSize][Constant.LINE_NUM];
        for (int i = 0; i < mBqfItems.length; i++) {
            if (mBqfItems[i] == null) mBqfItems[i] = new BqfItem[Constant.LINE_NUM];
        }
        // Slot 31 is read as the low-pass filter and slots above it as the high-pass filter, and
        // both become crossover nodes. All lower slots are EQ bands. A native node is added only
        // while this channel's slot is still null, so later refreshes just update the existing
        // node.
        for (int i = 0; i < Constant.LINE_NUM; i++) {
            if (i >= 31) {
                if (mBqfItems[currentChannel][i] == null) {
                    retVal = JNAEffectRespCurv.INSTANCE.effectRespCurv_add_xover(mEffectRespCurv, i);
                    StringUtil.handlerJNA("effectRespCurv_add_xover", retVal);
                }
                BqfItem item;
                if (i == 31) {
                    item = lpf_get(i);
                } else {
                    item = hpf_get(i);
                }
                mBqfItems[currentChannel][i] = item;
                updateBqf(item, false);
            } else {
                if (mBqfItems[currentChannel][i] == null) {
                    retVal = JNAEffectRespCurv.INSTANCE.effectRespCurv_add_bqf(mEffectRespCurv, i);
                    StringUtil.handlerJNA("effectRespCurv_add_bqf", retVal);
                }
                BqfItem bqf = getBqf(i);
                // Peg mode is on only when the channel's EQ type is 0. `changeEqType` reruns this
                // method so every band picks up a new type.
                bqf.setPegMode(eqType == 0);
                mBqfItems[currentChannel][i] = bqf;
                // Exactly one band in the row is marked selected, the one matching `currentNode`.
                bqf.setIfSelected(currentNode == i);
                updateBqf(bqf, false);
            }
        }
        // Asks the fragments to redraw from the freshly read row.
        EventBus.getDefault().post(new MsgEvent(MsgType.REFRESH_UI));
    }

    /**
     * Stores the item in the current channel's row at its own ID and pushes it to the native
     * curve. With `ifNeedSendCmd` it also writes the item to the device through `NdspUtils`. The
     * item's ID picks the slot even if the item came from another channel.
     */
    public void updateBqf(BqfItem item, boolean ifNeedSendCmd) {
        int i = item.getID();
        mBqfItems[currentChannel][i] = item;
        int retVal;
        if (i >= 31) {
            // Crossover nodes pass 0 as the kind for slot 31 and 1 for any higher slot, together
            // with enable, function, frequency and slope.
            retVal = JNAEffectRespCurv.INSTANCE.effectRespCurv_set_xover(mEffectRespCurv, i, item.getEnable(), i == 31 ? 0 : 1, item.getFunction(), item.getFreq(), item.getSlope());
            StringUtil.handlerJNA("effectRespCurv_set_xover", retVal);
        } else {
            // A band whose type uses gain and whose gain is exactly 0 is switched off before it is
            // drawn. For example, a band dragged to 0 gain ends up with enable 0.
            if (StringUtil.ifGainEnable(item.getType())) {
                if (item.getGain() == 0) {
                    item.setEnable(0);
                }
            }
            LLog.e("bqf", JSONObject.toJSONString(item));
            retVal = JNAEffectRespCurv.INSTANCE.effectRespCurv_set_bqf(mEffectRespCurv, item.getID(), item.getEnable(), item.getType(), item.getGain(), item.getQ(), item.getFreq());
            StringUtil.handlerJNA("effectRespCurv_set_bqf", retVal);
        }
        // When the item is sent, slot 31 goes to the low-pass setter and slot 32 to the high-pass
        // setter. Every other slot goes to the band setter, after the same zero-gain rule is
        // applied again.
        if (ifNeedSendCmd) {
            if (ifLink) {
                if (i == 31) {
                    NdspUtils.getInstance().ndsp_audio_output_lpf_set(item);
                } else if (i == 32) {
                    NdspUtils.getInstance().ndsp_audio_output_hpf_set(item);
                } else {
                    if (StringUtil.ifGainEnable(item.getType())) {
                        if (item.getGain() == 0) {
                            item.setEnable(0);
                        }
                    }
                    NdspUtils.getInstance().ndsp_audio_output_eq_set_bqf(item);
                }
            } else {
                if (i == 31) {
                    NdspUtils.getInstance().ndsp_audio_output_lpf_set(item);
                } else if (i == 32) {
                    NdspUtils.getInstance().ndsp_audio_output_hpf_set(item);
                } else {
                    if (StringUtil.ifGainEnable(item.getType())) {
                        if (item.getGain() == 0) {
                            item.setEnable(0);
                        }
                    }
                    NdspUtils.getInstance().ndsp_audio_output_eq_set_bqf(item);
                }
            }
        }
    }

    /**
     * Returns true when any two output channels share a speaker type and carry a paired index: 1
     * with 2, 3 with 4, or 7 with 8. For example, two channels of the same type with indexes 1 and
     * 2 give true. `speakerBeans` must already be loaded.
     */
    public boolean ifHasChannelJoint() {
        boolean ifLink = false;
        for (int i = 0; i < speakerBeans.length; i++) {
            int tempMin = i;
            int min = i;
            int iType = speakerBeans[i].getTypeInt();
            int iIndex = speakerBeans[i].getIdxInt();
            for (int j = 0; j < speakerBeans.length; j++) {
                if (i == j) {
                    continue;
                }
                int jType = speakerBeans[j].getTypeInt();
                int jIndex = speakerBeans[j].getIdxInt();
                if (iType == jType) {
                    if (iIndex == 1) {
                        if (jIndex == 2) {
                            min = i;
                            tempMin = j;
                        }
                    } else if (iIndex == 2) {
                        if (jIndex == 1) {
                            min = i;
                            tempMin = j;
                        }
                    } else if (iIndex == 3) {
                        if (jIndex == 4) {
                            min = i;
                            tempMin = j;
                        }
                    } else if (iIndex == 4) {
                        if (jIndex == 3) {
                            min = i;
                            tempMin = j;
                        }
                    } else if (iIndex == 8) {
                        if (jIndex == 7) {
                            min = i;
                            tempMin = j;
                        }
                    } else if (iIndex == 7) {
                        if (jIndex == 8) {
                            min = i;
                            tempMin = j;
                        }
                    }
                    // `min` and `tempMin` both start at i and only diverge once a paired partner
                    // is found. The break leaves the inner loop only, but the result is already
                    // fixed at true by then.
                    if (min != tempMin) {
                        ifLink = true;
                        break;
                    }
                }
            }
        }
        return ifLink;
    }

    /**
     * Rebuilds one `SpeakerBean` per output channel from the two ints returned by
     * `ndsp_audio_output_speaker_get`. The array length follows `mOutchSize`, so it must run after
     * the channel counts are set.
     */
    public void getSpeakerBeans() {
        speakerBeans = new SpeakerBean[mOutchSize];
        for (int i = 0; i < mOutchSize; i++) {
            Pointer type = new Memory(Native.getNativeSize(Integer.class));
            Pointer pool = new Memory(Native.getNativeSize(Integer.class));
            int retVal = JNAEffectRespCurv.INSTANCE.ndsp_audio_output_speaker_get(i, type, pool);
            int t = type.getInt(0);
            int p = pool.getInt(0);
            speakerBeans[i] = new SpeakerBean(t, p);
        }
    }

    /**
     * Writes joint value 0 to the device and clears `ifLink`. Unlike `copyL2R`, it posts no UI
     * refresh.
     */
    public void joint_set_enable() {
        threadPoolUtils.execute(() -> {
            JNAEffectRespCurv.INSTANCE.ndsp_output_joint_set(0);
            ifLink = false;
        });
    }

    /**
     * Writes joint value `pos + 1`, so `pos` 0 sends 1 and sets `ifL2R`, and any other `pos`
     * clears it. `ifLink` is set before the native call, so readers see the link state at once.
     */
    public void copyL2R(int pos) {
        threadPoolUtils.execute(() -> {
            ifLink = true;
            JNAEffectRespCurv.INSTANCE.ndsp_output_joint_set(pos + 1);
            if (pos == 0) {
                ifL2R = true;
            } else {
                ifL2R = false;
            }
            EventBus.getDefault().post(new MsgEvent(MsgType.REFRESH_UI));
        });
    }

    /**
     * Returns the channel paired with `currentChannel`, or `currentChannel` itself when linking is
     * off, its index is 0, or no partner matches. A partner must share the speaker type and carry
     * the paired index (1 with 2, 3 with 4, 7 with 8). If several match, the last one wins.
     */
    public int getLinkChannel() {
        int linkChannel = currentChannel;
        if (ifLink) {
            int type = speakerBeans[currentChannel].getTypeInt();
            int idx = speakerBeans[currentChannel].getIdxInt();
            if (idx != 0) {
                for (int i = 0; i < speakerBeans.length; i++) {
                    int otherIdx = speakerBeans[i].getIdxInt();
                    if (otherIdx == 0) {
                        continue;
                    }
                    if (i == currentChannel) {
                        continue;
                    }
                    if (type == speakerBeans[i].getTypeInt()) {
                        if (idx == 1) {
                            if (otherIdx == 2) {
                                linkChannel = i;
                            }
                        } else if (idx == 2) {
                            if (otherIdx == 1) {
                                linkChannel = i;
                            }
                        } else if (idx == 3) {
                            if (otherIdx == 4) {
                                linkChannel = i;
                            }
                        } else if (idx == 4) {
                            if (otherIdx == 3) {
                                linkChannel = i;
                            }
                        } else if (idx == 8) {
                            if (otherIdx == 7) {
                                linkChannel = i;
                            }
                        } else if (idx == 7) {
                            if (otherIdx == 8) {
                                linkChannel = i;
                            }
                        }
                    }
                }
            }
        }
        return linkChannel;
    }


    /**
     * Starts the progress timer first so it can watch the link as it runs. It then calls
     * `ndsp_dev_link` with first argument 0, waits 200 ms, and calls it with 1 on a pool thread.
     * Success is not handled here: the timer sees progress 100 and posts the link-success event.
     */
    private synchronized void getInfo() {
        startTimer();
        showProgress(R.string.data_upate);
        threadPoolUtils.execute(() -> {
            int ret = JNAEffectRespCurv.INSTANCE.ndsp_dev_link(0, 2);
            StringUtil.handlerJNA("ndsp_dev_link 0", ret);
            try {
                Thread.sleep(200);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            int retVal = JNAEffectRespCurv.INSTANCE.ndsp_dev_link(1, 2);
            int msg = StringUtil.handlerJNA("ndsp_dev_link 1", retVal);
            // On failure the error text is shown and the link is dropped on the UI thread, and the
            // progress dialog and polling timer are stopped.
            if (retVal != 0) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showMsg(msg);
                        disLink();
                    }
                });
                hideProgress();
                stopTimer();
            }
        });
    }

    /**
     * Polls device progress every 500 ms after a 1 s delay while the factory reset runs. At 100 it
     * stops, reports success, broadcasts `NDSP_DEV_SYS_SET_FACTORY` and reloads all parameters,
     * all on the UI thread.
     */
    private void startFactoryTimer() {
        mTimer = new Timer();
        TimerTask mTimerTask = new TimerTask() {
            @Override
            public void run() {
                Pointer pointer = new Memory(Native.getNativeSize(Integer.class));
                Pointer check = new Memory(Native.getNativeSize(Integer.class));
                JNAEffectRespCurv.INSTANCE.ndsp_dev_get_process(pointer, check);
                // The second out-parameter is read as the percentage. The first is only logged.
                int progress = check.getInt(0);
                // Negative values leave the dialog's progress untouched. Any value from 0 up is
                // shown as is.
                if (progress >= 0) {
                    if (mLoadingDialog != null) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mLoadingDialog.setProgress(progress);
                            }
                        });
                    }
                }
                if (progress == 100) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            stopTimer();
                            hideProgress();
                            showMsg(R.string.reset_factory_ok);
                            EventBus.getDefault().post(new MsgEvent(MsgType.NDSP_DEV_SYS_SET_FACTORY));
                            getCommonParams();
                        }
                    });
                    // Cancels only this task. `stopTimer`, run on the UI thread above, then
                    // cancels and clears the `Timer` itself.
                    cancel();
                }
                LLog.e("ndsp_dev_get_process", pointer.getInt(0) + "  " + progress);
            }
        };
        mTimer.schedule(mTimerTask, 1000, 500);
    }

    /**
     * Asks for confirmation in a fixed-width dialog. Only OK starts the reset, and cancel and back
     * just close the dialog.
     */
    public void resetFactory() {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        final View view = LayoutInflater.from(activity).inflate(R.layout.dialog_default, null);
        TextView tv_title = view.findViewById(R.id.tv_title);
        TextView tv_ok = view.findViewById(R.id.tv_ok);
        TextView tv_cancel = view.findViewById(R.id.tv_cancel);
        TextView tv_back = view.findViewById(R.id.tv_back);
        tv_title.setText(activity.getString(R.string.Factory_setting_bool));
        tv_ok.setText(activity.getString(R.string.ok));
        tv_cancel.setText(activity.getString(R.string.cancel));
        builder.setView(view);
        builder.setTitle("");
        final AlertDialog dialog = builder.create();
        tv_ok.setOnClickListener(v -> {
            ndsp_dev_sys_set_factory();
            dialog.dismiss();
        });
        tv_cancel.setOnClickListener(v -> {
            dialog.dismiss();
        });
        tv_back.setOnClickListener(v -> {
            dialog.dismiss();
        });
        dialog.show();
        dialog.getWindow().setLayout(getResources().getDimensionPixelSize(R.dimen.dialog_width_380), WindowManager.LayoutParams.WRAP_CONTENT);
    }

    /**
     * The polling timer starts before the native call so progress is tracked while the reset runs
     * on its own thread. A nonzero return shows the error and stops both the dialog and the timer.
     */
    private void ndsp_dev_sys_set_factory() {
        startFactoryTimer();
        showProgress(R.string.reset_factory_ing);
        new Thread(new Runnable() {
            @Override
            public void run() {
                int retVal = JNAEffectRespCurv.INSTANCE.ndsp_dev_sys_set_factory();
                int msg = StringUtil.handlerJNA("ndsp_dev_sys_set_factory", retVal);
                if (retVal != 0) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showMsg(msg);
                        }
                    });
                    hideProgress();
                    stopTimer();
                }
            }
        }).start();

    }

    /**
     * Can be called any number of times. Setting the field to null lets `startTimer` and
     * `startFactoryTimer` tell that no poll is running.
     */
    private void stopTimer() {
        if (mTimer != null) {
            mTimer.purge();
            mTimer.cancel();
            mTimer = null;
        }
    }

    /**
     * Polls link progress every 500 ms after a 1 s delay. Any earlier poll is stopped first, so
     * only one runs. At 100 it posts `NDSP_DEV_LINK_SUCCESS`, which `refreshData` turns into a
     * full parameter reload on the main thread.
     */
    private void startTimer() {
        stopTimer();
        mTimer = new Timer();
        TimerTask mTimerTask = new TimerTask() {
            @Override
            public void run() {
                Pointer pointer = new Memory(Native.getNativeSize(Integer.class));
                Pointer check = new Memory(Native.getNativeSize(Integer.class));
                JNAEffectRespCurv.INSTANCE.ndsp_dev_get_process(pointer, check);
                int progress = check.getInt(0);
                if (progress >= 0) {
                    if (mLoadingDialog != null) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mLoadingDialog.setProgress(progress);
                            }
                        });
                    }
                }
                if (progress == 100) {
                    hideProgress();
                    MsgEvent msgEvent = new MsgEvent();
                    msgEvent.setType(MsgType.NDSP_DEV_LINK_SUCCESS);
                    EventBus.getDefault().post(msgEvent);
                    cancel();
                }
                LLog.e("ndsp_dev_get_process", pointer.getInt(0) + "  " + progress);
            }
        };
        mTimer.schedule(mTimerTask, 1000, 500);
    }


    /**
     * A separate poll with its own timer. At 100 it only hides the dialog and posts no event, and
     * calling it again replaces the previous poll.
     */
    public void getProgress() {
        showProgress(R.string.data_upate);
        if (progressTimer != null) progressTimer.cancel();
        progressTimer = new Timer();
        progressTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                Pointer pointer = new Memory(Native.getNativeSize(Integer.class));
                Pointer check = new Memory(Native.getNativeSize(Integer.class));
                JNAEffectRespCurv.INSTANCE.ndsp_dev_get_process(pointer, check);
                int progress = check.getInt(0);
                if (progress >= 0) {
                    if (mLoadingDialog != null) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mLoadingDialog.setProgress(progress);
                            }
                        });
                    }
                }
                if (progress == 100) {
                    hideProgress();
                    cancel();
                }
            }
        }, 1000, 500);

    }

    /**
     * Loads a preset with the same progress polling as a link. `currentPreset` changes only when
     * the native call returns 0, and the data reload comes from the timer's link-success event at
     * 100.
     */
    public void loadPreset(int preset) {
        startTimer();
        showProgress(R.string.data_upate);
        threadPoolUtils.execute(() -> {
            int retVal = JNAEffectRespCurv.INSTANCE.ndsp_dev_preset_load(preset);
            int msg = StringUtil.handlerJNA("ndsp_dev_preset_load", retVal);
            if (retVal != 0) {
                activity.runOnUiThread(() -> showMsg(msg));
                hideProgress();
                stopTimer();
            } else {
                currentPreset = preset;
            }
        });
    }

    /**
     * Reads the low-pass filter of `currentChannel` into four native buffers, passes its frequency
     * to `setlFreq`, and wraps the values in a crossover `BqfItem`. The item's gain is always set
     * to -10.
     */
    private BqfItem lpf_get(int id) {
        Pointer enable = new Memory(Native.getNativeSize(Integer.class));
        Pointer slope = new Memory(Native.getNativeSize(Integer.class));
        Pointer freq = new Memory(Native.getNativeSize(Float.class));
        Pointer function = new Memory(Native.getNativeSize(Integer.class));
        int retVal = JNAEffectRespCurv.INSTANCE.ndsp_audio_output_lpf_get(currentChannel, enable, slope, freq, function);
        StringUtil.handlerJNA("ndsp_audio_output_eq_get_type", retVal);
        float tempFreq = freq.getFloat(0);
        setlFreq(tempFreq);
        BqfItem item = new BqfItem(currentChannel, id, enable.getInt(0), tempFreq, slope.getInt(0), function.getInt(0));
        item.setGain(-10f);
        return item;
    }

    /**
     * Same as `lpf_get` but for the high-pass filter, passing its frequency to `sethFreq`.
     */
    private BqfItem hpf_get(int id) {
        Pointer enable = new Memory(Native.getNativeSize(Integer.class));
        Pointer slope = new Memory(Native.getNativeSize(Integer.class));
        Pointer freq = new Memory(Native.getNativeSize(Float.class));
        Pointer function = new Memory(Native.getNativeSize(Integer.class));
        int retVal = JNAEffectRespCurv.INSTANCE.ndsp_audio_output_hpf_get(currentChannel, enable, slope, freq, function);
        StringUtil.handlerJNA("ndsp_audio_output_hpf_get", retVal);
        float tempFreq = freq.getFloat(0);
        sethFreq(tempFreq);
        BqfItem item = new BqfItem(currentChannel, id, enable.getInt(0), tempFreq, slope.getInt(0), function.getInt(0));
        item.setGain(-10f);
        return item;
    }

    /**
     * Reads one EQ band of `currentChannel`. The native call fills frequency, Q and gain in that
     * order, but the `BqfItem` constructor takes gain, Q and frequency, so the arguments are
     * passed in reverse.
     */
    private BqfItem getBqf(int id) {
        Pointer enable = new Memory(Native.getNativeSize(Integer.class));
        Pointer type = new Memory(Native.getNativeSize(Integer.class));
        Pointer freq = new Memory(Native.getNativeSize(Float.class));
        Pointer q = new Memory(Native.getNativeSize(Float.class));
        Pointer gain = new Memory(Native.getNativeSize(Float.class));
        int retVal = JNAEffectRespCurv.INSTANCE.ndsp_audio_output_eq_get_bqf(currentChannel, id, enable, type, freq, q, gain);
        StringUtil.handlerJNA("ndsp_audio_output_eq_get_bqf", retVal);
        return new BqfItem(currentChannel, id, enable.getInt(0), type.getInt(0), gain.getFloat(0), q.getFloat(0), freq.getFloat(0));
    }

    /**
     * Marks the disconnect as user-started before asking the service to disconnect, then calls
     * `ndsp_dev_link` with 0 on a pool thread, as `getInfo` does before relinking.
     */
    private void disLink() {
        if (mService != null) {
            isActiveDisconnect = true;
            mService.disconnect();
        }
        threadPoolUtils.execute(() -> {
            int retVal = JNAEffectRespCurv.INSTANCE.ndsp_dev_link(0, 2);
            StringUtil.handlerJNA("ndsp_dev_link", retVal);
        });
    }

    /**
     * Sets the EQ type on a pool thread, then reruns `getBqfs` on the main thread so every band
     * picks up the new peg mode.
     */
    public void changeEqType(int type) {
        threadPoolUtils.execute(() -> {
            int retVal = JNAEffectRespCurv.INSTANCE.ndsp_audio_output_eq_set_type(currentChannel, type);
            StringUtil.handlerJNA("ndsp_audio_output_eq_set_type", retVal);
            activity.runOnUiThread(() -> {
                getBqfs();
            });
        });
    }


    /**
     * Captures the channel before going async, so a channel switch during the native reset cannot
     * send it to another row. Band slots 0 to 30 are nulled so `getBqfs` re-adds and re-reads
     * them, and crossover slots are kept.
     */
    public void eqReset() {
        int tempChannel = currentChannel;
        threadPoolUtils.execute(() -> {
            int retVal = JNAEffectRespCurv.INSTANCE.ndsp_audio_output_eq_reset(tempChannel);
            StringUtil.handlerJNA("ndsp_audio_output_eq_reset", retVal);
            for (int i = 0; i < mBqfItems[tempChannel].length; i++) {
                if (i < 31) {
                    mBqfItems[tempChannel][i] = null;
                }
            }
            activity.runOnUiThread(() -> {
                getBqfs();
            });
        });
    }

    /**
     * Acts only when the cached `eqEnable` is 0. It sets the cache to 1 at once, then on a pool
     * thread zeroes and disables every loaded band except `currentNode` that has a non-zero gain,
     * and finally enables EQ on the device. When EQ is already on, it only refreshes the UI.
     */
    public void eqEnable(boolean ifEnable) {
        if (eqEnable == 0) {
            eqEnable = 1;
            threadPoolUtils.execute(() -> {
                for (int i = 0; i < 31; i++) {
                    BqfItem item = mBqfItems[currentChannel][i];
                    if (item != null) {
                        if (i == currentNode) {
                            continue;
                        }
                        if (item.getGain() != 0) {
                            item.setEnable(0);
                            item.setGain(0);
                            // Writes straight to the device through JNA, so the native curve is
                            // not updated for these bands.
                            int retVal = JNAEffectRespCurv.INSTANCE.ndsp_audio_output_eq_set_bqf(
                                    item.getCh(),
                                    item.getID(),
                                    item.getEnable(),
                                    item.getType(),
                                    item.getFreq(),
                                    item.getQ(),
                                    item.getGain());
                            StringUtil.handlerJNA("ndsp_audio_output_eq_set_bqf", retVal);
                        }
                    }
                }
                JNAEffectRespCurv.INSTANCE.ndsp_audio_output_eq_set_enable(currentChannel, 1);
                EventBus.getDefault().post(new MsgEvent(MsgType.REFRESH_UI));
            });
        } else {
            EventBus.getDefault().post(new MsgEvent(MsgType.REFRESH_UI));
        }
    }

    /**
     * Bypass turns off EQ on the device and flattens the row. Each enabled band is disabled, and
     * each disabled band with non-zero gain has its gain set to 0. Every band changed is
     * remembered in a fresh `preBqfs` row and sent. All 31 band slots must be loaded.
     */
    public void eqBypass(boolean bypass) {
        threadPoolUtils.execute(() -> {
            JNAEffectRespCurv.INSTANCE.ndsp_audio_output_eq_set_enable(currentChannel, bypass ? 0 : 1);
            eqEnable = bypass ? 0 : 1;
            if (bypass) {
                preBqfs[currentChannel] = new BqfItem[31];
                for (int i = 0; i < 31; i++) {
                    BqfItem item = mBqfItems[currentChannel][i];
                    // For example, an enabled band with gain 3 becomes enable 0 and is remembered.
                    // Un-bypassing later sets it back to enable 1 and resends it.
                    if (item.getEnable() == 1) {
                        item.setEnable(0);
                        preBqfs[currentChannel][i] = item;
                        updateBqf(item, true);
                    } else if (item.getGain() != 0) {
                        item.setGain(0);
                        preBqfs[currentChannel][i] = item;
                        updateBqf(item, true);
                    }
                }
            } else {
                // Un-bypass re-enables only the slots that the last bypass recorded, using the
                // row's current items rather than the stored ones.
                for (int i = 0; i < 31; i++) {
                    if (preBqfs[currentChannel][i] != null) {
                        BqfItem item = mBqfItems[currentChannel][i];
                        item.setEnable(1);
                        updateBqf(item, true);
                    }
                }
            }
            EventBus.getDefault().post(new MsgEvent(MsgType.REFRESH_UI));
        });
    }

    /**
     * Resets the speaker assignments, then reloads every parameter, since the speaker pairs decide
     * linking and channel data.
     */
    public void speakerReset() {
        threadPoolUtils.execute(() -> {
            JNAEffectRespCurv.INSTANCE.ndsp_audio_output_speaker_reset();
            getCommonParams();
        });
    }

    /**
     * Clears the speaker assignments, then reloads every parameter in the same way as
     * `speakerReset`.
     */
    public void speakerClear() {
        threadPoolUtils.execute(() -> {
            JNAEffectRespCurv.INSTANCE.ndsp_audio_output_speaker_clear();
            getCommonParams();
        });
    }

    /**
     * 开始接收数据
     */
    private void startReceive() {
        // Takes a Wi-Fi multicast lock so the device keeps receiving multicast packets for the UDP
        // group client, and `onDestroy` releases it. Any earlier client is closed before a new one
        // is built for `mModel`.
        WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        multicastLock = wifiManager.createMulticastLock("mylock");
        multicastLock.acquire();
        if (client != null) {
            client.closeClient();
        }
        client = new UpdGroupClient(mModel);
        client.start();
    }

    @Override
    public void onClick(View v) {
        // While `SettingsFragment.checkConfig` returns true, tab switches are blocked and its
        // alert is shown instead.
        if (fragments[6] != null) {
            if (((SettingsFragment) fragments[6]).checkConfig()) {
                ((SettingsFragment) fragments[6]).showAlert();
                return;
            }
        }
        // Finds the tapped tab by identity. Tapping the tab that is already showing does nothing.
        for (int i = 0; i < textViews.length; i++) {
            if (v == textViews[i]) {
                if (currentPage == i) return;
                changePage(i);
            }
        }
    }

    /**
     * Needs Wi-Fi. It always drops the current link first, and starts a UDP search only when no
     * device is connected and no attempt is running. A tap while connected therefore only
     * disconnects, and the flag is cleared later by the TCP disconnect event.
     */
    public void onBindClick(View view) {
        if (view.getId() == R.id.ll_connect) {
            if (NetworkUtils.isWifiConnected(this)) {
                disLink();
                if (!ifDeviceConnected) {
                    if (isConnecting) {
                        return;
                    }
                    isConnecting = true;
                    bleDisconnect();
                    showProgress(R.string.search_device);
                    startSearchTimer();
                }
            } else {
                showMsg(R.string.wifi_disconnect);
            }
        }
    }

    /**
     * Asks the service to drop any BLE link, so a UDP search does not run next to it. It does
     * nothing before the service binds.
     */
    private void bleDisconnect() {
        if (mService != null) {
            mService.bleDisconnect();
        }
    }

    /**
     * Does nothing while a connection attempt is running. With Bluetooth off it asks the system to
     * enable it under request code 1, which `onActivityResult` handles. On API 31 and up without
     * `BLUETOOTH_CONNECT` it returns without asking.
     */
    private void searchDevice() {
        if (isConnecting) {
            return;
        }
        if (!BleManager.getInstance().isBlueEnable()) {
            Intent intent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            // BLUETOOTH_CONNECT is a runtime permission only from Android 12 on
            if (Build.VERSION.SDK_INT >= 31 && ActivityCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED) {
                return;
            }
            startActivityForResult(intent, 1);
        } else {
            initBle();
        }
    }

    /**
     * Starts each scan with empty device and MAC lists and a null dialog, so the first match opens
     * a new device list. The BLE settings are 5 reconnects 3000 ms apart, split writes of 500, a
     * 10000 ms connect timeout and a 3000 ms operation timeout, and the scan stops after 10000 ms.
     */
    private void initBle() {
        mDeviceList = new ArrayList<>();
        macList = new ArrayList<>();
        if (mAlertDialog != null) {
            mAlertDialog = null;
        }
        BleManager.getInstance().enableLog(false)
                .setReConnectCount(5, 3000)
                .setSplitWriteNum(500)
                .setConnectOverTime(10000)
                .setOperateTimeout(3000);
        BleScanRuleConfig scanRuleConfig = new BleScanRuleConfig.Builder()
                .setScanTimeOut(10000)
                .build();
        BleManager.getInstance().initScanRule(scanRuleConfig);
        BleManager.getInstance().scan(new BleScanCallback() {
            @Override
            public void onScanFinished(List<BleDevice> bleDevice) {
                // Only matching devices are added to `mDeviceList`, so an empty list at scan end
                // means nothing matched.
                if (mDeviceList.size() == 0) {
                    showMsg(R.string.no_match_device);
                }
            }

            @Override
            public void onScanStarted(boolean b) {
                showMsg(R.string.device_searching);
            }

            @Override
            public void onScanning(BleDevice bleDevice) {
                byte[] bt = bleDevice.getScanRecord();
                // A device matches when the hex of its scan record contains the hex of the model
                // name and bytes 5 to 10 equal a fixed signature.
                if (HexUtil.encodeHexStr(bt).contains(HexUtil.encodeHexStr(mModel.getBytes()))) {
                    if (bt[5] == 0x55 && bt[6] == (byte) 0xFE && bt[7] == 0x4C && bt[8] == 0x53 && bt[9] == 0x53 && bt[10] == 0x41) {
                        // Adds each MAC only once. A repeat sighting returns before touching the
                        // dialog.
                        if (!macList.contains(bleDevice.getMac())) {
                            mDeviceList.add(bleDevice);
                            macList.add(bleDevice.getMac());
                        } else {
                            return;
                        }
                        // The first match opens the list dialog, and later matches only refresh
                        // its adapter.
                        if (mAlertDialog == null) {
                            showDeviceList();
                        } else {
                            if (mAdapter != null) {
                                mAdapter.notifyDataSetChanged();
                            }
                        }
                    }
                }
            }

        });
    }


    /**
     * Shows found devices in a dialog that cannot be cancelled by touching outside it. Cancel and
     * back both stop the scan. Picking a device stops the scan, asks the service to connect if the
     * entry has a Bluetooth device, and sets `isConnecting` until a BLE connected or failed event
     * clears it.
     */
    private void showDeviceList() {
        hideProgress();
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        final View view = LayoutInflater.from(activity).inflate(R.layout.dialog_btdevice_list, null);
        TextView tv_title = view.findViewById(R.id.tv_title);
        RecyclerView recyclerView = view.findViewById(R.id.recyclerview);
        Button btn_cancel = view.findViewById(R.id.btn_cancel);
        TextView tv_back = view.findViewById(R.id.tv_back);
        builder.setView(view);
        builder.setCancelable(false);
        mAlertDialog = builder.create();
        recyclerView.setLayoutManager(new WrapContentLinearLayoutManager(activity));
        mAdapter = new DeviceItemAdapter(R.layout.item_listview, mDeviceList);
        mAdapter.setModelName(mModel);
        btn_cancel.setOnClickListener(v -> {
            if (mAlertDialog != null) {
                mAlertDialog.dismiss();
            }
            BleManager.getInstance().cancelScan();
        });
        tv_back.setOnClickListener(v -> {
            if (mAlertDialog != null) {
                mAlertDialog.dismiss();
            }
            BleManager.getInstance().cancelScan();
        });

        mAdapter.setOnItemChildClickListener((adapter, view1, position) -> {
            mBleDevice = mDeviceList.get(position);
            BleManager.getInstance().cancelScan();
            if (mBleDevice.getDevice() != null) {
                mService.connect(mBleDevice);
                showProgress(R.string.dev_connecting);
                isConnecting = true;
            }
            if (mAlertDialog != null) {
                mAlertDialog.dismiss();
            }
        });
        recyclerView.setAdapter(mAdapter);
        recyclerView.addItemDecoration(new DividerItemDecoration(activity, DividerItemDecoration.VERTICAL));
        tv_title.setText(activity.getString(R.string.select_device));
        mAlertDialog.show();
    }


    /**
     * A BLE search needs both Wi-Fi and an enabled location provider. Without location it offers
     * the system location settings.
     */
    public void searchBLE() {
        if (NetworkUtils.isWifiConnected(this)) {
            if (isLocationEnable(activity)) {
                searchDevice();
            } else {
                showLocationAlert();
            }
        } else {
            showMsg(R.string.wifi_disconnect);
        }
    }


    /**
     * Offers a jump to location settings. The result comes back under
     * `REQUEST_CODE_LOCATION_SETTINGS`.
     */
    private void showLocationAlert() {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        final View view = LayoutInflater.from(activity).inflate(R.layout.dialog_default, null);
        TextView tv_title = view.findViewById(R.id.tv_title);
        TextView tv_ok = view.findViewById(R.id.tv_ok);
        TextView tv_cancel = view.findViewById(R.id.tv_cancel);
        TextView tv_back = view.findViewById(R.id.tv_back);
        tv_title.setText(activity.getString(R.string.location_service));
        builder.setView(view);
        builder.setTitle("");
        AlertDialog alertDialog = builder.create();
        tv_ok.setText(activity.getString(R.string.go_settings));
        tv_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setLocationService();
                alertDialog.dismiss();
            }
        });
        tv_cancel.setOnClickListener(v -> {
            alertDialog.dismiss();
        });
        tv_back.setOnClickListener(v -> {
            alertDialog.dismiss();
        });
        alertDialog.show();
        alertDialog.getWindow().setLayout(getResources().getDimensionPixelSize(R.dimen.dialog_width_380), WindowManager.LayoutParams.WRAP_CONTENT);
    }

    /**
     * True when either the network or the GPS location provider is enabled.
     */
    public static final boolean isLocationEnable(Context context) {
        LocationManager locationManager
                = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        boolean networkProvider = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        boolean gpsProvider = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        if (networkProvider || gpsProvider) return true;
        return false;
    }

    private void setLocationService() {
        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        // Started for a result so `onActivityResult` can retry the search once the user returns.
        startActivityForResult(intent, REQUEST_CODE_LOCATION_SETTINGS);//此为设置完成后的回调
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 1 is the Bluetooth enable prompt, and a grant there starts the scan. Request 2
        // is the location settings screen, and the search is retried only if location is now on.
        switch (requestCode) {
            case 1:
                if (resultCode == Activity.RESULT_OK) {
                    showMsg(R.string.bt_open_successful);
                    initBle();
                } else if (resultCode == Activity.RESULT_CANCELED) {
                    showMsg(R.string.bt_open_fail);
                }
                break;
            case REQUEST_CODE_LOCATION_SETTINGS:
                if (isLocationEnable(activity)) {
                    searchDevice();
                } else {
                    showMsg(R.string.location_access_disable);
                }
                break;
        }
    }

    /**
     * Can be called any number of times. It does nothing when no search is running.
     */
    private void stopSearchTimer() {
        if (searchTimer == null) {
            return;
        }
        searchTimer.cancel();
        searchTimer = null;
    }

    /**
     * Sends a UDP search after 500 ms and then every 2000 ms. Ticks at 500, 2500, 4500, 6500 and
     * 8500 ms send five packets. The tick at 10500 ms sees the count at 5, stops the search and
     * reports no device, unless a reply has already stopped the timer.
     */
    private void startSearchTimer() {
        // This stops the link progress timer, not an earlier search. `searchTimer` is simply
        // replaced.
        stopTimer();
        searchCmdSendTimes = 0;
        searchTimer = new Timer();
        TimerTask timerTask = new TimerTask() {
            @Override
            public void run() {
                if (searchCmdSendTimes == 5) {
                    stopSearchTimer();
                    isConnecting = false;
                    hideProgress();
                    showMsg(R.string.no_match_device);
                } else {
                    searchCmdSendTimes++;
                    if (client != null) {
                        client.send();
                    }
                }
            }
        };
        searchTimer.schedule(timerTask, 500, 2000);
    }

    /**
     * Hides the old fragment, shows the new one, moves the red bold highlight to the new tab and
     * then records the new page. The old index must still be current while the transaction is
     * built.
     */
    private void changePage(int newPage) {
        FragmentTransaction transaction = this.getFragmentManager().beginTransaction();
        transaction.hide(fragments[currentPage]);
        transaction.show(fragments[newPage]);
        transaction.commit();

        textViews[currentPage].setTextColor(getResources().getColor(R.color.text_color_gray));
        textViews[currentPage].setTypeface(null, Typeface.NORMAL);
        textViews[newPage].setTextColor(getResources().getColor(R.color.action_sheet_red));
        textViews[newPage].setTypeface(null, Typeface.BOLD);
        currentPage = newPage;
    }


    /**
     * 绑定服务
     */
    private void bindService() {
        // `BIND_AUTO_CREATE` starts `MyService` if needed. The first data load happens in
        // `onServiceConnected`.
        Intent intent = new Intent(activity, MyService.class);
        activity.bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
    }

    /**
     * 解绑服务
     */
    private void unBindService() {
        // Any exception from unbinding is swallowed. For example, `unbindService` throws when the
        // connection is not bound.
        if (mConnection != null) {
            try {
                activity.unbindService(mConnection);
            } catch (Exception e) {
            }
        }
    }

    /**
     * Posts to the UI thread, so it may be called from timer and pool threads.
     */
    public void showMsg(int id) {
        runOnUiThread(() -> showTips(id));

    }

    public void showMsg(String text) {
        runOnUiThread(() -> showTips(text));
    }

    /**
     * Reuses a single tip dialog, replacing its text. Each call restarts the 3-second dismiss
     * timer, so the last message stays up for a full 3 seconds.
     */
    private void showTips(String msg) {
        if (tipDialog == null) {
            tipDialog = new TipDialog(this, R.style.progressDialog, false);
        }
        if (!tipDialog.isShowing()) {
            tipDialog.show();
        }
        tipDialog.setTips(msg);
        startTipTimer(3);
    }

    private void showTips(int msg) {
        if (tipDialog == null) {
            tipDialog = new TipDialog(this, R.style.progressDialog, false);
        }
        if (!tipDialog.isShowing()) {
            tipDialog.show();
        }
        tipDialog.setTips(msg);
        startTipTimer(3);
    }

    /**
     * `delay` is in seconds and is converted to milliseconds. Any pending dismiss is cancelled
     * first.
     */
    private void startTipTimer(long delay) {
        if (tipTimer != null) {
            tipTimer.purge();
            tipTimer.cancel();
        }
        tipTimer = new Timer();
        tipTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                dismissTipDialog();
            }
        }, delay * 1000);
    }

    /**
     * TipDialog 消失
     */
    private void dismissTipDialog() {
        if (tipDialog != null && tipDialog.isShowing()) {
            tipDialog.dismiss();
        }
    }

    /**
     * Reuses a single loading dialog and only swaps its text, so calls while it is showing just
     * update the message.
     */
    public void showProgress(int msg) {
        if (mLoadingDialog == null) {
            mLoadingDialog = new LoadingDialog(activity, R.style.progressDialog, false);
        }
        if (!mLoadingDialog.isShowing()) {
            mLoadingDialog.show();
        }
        mLoadingDialog.setTips(msg);

    }

    public void hideProgress() {
        if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
            mLoadingDialog.dismiss();
        }

    }

    public int getCurrentPage() {
        return currentPage;
    }

    public int getCurrentChannel() {
        return currentChannel;
    }

    /**
     * Switches the row that filter reads and writes use, and reloads that channel's filters on the
     * caller's thread.
     */
    public void setCurrentChannel(int currentChannel) {

        this.currentChannel = currentChannel;
        getBqfs();
    }

    public int getCurrentPreset() {
        return currentPreset;
    }

    public Pointer[] getPresetList() {
        return pointers;
    }

    public int getInputSourceType() {
        return inputSourceType;
    }

    public int getMixerSourceType() {
        return mixerSourceType;
    }

    public boolean isIfDeviceConnected() {
        return ifDeviceConnected;
    }

    public void setIfDeviceConnected(boolean ifDeviceConnected) {
        this.ifDeviceConnected = ifDeviceConnected;
    }

    public int getUsbState() {
        return usbState;
    }

    public int getEqEnable() {
        return eqEnable;
    }

    public int getEqType() {
        return eqType;
    }

    public int getOutChSize() {
        return mOutchSize;
    }

    public int getInchSize() {
        return mInchSize;
    }

    /**
     * Reads from the current channel's row, which `getBqfs` must have loaded.
     */
    public BqfItem getBqfByIndex(int i) {
        return mBqfItems[currentChannel][i];
    }


    public BqfItem[] getmBqfItems() {
        return mBqfItems[currentChannel];
    }

    public SpeakerBean getSpeakerBean() {
        return speakerBeans[currentChannel];
    }

    public SpeakerBean[] getSpeaker() {
        return speakerBeans;
    }


    public int getCurrentNode() {
        return currentNode;
    }

    /**
     * Moves the selected flag from the old node to the new one and redraws the chart. Selecting
     * the node that is already current does nothing.
     */
    public void setCurrentNode(int currentNode) {
        if (currentNode == this.currentNode) {
            return;
        }
        mBqfItems[currentChannel][this.currentNode].setIfSelected(false);
        mBqfItems[currentChannel][currentNode].setIfSelected(true);
        this.currentNode = currentNode;
        showChartData();
    }

    public boolean isIfLink() {
        return ifLink;
    }

    public boolean isIfL2R() {
        return ifL2R;
    }

    @Override
    public void onBackPressed() {
        showExitAlert();
    }

    /**
     * OK finishes the activity and ends the process. Cancel and back only close the dialog.
     */
    private void showExitAlert() {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        final View view = LayoutInflater.from(activity).inflate(R.layout.dialog_default, null);
        TextView tv_title = view.findViewById(R.id.tv_title);
        TextView tv_ok = view.findViewById(R.id.tv_ok);
        TextView tv_cancel = view.findViewById(R.id.tv_cancel);
        TextView tv_back = view.findViewById(R.id.tv_back);
        tv_title.setText(activity.getString(R.string.exit_warn));
        tv_ok.setText(activity.getString(R.string.ok));
        tv_cancel.setText(activity.getString(R.string.cancel));
        builder.setView(view);
        builder.setTitle("");
        final AlertDialog dialog = builder.create();
        tv_ok.setOnClickListener(v -> {
            finish();
            System.exit(0);
            dialog.dismiss();
        });
        tv_cancel.setOnClickListener(v -> {
            dialog.dismiss();
        });
        tv_back.setOnClickListener(v -> {
            dialog.dismiss();
        });
        dialog.show();
        dialog.getWindow().setLayout(getResources().getDimensionPixelSize(R.dimen.dialog_width_380), WindowManager.LayoutParams.WRAP_CONTENT);
    }

    // 监听点击editText之外的区域
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // On each touch-down, hides the soft keyboard when `KeyboardUtils` reports the touch is
        // outside the focused view. The event is always passed on to the normal dispatch.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (KeyboardUtils.isShouldHideKeyBord(v, ev)) {
                KeyboardUtils.hintKeyBoards(v);
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected int[] getLayoutResource() {
        // The base activity inflates this single layout.
        return new int[]{R.layout.activity_main};
    }

    @Override
    protected void onDestroy() {
        // Releases what `init` acquired. The locale receiver is unregistered only when a client
        // exists, which `init` sets up together with the receiver.
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        if (multicastLock != null) {
            multicastLock.release();
        }
        if (client != null) {
            client.closeClient();
            unregisterReceiver(languageReceiver);
        }
        unBindService();
    }

    /**
     * When the service connects, it initialises the native side with the model and 1, then loads
     * all parameters. Nothing is done on disconnect.
     */
    private ServiceConnection mConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            mService = ((MyService.LocalBinder) service).getService();
            mService.initNDSP(mModel, 1);
            getCommonParams();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {

        }
    };

    /**
     * On a locale change, starts `MainActivity` in a new cleared task, then finishes this one and
     * ends the process. Any exception on the way is ignored.
     */
    private BroadcastReceiver languageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (intent.getAction().equals(Intent.ACTION_LOCALE_CHANGED)) {
                try {
                    Thread.sleep(100);
                    Intent intent1 = new Intent(context, MainActivity.class);
                    intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent1);
                    changeLanguage();
                } catch (Exception e) {
                }
            }
        }
    };


    //底部接点按钮组
    private int[] txLayoutIds = {R.id.tv_main, R.id.tv_output, R.id.tv_channel, R.id.tv_eq, R.id.tv_mixer, R.id.tv_player, R.id.tv_settings};
    /**
     * Sized from `txLayoutIds`, so the tab views and fragments line up by index.
     */
    private TextView[] textViews = new TextView[txLayoutIds.length];
    private Fragment[] fragments = new Fragment[txLayoutIds.length];

    /**
     * Cached thread pool used for native device calls, so that most of them run off the UI thread.
     */
    private ThreadPoolUtils threadPoolUtils = new ThreadPoolUtils(ThreadPoolUtils.Type.CachedThread, 20);
}
