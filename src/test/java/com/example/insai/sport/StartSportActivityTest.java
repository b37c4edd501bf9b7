package com.example.insai.sport;

import static com.example.insai.sport.SportKit.openPlan;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Environment;
import android.os.Looper;

import com.example.insai.R;
import com.example.insai.XutilsApplication;
import com.example.insai.activity.SportListActivity;
import com.example.insai.activity.StartSportActivity;
import com.example.insai.db.info.SportListDBInfo;
import com.example.insai.testing.AppTestCase;
import com.example.insai.utils.SPUtil;
import com.google.gson.JsonArray;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

import java.io.File;
import java.time.Duration;
import java.util.concurrent.Callable;

import stub.server.Backend;

/**
 * The guided workout (StartSportActivity, one StartSportFragment page per plan movement): reps
 * counted from the phone's accelerometer, the result uploaded once at the end; a trial uploads
 * nothing. The app's own classes are instrumented so that their System.currentTimeMillis()
 * follows Robolectric's clock.
 */
@Config(instrumentedPackages = {"com.example.insai", "com.tencent.mm.opensdk", "com.umeng"})
public class StartSportActivityTest extends AppTestCase {
    private Backend backend;
    private ShadowSensorManager sensors;
    private Sensor accelerometer;
    private StartSportActivity workout;

    @Before
    public void twoMovementPlan() throws Exception {
        startServer();
        loggedInAs("13800000001");
        localHour(10);
        backend = server.state();
        Context app = RuntimeEnvironment.getApplication();
        // the plan chosen in SportListActivity ("添加计划"): two of set 19's movements, 2 reps each
        for (int id : new int[]{55, 59}) {
            Backend.Movement m = null;
            for (Backend.Movement each : backend.movements) {
                if (each.id == id) {
                    m = each;
                }
            }
            SportListDBInfo row = new SportListDBInfo();
            row.setId(m.id);
            row.setName(m.name);
            row.setType(m.type);
            row.setInterval(1500);
            row.setNum(2);
            row.setGif(m.gif);
            row.setPng(m.png);
            ((XutilsApplication) app).getDbManager().save(row);
        }
        // set 19's videos are downloaded
        File videos = new File(Environment.getExternalStorageDirectory(), "game9666");
        videos.mkdirs();
        for (Backend.Movement m : backend.movements) {
            new File(videos, m.gif.substring(m.gif.lastIndexOf("/") + 1)).createNewFile();
        }
        SPUtil.put(app, "sportId", 19);
        SPUtil.put(app, "msid", 19);
        SensorManager sensorManager = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        sensors = shadowOf(sensorManager);
        accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        sensors.addSensor(accelerometer);
    }

    private void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** One rep as StartSportFragment detects it: the swing's magnitude falls, then 1.5 s later rises. */
    private void rep() {
        shake(30);
        shake(25);
        idle(1500);
        shake(30);
        shake(10);
        idle(100);
    }

    private void shake(float x) {
        sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(accelerometer).setValues(new float[]{x, 0, 0}).build());
    }

    /** Both movements of the workout the button started, two reps each, with the pauses between pages. */
    private void doTheWorkout(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(StartSportActivity.class.getName(), intent.getComponent().getClassName());
        workout = Robolectric.buildActivity(StartSportActivity.class, intent).setup().get();
        idle(3500); // readygo, then page 1 starts itself
        rep();
        rep();
        idle(5500); // next-page prompt, page 2, its 3 s start delay
        assertEquals(1, workout.vp_start_sport.getCurrentItem());
        rep();
        rep();
    }

    @Test
    public void guidedWorkoutCountsRepsAndUploadsOnce() throws Exception {
        int before = backend.workouts.size();
        SportListActivity set = openPlan(19, "基础版工间操(新)", 0);
        set.findViewById(R.id.bt_add_plan).performClick(); // 开始运动
        doTheWorkout(set);
        waitFor("the upload", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowAlertDialog.getLatestAlertDialog() != null;
            }
        });
        assertEquals(before + 1, backend.workouts.size());
        assertEquals(19, backend.lastUpload.get("id").getAsInt());
        JsonArray list = backend.lastUpload.get("list").getAsJsonArray();
        assertEquals(2, list.size());
        assertEquals(55, list.get(0).getAsJsonObject().get("mid").getAsInt());
        assertEquals(59, list.get(1).getAsJsonObject().get("mid").getAsInt());
        // every rep is on time: each movement's score is the mean of its reps, as the workout's
        assertEquals(100, backend.lastUpload.get("perfect").getAsInt());
        assertEquals(100, list.get(0).getAsJsonObject().get("perfect").getAsInt());
        assertEquals(100, list.get(1).getAsJsonObject().get("perfect").getAsInt());
        AlertDialog done = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("您已完成训练", shadowOf(done).getMessage().toString());
    }

    @Test
    public void trialUploadsNothing() throws Exception {
        int before = backend.workouts.size();
        SportListActivity set = openPlan(19, "基础版工间操(新)", 0);
        set.findViewById(R.id.sportlist_testsport).performClick(); // 试练 (no bracelet connected)
        doTheWorkout(set);
        waitFor("the end of the trial", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowAlertDialog.getLatestAlertDialog() != null;
            }
        });
        allowTimeForRequests();
        assertEquals(before, backend.workouts.size());
    }
}
