package com.example.insai.sport;

import static com.example.insai.sport.SportKit.downloaded;
import static com.example.insai.sport.SportKit.openPlan;
import static com.example.insai.sport.SportKit.rowButton;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.widget.VideoView;

import com.example.insai.R;
import com.example.insai.activity.SportListActivity;
import com.example.insai.activity.TestSportActivity;
import com.example.insai.testing.AppTestCase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowVideoView;

import java.time.Duration;
import java.util.concurrent.Callable;

import stub.devices.Bracelet;

/**
 * One movement tried with the phone (TestSportActivity from a row's "训练"): accelerometer peaks
 * counted as reps and scored. The app's own classes are instrumented so that their
 * System.currentTimeMillis() follows Robolectric's clock.
 */
@Config(instrumentedPackages = {"com.example.insai", "com.tencent.mm.opensdk", "com.umeng"},
        shadows = TestSportActivityTest.OneSecondVideo.class)
public class TestSportActivityTest extends AppTestCase {
    private ShadowSensorManager sensors;
    private ActivityController<TestSportActivity> screen;
    private TestSportActivity trial;

    /** As on a phone, a VideoView given a file knows its length (Robolectric's says 0). */
    @Implements(VideoView.class)
    public static class OneSecondVideo extends ShadowVideoView {
        @Implementation
        @Override
        protected void setVideoPath(String path) {
            super.setVideoPath(path);
            setDuration(1000);
        }
    }

    /** The plan's list, the movement's video in place, its "训练" tapped. */
    private void tryMovement(int row, String file) throws Exception {
        startServer();
        downloaded(file);
        SensorManager manager = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        sensors = shadowOf(manager);
        sensors.addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        SportListActivity list = openPlan(19, "基础版工间操(新)", 0);
        rowButton(list, row).performClick();
        Intent intent = shadowOf(list).getNextStartedActivity();
        assertEquals(TestSportActivity.class.getName(), intent.getComponent().getClassName());
        screen = Robolectric.buildActivity(TestSportActivity.class, intent).setup();
        trial = screen.get();
    }

    /**
     * With the bracelet: its link drops before the bind and the user keeps waiting; it comes back
     * and stays. Later it drops for good, the phone's sensor takes over and is let go on leaving.
     */
    @Test
    public void aBraceletThatComesBackStaysAndTheFallbackSensorIsLetGo() throws Exception {
        bluetoothOn();
        final Bracelet bracelet = new Bracelet("B2-TEST");
        startServer();
        downloaded("m55.mp4");
        SensorManager manager = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        sensors = shadowOf(manager);
        sensors.addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        SportListActivity list = openPlan(19, "基础版工间操(新)", 0);
        rowButton(list, 0).performClick();
        Intent intent = shadowOf(list).getNextStartedActivity();
        intent.putExtra("isHaveBluetoothAddress", true);   // as the list passes a saved bracelet
        intent.putExtra("BraceletBluetoothAddress", bracelet.getAddress());
        screen = Robolectric.buildActivity(TestSportActivity.class, intent).setup();
        waitFor("the link", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return bracelet.isLinked();
            }
        });
        bracelet.dropLink();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();   // 继续等待连接
        idleFor(3);
        assertTrue(bracelet.isBound());
        idleFor(20);
        assertTrue(bracelet.isLinked());

        bracelet.dropLink();
        idleFor(1);
        assertEquals(1, sensors.getListeners().size());
        screen.pause().stop().destroy();
        assertTrue(sensors.getListeners().isEmpty());
    }

    /** One accelerometer sample whose |x|+|y|+|z| is the given sum. */
    private void sample(float sum) {
        sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER))
                .setValues(new float[]{sum / 2, -sum / 4, sum / 4}).build());
    }

    private void later(long ms) {
        ShadowSystemClock.advanceBy(Duration.ofMillis(ms));
    }

    /** A dip above 19 (30 then 25), then after ms a rise to the given peak. */
    private void rep(long ms, float peak) {
        sample(30);
        sample(25);
        later(ms);
        sample(peak);
    }

    /** Reps and score as the screen shows them after its next refresh. */
    private String shown() {
        later(500);
        shadowOf(Looper.getMainLooper()).idle();
        return text(trial, R.id.tv_sport_cntent_test) + " / " + text(trial, R.id.tv_sport_perfect_test);
    }

    @Test
    public void peaksCountAsRepsByTheirPauseAndAreScoredAgainstTheInterval() throws Exception {
        tryMovement(0, "m55.mp4");   // 仰头望掌: 2313 ms a rep, at least 400 ms
        assertEquals("仰头望掌", text(trial, R.id.tv_group_name_test));
        rep(2313, 35);
        assertEquals("1 / 完美度得分: 100分", shown());

        rep(200, 35);                // too quick: still waiting for the rise
        later(4500);
        sample(40);                  // the rise comes 4.7 s after the dip: dropped
        assertEquals("1 / 完美度得分: 100分", shown());

        rep(100, 45);                // a first peak over 41 is let through (but too quick)...
        later(1000);
        sample(50);                  // ...a second one cancels the rep
        assertEquals("1 / 完美度得分: 100分", shown());

        rep(1000, 35);               // 57 % off the interval: 110 - 57 = 53
        assertEquals("2 / 完美度得分: 53分", shown());

        screen.pause().stop().destroy();   // the refresh every 500 ms ends with the screen
        idleFor(30);
        assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());
    }

    @Test
    public void aSideBendNeedsALongerPause() throws Exception {
        tryMovement(2, "m62.mp4");   // 体侧运动2: 2250 ms a rep, at least 1700 ms
        rep(1000, 35);
        assertEquals("0 / 完美度得分: 0分", shown());
        later(4000);
        sample(36);
        rep(2250, 35);
        assertEquals("1 / 完美度得分: 100分", shown());
    }
}
