package com.example.insai.step.accelerometer;

/**
 * 连接页面与监听的桥梁
 * 计步接口
 */

public interface StepValuePassListener {

    /** 步数变化回调 */
    void stepChanged(int steps);
}
