/*
 * Checks that step-counter readings reach both the Home tab's step label and a posted
 * notification. A shadow step-counter sensor is registered before MainActivity starts, so it
 * already exists when the activity starts. The two events sent afterwards should then appear on
 * the label and in the notification as the difference between them, not as the raw counter value.
 */
package com.example.insai.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.widget.TextView;

import com.example.insai.R;
import com.example.insai.testing.AppTestCase;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

public class MainActivityStepTest extends AppTestCase {

    @Test
    public void stepsFromTheStepSensorReachHomesStepLabelAndTheNotification() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        startServer();
        loggedInAs("13800000001");
        SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        Sensor counter = ShadowSensor.newInstance(Sensor.TYPE_STEP_COUNTER);
        // The sensor is added before startMain, so the step counter already exists when the
        // activity starts up.
        shadowOf(sensors).addSensor(counter);

        MainActivity activity = startMain().get();
        TextView label = (TextView) activity.findViewById(R.id.tv_fragmenthome_walk_accumulated);
        assertEquals("今日步数0", label.getText().toString());

        // Two cumulative readings, 3000 then 3012: the expected count is 3012 - 3000 = 12.
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(counter).setValues(new float[]{3000}).build());
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(counter).setValues(new float[]{3012}).build());
        // Runs pending main-looper work, so label and notification updates posted by the listeners
        // have run before the asserts.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("今日步数12", label.getText().toString());
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification shown = null;
        // Keeps the last notification whose title has the step prefix; if none matches, shown
        // stays null and the title assert throws instead of failing cleanly.
        for (Notification n : shadowOf(nm).getAllNotifications()) {
            if (n.extras.getString(Notification.EXTRA_TITLE).startsWith("今日步数")) {
                shown = n;
            }
        }
        assertEquals("今日步数 12 步", shown.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("目标 7000 步", shown.extras.getString(Notification.EXTRA_TEXT));
    }
}
