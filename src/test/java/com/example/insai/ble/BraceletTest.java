/*
 * Binds a stub bracelet and checks how the Home tab shows its step count. Before each test the
 * server is started, Bluetooth is switched on and a bracelet advertises. One test searches for the
 * bracelet, binds it, turns the screen and returns Home. The other starts with the bracelet
 * already stored as bound, then switches Bluetooth off and expects the disconnected label and the
 * phone's own step count.
 */
package com.example.insai.ble;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.widget.ListView;

import com.example.insai.R;
import com.example.insai.activity.BlueToothBraceletActivity;
import com.example.insai.activity.MainActivity;
import com.example.insai.testing.AppTestCase;
import com.example.insai.utils.SPUtil;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import stub.devices.Bracelet;

/**
 * Both tests end by reading the steps that Home shows from SPUtil and the visible labels.
 */
public class BraceletTest extends AppTestCase {

    /**
     * Set before each test; SPUtil reads and writes go through it.
     */
    private Application app;
    /**
     * A new bracelet is made for each test, so steps and link state never carry over.
     */
    private Bracelet bracelet;

    @Before
    public void braceletNearby() throws Exception {
        app = RuntimeEnvironment.getApplication();
        startServer();
        bluetoothOn();
        bracelet = new Bracelet("B2-0001");
        bracelet.advertise(-50);
    }

    /** Home shows the count of the last sports frame, at most a second behind the wearer. */
    private void assertHomeShowsTheBraceletSteps(MainActivity main) {
        // The default of -1 makes a missing value fail the first condition.
        int shown = SPUtil.getInt(app, "BraceletBluetoothSteps", -1);
        // Allows a lag of up to two steps: with the bracelet at 40, any shown value from 38 to 40
        // passes.
        assertTrue(shown > 0 && shown <= bracelet.steps() && shown >= bracelet.steps() - 2);
        assertEquals("今日步数" + shown, text(main, R.id.tv_fragmenthome_walk_accumulated));
        assertEquals("手环已连接", text(main, R.id.tv_home_bluetooth_isconnect));
    }

    @Test
    public void searchAndBindThenHomeShowsTheBraceletSteps() {
        ActivityController<MainActivity> home = startMain();
        MainActivity main = home.get();
        tab(main, 2);
        idleFor(1);
        main.findViewById(R.id.rl_bluetooth_bracelet).performClick();
        Intent started = shadowOf(main).getNextStartedActivity();
        // Home is paused and stopped while the search screen is on top, as real navigation would
        // leave it.
        home.pause().stop();
        ActivityController<BlueToothBraceletActivity> search =
                Robolectric.buildActivity(BlueToothBraceletActivity.class, started).setup();
        idleFor(1);
        ListView list = (ListView) search.get().findViewById(R.id.lv_search_bracelet);
        assertEquals(1, list.getAdapter().getCount());

        list.performItemClick(null, 0, 0);
        // Three idle seconds cover the connection and binding.
        idleFor(3);
        assertTrue(bracelet.isBound());
        assertTrue(bracelet.getClock() != null);
        assertEquals(bracelet.getAddress(), SPUtil.getString(app, "BraceletBluetoothAddress"));
        assertTrue(SPUtil.getBoolean(app, "isHaveBluetoothAddress", false));
        assertEquals("已连接", text(search.get(), R.id.tv_searchbracelet_connecddevice_status));
        assertTrue(text(search.get(), R.id.tv_searchbracelet_connecddevice_name).contains(bracelet.getAddress()));
        // Recreating the search screen must not undo the binding.
        search.recreate();   // the screen turned

        search.pause().stop().destroy();
        // Home is brought back through restart, start and resume before its Home tab is shown.
        home.restart().start().resume();
        tab(main, 0);
        // Five seconds give the bracelet time to send sports frames.
        idleFor(5);
        assertHomeShowsTheBraceletSteps(main);
    }

    @Test
    public void bluetoothSwitchedOffShowsTheBraceletDisconnectedAndPhoneSteps() {
        // the bracelet was bound before: the app connects to it as it starts
        SPUtil.put(app, "isHaveBluetoothAddress", true);
        SPUtil.put(app, "BraceletBluetoothAddress", bracelet.getAddress());
        MainActivity main = startMain().get();
        idleFor(5);
        assertHomeShowsTheBraceletSteps(main);

        // The adapter is switched off, the bracelet's link is dropped, and the state change is
        // broadcast, all together.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        bracelet.dropLink();
        app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED)
                .putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_OFF));
        idleFor(3);
        assertFalse(bracelet.isLinked());
        assertFalse(main.getPeripheral().isConnected());
        // The default of true means only a stored false passes.
        assertFalse(SPUtil.getBoolean(app, "IsbluetoothConnect", true));
        assertEquals("手环未连接", text(main, R.id.tv_home_bluetooth_isconnect));
        // With the bracelet gone, Home falls back to the phone's own stored steps.
        assertEquals("今日步数" + SPUtil.getInt(app, "PhoneSteps", 0),
                text(main, R.id.tv_fragmenthome_walk_accumulated));
    }
}
