/*
 * Mutable holder for one row of a device list. The device, its RSSI and a connected flag are each
 * set through setters and read back by whoever shows the list.
 */
package com.example.insai.ble.central;

import android.bluetooth.BluetoothDevice;

/**
 * 搜索列表中的一项：设备、搜索到时的信号强度、是否为当前已绑定连接的手环。
 */
public class BluetoothDeviceBean {

    private BluetoothDevice bluetoothDevice;
    private int rssi;
    private boolean connected;

    public BluetoothDevice getBluetoothDevice() {
        return bluetoothDevice;
    }

    public void setBluetoothDevice(BluetoothDevice bluetoothDevice) {
        this.bluetoothDevice = bluetoothDevice;
    }

    public int getRssi() {
        return rssi;
    }

    public void setRssi(int rssi) {
        this.rssi = rssi;
    }

    public boolean isConnected() {
        return connected;
    }

    public void setConnected(boolean connected) {
        this.connected = connected;
    }
}
