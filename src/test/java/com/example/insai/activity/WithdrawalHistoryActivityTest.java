/*
 * Opens the withdrawal history from My H-coins' history row and checks paging, row text and
 * refresh. The test reads rows through the list's wrapped adapter, which leaves out header and
 * footer views, and polls with waitForRows because pages arrive asynchronously. It also checks
 * that a recycled row view is redrawn with the right status. It lapses the login so one load-more
 * is refused, then logs in again and pulls down to reset the list.
 */
package com.example.insai.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import com.example.insai.R;
import com.example.insai.testing.AppTestCase;
import com.example.insai.utils.SPUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.concurrent.Callable;

/** The withdrawal history as My H-coins' history row opens it: 10 a page, load more, refresh. */
public class WithdrawalHistoryActivityTest extends AppTestCase {

    /**
     * Set by the test once the history screen is built; rows() and text() read it.
     */
    private ListView list;

    /**
     * Measures and lays the list out at a fixed 480 by 800 before each count, then counts only the
     * data rows of the wrapped adapter.
     */
    private int rows() {
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount();
    }

    private void waitForRows(final int n) throws Exception {
        waitFor(n + " withdrawals", new Callable<Boolean>() {
            public Boolean call() {
                return rows() == n;
            }
        });
    }

    private String text(int position, int id) {
        // The outer adapter puts a header at position 0, so data row n is fetched at position n +
        // 1.
        return text(list.getAdapter().getView(position + 1, null, list), id);
    }

    @Test
    public void historyPagesOnAndRefreshes() throws Exception {
        startServer();
        loggedInAs("13800000001");
        MyHbActivity hb = Robolectric.buildActivity(MyHbActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MyHbActivity.class)).setup().get();
        hb.findViewById(R.id.rl_myhb_history).performClick();
        Intent open = shadowOf(hb).getNextStartedActivity();
        WithdrawalHistoryActivity history = Robolectric.buildActivity(WithdrawalHistoryActivity.class, open).setup().get();
        list = (ListView) history.findViewById(R.id.lv_whistory);
        waitForRows(10);
        // The first row's time is formatted as yyyy/MM/dd plus HH:mm, dated yesterday at 20:15.
        String yesterday = LocalDate.now().minusDays(1).format(DateTimeFormatter.ofPattern("yyyy/MM/dd"));
        assertEquals(yesterday + " 20:15", text(0, R.id.tv_checking_time));
        assertEquals("5", text(0, R.id.tv_checking_money));
        assertEquals("10", text(1, R.id.tv_checking_money));
        assertEquals("提现成功", text(1, R.id.tv_success));
        assertEquals("提现未成功", text(2, R.id.tv_success));
        // a pending row drawn into a row that showed a done one
        View done = list.getAdapter().getView(2, null, list);
        assertEquals("审核中", text(list.getAdapter().getView(1, done, list), R.id.tv_success));

        // the login has lapsed: the page is refused, and asked for again once logged in
        SPUtil.put(RuntimeEnvironment.getApplication(), "token", "lapsed");
        loadMore(list);
        allowTimeForRequests();
        loggedInAs("13800000001");
        // After logging in again the same page is asked for and arrives: 10 rows plus 2 gives 12.
        loadMore(list);
        waitForRows(12);

        // Lays the list out once more before the pull-down gesture.
        rows();
        pullDown(list);
        idleFor(2);
        // A refresh replaces the list with its first page, so the count returns from 12 to 10.
        waitForRows(10);
    }
}
