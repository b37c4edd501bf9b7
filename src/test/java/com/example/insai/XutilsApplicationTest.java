package com.example.insai;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.example.insai.constant.ConfigConstant;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.xutils.DbManager;
import org.xutils.x;

@RunWith(RobolectricTestRunner.class)
public class XutilsApplicationTest {
    @Test
    public void manifestApplicationInitialisesXutilsAndOpensTheDatabase() throws Exception {
        assertTrue(RuntimeEnvironment.getApplication() instanceof XutilsApplication);
        assertEquals(x.app().getString(R.string.versionname), ConfigConstant.VERSION);
        DbManager db = ((XutilsApplication) x.app()).getDbManager();
        db.execNonQuery("CREATE TABLE IF NOT EXISTS probe (id INTEGER)");
        assertTrue(db.getDatabase().isOpen());
    }
}
