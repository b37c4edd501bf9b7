/*
 * Checks that the manifest's Application is XutilsApplication, that its onCreate registers it as
 * x.app() and sets ConfigConstant.VERSION from the versionname string, and that it provides a
 * database that accepts statements.
 */
package com.example.insai;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.example.insai.constant.ConfigConstant;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.xutils.DbManager;
import org.xutils.x;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class XutilsApplicationTest {
    @Test
    public void manifestApplicationInitialisesXutilsAndOpensTheDatabase() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof XutilsApplication);
        // xUtils keeps the first Application of the JVM: forget it and start this one again.
        Field f = Class.forName("org.xutils.x$Ext").getDeclaredField("app");
        f.setAccessible(true);
        // Nulling the static field lets the onCreate call below register this Application as
        // x.app().
        f.set(null, null);
        app.onCreate();
        assertSame(app, x.app());

        assertEquals(app.getString(R.string.versionname), ConfigConstant.VERSION);
        DbManager db = ((XutilsApplication) x.app()).getDbManager();
        // A real statement runs first; then the underlying SQLite database is asked whether it is
        // open.
        db.execNonQuery("CREATE TABLE IF NOT EXISTS probe (id INTEGER)");
        assertTrue(db.getDatabase().isOpen());
    }
}
