package com.example.insai.ble.listener;

import java.util.ArrayList;

/**
 * Device events outside the sport and sleep data. Several arguments are coded ints: type is 0 or
 * 1, fall is 0 or 1, and status 0x03 marks a finished image and font transfer, with process
 * counting against count. Other values get no meaning here.
 */
public interface OtherDataListener {

    /**
     * @param address 原设备的id
     * @param type    0 软件   1 硬件
     * @param in      功耗等级
     * @param sleep   睡眠删选
     * @param light   光照等级
     * @param lan     语言设置
     * @param revolve 旋转设置
     */
    void onFunction(String address, int type, int in, int sleep, int light, int lan, int revolve);

    /**
     * onbound 拨号时该接口未返回对端,也无法返回当前的电话状态
     * waitting refuse 拨号后的状态
     *
     * @param address 原设备的id
     * @param isACCEPT true 表示接听电话 false 表示拒绝接听电话
     */
    void onbound(String address, boolean isACCEPT);

    /**
     * @param address  原设备的id
     * @param isDelbound  true 表示对端挂断电话 false 对端拒绝电话
     */
    void onDelbound(String address, boolean isDelbound);

    /**
     * @param address 原设备的id
     * @param isSucess true 登陆成功 false登陆失败
     */
    void onLogin(String address, boolean isSucess);

    /**
     * @param address 原设备的id
     * @param fall 手环抬手状态 0抬手状态 1放手状态
     */
    void onFall(String address , int fall);

    /**
     * 锁屏界面的闹钟
     *
     * @param address  原设备的id
     * @param clock_list 闹钟容器里面存的是 int【】，长度为3，第一个参数是id，第2个参数是小时，第3个参数是分钟
     */
    void onAlarmList(String address , ArrayList<int[]> clock_list);


    /**
     * @param address 原设备的id
     * @param status 0x03 成功发送当前功能的image 和 所有的点阵的字库
     * @param process 当前包
     * @param count 总包
     */
    void onSendImageAndFontsResult(String address, int status, int process,int count);

}
