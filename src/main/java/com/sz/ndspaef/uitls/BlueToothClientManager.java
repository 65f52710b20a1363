/*
 * Runs a BLE GATT link through the Nordic BleManager. On connection, the GATT callback looks up an
 * auth characteristic and a code characteristic in two services and reports whether both are
 * usable. initialize then subscribes to notifications on both and requests a 512-byte MTU. Auth
 * notifications go to NdspUtils.handlerResult, and code notifications are copied into native
 * memory and passed to the JNA effect library. authWrite and codeWrite queue writes to the
 * matching characteristic, and when services are invalidated both fields are cleared and a
 * BLE_DISCONNECTED event is posted on EventBus.
 */
package com.sz.ndspaef.uitls;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.Context;

import androidx.annotation.NonNull;

import com.sun.jna.Memory;
import com.sun.jna.Pointer;
import com.sz.ndspaef.Constant;
import com.sz.ndspaef.bean.MsgEvent;
import com.sz.ndspaef.bean.MsgEvent.MsgType;
import com.sz.ndspaef.effect.JNAEffectRespCurv;

import java.util.LinkedList;
import java.util.UUID;

import no.nordicsemi.android.ble.BleManager;
import no.nordicsemi.android.ble.callback.DataReceivedCallback;
import no.nordicsemi.android.ble.callback.DataSentCallback;
import no.nordicsemi.android.ble.data.Data;

import org.greenrobot.eventbus.EventBus;

public class BlueToothClientManager extends BleManager{
    private static final String TAG = "MyBleManager";

    public static final UUID UUID_SERVICE = UUID.fromString(Constant.DEVICE_SERVICE_UUID); //服务1
    private static final UUID UUID_AUTH = UUID.fromString(Constant.DEVICE_CHARACTERISTIC_UUID_AUTH); //授权

    public static final UUID UUID_SERVICE1 = UUID.fromString(Constant.DEVICE_SERVICE_UUID1);//服务2
    private static final UUID UUID_CODE = UUID.fromString(Constant.DEVICE_CHARACTERISTIC_UUID_CODE);

    public static BlueToothClientManager instance;
    private Context context;
    private BluetoothGattCharacteristic authCharacteristic,codeCharacteristic;
    public BlueToothClientManager(@NonNull Context context) {
        super(context);
    }

    /**
     * Built on the application context rather than the caller's, and created on first use.
     */
    public static BlueToothClientManager getInstance(Context context) {
        if (instance == null) {
            instance = new BlueToothClientManager(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * 服务是否可写
     */
    private boolean supported;

    /** 创建Gatt回调*/
    @Override
    protected  BleManagerGattCallback getGattCallback() {
        return  new MyBleManagerGattCallback();
    }


    /**
     * The GATT cache is cleared on disconnect whenever the last service check failed, so the next
     * connection rediscovers services instead of reusing the cached ones.
     */
    @Override
    protected boolean shouldClearCacheWhenDisconnected() {
        return !supported;
    }

    /**
     * 初始化
     */
    @Override
    protected void initialize() {
        // The library calls this only after isRequiredServiceSupported returned true, so both
        // characteristics are non-null below.
        mAuthList = new LinkedList<>();
        mCodeList = new LinkedList<>();

        //监听收到信息  开启通道
        setNotificationCallback(authCharacteristic).with(authDataCallBack);
        // Each characteristic's notifications have their own callback, so auth and code data take
        // separate paths.
        setNotificationCallback(codeCharacteristic).with(codeDataCallBack);
        //开启notify
        enableNotifications(authCharacteristic).enqueue();
        enableNotifications(codeCharacteristic).enqueue();
        // The device may agree to less than 512, and each write then carries at most the agreed
        // MTU minus 3 bytes.
        requestMtu(512).enqueue();//改变发送的大小
    }

    /**
     * Stops auth notifications until enableAuthNotify turns them back on; both need the auth
     * characteristic to be set.
     */
    public void disableAuthNotify(){
        disableNotifications(authCharacteristic).enqueue();
    }

    public void enableAuthNotify(){
        enableNotifications(authCharacteristic).enqueue();
    }
    private final DataReceivedCallback authDataCallBack = new DataReceivedCallback() {
        @Override
        public void onDataReceived(@NonNull BluetoothDevice device, @NonNull Data data) {
            // The raw notification bytes are handed on unchanged to NdspUtils.
            byte[] datas = data.getValue();
            LLog.e("AUTH notify", HexUtil.encodeHexStr(datas));
            NdspUtils.getInstance().handlerResult(datas);
        }
    };

    private final DataReceivedCallback codeDataCallBack = new DataReceivedCallback() {
        @Override
        public void onDataReceived(@NonNull BluetoothDevice device, @NonNull Data data) {
            try {
                byte[] datas = data.getValue();
                // JNA allocates exactly datas.length bytes of native memory, freed when the Memory
                // object is collected; an empty notification makes new Memory(0) throw, which the
                // catch prints.
                Pointer p = new Memory(datas.length);
                p.write(0, datas, 0, datas.length);
                JNAEffectRespCurv.INSTANCE.ndsp_com_send_data(p,datas.length);
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    };


    private final DataSentCallback dataSentCallback = new DataSentCallback() {
        @Override
        public void onDataSent(@NonNull BluetoothDevice device, @NonNull Data data) {

        }


    };

    public void authWrite(byte[] datas){
        // Skipped silently before services are found and after they are invalidated;
        // WRITE_TYPE_DEFAULT requests a write with response.
        if (authCharacteristic == null) return;
        writeCharacteristic(authCharacteristic, datas, BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT)
                .with(dataSentCallback)
                .enqueue();
    }

    private final DataSentCallback dataSentCallback_code = new DataSentCallback() {
        @Override
        public void onDataSent(@NonNull BluetoothDevice device, @NonNull Data data) {


        }
    };

    public void codeWrite(byte[] datas){
        if (codeCharacteristic == null) return;
        writeCharacteristic(codeCharacteristic, datas, BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT)
                .with(dataSentCallback_code)
                .enqueue();
    }


    private LinkedList<byte[]> mAuthList, mCodeList;

    public void startAuth() {


    }

    public void writeCharacteristic_auth(byte[] value) {
    }


    /**
     * GattCallback
     */
    private class MyBleManagerGattCallback extends BleManagerGattCallback {

        @Override
        protected boolean isRequiredServiceSupported(@NonNull BluetoothGatt gatt) {
            // If a service is absent, its characteristic field keeps its previous value, which is
            // null after onServicesInvalidated.
            final BluetoothGattService gattServiceAuth = gatt.getService(UUID_SERVICE);
            final BluetoothGattService gattServiceCode = gatt.getService(UUID_SERVICE1);
            if (gattServiceAuth != null) {
                authCharacteristic = gattServiceAuth.getCharacteristic(UUID_AUTH);
            }
            if (gattServiceCode != null) {
                codeCharacteristic = gattServiceCode.getCharacteristic(UUID_CODE);
            }
            boolean writeRequest = false;
            if (authCharacteristic != null) {
                final int rxProperties = authCharacteristic.getProperties();
                // Only the auth characteristic must allow writes; the code characteristic just has
                // to exist.
                writeRequest = (rxProperties & BluetoothGattCharacteristic.PROPERTY_WRITE) > 0;
            }

            // Also kept in supported for shouldClearCacheWhenDisconnected.
            supported = authCharacteristic != null && codeCharacteristic != null && writeRequest;
            return supported;
        }

        @Override
        protected void onServicesInvalidated() {
            // Clearing these makes authWrite and codeWrite do nothing until services are found
            // again.
            authCharacteristic = null;
            codeCharacteristic = null;
            MsgEvent msgEvent = new MsgEvent();
            msgEvent.setType(MsgType.BLE_DISCONNECTED);
            EventBus.getDefault().post(msgEvent);

        }

    }


}
