/*
 * Drives MainActivity through three startup paths against the stub server. The first is a guest
 * start that fetches the plan and stores a server clock offset. The second is a start whose login
 * expires in under two days, which clears the token and opens login. The third is the double
 * back-press exit, which installs a security manager so System.exit becomes an exception. That
 * test then restarts MainActivity twice and checks how the stored stop date and time slot decide
 * whether workout progress is kept or reset.
 */
package com.example.insai.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.example.insai.R;
import com.example.insai.fragment.HomeFragment;
import com.example.insai.testing.AppTestCase;
import com.example.insai.utils.SPUtil;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.security.Permission;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;

/** Starting the app (MainActivity): guest start, login expiry, the double back-press exit. */
public class MainActivityTest extends AppTestCase {

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Drains the shadow's queue of started intents, so each call returns only screens started
     * since the previous drain; the loop ends when getNextStartedActivity returns null.
     */
    private List<String> startedScreens(MainActivity main) {
        List<String> names = new ArrayList<String>();
        for (Intent i; (i = shadowOf(main).getNextStartedActivity()) != null; ) {
            names.add(i.getComponent().getShortClassName());
        }
        return names;
    }

    @Test
    public void guestStartShowsTabsAndHomesPlanAndStoresServerClockOffset() throws Exception {
        startServer();
        // Gives the first workout set a server-only label, so the plan assert below can only pass
        // once the server's answer has been shown.
        server.state().sets.get(0).label = "基础版工间操(服务器)";
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // a paired device that reports no name
        shadowOf(adapter).setBondedDevices(Collections.singleton(adapter.getRemoteDevice("00:11:22:33:44:55")));
        long startedAt = System.currentTimeMillis();
        MainActivity main = startMain().get();
        final TextView plan = (TextView) main.findViewById(R.id.tv_sportName);
        waitFor("the plan's name from the server", new Callable<Boolean>() {
            public Boolean call() {
                return "基础版工间操(服务器)".equals(plan.getText().toString());
            }
        });
        waitFor("the server clock", new Callable<Boolean>() {
            public Boolean call() {
                return app.getSharedPreferences("config", 0).contains("ServerTime");
            }
        });
        // server clock minus the clock when the answer came in: the server answered in between
        long offset = SPUtil.getLong(app, "ServerTime");
        // The offset must lie within a second of the span between test start and now: at most
        // +1000 ms, and at least startedAt - now - 1000, e.g. -2500 if 1500 ms passed.
        assertTrue(offset <= 1000 && offset >= startedAt - System.currentTimeMillis() - 1000);

        RadioGroup tabs = (RadioGroup) main.findViewById(R.id.main_bottom_rg);
        assertEquals(3, tabs.getChildCount());
        assertTrue(((RadioButton) tabs.getChildAt(0)).isChecked());
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.main_fragment_container) instanceof HomeFragment);
        assertEquals(19, SPUtil.getInt(app, "sportId"));
        assertFalse(startedScreens(main).contains(".activity.LoginActivity"));
    }

    @Test
    public void loginWithTwoDaysLeftIsEndedAndLoginOpens() throws Exception {
        startServer();
        loggedInAs("13800000002");
        // The expiry is two days ahead minus one minute, just under 48 hours left, and the start
        // is still expected to end the login.
        SPUtil.put(app, "tokenOut", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
                .format(new Date(System.currentTimeMillis() + 2L * 86400000 - 60000)));
        MainActivity main = startMain().get();
        assertEquals("", SPUtil.getString(app, "token"));
        assertTrue(startedScreens(main).contains(".activity.LoginActivity"));
        assertEquals("登录已过期，请重新登录", ShadowToast.getTextOfLatestToast());
    }

    /** System.exit(0) of the second press becomes this exception, so the test's JVM lives on. */
    private static class ExitCalled extends SecurityException {
    }

    /**
     * Each call is one complete press; two calls close together take the exit path tested below.
     */
    private static void back(MainActivity main) {
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    @Test
    public void doubleBackExitStoresStopDateAndSlotThatTheNextStartCompares() throws Exception {
        startServer();
        MainActivity main = startMain().get();
        back(main);
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());

        SecurityManager before = System.getSecurityManager();
        // checkPermission allows everything, so installing this manager changes only exit, where
        // checkExit throws ExitCalled instead of letting the JVM stop.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new ExitCalled();
            }
        });
        try {
            back(main);
            fail("the second back press within 2 s exits");
        } catch (ExitCalled expected) {
        } finally {
            // Restored in finally so that, even when the assert fails, later tests in the same JVM
            // do not keep the exit-blocking manager.
            System.setSecurityManager(before);
        }
        assertTrue(main.isFinishing());
        Calendar c = Calendar.getInstance();
        int hour = c.get(Calendar.HOUR_OF_DAY);
        // Calendar.MONTH is zero-based, so a stop on 5 March is expected as 2/5.
        assertEquals(c.get(Calendar.MONTH) + "/" + c.get(Calendar.DATE), SPUtil.getString(app, "stopAppDate"));
        // Slot rule as the test expects it: hours 8-11 give 1, 12-17 give 2, any other hour gives
        // 0; e.g. 14:30 gives 2 and 07:59 gives 0.
        assertEquals(hour >= 8 && hour < 12 ? 1 : hour >= 12 && hour < 18 ? 2 : 0, SPUtil.getInt(app, "stopAppSign"));

        // started again the same day in the same time slot: the workout's progress is kept
        SPUtil.put(app, "totalTime", "300");
        // Same stored date and slot as the exit just wrote, so totalTime survives and isClean is
        // stored as false.
        startMain();
        assertEquals("300", SPUtil.getString(app, "totalTime"));
        assertFalse(SPUtil.getBoolean(app, "isClean", true));

        // last stopped on another day: it starts over
        SPUtil.put(app, "stopAppDate", "0/0");
        // A stop date of 0/0 never equals a real month/date pair, because DATE is at least 1, so
        // this start takes the other-day branch.
        SPUtil.put(app, "total_jd", 60);
        startMain();
        assertEquals("", SPUtil.getString(app, "totalTime"));
        assertEquals(0, SPUtil.getInt(app, "total_jd"));
        assertTrue(SPUtil.getBoolean(app, "isClean"));
    }
}
