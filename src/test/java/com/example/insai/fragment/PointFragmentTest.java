/*
 * Tests of the Point tab, which is opened by clicking main_rb_news on MainActivity, against the
 * stub backend. start waits for the activity list to be cached under "/getactivitylist" and then
 * settles, and click also settles, so the dots and badges updated by delayed posts are in place
 * before any check. rows renders each data row of a visible list as "name state" by asking its
 * adapter for a fresh view. The badge state is read back through SPUtil keys "pointsize" and
 * "maxaid". One test adds a server activity and starts again to see the dot return.
 */
package com.example.insai.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.example.insai.R;
import com.example.insai.activity.MainActivity;
import com.example.insai.testing.AppTestCase;
import com.example.insai.utils.ACache;
import com.example.insai.utils.SPUtil;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import stub.server.Backend;

/** The Point tab: the activity lists in their four tabs, the badges, the search box. */
public class PointFragmentTest extends AppTestCase {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Replaced on each start; every helper reads views from the current instance.
     */
    private MainActivity main;

    /** Starts the app logged in as 张伟 and waits for the activity list. */
    private void start() throws Exception {
        main = startMain().get();
        waitFor("the activity list", new Callable<Boolean>() {
            public Boolean call() {
                return ACache.get(app).getAsString("/getactivitylist") != null;
            }
        });
        settle();
    }

    /** Lets the app's delayed posts (the dots change 300 ms later) run. */
    private static void settle() {
        idleFor(1);
    }

    /**
     * Returns a View visibility constant such as VISIBLE, INVISIBLE or GONE.
     */
    private int shown(int id) {
        return main.findViewById(id).getVisibility();
    }

    private void click(int id) {
        main.findViewById(id).performClick();
        settle();
    }

    /** "name state" of each row of the list, which must be the one shown. */
    private List<String> rows(int listId) {
        ListView list = (ListView) main.findViewById(listId);
        // Fails if the list is not the one on screen, so a test cannot read the rows of a hidden
        // tab by mistake.
        assertEquals(View.VISIBLE, list.getVisibility());
        ListAdapter adapter = list.getAdapter();
        List<String> rows = new ArrayList<String>();
        // Skips headers and footers; with 1 header, 8 adapter items and 1 footer, i runs from 1 to
        // 6.
        for (int i = list.getHeaderViewsCount(); i < adapter.getCount() - list.getFooterViewsCount(); i++) {
            // With a null convertView the adapter builds a new row view, so a row is read even
            // when it is scrolled off or not yet drawn.
            View row = adapter.getView(i, null, list);
            rows.add(text(row, R.id.tv_activity_name) + " " + text(row, R.id.tv_join_state));
        }
        return rows;
    }

    @Test
    public void listsActivitiesInFourTabsWithBadgesAndOpeningTheTabClearsTheMainDot() throws Exception {
        startServer();
        loggedInAs("13800000001");
        start();
        assertEquals(View.VISIBLE, shown(R.id.tv_main_point));

        click(R.id.main_rb_news);
        // Opening the tab hides the main dot as INVISIBLE, not GONE.
        assertEquals(View.INVISIBLE, shown(R.id.tv_main_point));
        assertEquals("[春季健步走 进行中, 企业运动会 进行中]", rows(R.id.lv_point_progresslist).toString());
        // one running activity taken part in; joinable ones not seen yet
        assertEquals("1", text(main, R.id.tv_point_progress_num));
        assertEquals(View.VISIBLE, shown(R.id.tv_point_progress_num));
        assertEquals(View.VISIBLE, shown(R.id.tv_point_join_num));
        click(R.id.rl_pointselect_all);
        assertEquals("[春季健步走 进行中, 企业运动会 进行中, 办公室健身挑战 可参加, 周末骑行赛 可参加, 瑜伽精品课 可参加, 冬季长跑 已结束]",
                rows(R.id.lv_activity).toString());
        click(R.id.rl_pointselect_end);
        assertEquals("[冬季长跑 已结束]", rows(R.id.lv_point_endlist).toString());
        click(R.id.rl_pointselect_join);
        assertEquals("[办公室健身挑战 可参加, 周末骑行赛 可参加, 瑜伽精品课 可参加]", rows(R.id.lv_point_joininglist).toString());
        assertEquals(View.INVISIBLE, shown(R.id.tv_point_join_num));
        // After the joinable tab is viewed, pointsize holds 3, the number of joinable rows, and
        // maxaid holds 4.
        assertEquals(3, SPUtil.getInt(app, "pointsize"));
        assertEquals(4, SPUtil.getInt(app, "maxaid"));

        // an hour later a new activity is out: the next start shows the dot and the badge again
        Backend.Activity swim = new Backend.Activity();
        // aid 7 is above the stored maxaid of 4, and the activity runs from today for ten days.
        swim.aid = 7;
        swim.name = "夏季游泳";
        swim.stime = LocalDate.now();
        swim.etime = LocalDate.now().plusDays(10);
        server.state().activities.add(swim);
        // Dropping the cached list makes start wait for the new answer instead of returning on the
        // old entry.
        ACache.get(app).remove("/getactivitylist");
        start();
        assertEquals(View.VISIBLE, shown(R.id.tv_main_point));
        click(R.id.main_rb_news);
        assertEquals(View.VISIBLE, shown(R.id.tv_point_join_num));
    }

    /** Waits until the view shows as given. */
    private void waitShown(final int id, final int visibility) throws Exception {
        // Both id and visibility are final so the anonymous Callable can read them.
        waitFor("view " + id + " at " + visibility, new Callable<Boolean>() {
            public Boolean call() {
                return shown(id) == visibility;
            }
        });
    }

    @Test
    public void aGuestLogsInOnTheTabAndTheDotsFollowTheNotices() throws Exception {
        startServer();
        // No login yet, so the tab first appears as a guest sees it.
        ActivityController<MainActivity> guest = startMain();
        main = guest.get();
        click(R.id.main_rb_news);
        loggedInAs("13800000001");
        // The login is only stored; the resume is what makes the screen fetch the data again.
        guest.pause().resume();   // back from the login screen
        waitShown(R.id.rl_notice_red, View.VISIBLE);
        settle();
        assertEquals(View.VISIBLE, shown(R.id.rl_have_activity));
        tab(main, 0);
        waitShown(R.id.rl_red, View.VISIBLE);

        // the notices are gone: no unread dot on either tab
        server.state().notices.clear();
        // Resuming after the notices are cleared fetches again, and both the Home and Point dots
        // must go.
        guest.pause().resume();
        waitShown(R.id.rl_red, View.GONE);
        tab(main, 1);
        waitShown(R.id.rl_notice_red, View.GONE);

        guest.pause().stop().destroy();
        // After destroy, no registered receiver may still listen for
        // PointFragment.SENDBROADCAST_ACTION.
        for (ShadowApplication.Wrapper w : shadowOf(app).getRegisteredReceivers()) {
            assertFalse(w.intentFilter.hasAction(PointFragment.SENDBROADCAST_ACTION));
        }
    }

    @Test
    public void searchBoxFiltersEveryListByName() throws Exception {
        startServer();
        loggedInAs("13800000001");
        start();
        click(R.id.main_rb_news);
        ((TextView) main.findViewById(R.id.et_ponit_search)).setText("跑");
        settle();
        assertEquals("[]", rows(R.id.lv_point_progresslist).toString());
        click(R.id.rl_pointselect_all);
        assertEquals("[冬季长跑 已结束]", rows(R.id.lv_activity).toString());

        // The clear button empties the box and brings back all 6 rows.
        click(R.id.iv_point_search_clear);
        assertEquals("", text(main, R.id.et_ponit_search));
        assertEquals(6, rows(R.id.lv_activity).size());
    }
}
