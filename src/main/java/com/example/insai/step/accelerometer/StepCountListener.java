package com.example.insai.step.accelerometer;

/**
 * 加速度传感器的计步监听
 * 计步接口主要用以查看计数
 */

public interface StepCountListener {

    /**
     * 计步回调接口
     */
    void countStep();
}
