/*
 * Receives a device's reply to an order, or its history packets.
 */
package com.example.insai.ble.listener;

import java.util.List;

public interface DeviceMessageListener {

    void onSendResult(String address, int order, byte[] data);

    void onSendHistory(String address, int allpack, List<byte[]> mList);

}
