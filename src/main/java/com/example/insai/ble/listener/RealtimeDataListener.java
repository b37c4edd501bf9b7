/*
 * Receives live readings from one device, keyed by its address: pressure, temperature, location,
 * sport totals, recent sleep arrays and heart rate, plus raw bytes through dyk.
 */
package com.example.insai.ble.listener;

public interface RealtimeDataListener {

    void onRealtimePressure(String address, float step, float cal, float disc);// 实时压力

    void onRealtimeTemperature(String address, float temperature);

    void onRealLocationAction(String address, int lan, int lot);// 经纬度

    void onRealtimeSports(String address, int step, int cal, int disc);// 实时运动

    void onRecentSleep(String address, int[] depth_sleep, int[] light_sleep, int[] isSleep);// 睡眠数据容器中存放int[3]{开始，持续，类型}

    void onRealtimeHearts(String address, int hr);// 实时心率

    void dyk(String address, byte[] data);// 工程模式数据

}
