/*
 * Callback set for Bluetooth central events. Every method except the image and font result carries
 * the device MAC; the events cover connection changes, replies, history packs, signal strength,
 * notifications and transfer progress.
 */
package com.example.insai.ble.central;

import java.util.List;

public interface CallbackContext {

    void onConnectedCallBack(String mac);// 蓝牙连接成功

    void onDisConnectedCallBack(String mac);// 蓝牙断开连接

    void onDeviceMessage(String mac, byte[] data);// 指定发送指令的返回

    void sendHistory(String mac, int allpack, List<byte[]> list);// 同步记录

    void updateRssi(String mac, int rssi);// 实时信号强度

    void onSendImageAndFontsResult(int code, int process, int all);// 发送字库和表盘结果

    void onNotify(String mac, int event, byte[] data);// 全局监听公共数据加载成功

    void dyk(String mac, byte[] data);

}
