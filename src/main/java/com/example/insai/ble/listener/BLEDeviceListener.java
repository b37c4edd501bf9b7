package com.example.insai.ble.listener;

/**
 * Each callback carries the device address, so an implementation shared across devices must branch
 * on it.
 */
public interface BLEDeviceListener {

    /**
     * 设备连接成功
     *
     * @param address 设备的id
     */
    void onConnected(String address);

    /**
     * 设备断开连接
     *
     * @param address 原设备的id
     */
    void onDisConnected(String address);

    /**
     * 连接后更新手环的实时信号强度
     *
     * @param address 原设备的id
     * @param rssi    强度
     */
    void updateRssi(String address, int rssi);

}
