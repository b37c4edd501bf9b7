/*
 * Drives the bike screens against stub Bluetooth devices and the stub backend. Each test turns
 * Bluetooth on, advertises a stub bike or paired device, and builds screens with Robolectric. It
 * advances time with idleFor or polls with waitFor, since scanning, connecting and the ride timers
 * work asynchronously. The ride tests shorten the count-in through CountDownTimerService's static
 * setter, and shorten the ride by setting the fragment's private remaining time through
 * reflection. They then read results from SPUtil, ACache, the chart, the started intents and the
 * backend's last upload. openBikeScreen stores the controller so that answerClose can reach the
 * screen and the @After method can stop its timers.
 */
package com.example.insai.ble;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.example.insai.R;
import com.example.insai.activity.MainActivity;
import com.example.insai.activity.OpenBlueToochActivity;
import com.example.insai.activity.SearchBlueToothActivity;
import com.example.insai.activity.ShareRandomCoinActivity;
import com.example.insai.activity.ShareScoreActivity;
import com.example.insai.activity.SportBicycleActivity;
import com.example.insai.fragment.BikeSportFragment;
import com.example.insai.testing.AppTestCase;
import com.example.insai.ui.CloseSportBikeActivity;
import com.example.insai.utils.ACache;
import com.example.insai.utils.CountDownTime.CountDownTimerService;
import com.example.insai.utils.SPUtil;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.LineDataSet;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.Locale;
import java.util.concurrent.Callable;

import stub.devices.Bike;
import stub.server.Backend;

/**
 * The 8H bike (stub.devices.Bike) on SportBicycleActivity: a ride from the Home tab with its figures
 * and upload, a device of another name refused; ending a ride through BikeSportFragment's back
 * button and CloseSportBikeActivity: "结束骑行" after a finished ride uploads it, "继续骑行" in the
 * middle of a ride resumes it.
 */
public class BikeTest extends AppTestCase {

    /**
     * Set before every test; the stores and broadcasts below go through it.
     */
    private Application app;
    /**
     * Set only by openBikeScreen; it stays null in tests that never open the bike screen, hence
     * the check in leaveTheBike.
     */
    private ActivityController<SportBicycleActivity> controller;

    @Before
    public void bluetoothIsOn() {
        app = RuntimeEnvironment.getApplication();
        // Every test here scans or pairs, so the adapter is switched on first.
        bluetoothOn();
    }

    /** The ride's timers run on their own threads: stopping the screen stops them (BikeSportFragment.onStop). */
    @After
    public void leaveTheBike() {
        // Tests that never open the bike screen leave this null.
        if (controller != null) {
            controller.pause().stop().destroy();
        }
    }

    /** The bike screen from this intent, a second after it began to search. */
    private SportBicycleActivity openBikeScreen(Intent intent) {
        // setup() takes the activity through create, start and resume; the idle second lets its
        // scan find the advertised device.
        controller = Robolectric.buildActivity(SportBicycleActivity.class, intent).setup();
        idleFor(1);
        return controller.get();
    }

    /** Taps the first device of the search list; gives the ride fragment shown once it is connected. */
    private static BikeSportFragment pickTheFirstDevice(SportBicycleActivity screen) {
        ((ListView) screen.findViewById(R.id.lv_search_bluetooth)).performItemClick(null, 0, 0);
        // Two idle seconds cover the connection and the switch to the ride fragment.
        idleFor(2);
        // Gives null when no ride fragment was added, as happens when the device is refused.
        return (BikeSportFragment) screen.getSupportFragmentManager()
                .findFragmentByTag(SportBicycleActivity.TAG_BIKESPORTFRAGMENT);
    }

    /** Leaves the ride this many milliseconds instead of its 300 one-second ticks. */
    private static void rideLeft(BikeSportFragment ride, long ms) throws Exception {
        // The fragment keeps its remaining ride time in milliseconds in this private field;
        // overwriting it shortens the ride without waiting the full length.
        Field left = BikeSportFragment.class.getDeclaredField("timer_couting");
        left.setAccessible(true);
        left.setLong(ride, ms);
    }

    @Test
    public void rideOnThe8HBikeShowsItsDataStoresTheResultAndUploadsIt() throws Exception {
        startServer();
        loggedInAs("13800000002");
        localHour(10);
        final Bike bike = new Bike("8H-0001");
        bike.advertise(-50);

        MainActivity main = startMain().get();
        // The Home tab's bike entry reveals the row that starts the bike screen.
        main.findViewById(R.id.tv_home_bike).performClick();
        main.findViewById(R.id.rl_fragmenthome_go_sportbicycle).performClick();
        final SportBicycleActivity screen = openBikeScreen(shadowOf(main).getNextStartedActivity());
        ListView list = (ListView) screen.findViewById(R.id.lv_search_bluetooth);
        assertEquals(1, list.getAdapter().getCount());
        // The "nothing found" panel stays hidden once a device is listed.
        assertEquals(View.GONE, screen.findViewById(R.id.rl_searchblurtooth_find).getVisibility());

        BikeSportFragment ride = pickTheFirstDevice(screen);
        assertTrue(bike.isLinked());
        assertEquals("蓝牙已连接", ShadowToast.getTextOfLatestToast());

        // a one-second count-in and a five-second ride instead of 4 s and 300 s
        CountDownTimerService.setTimer_couting(1000);
        rideLeft(ride, 5000);
        screen.findViewById(R.id.tv_bikeesport_start).performClick();
        // The ride ends on its own once the shortened timer runs out.
        waitFor("the end of the ride", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return screen.isBicycleSportcomplete();
            }
        });

        // four requests answered: each frame moved the figures and added a point to the chart
        LineDataSet line = ((LineChart) screen.findViewById(R.id.linechart_bikesport)).getData().getDataSetByIndex(0);
        // The fourth entry, index 3, is the last point, and its speed is the value stored as the
        // ride's speed.
        assertEquals(4, line.getEntryCount());
        int speed = (int) line.getYVals().get(3).getVal();
        assertEquals(speed, SPUtil.getInt(app, "bicycledata_speed"));
        assertEquals(bike.pulse(), SPUtil.getLong(app, "bicycledata_pulse"));
        assertEquals(String.valueOf(bike.pulse()), text(screen, R.id.tv_home_heartrate));
        long calories = SPUtil.getLong(app, "calories");
        assertEquals(String.valueOf(calories), text(screen, R.id.tv_sportbike_calories));
        long distance = SPUtil.getLong(app, "bicycledata_distance");
        assertTrue(distance > 0);
        // Stored distance divided by 100 is the displayed km: a stored 150 is shown as 1.5,
        // checked within 0.1.
        assertEquals(distance / 100.0, Double.parseDouble(text(screen, R.id.tv_sportbike_speed)), 0.1);
        ViewGroup figure = (ViewGroup) screen.findViewById(R.id.tv_sportbike_speed).getParent();
        assertEquals("距离 km", ((TextView) figure.getChildAt(1)).getText().toString());
        long average = SPUtil.getLong(app, "averagevelocity");
        // The displayed average, cut to a whole number, equals the stored one.
        assertEquals(average, (long) Double.parseDouble(text(screen, R.id.tv_sportbike_averagespeed)));
        assertEquals(80, SPUtil.getInt(app, "bicycledata_perfect"));
        // Nothing is uploaded while the cool-down is still running.
        assertNull(server.state().lastUpload);

        // ten seconds of cool-down, then the speeds are cached and the ride uploaded
        idleFor(10);
        waitFinishing("the upload and the score screen", screen);
        String speeds = ACache.get(app).getAsString("bicycledata");
        // The cached speeds are comma-terminated, one per chart point, so splitting gives 4 and
        // the last entry is the final speed.
        assertEquals(4, speeds.split(",").length);
        assertTrue(speeds.endsWith(speed + ","));
        JsonObject up = server.state().lastUpload;
        assertEquals(9999, up.get("id").getAsInt());
        assertEquals(bike.pulse(), up.get("Heart").getAsInt());
        // Uploaded figures are scaled up from the stored ones: a stored distance of 150 must
        // upload as 1,500,000 to 1,509,999, because integer division by 10000 has to give 150;
        // calories use 1000 and average speed 1000000 the same way.
        assertEquals(distance, up.get("Distance").getAsLong() / 10000);
        assertEquals(calories, up.get("Calorie").getAsLong() / 1000);
        assertEquals(average, up.get("Speed").getAsLong() / 1000000);
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(ShareScoreActivity.class.getName(), next.getComponent().getClassName());
        // The score screen receives the calories as an int extra.
        assertEquals(calories, next.getIntExtra("CALORIES", -1));
    }

    @Test
    public void aDeviceNotNamed8HIsNotTakenAsABike() {
        Bike other = new Bike("ZX-0001");
        other.advertise(-40);
        SportBicycleActivity screen = openBikeScreen(new Intent(app, SportBicycleActivity.class));
        ListView list = (ListView) screen.findViewById(R.id.lv_search_bluetooth);
        // The device is still listed; it is refused only when it is picked.
        assertEquals(1, list.getAdapter().getCount());

        // Picking it adds no ride fragment and shows a toast instead of connecting.
        assertNull(pickTheFirstDevice(screen));
        assertEquals("请选择单车", ShadowToast.getTextOfLatestToast());
        assertFalse(other.isLinked());
    }

    @Test
    public void anInterruptedPermissionRequestKeepsTheSearchOpen() {
        SportBicycleActivity screen = openBikeScreen(new Intent(app, SportBicycleActivity.class));
        // the system answers a cancelled request (code 85) with empty arrays
        screen.onRequestPermissionsResult(85, new String[0], new int[0]);
        // The screen stays open instead of treating the empty answer as a refusal.
        assertFalse(screen.isFinishing());
    }

    @Test
    public void theCoinScreenAfterARideShowsItsDistanceWhereCommasMarkDecimals() throws Exception {
        startServer();
        loggedInAs("13800000002");
        Locale locale = Locale.getDefault();
        // The German locale formats decimals with commas; the distance must still show a point.
        Locale.setDefault(Locale.GERMANY);
        try {
            Intent share = new Intent(app, ShareRandomCoinActivity.class).putExtra("hCoin", "5")
                    .putExtra("isBike", true).putExtra("CALORIES", 30).putExtra("mileage", 1.46);
            ShareRandomCoinActivity coins = Robolectric.buildActivity(ShareRandomCoinActivity.class, share).setup().get();
            // A mileage of 1.46 is shown rounded to one decimal, as 1.5.
            assertEquals("1.5", text(coins, R.id.tv_sharerandomhcoins_mileage));
        } finally {
            // Restored in finally so a failed assertion can't leave later tests in the German
            // locale.
            Locale.setDefault(locale);
        }
    }

    /** The classic-Bluetooth bike screens: OpenBlueToochActivity, then SearchBlueToothActivity. */
    @Test
    public void aPairedDeviceWithNoNameLeadsToTheSearchWhichShowsWhenNothingIsFound() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // The bonded device is made from an address alone, so it has no name.
        shadowOf(adapter).setBondedDevices(Collections.singleton(adapter.getRemoteDevice("00:11:22:33:44:55")));
        OpenBlueToochActivity open = Robolectric.buildActivity(OpenBlueToochActivity.class).setup().get();
        open.findViewById(R.id.tv_open_sbluetooth_sure).performClick();
        Intent next = shadowOf(open).getNextStartedActivity();
        assertEquals(SearchBlueToothActivity.class.getName(), next.getComponent().getClassName());

        SearchBlueToothActivity search = Robolectric.buildActivity(SearchBlueToothActivity.class, next).setup().get();
        // Discovery ends with no device found, so the search screen must switch from its searching
        // panel to its "nothing found" panel.
        app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
        idleFor(1);
        assertEquals(View.VISIBLE, search.findViewById(R.id.rl_searchblurtooth_find).getVisibility());
        assertEquals(View.GONE, search.findViewById(R.id.rl_searchblurtooth_finding).getVisibility());
    }

    /** Connected to an 8H bike, start tapped and the count-in (cut to a second) over. */
    private BikeSportFragment riding() throws Exception {
        // Each call starts the server and opens a new bike screen, replacing controller;
        // answerClose relies on that.
        startServer();
        loggedInAs("13800000001");
        localHour(10);
        new Bike("8H-BIKE").advertise(-50);
        BikeSportFragment ride = pickTheFirstDevice(openBikeScreen(new Intent(app, SportBicycleActivity.class)));
        assertNotNull(ride);
        final TextView start = (TextView) ride.getView().findViewById(R.id.tv_bikeesport_start);
        CountDownTimerService.setTimer_couting(1000);
        start.performClick();
        waitFor("the ride to start", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The start button's label turns to "暂停" only once the count-in is over and the
                // ride runs.
                return "暂停".equals(start.getText().toString());
            }
        });
        return ride;
    }

    /** Taps back on the ride screen, answers CloseSportBikeActivity, hands its result back. */
    private void answerClose(BikeSportFragment ride, int button) {
        // Needs the screen opened by riding(), since it reads the stored controller.
        SportBicycleActivity bicycle = controller.get();
        ride.getView().findViewById(R.id.sportbike_back).performClick();
        Intent asked = shadowOf(bicycle).getNextStartedActivity();
        assertEquals(CloseSportBikeActivity.class.getName(), asked.getComponent().getClassName());
        CloseSportBikeActivity close = Robolectric.buildActivity(CloseSportBikeActivity.class, asked).setup().get();
        close.findViewById(button).performClick();
        assertTrue(close.isFinishing());
        // Hands the close screen's result code and data back to the bike screen, as the system
        // would for a screen started for a result.
        shadowOf(bicycle).receiveResult(asked, shadowOf(close).getResultCode(), shadowOf(close).getResultIntent());
    }

    @Test
    public void endingAFinishedRideStoresIt() throws Exception {
        BikeSportFragment ride = riding();
        final SportBicycleActivity bicycle = controller.get();
        // Two seconds left, so the ride finishes shortly after it starts.
        rideLeft(ride, 2000);
        waitFor("the end of the ride", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return bicycle.isBicycleSportcomplete();
            }
        });
        final Backend backend = server.state();
        // Counted first, so a new upload shows up as a larger list.
        final int before = backend.workouts.size();

        answerClose(ride, R.id.bt_closebike_close);
        waitFor("the upload", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return backend.workouts.size() > before;
            }
        });
        assertEquals(9999, backend.lastUpload.get("id").getAsInt());
        // A finished ride uploads a positive distance.
        assertTrue(backend.lastUpload.get("Distance").getAsInt() > 0);
        waitFinishing("the score screen", bicycle);
    }

    @Test
    public void continuingKeepsTheRideGoing() throws Exception {
        BikeSportFragment ride = riding();
        SportBicycleActivity bicycle = controller.get();
        answerClose(ride, R.id.bt_closebike_goon);
        // Continuing must not close the bike screen.
        assertFalse(bicycle.isFinishing());
        // four seconds of "3, 2, 1", then the ride runs again
        idleFor(4);
        assertEquals("暂停", text(ride.getView(), R.id.tv_bikeesport_start));
        // The screen reports that a ride is in progress again.
        assertTrue(bicycle.isBicycleSport());
    }
}
