/*
 * Makes a one-shot classic Bluetooth audio connection. startBlueToothConnect turns on the adapter,
 * registers a receiver for discovery, bond and connection broadcasts, and requests the A2DP
 * profile proxy. Five seconds after the proxy arrives, discovery starts, and a named device with
 * one fixed address is picked and bonded. When bonding completes, the A2DP connect method is
 * invoked by reflection. A connected state from either the adapter or the A2DP broadcast calls
 * destroyBT, which closes the proxy and unregisters the receiver. All of this state lives in the
 * singleton's fields, so nothing here acts before startBlueToothConnect has run.
 */
package com.sz.ndspaef.uitls;

import android.app.Activity;
import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;

import com.sz.ndspaef.MyApplication;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class BleControlTool {
    /**
     * Device picked during discovery; createBond and connectClassic act on it, and destroyBT
     * leaves it set.
     */
    private BluetoothDevice mDeviceResult;
    private BluetoothAdapter mBluetoothAdapter;
    private Activity mActivity;
    private BluetoothA2dp mBluetoothA2dp;
    private BluetoothReceiver mReceiver;
    /**
     * Reset at each session start so a failed bond on the picked device is retried at most once
     * per session.
     */
    private boolean mBondRetried;

    private BleControlTool() {
    }

    private static BleControlTool mInstance;

    /**
     * Lazily creates the one shared instance, whose fields carry the current session.
     */
    public static BleControlTool getInstance() {
        if (mInstance == null) {
            synchronized (BleControlTool.class) {
                if (mInstance == null) {
                    mInstance = new BleControlTool();
                }
            }
        }
        return mInstance;
    }


    /**
     * mActivity and mReceiver are replaced here, so a previous session should be ended with
     * destroyBT before this is called again.
     */
    public void startBlueToothConnect(Activity activity) {
        mActivity = activity;
        mBondRetried = false;
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (!mBluetoothAdapter.isEnabled()) {
            // enable() returns before the adapter is on, so it may still be turning on when the
            // proxy is requested below.
            mBluetoothAdapter.enable();
        }
        IntentFilter filter = new IntentFilter();

        filter.addAction(BluetoothDevice.ACTION_FOUND);   // 用BroadcastReceiver来取得搜索结果
        filter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
        filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
        filter.addAction(BluetoothAdapter.ACTION_CONNECTION_STATE_CHANGED);
        filter.addAction(BluetoothA2dp.ACTION_CONNECTION_STATE_CHANGED);//A2DP服务连接
        mReceiver = new BluetoothReceiver();
        // Registered on this activity, so destroyBT has to unregister through the same activity.
        mActivity.registerReceiver(mReceiver, filter);
        mBluetoothAdapter.getProfileProxy(mActivity, new BluetoothProfile.ServiceListener() {
            @Override
            public void onServiceDisconnected(int profile) {
                LLog.e("-----onServiceDisconnected3");
            }

            @Override
            public void onServiceConnected(int profile, BluetoothProfile proxy) {
                LLog.e("-----onServiceConnected1");
                if (profile == BluetoothProfile.A2DP) {
                    LLog.e("-----onServiceConnected2");
                    // destroyBT already ended the session: the late proxy is closed, no scan starts.
                    if (mActivity == null) {
                        BluetoothAdapter.getDefaultAdapter().closeProfileProxy(profile, proxy);
                        return;
                    }
                    // From here destroyBT can close this proxy, and connectClassic has a proxy to
                    // call.
                    mBluetoothA2dp = (BluetoothA2dp) proxy;
                    //延迟开始扫描
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            startDiscovery();
                        }
                    }, 5000);
                }
            }
        }, BluetoothProfile.A2DP);

    }

    private class BluetoothReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // mActivity is non-null here because destroyBT unregisters this receiver before
            // clearing it; broadcasts during finishing are dropped.
            if (mActivity.isFinishing()){
                LLog.d("-----------return");
                return;
            }
            if (BluetoothDevice.ACTION_FOUND.equals(intent.getAction())) {
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                if (device == null) return;

                LLog.d("扫描到可连接的蓝牙设备  name:" + device.getName() + "  mac:" + device.getAddress());

                // Devices without a name are skipped even if their address would match.
                if (!StringUtil.isBlank(device.getName())) {//名字不为空才连接
                    //进行连接 这里根据业务来
                    String mac = DataManager.getInstance(MyApplication.getInstance()).readStringData("mac");
                    // Only this exact address is kept and bonded, so a second match later in the
                    // scan replaces mDeviceResult and bonds again.
                    if (device.getAddress().equals("E3:99:83:97:78:0E")) {
                        mDeviceResult = device;
                        createBond(); //绑定
                    }
                }

            } else if (BluetoothAdapter.ACTION_CONNECTION_STATE_CHANGED.equals(intent.getAction())) {//蓝牙连接状态变化

                LLog.d("-=-==============BluetoothAdapter.ACTION_CONNECTION_STATE_CHANGED");
                int state = intent.getIntExtra(BluetoothAdapter.EXTRA_CONNECTION_STATE, -1);
                LLog.d("=======state:" + state);
                // Only STATE_CONNECTED acts, ending the session; the connecting and disconnected
                // states are just logged.
                switch (state) {
                    case BluetoothAdapter.STATE_CONNECTED:
                        // 已连接状态
                        LLog.d("=======STATE_CONNECTED，连接成功就销毁，这里销毁也是关键");
                        destroyBT();
                        break;
                    case BluetoothAdapter.STATE_CONNECTING:
                        // 连接中状态
                        LLog.d("=======STATE_CONNECTING");
                        break;
                    case BluetoothAdapter.STATE_DISCONNECTED:
                        // 未连接状态
                        LLog.d("=======STATE_DISCONNECTED");
                        break;
                }
            } else if (BluetoothA2dp.ACTION_CONNECTION_STATE_CHANGED.equals(intent.getAction())) {//A2DP连接状态变化

                LLog.d("=-------BluetoothA2dp.ACTION_CONNECTION_STATE_CHANGED");
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                int state = intent.getIntExtra(BluetoothProfile.EXTRA_STATE, -1);
                // Only STATE_CONNECTED acts; the device extras are read for the log lines alone.
                switch (state) {
                    case BluetoothProfile.STATE_DISCONNECTED:
                        // 未连接状态
                        LLog.d("=====连接断开2 device: ");
                        break;
                    case BluetoothProfile.STATE_DISCONNECTING:
                        // 断开连接中状态
                        LLog.d("=====连接断开 device: ");
                        break;
                    case BluetoothProfile.STATE_CONNECTED:
                        // 已连接状态
                        LLog.d("=====连接成功 device: " + device.getAddress() + " connected");
                        //连接成功就销毁，这里销毁也是关键
                        destroyBT();
                        break;
                    case BluetoothProfile.STATE_CONNECTING:
                        // 连接中状态
                        BluetoothDevice connectDevice = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                        LLog.d("=====连接中: " + connectDevice.getName() + " connecting");
                        break;
                    default:
                        break;
                }
            } else if (BluetoothDevice.ACTION_BOND_STATE_CHANGED.equals(intent.getAction())) {
                //配对状态监听
                int bondState = intent.getIntExtra(BluetoothDevice.EXTRA_BOND_STATE, BluetoothDevice.BOND_NONE);
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                if (device == null) return;
                // A retry on BOND_NONE needs the broadcast to name mDeviceResult; a completed bond
                // starts the A2DP connect.
                switch (bondState) {
                    case BluetoothDevice.BOND_NONE:
                        // When mDeviceResult fails to bond, bonding is retried once per session.
                        LLog.d("=====配对失败 Device:" + device.getAddress() + " not bonded.");
                        //重新配对
                        if (device.equals(mDeviceResult) && !mBondRetried) {
                            mBondRetried = true;
                            createBond();
                        }
                        break;
                    case BluetoothDevice.BOND_BONDING:
                        LLog.d("=====配对中 Device:" + device.getAddress() + " bonding.");
                        break;
                    // connectClassic connects mDeviceResult whichever device this broadcast names.
                    case BluetoothDevice.BOND_BONDED:
                        LLog.d("=====配对ok Device:" + device.getAddress() + " bonded.");
                        //真正启动连接动作
                        connectClassic();
                        break;
                }
            } else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(intent.getAction())) {
                System.out.println("------扫描结束");
            }
        }
    }


    //配对蓝牙
    private void createBond() {
        // Nothing happens until discovery has picked a device; the result of createBond is not
        // checked, and the outcome arrives as ACTION_BOND_STATE_CHANGED.
        if (mDeviceResult != null) {
            LLog.d("-----createBond");
            mDeviceResult.createBond();
        }
    }

    private void startDiscovery() {
        if (mBluetoothAdapter != null) {
            // Results come back as ACTION_FOUND broadcasts, and the scan's end as
            // ACTION_DISCOVERY_FINISHED, both to BluetoothReceiver. After destroyBT the adapter
            // field is null, so a delayed call from the Handler does nothing.
            mBluetoothAdapter.startDiscovery();
        }
    }

    public void cancelDiscovery() {
        if (mBluetoothAdapter != null) {
            mBluetoothAdapter.cancelDiscovery();
        }
    }

    //真实开启蓝牙连接
    private void connectClassic() {
        try {
            // The proxy is null before onServiceConnected and after destroyBT, so no connect is
            // attempted then.
            if (mBluetoothA2dp == null) {
                return;
            }
            // connect(BluetoothDevice) is not part of the public SDK, so it is looked up and
            // invoked by reflection; a missing method or a refused call is printed and ignored.
            final Method connect = mBluetoothA2dp.getClass().getMethod("connect", BluetoothDevice.class);
            connect.invoke(mBluetoothA2dp, mDeviceResult);
            LLog.d("直接开始连接经典blue----------connectClassic-");
        } catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException e) {
            e.printStackTrace();
        }
    }


    public void destroyBT() {
        // Adapter and proxy are cleared together, and only when both are set; since mActivity is
        // nulled after unregistering, a second call does nothing.
        if (mBluetoothAdapter != null && mBluetoothA2dp != null) {
            mBluetoothAdapter.closeProfileProxy(BluetoothProfile.A2DP, mBluetoothA2dp);
            mBluetoothA2dp = null;
            mBluetoothAdapter = null;
        }
        if (mActivity != null) {
            mActivity.unregisterReceiver(mReceiver);
            mActivity = null;
        }
    }
}
