/*
 * Bound service that connects the app to an NDSP device over BLE or over two Wi-Fi TCP sockets and
 * bridges the native NDSP library through JNA. initNDSP opens the library with a write callback
 * that sends outgoing frames by TCP when both sockets are up and by BLE otherwise, and with a
 * report callback that turns device reports into EventBus messages and feeds a heartbeat watchdog.
 * A BLE link is made by reconnect, which starts authentication 400 ms after connecting. Wi-Fi
 * starts when a UDP_GROUP_CLIENT event supplies an ip and two ports: the control socket opens
 * first, the transmission socket once control connects. Transmission data goes to the native
 * library, control frames to NdspUtils.handlerResult.
 */
package com.sz.ndspaef.service;

import android.app.Service;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.alibaba.fastjson.JSONObject;
import com.sun.jna.Memory;
import com.sun.jna.Pointer;
import com.sz.blemanager.bluetooth.data.BleDevice;
import com.sz.ndspaef.Constant;
import com.sz.ndspaef.MyApplication;
import com.sz.ndspaef.bean.MsgEvent;
import com.sz.ndspaef.bean.MsgEvent.MsgType;
import com.sz.ndspaef.effect.JNAEffectRespCurv;
import com.sz.ndspaef.effect.NDSP_REPORT_TYPE;
import com.sz.ndspaef.effect.tNdspComConfig;
import com.sz.ndspaef.effect.tSwcFuncResult;
import com.sz.ndspaef.uitls.BlueToothClientManager;
import com.sz.ndspaef.uitls.DataManager;
import com.sz.ndspaef.uitls.HexUtil;
import com.sz.ndspaef.uitls.LLog;
import com.sz.ndspaef.uitls.NdspUtils;
import com.sz.ndspaef.uitls.StringUtil;

import java.util.Arrays;
import java.util.Timer;
import java.util.TimerTask;

import no.nordicsemi.android.ble.ConnectRequest;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MyService extends Service {
    private static final String TAG = "MyService";
    private TcpClient tcpClientTransmission;
    private TcpClient tcpClientControl;
    private MediaPlayer mediaPlayer = new MediaPlayer();

    /**
     * A single binder per service; getService hands bound clients this instance directly.
     */
    private final IBinder mBinder = new LocalBinder();

    public class LocalBinder extends Binder {
        public MyService getService() {
            return MyService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    private BleDevice mBleDevice;
    /**
     * Bound to the main looper, so the delayed auth after a BLE connect runs on the UI thread.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());
    private String mBluetoothDeviceAddress;
    private BluetoothDevice device;
    private ConnectRequest connectRequest;

    @Override
    public void onCreate() {
        super.onCreate();
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        stopTimer();
        mediaPlayer.release();
    }

    @Override
    public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }

    /**
     * Watchdog period in ms: 15000 by default, 10000 when initNDSP is called with mode 1.
     */
    private int heartbeatTime = 15000;
    private int currentMode = -1;
    private String currentModel = "";

    /**
     * Makes initNDSP one-shot: later calls return at once even with a different model or mode.
     */
    private boolean ifOpened = false;

    /**
     * 初始化JNA
     */
    public void initNDSP(final String model, int mode) {
        if (ifOpened) return;
        currentMode = mode;
        currentModel = model;
        if (mode == 1) {
            heartbeatTime = 10000;
        }
        tNdspComConfig.ByReference comConfig = new tNdspComConfig.ByReference();
        comConfig.timeout_ms = 8000;  // timeout
        comConfig.ctx = new Pointer(10);
        comConfig.writeCB = mComWriteFptr;

        StringUtil.handlerJNA("ndsp_open", JNAEffectRespCurv.INSTANCE.ndsp_open("NPM210", mode, comConfig));
        ifOpened = true;
        StringUtil.handlerJNA("ndsp_set_devReport_callback", JNAEffectRespCurv.INSTANCE.ndsp_set_devReport_callback(mCb));
        int ndsp_get_srate = JNAEffectRespCurv.INSTANCE.ndsp_get_srate();
        LLog.e("ndsp_get_srate", "" + ndsp_get_srate);
        // Microseconds per sample, e.g. a rate of 48000 gives 1000000 / 48000 ≈ 20.83; a rate of 0
        // gives float Infinity rather than an exception.
        DataManager.getInstance(this).saveFloatData("delay_step", 1000000.0f / ndsp_get_srate);
    }

    /**
     * 全局事件监听回调
     */
    private JNAEffectRespCurv.CB mCb = new JNAEffectRespCurv.CB() {
        @Override
        public void invoke(int type, tSwcFuncResult.ByReference result) {
            // The native library calls this for each device report; report types not listed below
            // are ignored.
            LLog.e("CB type", type + "");
            switch (type) {
                case NDSP_REPORT_TYPE.NDSP_REPORT_BEAT:
                    // Every beat clears the flag; startTimer only builds a timer when none exists,
                    // so later beats just keep it alive. The watchdog sets the flag on each tick
                    // and disconnects when it finds it still set, so the device must beat at least
                    // once per period, e.g. with 15000 ms checks at 100, 15100, 30100 ms.
                    isHeartbeatTimeOut = false;
                    //wait for another heartbeat send back from device
                    startTimer(heartbeatTime);
                    break;
                case NDSP_REPORT_TYPE.NDSP_REPORT_INSOURCE:
                    EventBus.getDefault().post(new MsgEvent(MsgType.REFRESH_SOURCE_MIX_INPUT));
                    break;
                case NDSP_REPORT_TYPE.NDSP_REPORT_SWC:
                    LLog.e("result", result.toString());
                    LLog.e("result", JSONObject.toJSONString(result));
                    MsgEvent event = new MsgEvent();
                    event.setType(MsgType.NDSP_REPORT_SWC);
                    JSONObject obj = new JSONObject();
                    // The native result struct is serialised to a JSON string and carried under
                    // the key result.
                    obj.put("result", JSONObject.toJSONString(result));
                    event.setData(obj);
                    EventBus.getDefault().post(event);
                    break;
                case NDSP_REPORT_TYPE.NDSP_REPORT_MainVol:
                    EventBus.getDefault().post(new MsgEvent(MsgType.REFRESH_MAIN_VOL));
                    break;
                case NDSP_REPORT_TYPE.NDSP_REPORT_UDISK:
                    EventBus.getDefault().post(new MsgEvent(MsgType.REFRESH_UDISK_STATE));
                    break;
                default:
                    break;
            }
        }
    };
    private boolean isHeartbeatTimeOut = false;

    private Timer timer;

    private void stopTimer() {
        if (timer != null) {
            // Nulling the field lets the next heartbeat start a fresh watchdog.
            timer.purge();
            timer.cancel();
            timer = null;
        }
    }

    /***
     * 设置固定时间
     *
     * @param time
     */
    private void startTimer(int time) {
        if (timer == null) {
            timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    // Runs on the timer thread; after posting BLE_DISCONNECTED_ACTIVE it cancels
                    // its own timer, and the next beat starts a new one.
                    if (isHeartbeatTimeOut) {
                        LLog.e("heartbeat time out , disconnect... ");
                        MsgEvent msg = new MsgEvent();
                        msg.setType(MsgType.BLE_DISCONNECTED_ACTIVE);
                        EventBus.getDefault().post(msg);
                        if (timer != null) {
                            timer.cancel();
                            timer = null;
                        }
                    } else {
                        isHeartbeatTimeOut = true;
                    }
                }
            }, 100, time);
        }
    }

    private JNAEffectRespCurv.com_write_fptr mComWriteFptr = new JNAEffectRespCurv.com_write_fptr() {
        @Override
        public int invoke(Pointer ctx, Pointer data, int len) {
            // The native buffer of len bytes is copied into a Java array; 1 is returned whatever
            // the transport does with it.
            LLog.e("writeCB", HexUtil.encodeHexStr(data.getByteArray(0, len)));
            writeCharacteristic(data.getByteArray(0, len));
            return 1;
        }
    };

    public void writeCharacteristic(byte[] queryPackage) {
        // TCP is used only while both sockets report connected; otherwise the bytes go to the BLE
        // client.
        if (isWifiConnected()) {
            tcpClientTransmission.sendTcpMessage(queryPackage);
        } else {
            BlueToothClientManager.getInstance(MyApplication.getContext()).codeWrite(queryPackage);
        }
    }

    /**
     * Same routing as writeCharacteristic, but TCP frames go on the control socket rather than the
     * transmission socket.
     */
    public void writeCharacteristic_auth(byte[] bytes) {
        if (isWifiConnected()) {
            tcpClientControl.sendTcpMessage(bytes);
        } else {
            BlueToothClientManager.getInstance(MyApplication.getContext()).authWrite(bytes);
        }
    }

    private byte cmd_old;
    private String bytes_old;

    /**
     * Always returns true; the outcome arrives as BLE_CONNECTING, BLE_CONNECT_FAIL, or
     * BLE_CONNECTED once auth succeeds.
     */
    public boolean connect(BleDevice bleDevice) {
        device = bleDevice.getDevice();
        reconnect();
        return true;
    }

    public void reconnect() {
        // device is null before the first connect and after any disconnect call, so reconnect then
        // does nothing.
        if (device == null) {
            return;
        }
        // Up to 4 retries 1000 ms apart, a 15000 ms timeout and a direct connect with autoConnect
        // off.
        connectRequest = BlueToothClientManager.getInstance(MyApplication.getContext())
                .connect(device)
                .retry(4, 1000)
                .timeout(15000)
                .useAutoConnect(false)
                .before((device) -> {
                    MsgEvent event = new MsgEvent();
                    event.setType(MsgType.BLE_CONNECTING);
                    EventBus.getDefault().post(event);
                })
                .done((device) -> {
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // Auth success comes back as NDSP_AUTH_SUCCESS, which refreshData
                            // turns into BLE_CONNECTED.
                            NdspUtils.getInstance().auth();
                        }
                    }, 400);
                })
                .fail((device, status) -> {
                    MsgEvent event = new MsgEvent();
                    event.setType(MsgType.BLE_CONNECT_FAIL);
                    EventBus.getDefault().post(event);
                    LLog.e("fail", status + "");
                })
                .then((device) -> {
                    // then runs after done or fail, so a non-null connectRequest means an attempt
                    // is still pending.
                    connectRequest = null;
                });
        connectRequest.enqueue();
    }

    /**
     * Cancels a pending attempt, or, only when none is pending and a link is up, disconnects the
     * link.
     */
    private void disConnect() {
        device = null;
        if (connectRequest != null) {
            connectRequest.cancelPendingConnection();
        } else if (BlueToothClientManager.getInstance(MyApplication.getContext()).isConnected()) {
            BlueToothClientManager.getInstance(MyApplication.getContext()).disconnect().enqueue();
        }
    }

    private boolean isWifiConnected() {
        if (tcpClientControl != null && tcpClientControl.isIfConnected() && tcpClientTransmission != null && tcpClientTransmission.isIfConnected()) {
            return true;
        }
        return false;
    }

    /**
     * Delivered on the main thread, so the writes and socket setup below start from there.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void refreshData(MsgEvent event) {
        JSONObject obj = event.getData();
        switch (event.getType()) {
            case MsgType.BLE_DISCONNECTED:
                stopTimer();
                break;
            case MsgType.NDSP_BLE_CONTROL:
                // The cmd and data are framed by packageCode and sent on the control channel.
                byte[] data = obj.getBytes("data");
                byte cmd = obj.getByte("cmd");
                writeCharacteristic_auth(NdspUtils.getInstance().packageCode(cmd, data));
                break;
            case MsgType.NDSP_AUTH_SUCCESS:
                MsgEvent msg = new MsgEvent();
                msg.setType(MsgType.BLE_CONNECTED);
                EventBus.getDefault().post(msg);
                break;
            case MsgType.UDP_GROUP_CLIENT:
                LLog.e(obj.toJSONString());
                String port1 = obj.getString("port1");
                String port2 = obj.getString("port2");
                String ip = obj.getString("ip");
                obj.getString("name");
                // port1 carries control frames and port2 the native library's data stream.
                startControl(ip, port1, port2);
                break;
            case MsgType.TCP_DIS_CONNECT:
                stopTimer();
                break;
            default:
                break;
        }
    }

    private void startControl(String ip, String port1, String port2) {
        // A new control client is made for each discovery reply; its connect callback opens the
        // transmission socket.
        tcpClientControl = new TcpClient();
        tcpClientControl.startClient(ip, Integer.parseInt(port1), new TcpClient.TCPCallBack() {
            @Override
            public void receive(byte[] data) {
                String value = HexUtil.encodeHexStr(data);
                LLog.i("AUTH notify 1", value);
                // One TCP read may hold several frames: 55aa, 00, the length of cmd and data (low
                // byte first), cmd, data and crc. Each frame ends where its length says, so a 55aa
                // within its data starts none; bytes before a 55aa header are skipped.
                for (int i = 0; i + 5 <= data.length; ) {
                    if (data[i] != Constant.BLE_PROTOCOL_HEAD_1 || data[i + 1] != Constant.BLE_PROTOCOL_HEAD_2) {
                        i++;
                        continue;
                    }
                    // A frame is 6 bytes plus the length field, e.g. length bytes 03 00 give 3 and
                    // a 9-byte frame; a frame cut short by the read is passed on truncated.
                    int end = Math.min(data.length, i + 6 + NdspUtils.getInstance().bytesToInt(data[i + 3], data[i + 4]));
                    NdspUtils.getInstance().handlerResult(Arrays.copyOfRange(data, i, end));
                    i = end;
                }
            }

            @Override
            public void stateChange(int state) {
                // DIS_CONNECT posts TCP_DIS_CONNECT, which stops the watchdog in refreshData;
                // CONNECT_SUCCEED opens the transmission socket.
                if (state == TcpClient.TCPCallBack.DIS_CONNECT) {
                    EventBus.getDefault().post(new MsgEvent(MsgType.TCP_DIS_CONNECT));
                } else {
                    startTrans(ip, port2);
                }
            }
        });


    }

    private void startTrans(String ip, String port) {
        tcpClientTransmission = new TcpClient();
        tcpClientTransmission.startClient(ip, Integer.parseInt(port), new TcpClient.TCPCallBack() {
            @Override
            public void receive(byte[] data) {
                try {
                    // TcpClient never hands over an empty array, so the native buffer always has
                    // at least one byte.
                    Pointer ptr = new Memory(data.length);
                    ptr.write(0, data, 0, data.length);
                    JNAEffectRespCurv.INSTANCE.ndsp_com_send_data(ptr, data.length);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void stateChange(int state) {
                if (state == TcpClient.TCPCallBack.DIS_CONNECT) {
                    EventBus.getDefault().post(new MsgEvent(MsgType.TCP_DIS_CONNECT));
                } else {
                    // TCP_CONNECT_SUCCESS is posted only once both sockets are connected.
                    if (isWifiConnected()) {
                        EventBus.getDefault().post(new MsgEvent(MsgType.TCP_CONNECT_SUCCESS));
                    }
                }
            }
        });
    }

    /**
     * Drops a pending attempt and the live BLE link; TCP sockets are left open.
     */
    public void bleDisconnect() {
        device = null;
        if (connectRequest != null) {
            connectRequest.cancelPendingConnection();
        }
        if (BlueToothClientManager.getInstance(MyApplication.getContext()).isConnected()) {
            BlueToothClientManager.getInstance(MyApplication.getContext()).disconnect().enqueue();
        }
    }

    /**
     * Closes BLE and both TCP clients; with the clients nulled, isWifiConnected is false and later
     * writes go to BLE.
     */
    public void disconnect() {
        device = null;
        if (connectRequest != null) {
            connectRequest.cancelPendingConnection();
        }
        if (BlueToothClientManager.getInstance(MyApplication.getContext()).isConnected()) {
            BlueToothClientManager.getInstance(MyApplication.getContext()).disconnect().enqueue();
        }

        if (tcpClientControl != null) {
            tcpClientControl.closeClient();
            tcpClientControl = null;
        }
        if (tcpClientTransmission != null) {
            tcpClientTransmission.closeClient();
            tcpClientTransmission = null;
        }
    }

    public void close() {
        disconnect();
        BlueToothClientManager.getInstance(MyApplication.getContext()).close();
    }

}
