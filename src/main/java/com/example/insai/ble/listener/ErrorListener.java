package com.example.insai.ble.listener;

/**
 * Action 错误监听
 */
public interface ErrorListener {

    /**
     * @param address      设备地址
     * @param code         错误code,0-未连接
     * @param errorDetails 错误详情
     */
    void onError(String address, int code, int errorDetails);

}
