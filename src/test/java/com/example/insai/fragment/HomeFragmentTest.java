/*
 * Tests of the Home tab drive MainActivity under Robolectric against the stub backend and a login
 * set up by the inherited startServer and loggedInAs. Server answers arrive asynchronously, so
 * each test waits with waitFor on an ACache entry or on a view's visibility before it reads texts,
 * visibility or the next started Intent. The controller field is set by start and lets a test
 * pause and resume that same MainActivity later. The check-in test opens two SignDateActivity
 * instances from one Intent and uses recordsToday to count the records the server keeps for each.
 */
package com.example.insai.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.example.insai.R;
import com.example.insai.activity.MainActivity;
import com.example.insai.activity.SportListActivity;
import com.example.insai.signdate.SignDateActivity;
import com.example.insai.testing.AppTestCase;
import com.example.insai.utils.ACache;
import com.example.insai.utils.SPUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.concurrent.Callable;

import cn.sharesdk.framework.ShareSDK;
import stub.server.Backend;

/**
 * The Home tab: a guest's start; logged in, the points summary, the notice dot, the check-in
 * calendar, the share.
 */
public class HomeFragmentTest extends AppTestCase {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Null until start runs, and replaced on each call to start.
     */
    private ActivityController<MainActivity> controller;

    /**
     * Returns only after the points summary response is cached under "/getuserintegral", so
     * assertions on the summary views see loaded data; tests that call startMain directly skip
     * this wait.
     */
    private MainActivity start() throws Exception {
        controller = startMain();
        waitFor("the points summary", new Callable<Boolean>() {
            public Boolean call() {
                return ACache.get(app).getAsString("/getuserintegral") != null;
            }
        });
        return controller.get();
    }

    /** A finger's tap on the middle of the view, given to the window as the screen gives it. */
    private static void tap(View v) {
        // Idles 100 ms first so pending layout and posted work run; a view that has not been laid
        // out yet would report position and size zero.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        int[] at = new int[2];
        // Window coordinates are what the root view's dispatchTouchEvent expects; for example, a
        // view at window x 40 that is 200 wide is tapped at x 140.
        v.getLocationInWindow(at);
        float x = at[0] + v.getWidth() / 2f;
        float y = at[1] + v.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        // Sending the events to the root view, not calling performClick, lets the hierarchy pick
        // the view that receives them, so an overlapping view such as the notice dot is tested as
        // the screen would see it.
        v.getRootView().dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // The UP event comes 50 ms after DOWN at the same point, which forms a plain tap with meta
        // state 0.
        v.getRootView().dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        // Runs the click handling that the UP event posted.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void showsPointsSummaryAndUnreadNoticeDot() throws Exception {
        startServer();
        loggedInAs("13800000002");
        final MainActivity main = start();
        // The notice dot depends on a separate answer from the points summary that start waits
        // for, so it needs its own wait.
        waitFor("the notice dot", new Callable<Boolean>() {
            public Boolean call() {
                return main.findViewById(R.id.rl_red).getVisibility() == View.VISIBLE;
            }
        });
        // 李娜: 102 points in all; today a check-in and one workout, so two of four tasks are left
        assertEquals("102", text(main, R.id.tv_jinyanzhi));
        assertEquals("1", text(main, R.id.tv_cishu));
        assertEquals("2", text(main, R.id.tv_problemNum));
        assertEquals("已签到", text(main, R.id.tv_lxqd));
        assertEquals(View.GONE, main.findViewById(R.id.rl_sign_red).getVisibility());
    }

    @Test
    public void startGivesAGuestWithNoPlanThePlansMovementList() throws Exception {
        startServer();
        SPUtil.put(app, "sportId", 19);   // a plan was chosen once, but its table is empty
        MainActivity main = startMain().get();
        // With a sportId stored but no plan rows, the start button must open SportListActivity;
        // building that activity from the captured Intent checks that the extras it receives are
        // enough to open it.
        main.findViewById(R.id.bt_start_sport).performClick();
        Intent list = shadowOf(main).getNextStartedActivity();
        assertEquals(SportListActivity.class.getName(), list.getComponent().getClassName());
        Robolectric.buildActivity(SportListActivity.class, list).setup();
    }

    @Test
    public void checkInCalendarChecksInOnceAndASecondCheckInTheSameDayIsTakenAsDone() throws Exception {
        startServer();
        Backend.User u = loggedInAs("13800000001");
        MainActivity main = start();
        assertEquals("未签到", text(main, R.id.tv_lxqd));
        assertEquals(View.VISIBLE, main.findViewById(R.id.rl_sign_red).getVisibility());

        // the unread-notice dot shows beside "更多" on the right; "签到" on the left still takes the tap
        final View dot = main.findViewById(R.id.rl_red);
        waitFor("the notice dot", new Callable<Boolean>() {
            public Boolean call() {
                return dot.getVisibility() == View.VISIBLE;
            }
        });
        // A real touch through the window, so the check-in row, not the dot beside "更多", has to
        // receive it.
        tap(main.findViewById(R.id.pay_rl));
        Intent calendar = started(SignDateActivity.class);
        // innum carries the 3 earlier days in a row, which matches the 4 expected once today's
        // check-in is counted.
        assertEquals(3, calendar.getIntExtra("innum", -1));
        final SignDateActivity first = Robolectric.buildActivity(SignDateActivity.class, calendar).setup().get();
        // The second calendar is built only after the list is cached, so both screens start from
        // the same state, before today's check-in.
        waitFor("the check-in list", new Callable<Boolean>() {
            public Boolean call() {
                return ACache.get(app).getAsString("/getcheckInlist") != null;
            }
        });
        // a second calendar opened meanwhile shows the same list: not checked in today
        final SignDateActivity second = Robolectric.buildActivity(SignDateActivity.class, calendar).setup().get();

        first.findViewById(R.id.rl_click_qiandao).performClick();
        waitFor("the check-in", new Callable<Boolean>() {
            public Boolean call() {
                return first.findViewById(R.id.rl_yiqiandao).getVisibility() == View.VISIBLE;
            }
        });
        // three days in a row before today, four with today
        assertEquals("4", text(first, R.id.tv_qiandaodays));
        // recordsToday(u, 2) counts the server's records of kind 2 for this user today; the first
        // check-in adds exactly one.
        assertEquals(1, recordsToday(u, 2));

        assertEquals(View.VISIBLE, second.findViewById(R.id.rl_click_qiandao).getVisibility());
        // The server already holds today's record, so this tap must end as done, with the same
        // count, no toast and no second record.
        second.findViewById(R.id.rl_click_qiandao).performClick();
        waitFor("the second check-in taken as done", new Callable<Boolean>() {
            public Boolean call() {
                return second.findViewById(R.id.rl_yiqiandao).getVisibility() == View.VISIBLE;
            }
        });
        assertEquals("4", text(second, R.id.tv_qiandaodays));
        assertNull(ShadowToast.getTextOfLatestToast());
        assertEquals(1, recordsToday(u, 2));

        // Pausing and resuming Home makes it read the check-in state again.
        controller.pause().resume();
        waitFor("Home to show the check-in", new Callable<Boolean>() {
            public Boolean call() {
                return "已签到".equals(text(main, R.id.tv_lxqd));
            }
        });
    }

    @Test
    public void shareGivesItsPoints() throws Exception {
        startServer();
        Backend.User u = loggedInAs("13800000001");
        MainActivity main = start();
        main.findViewById(R.id.ll_share).performClick();
        // Item 1 of the share chooser picks the platform that the static ShareSDK.lastPlatform and
        // lastShare fields then report.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        assertEquals("WechatMoments", ShareSDK.lastPlatform);
        // 张伟 registered 200 days ago
        assertEquals("我已经做了200天的体感工间操，大家一起来试试吧~", ShareSDK.lastShare.getTitle());
        // The points for a share are granted by an asynchronous request, so the test waits for one
        // record of kind 4.
        waitFor("the share's points", new Callable<Boolean>() {
            public Boolean call() {
                return recordsToday(u, 4) == 1;
            }
        });
        // Once the share's points are granted, the cached points summary is dropped, so Home has
        // to fetch it again.
        assertNull(ACache.get(app).getAsString("/getuserintegral"));
    }
}
