package com.example.insai.testing;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.example.insai.utils.XUtil;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

/**
 * Base of the app's Robolectric tests. On a phone the process holds one Application; here every
 * test gets a new one while xUtils keeps the first in static fields (x.Ext.init ignores a second
 * call), and XUtil keeps a DaoConfig that points at the last test's storage. Each test starts by
 * pointing them at its own Application.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

    @Before
    public void pointXutilsAtThisTestsApplication() throws Exception {
        setStatic(Class.forName("org.xutils.x$Ext"), "app", RuntimeEnvironment.getApplication());
        setStatic(XUtil.class, "daoConfig", null);
    }

    /** Runs the main looper until the condition holds (xUtils posts its callbacks there). */
    public static void waitFor(String what, Callable<Boolean> condition) throws Exception {
        long deadline = System.currentTimeMillis() + 10000;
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
