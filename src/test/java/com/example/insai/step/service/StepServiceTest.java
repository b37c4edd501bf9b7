/*
 * Runs StepService against a Robolectric sensor manager holding only the sensor a test adds, and
 * feeds it hand-built sensor events. start creates the service, takes it through its binder and
 * registers a callback that appends each reported count to reported, so the last element is the
 * newest report. One test uses the step counter across a restart and a date change; the other has
 * only the accelerometer, fed a synthetic walk.
 */
package com.example.insai.step.service;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;

import com.example.insai.step.UpdateUiCallBack;
import com.example.insai.testing.AppTestCase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

public class StepServiceTest extends AppTestCase {

    private final List<Integer> reported = new ArrayList<Integer>();
    private ServiceController<StepService> controller;

    private SensorManager sensors() {
        return (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
    }

    private Sensor addSensor(int type) {
        Sensor sensor = ShadowSensor.newInstance(type);
        shadowOf(sensors()).addSensor(sensor);
        return sensor;
    }

    /** 像 MainActivity 那样经 StepBinder 取服务并注册回调 */
    private StepService start() {
        controller = Robolectric.buildService(StepService.class).create();
        StepService service = ((StepService.StepBinder) controller.get().onBind(new Intent())).getService();
        service.registerCallback(new UpdateUiCallBack() {
            @Override
            public void updateUi(int stepCount) {
                reported.add(stepCount);
            }
        });
        return service;
    }

    private void send(Sensor sensor, long timeMs, float... values) {
        // Sensor timestamps are in nanoseconds: 20 ms becomes 20,000,000.
        shadowOf(sensors()).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(sensor).setValues(values).setTimestamp(timeMs * 1000000).build());
    }

    @Test
    public void stepCounterCountIsKeptAcrossRestartsAndStartsAnewOnANewDay() {
        Application app = RuntimeEnvironment.getApplication();
        // Names under Etc reverse the sign, so this is UTC-12; the base class restores the default
        // zone after the test.
        TimeZone.setDefault(TimeZone.getTimeZone("Etc/GMT+12"));
        Sensor counter = addSensor(Sensor.TYPE_STEP_COUNTER);
        StepService service = start();
        // The first value, 1000, is the base; 1012 then gives 12, which is also reported.
        send(counter, 0, 1000);
        send(counter, 0, 1012);
        assertEquals(12, service.getStepCount());
        assertEquals(Integer.valueOf(12), reported.get(reported.size() - 1));

        // 服务重启：接着数，停着时计步传感器数到的 8 步也算上
        controller.destroy();
        // The new service resumes at 12, and 1020 gives 20: the 8 steps from 1012 to 1020, taken
        // while it was down, are added.
        service = start();
        assertEquals(12, service.getStepCount());
        send(counter, 0, 1020);
        assertEquals(20, service.getStepCount());

        // 时区从 UTC-12 换到 UTC+14，当地日期至少往后一天：到了零点的广播后从 0 数起
        TimeZone.setDefault(TimeZone.getTimeZone("Etc/GMT-14"));
        // Every event keeps timestamp 0, so only the zone moves the local date, 26 hours ahead.
        // After the broadcast the count is 0, and 1025 gives 5, measured from 1020.
        app.sendBroadcast(new Intent(Intent.ACTION_DATE_CHANGED));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, service.getStepCount());
        assertEquals(Integer.valueOf(0), reported.get(reported.size() - 1));
        send(counter, 0, 1025);
        assertEquals(5, service.getStepCount());
    }

    /** 合加速度 9.8 ± 3，每 500 ms 一个波峰，50 Hz 采样 */
    private long walk(Sensor accelerometer, long fromMs, int steps) {
        // Samples every 20 ms for steps × 500 ms. The phase starts at -π/2, so each cycle starts
        // in a trough near 6.8 and peaks at 12.8 after 250 ms. For 3 steps that is 75 samples at
        // 0..1480 ms, and 1500 is returned.
        long t = fromMs;
        for (; t < fromMs + steps * 500L; t += 20) {
            double phase = 2 * Math.PI * (t - fromMs) / 500.0 - Math.PI / 2;
            send(accelerometer, t, 0f, 0f, (float) (SensorManager.GRAVITY_EARTH + 3 * Math.sin(phase)));
        }
        return t;
    }

    @Test
    public void withoutAStepSensorTheAccelerometerCountsWalkingButNotAShortShake() {
        Sensor accelerometer = addSensor(Sensor.TYPE_ACCELEROMETER);
        StepService service = start();
        long t = walk(accelerometer, 0, 3);
        assertEquals(0, service.getStepCount());

        // The looper's three seconds match the 3000 ms gap in timestamps, a pause between the
        // bursts; the twelve peaks after it then count as 12.
        idleFor(3);
        walk(accelerometer, t + 3000, 12);
        assertEquals(12, service.getStepCount());
        assertEquals(Integer.valueOf(12), reported.get(reported.size() - 1));
    }
}
