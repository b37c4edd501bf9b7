package com.example.insai.listener;

import java.util.List;

/**
 * Callbacks keyed by device address. They report signal strength, connection changes and byte data
 * sent per type.
 */
public interface UpdateChartsListener {

    //返回结果
    void updateRssi(String address,int rssi);

    void onConnected(String address);

    void onDisConnected(String address);

    /**
     * 发送
     *
     * @param address 地址
     * @param type    类型
     * @param bytes   数组
     */
    void onSendResult(String address, int type, byte[] bytes);

    /**
     * 发送
     *
     * @param address 地址
     * @param type    类型
     * @param bytes   数组
     */
    void onSendHistory(String address, int type, List<byte[]> bytes);

}
