/*
 * Decides whether the device can count steps with a built-in step sensor, which decides between
 * that sensor and the accelerometer. The instance check asks the package manager for the
 * step-counter system feature and caches the answer when the object is built. The static check
 * instead asks the sensor manager for a default step-counter or step-detector sensor.
 */
package com.example.insai.step.utils;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Build;

/**
 * 分流，区分计步传感器还是加速度传感器进行加载
 */

public class StepCountModeDispatcher {

    private Context context;

    /**
     * Holds the feature check made once in the constructor; it does not change if the device state
     * changes later.
     */
    private boolean hasSensor;

    public StepCountModeDispatcher(Context context) {
        this.context = context;
        hasSensor = isSupportStepCountSensor();
    }

    /**
     * 判断是否支持系统自带的计步传感器
     *
     * @return true支持
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    public boolean isSupportStepCountSensor() {
        PackageManager packageManager = context.getPackageManager();

        return packageManager.hasSystemFeature(PackageManager.FEATURE_SENSOR_STEP_COUNTER);

    }


    /**
     * 判断是否支持系统自带的计步传感器
     *
     * @param context
     * @return true支持
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    public static boolean isSupportStepCountSensor(Context context) {
            SensorManager sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);// 获取传感器管理器的实例

            Sensor stepSensor =
                    sensorManager.getDefaultSensor(Sensor.TYPE_STEP_COUNTER);
        Sensor detectorSensor =
                sensorManager.getDefaultSensor(Sensor.TYPE_STEP_DETECTOR);
            // True if either sensor type exists, so a device with only a step detector still
            // counts as supported.
            return stepSensor != null || detectorSensor != null;
        }


}
