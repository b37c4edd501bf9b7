/*
 * Turns accelerometer samples into step events by following the magnitude curve: it keeps the
 * previous magnitude, whether the curve is rising, and the valley where the current rise began. A
 * step is reported on the sample where a rise turns down, if it passes the swing, gravity and
 * spacing tests.
 */
package com.example.insai.step.accelerometer;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * 加速度传感器计步：取三轴合加速度，每个波峰（先升后降）比前面的波谷高出 MIN_SWING、
 * 高于重力加速度、且离上一步至少 MIN_INTERVAL 毫秒，就算一步，交给 StepCountListener。
 */
public class StepDetector implements SensorEventListener {

    /** 波峰与波谷之差的下限 (m/s²) */
    private static final float MIN_SWING = 2f;
    /** 两步之间最短的时间 (ms) */
    private static final long MIN_INTERVAL = 250;

    private StepCountListener stepCountListener;
    /**
     * Both start at standard gravity, the magnitude read by a device at rest.
     */
    private float lastValue = SensorManager.GRAVITY_EARTH;
    private float valley = SensorManager.GRAVITY_EARTH;
    private boolean rising = false;
    private long lastStepTime = 0;

    public StepDetector(StepCountListener stepCountListener) {
        this.stepCountListener = stepCountListener;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        float x = event.values[0];
        float y = event.values[1];
        float z = event.values[2];
        float value = (float) Math.sqrt(x * x + y * y + z * z);
        if (value > lastValue) {
            if (!rising) {
                // The rise begins here, so the previous value is the valley; equal samples change
                // neither direction nor valley.
                valley = lastValue;
                rising = true;
            }
        } else if (value < lastValue && rising) {
            rising = false;
            // lastValue 是波峰
            long time = event.timestamp / 1000000;
            if (lastValue - valley >= MIN_SWING && lastValue > SensorManager.GRAVITY_EARTH
                    && time - lastStepTime >= MIN_INTERVAL) {
                lastStepTime = time;
                stepCountListener.countStep();
            }
        }
        lastValue = value;
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
