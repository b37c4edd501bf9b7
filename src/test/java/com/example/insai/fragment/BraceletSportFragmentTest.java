/*
 * Runs a bracelet workout from a stored two-movement plan to its upload. The plan is written to
 * the local database from the backend's movement list, and the bracelet's address is stored as
 * bound. BlueToothBraceletActivity is then opened with the extras HomeFragment uses, so it shows
 * the workout fragment. Time is advanced a second at a time until the backend receives a workout,
 * and the test then checks the uploaded list and the result screen that was started.
 */
package com.example.insai.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;

import com.example.insai.XutilsApplication;
import com.example.insai.activity.BlueToothBraceletActivity;
import com.example.insai.activity.ShareRandomCoinActivity;
import com.example.insai.activity.ShareScoreActivity;
import com.example.insai.db.info.SportListDBInfo;
import com.example.insai.testing.AppTestCase;
import com.example.insai.utils.SPUtil;
import com.google.gson.JsonArray;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.concurrent.Callable;

import stub.devices.Bracelet;
import stub.server.Backend;

/**
 * The bracelet workout: BlueToothBraceletActivity with a bound bracelet shows BraceletSportFragment,
 * which counts the plan's reps from the bracelet's motion frames and uploads the result.
 */
public class BraceletSportFragmentTest extends AppTestCase {

    @Test
    public void braceletWorkoutCountsRepsFromMotionFramesAndUploads() throws Exception {
        startServer();
        loggedInAs("13800000001");
        localHour(10);
        final Backend backend = server.state();
        Context app = RuntimeEnvironment.getApplication();
        // a two-movement plan, 2 reps each
        for (int id : new int[]{55, 59}) {
            // Copies each chosen movement's fields from the backend's list into a local row with 2
            // reps; an id missing from that list saves no row.
            for (Backend.Movement m : backend.movements) {
                if (m.id == id) {
                    SportListDBInfo row = new SportListDBInfo();
                    row.setId(m.id);
                    row.setName(m.name);
                    row.setType(m.type);
                    row.setInterval(m.interval);
                    row.setNum(2);
                    row.setGif(m.gif);
                    ((XutilsApplication) app).getDbManager().save(row);
                }
            }
        }
        SPUtil.put(app, "msid", 19);
        // Bluetooth must be on for the activity to connect to the stored bracelet.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        Bracelet bracelet = new Bracelet("B2-TEST");
        SPUtil.put(app, "BraceletBluetoothAddress", bracelet.getAddress());
        SPUtil.put(app, "isHaveBluetoothAddress", true);
        // Counted first, so the upload shows up as one more workout.
        final int before = backend.workouts.size();

        // as HomeFragment.goToSport starts it with a bound bracelet
        Intent intent = new Intent(app, BlueToothBraceletActivity.class);
        // These extras repeat the stored address and bound flag.
        intent.putExtra("isHaveBluetoothAddress", true);
        intent.putExtra("BraceletBluetoothAddress", bracelet.getAddress());
        final BlueToothBraceletActivity activity = Robolectric.buildActivity(BlueToothBraceletActivity.class, intent).setup().get();
        // the wearer swings an arm every 2 s: 2 movements x 2 reps, plus the first swing
        for (int i = 0; i < 14 && backend.workouts.size() == before; i++) {
            idleFor(1);
        }
        assertTrue(bracelet.isBound());
        waitFor("the upload", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return backend.workouts.size() > before;
            }
        });
        // Exactly one workout is added for the whole plan.
        assertEquals(before + 1, backend.workouts.size());
        JsonArray list = backend.lastUpload.get("list").getAsJsonArray();
        assertEquals(2, list.size());
        // The uploaded list holds one entry per movement in plan order, so the second is movement
        // 59.
        assertEquals(59, list.get(1).getAsJsonObject().get("mid").getAsInt());
        assertTrue(activity.isBraceletSportcomplete());
        waitFinishing("the result screen", activity);
        String next = shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
        // Either result screen is accepted, and the failure message names the screen that was
        // started.
        assertTrue(next, Arrays.asList(ShareScoreActivity.class.getName(), ShareRandomCoinActivity.class.getName()).contains(next));
    }
}
