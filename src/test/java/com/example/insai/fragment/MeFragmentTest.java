/*
 * Tests of the Me tab open MainActivity, switch to tab index 2 and click its rows against the stub
 * backend. Results are read from SharedPreferences through SPUtil, from the database of the xUtils
 * application, from ACache and from the Intents the activity starts. next() drains those Intents,
 * skipping any for TeacheOneActivity, and gives the short class name of the first other one. The
 * club test loops over three logins, and each openMeTab replaces the main field that next() reads.
 */
package com.example.insai.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.example.insai.R;
import com.example.insai.XutilsApplication;
import com.example.insai.activity.AboutActivity;
import com.example.insai.activity.MainActivity;
import com.example.insai.db.info.SportListDBInfo;
import com.example.insai.testing.AppTestCase;
import com.example.insai.utils.ACache;
import com.example.insai.utils.SPUtil;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.xutils.DbManager;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.Callable;

import stub.server.Backend;

/** The Me tab: logout, the club row, About, the daily share. */
public class MeFragmentTest extends AppTestCase {

    /**
     * Cast to XutilsApplication to reach the database that logout resets.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Set by openMeTab; next() reads the started-activity queue of this instance, so it must be
     * called after openMeTab.
     */
    private MainActivity main;

    /** Starts the app (bound to the step service as on a phone) and opens the Me tab. */
    private void openMeTab() {
        main = startMain().get();
        tab(main, 2);
    }

    /**
     * Returns the package-relative class name such as ".activity.LoginActivity", or null once the
     * queue is empty; intents for TeacheOneActivity are consumed and skipped.
     */
    private String next() {
        Intent started;
        do {
            started = shadowOf(main).getNextStartedActivity();
        } while (started != null && started.getComponent().getClassName().endsWith("TeacheOneActivity"));
        return started == null ? null : started.getComponent().getShortClassName();
    }

    @Test
    public void logoutClearsTheLoginAndResetsThePlan() throws Exception {
        startServer();
        loggedInAs("13800000001");
        openMeTab();
        // the user has chosen another plan since Home stored the default one
        DbManager db = ((XutilsApplication) app).getDbManager();
        // Swaps the stored plan for a single row with id 71 and sets sportId to 21, so logout's
        // reset to the default plan can be seen.
        db.delete(SportListDBInfo.class);
        SportListDBInfo other = new SportListDBInfo();
        other.setId(71);
        db.save(other);
        SPUtil.put(app, "sportId", 21);
        // A cached points summary that logout must remove.
        ACache.get(app).put("/getuserintegral", "{}");
        TextView login = (TextView) main.findViewById(R.id.bt_login);
        assertEquals("退出登录", login.getText().toString());

        login.performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the work posted by the confirm button before the checks.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("", SPUtil.getString(app, "token"));
        assertEquals("", SPUtil.getString(app, "nickName"));
        assertEquals("", SPUtil.getString(app, "ClubID"));
        assertEquals(0, SPUtil.getInt(app, "IsCompanyAdmin"));
        // Logout restores plan 19, whose rows, in the order findAll returns them, have ids 55, 59,
        // 62, 69 and 70.
        assertEquals(19, SPUtil.getInt(app, "sportId"));
        List<Integer> plan = new ArrayList<Integer>();
        for (SportListDBInfo row : db.findAll(SportListDBInfo.class)) {
            plan.add(row.getId());
        }
        assertEquals("[55, 59, 62, 69, 70]", plan.toString());
        assertNull(ACache.get(app).getAsString("/getuserintegral"));
        assertEquals("登    录", login.getText().toString());
        assertEquals(".activity.LoginActivity", next());
    }

    @Test
    public void clubRowLeadsToJoinWaitOrAdminScreenByTheUsersClubState() throws Exception {
        startServer();
        // Each entry pairs a login with the club screen expected for that user: one who has not
        // joined, one still waiting, and an admin.
        String[][] cases = {
                {"13800000005", ".activity.FirstAddIDActivity"},
                {"13800000003", ".activity.FirstAddIdWiatActivity"},
                {"13800000001", ".activity.ClubAdminActivity"}};
        for (String[] c : cases) {
            loggedInAs(c[0]);
            openMeTab();
            main.findViewById(R.id.rl_clubset).performClick();
            final String[] screen = new String[1];
            // The club state comes from a request, so the test polls next() and keeps the result
            // in a one-element array that the Callable can write to.
            waitFor("the club screen of " + c[0], new Callable<Boolean>() {
                public Boolean call() {
                    screen[0] = next();
                    return screen[0] != null;
                }
            });
            // c[0] names the user whose case failed.
            assertEquals(c[0], c[1], screen[0]);
        }
        // the new login stored the club state
        assertEquals("42", SPUtil.getString(app, "ClubID"));
        assertEquals(1, SPUtil.getInt(app, "IsCompanyAdmin"));
        assertEquals("示例科技", SPUtil.getString(app, "CompanyAdminName"));

        // the password was changed elsewhere: the login is refused and the reason shown
        loggedInAs("13800000002");
        openMeTab();
        // The password is changed only after the tab is open, so the login made again by the club
        // row is refused.
        server.state().user("13800000002").pwd = "654321";
        main.findViewById(R.id.rl_clubset).performClick();
        waitForToast("手机号或密码错误");
        // A refused login starts no screen.
        assertNull(next());
    }

    @Test
    public void aboutShowsTheVersion() throws Exception {
        startServer();
        openMeTab();
        main.findViewById(R.id.rl_guanyu).performClick();
        AboutActivity screen = open(AboutActivity.class);
        // The expected text is built from the installed versionName, so the test does not fix a
        // version string.
        String version = app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionName;
        assertEquals("Version " + version, text(screen, R.id.tv_version));
    }

    @Test
    public void shareGivesPointsOnceADay() throws Exception {
        startServer();
        final Backend.User u = loggedInAs("13800000001");
        openMeTab();
        // Two shares in a row, each choosing item 0 of the chooser.
        for (int i = 0; i < 2; i++) {
            main.findViewById(R.id.rl_share).performClick();
            shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        }
        waitFor("the share's points", new Callable<Boolean>() {
            public Boolean call() {
                return recordsToday(u, 4) > 0;
            }
        });
        // Gives any second grant request time to arrive before the test asserts exactly one.
        allowTimeForRequests();
        assertEquals(1, recordsToday(u, 4));
        // shareAppTime packs the day as year*10000 + month*100 + day, with Calendar's month
        // starting at 0; month index 2 and day 5 give year*10000 + 205.
        Calendar c = Calendar.getInstance();
        assertEquals(c.get(Calendar.YEAR) * 10000 + c.get(Calendar.MONTH) * 100 + c.get(Calendar.DATE),
                SPUtil.getInt(app, "shareAppTime"));
    }
}
