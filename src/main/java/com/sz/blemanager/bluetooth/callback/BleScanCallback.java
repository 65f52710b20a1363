package com.sz.blemanager.bluetooth.callback;

import com.sz.blemanager.bluetooth.data.BleDevice;

import java.util.List;

/**
 * 扫描回调（主线程）
 */
public abstract class BleScanCallback {
    public abstract void onScanStarted(boolean success);

    public abstract void onScanning(BleDevice bleDevice);

    public abstract void onScanFinished(List<BleDevice> scanResultList);
}
