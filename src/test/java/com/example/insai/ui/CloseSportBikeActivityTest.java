package com.example.insai.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.example.insai.R;
import com.example.insai.activity.SportBicycleActivity;
import com.example.insai.fragment.BikeSportFragment;
import com.example.insai.testing.AppTestCase;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.Callable;

import stub.devices.Bike;
import stub.server.Backend;

/**
 * Ending a ride: BikeSportFragment's back button asks through CloseSportBikeActivity. "结束骑行"
 * after a finished ride uploads (stores) it; "继续骑行" in the middle of a ride resumes it.
 */
public class CloseSportBikeActivityTest extends AppTestCase {
    private ActivityController<SportBicycleActivity> controller;
    private SportBicycleActivity bicycle;
    private BikeSportFragment ride;
    private TextView start;

    @Before
    public void connectToTheBike() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        startServer();
        loggedInAs("13800000001");
        duringWorkingHours();
        Bike bike = new Bike("8H-BIKE");
        bike.advertise(-50);
        controller = Robolectric.buildActivity(SportBicycleActivity.class).setup();
        bicycle = controller.get();
        final ListView devices = (ListView) bicycle.findViewById(R.id.lv_search_bluetooth);
        waitFor("the bike in the search list", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return devices.getAdapter() != null && devices.getAdapter().getCount() > 0;
            }
        });
        devices.performItemClick(devices.getAdapter().getView(0, null, devices), 0, 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        ride = (BikeSportFragment) bicycle.getSupportFragmentManager().findFragmentByTag("bikeSportFragment");
        assertNotNull(ride);
        start = (TextView) ride.getView().findViewById(R.id.tv_bikeesport_start);
    }

    /** The ride's timers run on their own threads: stopping the screen stops them (BikeSportFragment.onStop). */
    @After
    public void leaveTheBike() {
        controller.pause().stop().destroy();
    }

    /** Taps start and waits out the 4 s countdown (the countdown and the ride run on timers). */
    private void startRiding() throws Exception {
        start.performClick();
        waitFor("the ride to start", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "暂停".equals(start.getText().toString());
            }
        });
    }

    /** Taps back on the ride screen, answers CloseSportBikeActivity, hands its result back. */
    private void answerClose(int button) {
        ride.getView().findViewById(R.id.sportbike_back).performClick();
        Intent asked = shadowOf(bicycle).getNextStartedActivity();
        assertEquals(CloseSportBikeActivity.class.getName(), asked.getComponent().getClassName());
        CloseSportBikeActivity close = Robolectric.buildActivity(CloseSportBikeActivity.class, asked).setup().get();
        close.findViewById(button).performClick();
        assertTrue(close.isFinishing());
        shadowOf(bicycle).receiveResult(asked, shadowOf(close).getResultCode(), shadowOf(close).getResultIntent());
    }

    @Test
    public void endingAFinishedRideStoresIt() throws Exception {
        startRiding();
        // The ride lasts 300 one-second ticks: let it have two left.
        Field left = BikeSportFragment.class.getDeclaredField("timer_couting");
        left.setAccessible(true);
        left.setLong(ride, 2000);
        waitFor("the end of the ride", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return bicycle.isBicycleSportcomplete();
            }
        });
        final Backend backend = server.state();
        final int before = backend.workouts.size();

        answerClose(R.id.bt_closebike_close);
        waitFor("the upload", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return backend.workouts.size() > before;
            }
        });
        assertEquals(9999, backend.lastUpload.get("id").getAsInt());
        assertTrue(backend.lastUpload.get("Distance").getAsInt() > 0);
        waitFor("the score screen", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return bicycle.isFinishing();
            }
        });
    }

    @Test
    public void continuingKeepsTheRideGoing() throws Exception {
        startRiding();
        answerClose(R.id.bt_closebike_goon);
        assertFalse(bicycle.isFinishing());
        // four seconds of "3, 2, 1", then the ride runs again
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertEquals("暂停", start.getText().toString());
        assertTrue(bicycle.isBicycleSport());
    }
}
