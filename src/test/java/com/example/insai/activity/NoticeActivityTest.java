package com.example.insai.activity;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.example.insai.R;
import com.example.insai.testing.AppTestCase;
import com.example.insai.utils.SPUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.concurrent.Callable;

import stub.server.Backend;

/** The notice centre as Home's and Point's notice buttons open it: three tabs, paging, refresh. */
public class NoticeActivityTest extends AppTestCase {

    private NoticeActivity notices;

    private ListView list(int id) {
        ListView list = (ListView) notices.findViewById(id);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        return list;
    }

    /** How many notices the tab's list holds. */
    private int count(int id) {
        ListAdapter a = list(id).getAdapter();
        return a == null ? 0 : ((HeaderViewListAdapter) a).getWrappedAdapter().getCount();
    }

    /** A row of the list as it draws it (position after the pull header). */
    private View row(int id, int position) {
        ListView list = list(id);
        return list.getAdapter().getView(position + 1, null, list);
    }

    /** Waits for the list's "查看更多" footer to stop showing a running load. */
    private void waitForLoadToStop(final int id) throws Exception {
        waitFor("the load to stop", new Callable<Boolean>() {
            public Boolean call() {
                ListAdapter a = list(id).getAdapter();
                return "查看更多".equals(((TextView) ((ViewGroup) a.getView(a.getCount() - 1, null, list(id)))
                        .getChildAt(0)).getText().toString());
            }
        });
    }

    private void waitForCounts(final int coins, final int events, final int system) throws Exception {
        waitFor("the notices", new Callable<Boolean>() {
            public Boolean call() {
                return count(R.id.lv_notice_hcoin) == coins && count(R.id.lv_notice_event) == events
                        && count(R.id.lv_notice_system) == system;
            }
        });
    }

    @Test
    public void threeTabsPageOnAndRefreshFromTheServer() throws Exception {
        startServer();
        loggedInAs("13800000001");
        ActivityController<NoticeActivity> screen = Robolectric.buildActivity(NoticeActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), NoticeActivity.class)).setup();
        notices = screen.get();
        // Page 1 holds the 20 newest of 25: a coin notice, an activity and 18 system notices.
        waitForCounts(1, 1, 18);
        assertEquals(View.VISIBLE, notices.findViewById(R.id.lv_notice_hcoin).getVisibility());
        assertEquals("+20H币", text(row(R.id.lv_notice_hcoin, 0), R.id.tv_notice_hcoin_list));
        assertEquals("春季健步走", text(row(R.id.lv_notice_hcoin, 0), R.id.tv_notice_hcoin_name));

        notices.findViewById(R.id.rl_notice_promotion).performClick();
        assertEquals(View.VISIBLE, notices.findViewById(R.id.lv_notice_event).getVisibility());
        assertEquals(View.INVISIBLE, notices.findViewById(R.id.lv_notice_hcoin).getVisibility());
        assertEquals("活动名称：办公室健身挑战", text(row(R.id.lv_notice_event, 0), R.id.tv_notice_name));
        Backend.Activity fit = server.state().activity(2);
        DateTimeFormatter day = DateTimeFormatter.ofPattern("yyyy/MM/dd");
        assertEquals("开始时间：" + fit.stime.format(day), text(row(R.id.lv_notice_event, 0), R.id.tv_notice_starttime));
        assertEquals("结束时间：" + fit.etime.format(day), text(row(R.id.lv_notice_event, 0), R.id.tv_notice_endtime));
        notices.findViewById(R.id.rl_notice_system).performClick();
        assertEquals(View.VISIBLE, notices.findViewById(R.id.lv_notice_system).getVisibility());
        assertEquals(View.INVISIBLE, notices.findViewById(R.id.lv_notice_event).getVisibility());
        assertEquals("本周起新增“颈肩放松操”，快去运动方案里试试吧。",
                text(row(R.id.lv_notice_system, 0), R.id.tv_notice_item_xitong));

        // Offline, "查看更多" fails and stops; back online, it loads page 2, not page 3.
        SPUtil.put(RuntimeEnvironment.getApplication(), "ChangeUrl", "http://127.0.0.1:1");
        loadMore(list(R.id.lv_notice_system));
        waitForLoadToStop(R.id.lv_notice_system);
        SPUtil.put(RuntimeEnvironment.getApplication(), "ChangeUrl", server.baseUrl());

        // "查看更多" under the list: page 2 adds the last 4 system notices and an old coin notice,
        // and the list stays where it was scrolled to.
        list(R.id.lv_notice_system).setSelection(10);
        int first = list(R.id.lv_notice_system).getFirstVisiblePosition();
        loadMore(list(R.id.lv_notice_system));
        waitForCounts(2, 1, 22);
        assertEquals(first, list(R.id.lv_notice_system).getFirstVisiblePosition());
        // Past the last page the load stops too.
        loadMore(list(R.id.lv_notice_system));
        waitForLoadToStop(R.id.lv_notice_system);
        list(R.id.lv_notice_system).setSelection(0);

        // A new coin notice arrives; pulling the list down starts again from page 1.
        Backend state = server.state();
        synchronized (state) {
            Backend.Notice n = new Backend.Notice();
            n.id = state.notices.size() + 1;
            n.uid = 1;
            n.type = 4;
            n.hcoin = 8;
            n.sendname = "春季健步走";
            n.content = "{\"HCoin\":8,\"name\":\"春季健步走\"}";
            n.ctime = LocalDateTime.now();
            state.notices.add(n);
        }
        pullDown(list(R.id.lv_notice_system));
        waitForCounts(2, 1, 17);
        notices.findViewById(R.id.rl_notice_hcoin).performClick();
        assertEquals("+8H币", text(row(R.id.lv_notice_hcoin, 0), R.id.tv_notice_hcoin_list));

        // Leaving the screen and coming back shows page 1 again (from the cache), not twice.
        screen.pause().stop().restart().start().resume();
        waitForCounts(2, 1, 17);
        screen.pause().stop().destroy();
    }
}
