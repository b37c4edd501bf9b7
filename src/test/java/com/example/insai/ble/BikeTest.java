package com.example.insai.ble;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.example.insai.R;
import com.example.insai.activity.MainActivity;
import com.example.insai.activity.ShareScoreActivity;
import com.example.insai.activity.SportBicycleActivity;
import com.example.insai.fragment.BikeSportFragment;
import com.example.insai.testing.AppTestCase;
import com.example.insai.utils.ACache;
import com.example.insai.utils.CountDownTime.CountDownTimerService;
import com.example.insai.utils.SPUtil;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.LineDataSet;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.Callable;

import stub.devices.Bike;

public class BikeTest extends AppTestCase {

    private Application app;

    @Before
    public void bluetoothOn() {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.BLUETOOTH_SCAN,
                Manifest.permission.BLUETOOTH_CONNECT);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
    }

    private static void idleFor(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    private static String text(SportBicycleActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void rideOnThe8HBikeShowsItsDataStoresTheResultAndUploadsIt() throws Exception {
        startServer();
        loggedInAs("13800000002");
        duringWorkingHours();
        serveStepService();
        final Bike bike = new Bike("8H-0001");
        bike.advertise(-50);

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.tv_home_bike).performClick();
        main.findViewById(R.id.rl_fragmenthome_go_sportbicycle).performClick();
        final SportBicycleActivity screen = Robolectric.buildActivity(SportBicycleActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        idleFor(1);
        ListView list = (ListView) screen.findViewById(R.id.lv_search_bluetooth);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals(View.GONE, screen.findViewById(R.id.rl_searchblurtooth_find).getVisibility());

        list.performItemClick(null, 0, 0);
        idleFor(2);
        final BikeSportFragment ride = (BikeSportFragment) screen.getSupportFragmentManager()
                .findFragmentByTag(SportBicycleActivity.TAG_BIKESPORTFRAGMENT);
        assertTrue(bike.isLinked());
        assertEquals("蓝牙已连接", ShadowToast.getTextOfLatestToast());

        // a one-second count-in and a five-second ride instead of 4 s and 300 s
        CountDownTimerService.setTimer_couting(1000);
        Field left = BikeSportFragment.class.getDeclaredField("timer_couting");
        left.setAccessible(true);
        left.setLong(ride, 5000);
        screen.findViewById(R.id.tv_bikeesport_start).performClick();
        waitFor("the end of the ride", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return screen.isBicycleSportcomplete();
            }
        });

        // four requests answered: each frame moved the figures and added a point to the chart
        LineDataSet line = ((LineChart) screen.findViewById(R.id.linechart_bikesport)).getData().getDataSetByIndex(0);
        assertEquals(4, line.getEntryCount());
        int speed = (int) line.getYVals().get(3).getVal();
        assertEquals(speed, SPUtil.getInt(app, "bicycledata_speed"));
        assertEquals(bike.pulse(), SPUtil.getLong(app, "bicycledata_pulse"));
        assertEquals(String.valueOf(bike.pulse()), text(screen, R.id.tv_home_heartrate));
        long calories = SPUtil.getLong(app, "calories");
        assertEquals(String.valueOf(calories), text(screen, R.id.tv_sportbike_calories));
        long distance = SPUtil.getLong(app, "bicycledata_distance");
        assertTrue(distance > 0);
        assertEquals(distance / 100.0, Double.parseDouble(text(screen, R.id.tv_sportbike_speed)), 0.1);
        long average = SPUtil.getLong(app, "averagevelocity");
        assertEquals(average, (long) Double.parseDouble(text(screen, R.id.tv_sportbike_averagespeed)));
        assertEquals(80, SPUtil.getInt(app, "bicycledata_perfect"));
        assertNull(server.state().lastUpload);

        // ten seconds of cool-down, then the speeds are cached and the ride uploaded
        idleFor(10);
        waitFor("the upload and the score screen", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return screen.isFinishing();
            }
        });
        String speeds = ACache.get(app).getAsString("bicycledata");
        assertEquals(4, speeds.split(",").length);
        assertTrue(speeds.endsWith(speed + ","));
        JsonObject up = server.state().lastUpload;
        assertEquals(9999, up.get("id").getAsInt());
        assertEquals(bike.pulse(), up.get("Heart").getAsInt());
        assertEquals(distance, up.get("Distance").getAsLong() / 10000);
        assertEquals(calories, up.get("Calorie").getAsLong() / 1000);
        assertEquals(average, up.get("Speed").getAsLong() / 1000000);
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(ShareScoreActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(calories, next.getIntExtra("CALORIES", -1));
    }

    @Test
    public void aDeviceNotNamed8HIsNotTakenAsABike() {
        Bike other = new Bike("ZX-0001");
        other.advertise(-40);
        SportBicycleActivity screen = Robolectric.buildActivity(SportBicycleActivity.class).setup().get();
        idleFor(1);
        ListView list = (ListView) screen.findViewById(R.id.lv_search_bluetooth);
        assertEquals(1, list.getAdapter().getCount());

        list.performItemClick(null, 0, 0);
        idleFor(2);
        assertEquals("请选择单车", ShadowToast.getTextOfLatestToast());
        assertNull(screen.getSupportFragmentManager().findFragmentByTag(SportBicycleActivity.TAG_BIKESPORTFRAGMENT));
        assertFalse(other.isLinked());
    }
}
