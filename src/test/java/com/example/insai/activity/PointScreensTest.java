/*
 * Exercises the point, task, coin and payment screens end to end against the stub server. Most
 * tests log a phone number in, start MainActivity on a bottom tab and click through to a screen.
 * They then check both what the screen shows and the server's in-memory state: entrants, orders,
 * pay failures, balances or notice status. Screens started by a click are captured through started
 * or open and, where needed, built again from the captured intent with Robolectric. Lists are
 * measured and laid out by hand so their child views exist before rows are looked up.
 */
package com.example.insai.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.example.insai.R;
import com.example.insai.testing.AppTestCase;
import com.example.insai.wxapi.PayEventActivity;
import com.example.insai.wxapi.WXPayEntryActivity;
import com.example.insai.wxapi.WXPayErrorActivity;
import com.example.insai.wxapi.WXPayManager;
import com.example.insai.wxapi.WXPaySuccessActivity;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.text.SimpleDateFormat;
import java.time.LocalDateTime;
import java.util.Date;
import java.util.concurrent.Callable;

import stub.server.Backend;

/**
 * Activities, tasks, points, H-coins and payment, against the stub server, each started
 * from the Point tab, Home or Me as the program starts it.
 */
public class PointScreensTest extends AppTestCase {
    /**
     * Set only by openTab and read by list(); a test that calls login alone leaves it null and
     * must not use list().
     */
    private MainActivity main;
    /**
     * The server's record for the logged-in phone, whose fields the tests compare with what the
     * screens show.
     */
    private Backend.User user;

    /** Logged in, MainActivity on the tab at this index of main_bottom_rg (0 Home, 1 Point, 2 Me). */
    private void openTab(String phone, int tab) throws Exception {
        login(phone);
        main = startMain().get();
        tab(main, tab);
        // Only for the Point tab, index 1, does it wait until lv_activity has data rows before
        // returning.
        if (tab == 1) {
            waitFor("the activity lists", new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return rows(list(R.id.lv_activity)) > 0;
                }
            });
        }
    }

    private void login(String phone) throws Exception {
        startServer();
        user = loggedInAs(phone);
    }

    private ListView list(int id) {
        ListView list = (ListView) main.findViewById(id);
        // measure(0, 0) passes unspecified specs, and the 4000-pixel layout then gives room for
        // many rows to become children, which row() relies on.
        list.measure(0, 0);
        list.layout(0, 0, 480, 4000);
        return list;
    }

    /**
     * Counts data rows only, e.g. an adapter count of 7 with one header and one footer gives 5; a
     * list with no adapter yet counts 0.
     */
    private static int rows(ListView list) {
        return list.getAdapter() == null ? 0
                : list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    /** The shown row of the activity with this name. */
    private static View row(ListView list, String name) {
        // Searches only laid-out children, so the list must have been measured and laid out, as
        // list() does, or a row below the fold is not found.
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView tv = (TextView) list.getChildAt(i).findViewById(R.id.tv_activity_name);
            if (tv != null && name.equals(tv.getText().toString())) {
                return list.getChildAt(i);
            }
        }
        // Throws rather than returning null, so a missing activity fails at this call with its
        // name.
        throw new AssertionError("no row " + name);
    }

    private static String[] record(ListView list, int i) {
        // The adapters' items are cast to String arrays; which column holds what differs from list
        // to list.
        return (String[]) list.getAdapter().getItem(i);
    }

    @Test
    public void freeActivityIsJoinedByItsRowButton() throws Exception {
        openTab("13800000001", 1);
        main.findViewById(R.id.rl_pointselect_join).performClick();
        Backend.Activity fit = server.state().activity(2);
        // The row's button joins the activity, and a free join is expected to leave the server's
        // entrant at status 1.
        row(list(R.id.lv_point_joininglist), fit.name).findViewById(R.id.tv_point_ranking).performClick();
        assertNotNull(started(JionSuccessActivity.class));
        assertEquals(1, fit.entrant(user.id).status);
    }

    @Test
    public void joinRefusedByTheServerShowsItsReasonOnTheErrorScreen() throws Exception {
        // 王强 waits for his club's review, and the activity is for the club's members
        openTab("13800000003", 1);
        main.findViewById(R.id.rl_pointselect_join).performClick();
        Backend.Activity fit = server.state().activity(2);
        row(list(R.id.lv_point_joininglist), fit.name).findViewById(R.id.tv_point_ranking).performClick();
        // The error screen shows the server's refusal reason, and no entrant is created for this
        // user.
        JionErrActivity err = open(JionErrActivity.class);
        assertEquals("该活动仅限本俱乐部成员参加", text(err, R.id.tv_result_message));
        assertNull(fit.entrant(user.id));
    }

    @Test
    public void activityDetailsShowMyDaysAndMyState() throws Exception {
        openTab("13800000001", 1);
        Backend.Activity walk = server.state().activity(1);
        ListView joining = list(R.id.lv_point_progresslist);
        View walkRow = row(joining, walk.name);
        // The position is the child index plus the first visible position, turning the on-screen
        // child back into an adapter position.
        joining.performItemClick(walkRow, joining.indexOfChild(walkRow) + joining.getFirstVisiblePosition(), 0);
        Intent intent = started(InfoActivity.class);
        assertEquals(walk.aid, intent.getIntExtra("activityAid", 0));
        final InfoActivity info = Robolectric.buildActivity(InfoActivity.class, intent).setup().get();
        final ListView days = (ListView) info.findViewById(R.id.lv_info_days);
        waitFor("my days", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return days.getAdapter().getCount() > 0;
            }
        });
        assertEquals(walk.name, text(info, R.id.tv_info_title));
        int workouts = 0;
        for (int i = 0; i < days.getAdapter().getCount(); i++) {
            // Strips every non-digit from column 1, e.g. 2次 gives 2, and sums the results to
            // compare with the state screen's workout count.
            workouts += Integer.parseInt(record(days, i)[1].replaceAll("\\D", ""));
        }

        info.findViewById(R.id.tv_info_state).performClick();
        MyStateActivity state = open(MyStateActivity.class);
        // One info row per day, so the day count must equal the row count.
        assertEquals(String.valueOf(days.getAdapter().getCount()), text(state, R.id.tv_day));
        assertEquals(workouts + "次", text(state, R.id.tv_cishu));
    }

    @Test
    public void activityIsJoinedByCodeAndAWrongCodeIsRefusedOnTheScreen() throws Exception {
        openTab("13800000001", 1);
        main.findViewById(R.id.tv_add_code).performClick();
        final AddCodeActivity add = open(AddCodeActivity.class);
        final TextView err = (TextView) add.findViewById(R.id.tv_add_code_err);
        EditText code = (EditText) add.findViewById(R.id.et_add_code);

        // An empty code is refused locally with the prompt; the unknown code below waits for the
        // server's refusal, and the screen stays open.
        add.findViewById(R.id.btn_add_code_join).performClick();
        assertEquals("请输入活动码", err.getText().toString());

        code.setText("NOSUCH");
        add.findViewById(R.id.btn_add_code_join).performClick();
        waitFor("the refusal", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return err.getText().toString().equals("活动码不正确");
            }
        });
        assertEquals(View.VISIBLE, err.getVisibility());
        assertFalse(add.isFinishing());

        Backend.Activity fit = server.state().activity(2);
        code.setText(fit.code);
        add.findViewById(R.id.btn_add_code_join).performClick();
        // A valid code finishes the add screen, opens the success screen and creates an entrant on
        // the server.
        waitFinishing("the join", add);
        assertNotNull(started(JionSuccessActivity.class));
        assertNotNull(fit.entrant(user.id));
    }

    @Test
    public void rankingShowsTheEntriesInOrder() throws Exception {
        openTab("13800000001", 1);
        Backend.Activity walk = server.state().activity(1);
        row(list(R.id.lv_point_progresslist), walk.name).findViewById(R.id.tv_point_ranking).performClick();
        Intent intent = started(RankingActivity.class);
        assertEquals(walk.aid, intent.getIntExtra("activityAid", 0));
        final RankingActivity ranking = Robolectric.buildActivity(RankingActivity.class, intent).setup().get();
        final ListView list = (ListView) ranking.findViewById(R.id.lv_ranking);
        waitFor("the ranking", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Waits for exactly two entries, the activity's two entrants in the stub data.
                return list.getAdapter().getCount() == 2;
            }
        });
        assertEquals(walk.name, text(ranking, R.id.tv_ranking_title));
        assertEquals("积分", text(ranking, R.id.tv_ranking_measure));
        // Column 0 is the rank, two spaces and the name; column 2 is the score, which must fall
        // from rank 1 to rank 2.
        assertEquals("1  张伟", record(list, 0)[0]);
        assertEquals("2  李娜", record(list, 1)[0]);
        assertTrue(Integer.parseInt(record(list, 0)[2]) > Integer.parseInt(record(list, 1)[2]));
        assertEquals("我的排名：第1名", text(ranking, R.id.tv_ranking_mine));
    }

    @Test
    public void paidActivityEndsUnpaidOnTheErrorScreen() throws Exception {
        openTab("13800000001", 1);
        main.findViewById(R.id.rl_pointselect_join).performClick();
        Backend.Activity yoga = server.state().activity(4);
        row(list(R.id.lv_point_joininglist), yoga.name).findViewById(R.id.tv_point_ranking).performClick();
        PayEventActivity pay = open(PayEventActivity.class);
        assertEquals(yoga.name, text(pay, R.id.tv_pay_subject));

        // WeChat is not on this device: the order is never paid
        pay.findViewById(R.id.btn_pay_wx).performClick();
        assertNotNull(started(WXPayErrorActivity.class));
        // The failed payment reaches the server as a pay failure for this aid and a first order
        // marked failed, with no entrant added.
        assertEquals(yoga.aid, server.state().payFailures.get(0).aid);
        assertEquals("failed", server.state().orders.get(0).status);
        assertNull(yoga.entrant(user.id));
    }

    @Test
    public void weChatsPayResultShowsTheSuccessOrTheErrorScreen() throws Exception {
        login("13800000001");
        // Static state set before any response is delivered; the pay failure checked below carries
        // this aid, 4.
        WXPayManager.AID = 4;
        PayResp resp = new PayResp();
        // errCode 0 opens the success screen without recording a failure, while -2 opens the error
        // screen and records one.
        resp.errCode = 0;
        WXPayEntryActivity entry = Robolectric.buildActivity(WXPayEntryActivity.class).setup().get();
        entry.onResp(resp);
        assertNotNull(started(WXPaySuccessActivity.class));
        assertTrue(server.state().payFailures.isEmpty());

        resp.errCode = -2; // 用户取消
        final WXPayEntryActivity cancelled = Robolectric.buildActivity(WXPayEntryActivity.class).setup().get();
        cancelled.onResp(resp);
        assertNotNull(started(WXPayErrorActivity.class));
        assertEquals(4, server.state().payFailures.get(0).aid);
    }

    @Test
    public void tasksAndExperienceShowTheServersFigures() throws Exception {
        openTab("13800000002", 0);
        // Totals this user's points from the server's records, all time and today only, to compare
        // with the experience and task screens.
        int total = 0, today = 0;
        String date = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        for (Backend.Record r : server.state().records) {
            if (r.uid == user.id) {
                total += r.jf;
                // LocalDate.toString gives ISO yyyy-MM-dd, the same form as the formatted date
                // above.
                if (r.time.toLocalDate().toString().equals(date)) {
                    today += r.jf;
                }
            }
        }
        // Makes sure the fixture has points today, so the task screen's figure is not matched at a
        // trivial 0.
        assertTrue(today > 0);

        main.findViewById(R.id.rl_task).performClick();
        final TaskActivity task = open(TaskActivity.class);
        final ListView tasks = (ListView) task.findViewById(R.id.lv_task);
        waitFor("the tasks", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return tasks.getAdapter().getCount() > 0;
            }
        });
        assertEquals(String.valueOf(today), text(task, R.id.tv_task_integral));
        // One row per server task: row 0 is the daily sign-in, done and worth 20, and row 2 is not
        // done.
        assertEquals(server.state().tasks.size(), tasks.getAdapter().getCount());
        assertEquals("每日签到", record(tasks, 0)[0]);
        assertEquals("已完成", record(tasks, 0)[1]);
        assertEquals("+20积分", record(tasks, 0)[2]);
        assertEquals("未完成", record(tasks, 2)[1]);

        main.findViewById(R.id.rl_exp).performClick();
        final ExpActivity exp = open(ExpActivity.class);
        final ListView records = (ListView) exp.findViewById(R.id.lv_exp);
        waitFor("the records", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return records.getAdapter().getCount() > 0;
            }
        });
        assertEquals(String.valueOf(total), text(exp, R.id.tv_exp_total));
        assertEquals("每日签到", record(records, 0)[0]);
        assertEquals("+20", record(records, 0)[2]);
    }

    @Test
    public void withdrawalMovesTheBalanceAndShowsInTheHistory() throws Exception {
        openTab("13800000001", 2);
        main.findViewById(R.id.rl_jiangli).performClick();
        final MyHbActivity hb = open(MyHbActivity.class);
        final int before = user.hcoin;
        waitFor("the balance", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text(hb, R.id.tv_myhb_hcoin).equals(String.valueOf(before));
            }
        });

        // One coin more than the balance is refused with a toast and changes neither the shown
        // balance nor the server's.
        type(hb, R.id.et_myhb_tx, String.valueOf(before + 1));
        hb.findViewById(R.id.btn_myhb_tx).performClick();
        waitForToast("H币余额不足");
        assertEquals(String.valueOf(before), text(hb, R.id.tv_myhb_hcoin));
        assertEquals(before, user.hcoin);

        type(hb, R.id.et_myhb_tx, "30");
        hb.findViewById(R.id.btn_myhb_tx).performClick();
        waitFor("the withdrawal", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // 30 coins appear as 3 yuan, so the screen shows the amount at 10 coins per yuan.
                return text(hb, R.id.tv_myhb_txinfo).equals("最近一次提现：3元，审核中");
            }
        });
        assertEquals(String.valueOf(before - 30), text(hb, R.id.tv_myhb_hcoin));
        assertEquals(before - 30, user.hcoin);

        hb.findViewById(R.id.rl_myhb_history).performClick();
        final WithdrawalHistoryActivity history = open(WithdrawalHistoryActivity.class);
        final ListView list = (ListView) history.findViewById(R.id.lv_whistory);
        waitFor("the history", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return rows(list) > 0;
            }
        });
        // Laid out here because this list belongs to the history screen, and list() reads only
        // from main.
        list.measure(0, 0);
        list.layout(0, 0, 480, 4000);
        // The first data row follows the header views; its money column shows 3 and its time
        // starts with today's date.
        View first = list.getChildAt(list.getHeaderViewsCount());
        assertEquals("3", ((TextView) first.findViewById(R.id.tv_checking_money)).getText().toString());
        assertTrue(((TextView) first.findViewById(R.id.tv_checking_time)).getText().toString()
                .startsWith(new SimpleDateFormat("yyyy/MM/dd").format(new Date())));
    }

    @Test
    public void coinNoticeIsCollected() throws Exception {
        openTab("13800000001", 1);
        Backend.Notice coin = null;
        // Keeps the last uncollected coin notice (type 4, status 0) of this user in list order.
        for (Backend.Notice n : server.state().notices) {
            if (n.uid == user.id && n.type == 4 && n.status == 0) {
                coin = n;
            }
        }
        // a system notice newer than the coin notice: the lists by type differ from the page
        Backend.Notice news = new Backend.Notice();
        // Its id is one past the list size, and it is typed 1 and dated now, so it is the newest
        // notice of all.
        news.id = server.state().notices.size() + 1;
        news.uid = user.id;
        news.type = 1;
        news.content = "系统维护通知";
        news.sendname = "系统通知";
        news.ctime = LocalDateTime.now();
        server.state().notices.add(news);
        int before = user.hcoin;
        main.findViewById(R.id.rl_point_notice).performClick();
        final NoticeActivity notices = open(NoticeActivity.class);
        final ListView list = (ListView) notices.findViewById(R.id.lv_notice_hcoin);
        waitFor("the coin notices", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return rows(list) > 0;
            }
        });
        list.measure(0, 0);
        list.layout(0, 0, 480, 4000);
        // the newest H-coin notice is the uncollected one, under the list's header
        int position = list.getHeaderViewsCount();
        // Clicks the first data row, just below the headers.
        list.performItemClick(list.getChildAt(position), position, 0);
        Intent intent = started(GetCoinActivity.class);
        // The coin amount travels as a string extra named hCoin.
        assertEquals(String.valueOf(coin.hcoin), intent.getStringExtra("hCoin"));
        final GetCoinActivity get = Robolectric.buildActivity(GetCoinActivity.class, intent).setup().get();
        waitFor("the coins", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text(get, R.id.tv_getcoin_state).startsWith("领取成功");
            }
        });
        // Collecting sets the notice's status to 1 and adds its coins to the user's balance.
        assertEquals(1, coin.status);
        assertEquals(before + coin.hcoin, user.hcoin);
    }
}
