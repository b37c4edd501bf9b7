package com.example.insai.testing;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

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
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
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
 * every sound and video is taken as a one-second clip.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {
    /** The stub backend of this test, once {@link #startServer()} ran. */
    protected StubServer server;
    private TimeZone timeZone;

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

    @After
    public void stopServer() {
        if (server != null) {
            server.stop();
        }
        if (timeZone != null) {
            TimeZone.setDefault(timeZone);
        }
    }

    /**
     * Makes it about ten in the morning, local time (the default time zone, restored after the
     * test): the workout screens upload a result only between 08:00 and 17:59.
     */
    protected void duringWorkingHours() {
        timeZone = TimeZone.getDefault();
        int utcHour = Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
        TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+03d:00", 10 - utcHour)));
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

    private static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field f = type.getDeclaredField(name);
        f.setAccessible(true);
        f.set(null, value);
    }
}
