package com.example.insai.testing;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.example.insai.R;
import com.example.insai.activity.MainActivity;
import com.example.insai.step.service.StepService;
import com.example.insai.utils.ACache;
import com.example.insai.utils.CleanCache;
import com.example.insai.utils.SPUtil;
import com.example.insai.utils.XUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.time.LocalDate;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;
import java.util.concurrent.Callable;

import stub.server.Backend;
import stub.server.StubServer;

/**
 * Base of the app's Robolectric tests. On a phone the process holds one Application; here every
 * test gets a new one while xUtils keeps the first in static fields (x.Ext.init ignores a second
 * call), XUtil keeps a DaoConfig and ACache (with CleanCache) a cache folder of the last test's
 * storage. Each test starts by pointing them at its own Application. The host can't decode media:
 * every sound and video is taken as a one-second clip. The default time zone is restored after
 * each test. Below: the steps that many tests take the same way.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {
    /** The stub backend of this test, once {@link #startServer()} ran. */
    protected StubServer server;
    private final TimeZone timeZone = TimeZone.getDefault();

    @Before
    public void pointXutilsAtThisTestsApplication() throws Exception {
        setStatic(Class.forName("org.xutils.x$Ext"), "app", RuntimeEnvironment.getApplication());
        setStatic(XUtil.class, "daoConfig", null);
        setStatic(ACache.class, "instance", null);
        setStatic(CleanCache.class, "mACache", ACache.get(RuntimeEnvironment.getApplication()));
        ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
            @Override
            public ShadowMediaPlayer.MediaInfo get(DataSource source) {
                return new ShadowMediaPlayer.MediaInfo(1000, 0);
            }
        });
    }

    /**
     * Has a bindService to StepService (MainActivity binds it) get the created service's binder, as
     * Android would; Robolectric hands none by itself. Call it before starting MainActivity.
     */
    protected StepService serveStepService() {
        Application app = RuntimeEnvironment.getApplication();
        Intent step = new Intent(app, StepService.class);
        StepService service = Robolectric.buildService(StepService.class, step).create().get();
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(step,
                new ComponentName(app, StepService.class), service.onBind(step));
        return service;
    }

    /** Starts the app as the launcher does (MainActivity, bound to StepService). */
    protected ActivityController<MainActivity> startMain() {
        serveStepService();
        return Robolectric.buildActivity(MainActivity.class).setup();
    }

    @After
    public void stopServer() {
        if (server != null) {
            server.stop();
        }
        TimeZone.setDefault(timeZone);
    }

    /**
     * Makes the local clock (the default time zone) read this hour: the workout screens upload a
     * result only between 08:00 and 17:59.
     */
    protected static void localHour(int hour) {
        int utcHour = Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
        int offset = (hour - utcHour + 36) % 24 - 12;
        TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+03d:00", offset)));
    }

    /** Starts the stub backend on a free port and points the app's own setting (ChangeUrl) at it. */
    protected StubServer startServer() throws IOException {
        server = StubServer.start(0);
        SPUtil.put(RuntimeEnvironment.getApplication(), "ChangeUrl", server.baseUrl());
        return server;
    }

    /** Leaves what a finished login leaves for the seeded user with this phone. */
    protected Backend.User loggedInAs(String phone) {
        Backend.User u = server.state().user(phone);
        android.content.Context app = RuntimeEnvironment.getApplication();
        SPUtil.put(app, "token", server.state().issueToken(phone));
        SPUtil.put(app, "tokenOut", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
                .format(new Date(System.currentTimeMillis() + 30L * 86400000)));
        SPUtil.put(app, "userId", String.valueOf(u.id));
        SPUtil.put(app, "userPhone", u.phone);
        SPUtil.put(app, "userPsw", u.pwd);
        SPUtil.put(app, "registertime", u.registertime);
        SPUtil.put(app, "nickName", u.name);
        SPUtil.put(app, "ClubID", String.valueOf(u.club));
        SPUtil.put(app, "IsCompanyAdmin", u.admin);
        if (u.club != 0) {
            SPUtil.put(app, "CompanyAdminName", server.state().club(u.club).name);
        }
        return u;
    }

    /** Runs the main looper until the condition holds (xUtils posts its callbacks there). */
    public static void waitFor(String what, Callable<Boolean> condition) throws Exception {
        long deadline = System.currentTimeMillis() + 30000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("timed out waiting for " + what);
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Waits half a second, long enough for a request that the app sent to reach the stub server and
     * its answer to come back, then runs the main looper: for checks that none was sent.
     */
    public static void allowTimeForRequests() throws InterruptedException {
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper for this many seconds of the app's clock (its timers and delayed posts). */
    public static void idleFor(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    public static void waitForToast(final String text) throws Exception {
        waitFor("toast " + text, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text.equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }

    public static void waitFinishing(String what, final Activity a) throws Exception {
        waitFor(what, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return a.isFinishing();
            }
        });
    }

    /**
     * Waits for the app to start a screen of this type and gives its intent; screens of other types
     * started before it (Home's first-run tutorial) are passed over.
     */
    public static Intent started(final Class<? extends Activity> type) throws Exception {
        final ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        waitFor(type.getSimpleName(), new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Intent intent;
                while ((intent = app.peekNextStartedActivity()) != null
                        && !intent.getComponent().getClassName().equals(type.getName())) {
                    app.getNextStartedActivity();
                }
                return intent != null;
            }
        });
        return app.getNextStartedActivity();
    }

    /** The screen of this type that the app starts next, opened from the app's intent. */
    public static <A extends Activity> A open(Class<A> type) throws Exception {
        return Robolectric.buildActivity(type, started(type)).setup().get();
    }

    /** Taps a tab of MainActivity's bottom bar: 0 Home, 1 Point, 2 Me. */
    public static void tab(MainActivity main, int index) {
        ((RadioGroup) main.findViewById(R.id.main_bottom_rg)).getChildAt(index).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static String text(Activity a, int id) {
        return text(a.getWindow().getDecorView(), id);
    }

    public static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    public static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /** Taps "查看更多" at the foot of an XListView. */
    public static void loadMore(ListView list) {
        ((ViewGroup) list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list)).getChildAt(0).performClick();
    }

    /** Pulls an XListView down by 400 px and lets go: it refreshes from the first page. */
    public static void pullDown(ListView list) {
        touch(list, MotionEvent.ACTION_DOWN, 10);
        touch(list, MotionEvent.ACTION_MOVE, 200);
        touch(list, MotionEvent.ACTION_MOVE, 400);
        touch(list, MotionEvent.ACTION_UP, 400);
    }

    private static void touch(View v, int action, float y) {
        long t = SystemClock.uptimeMillis();
        MotionEvent e = MotionEvent.obtain(t, t, action, 100, y, 0);
        v.dispatchTouchEvent(e);
        e.recycle();
    }

    /** Grants the permissions the Bluetooth screens ask for and switches Bluetooth on. */
    protected static void bluetoothOn() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.BLUETOOTH_SCAN,
                Manifest.permission.BLUETOOTH_CONNECT);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
    }

    /** How many records of this type (2 check-in, 4 share, ...) the server holds for the user today. */
    protected int recordsToday(Backend.User u, int type) {
        int n = 0;
        synchronized (server.state()) {
            for (Backend.Record r : server.state().records) {
                if (r.uid == u.id && r.type == type && r.time.toLocalDate().equals(LocalDate.now())) {
                    n++;
                }
            }
        }
        return n;
    }

    private static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field f = type.getDeclaredField(name);
        f.setAccessible(true);
        f.set(null, value);
    }
}
