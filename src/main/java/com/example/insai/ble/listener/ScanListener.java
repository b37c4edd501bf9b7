package com.example.insai.ble.listener;

import android.bluetooth.BluetoothDevice;

/**
 * Implementations must branch on code, since only code 0 reports a newly found device.
 */
public interface ScanListener {

    /**
     * @param code       0 ：找到新设备 2：setNewTimes的时间到了
     * @param mDevice    当蓝牙搜索为连接状态下，返回要连接的BluetoothDevice
     * @param rssi       搜索到的有效信号强度
     * @param scanRecord 蓝牙广播包相关数据
     * @param macs       当前蓝牙是否处于连接模式，如果不处于连接模式则返回原mac
     *                   返回的原mac主要负责连接过程中发现异常时可以回调出当前的mac
     */
    void onScanResult(int code, BluetoothDevice mDevice, int rssi,
                      byte[] scanRecord, String macs);

}
