/*
 * Checks the day-by-day workout history and the bike totals screen against the stub server's data.
 * rows turns each data row of the ListView into a "plan points/score" string, skipping header and
 * footer views. waitForRows polls until that count reaches a target. noScore adds zero-score
 * workouts to the server's shared state before the activity is built, so they are part of its
 * first request. The tests cover paging, the switch between all rows and scoring rows, a page that
 * is retried after the server refused it, and the summed bike totals.
 */
package com.example.insai.sport;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.example.insai.R;
import com.example.insai.activity.BikeAccumulatedDataActivity;
import com.example.insai.activity.GetSportListActivity;
import com.example.insai.testing.AppTestCase;
import com.example.insai.utils.SPUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import stub.server.Backend;

/** The workout history by day (GetSportListActivity) and the bike totals, as the Home tab opens them. */
public class SportHistoryTest extends AppTestCase {

    /** Each row of the history: its plan, points and score. */
    private static List<String> rows(ListView list) {
        ListAdapter adapter = list.getAdapter();
        List<String> rows = new ArrayList<String>();
        // The loop skips header and footer views; for example, one header, twelve items and one
        // footer give positions 1 to 10, so ten rows.
        for (int i = list.getHeaderViewsCount(); i < adapter.getCount() - list.getFooterViewsCount(); i++) {
            View row = adapter.getView(i, null, list);
            // A row reads, for example, "动感单车 32/80": plan name, then points/score.
            rows.add(text(row, R.id.tv_sportcompletestatus_sportId) + " " + text(row, R.id.tv_sportcompletestatus_integral)
                    + "/" + text(row, R.id.tv_sportcompletestatus_score));
        }
        return rows;
    }

    private static void waitForRows(final ListView list, final int n) throws Exception {
        waitFor(n + " rows", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The adapter is null until the first answer has been shown, so that is checked
                // before counting rows.
                return list.getAdapter() != null && rows(list).size() == n;
            }
        });
    }

    /** A workout a day that scored nothing, from firstDay to lastDay days ago. */
    private void noScore(int uid, int firstDay, int lastDay) {
        // Both ends are included: 6 to 15 is ten days.
        for (int day = firstDay; day <= lastDay; day++) {
            Backend.Workout w = new Backend.Workout();
            w.uid = uid;
            w.id = 21;
            w.type = 1;
            // The days are counted back from today, so they stay within the history's range
            // whenever the test runs.
            w.time = LocalDate.now().minusDays(day).atTime(9, 0);
            server.state().workouts.add(w);
        }
    }

    @Test
    public void historyComesByDayTenDaysAPageAllOrEffectiveOnly() throws Exception {
        startServer();
        loggedInAs("13800000001");   // data.json: workouts 1, 2 (two) and 5 days ago
        noScore(1, 6, 15);   // ten more days of workouts that scored nothing
        GetSportListActivity history = Robolectric.buildActivity(GetSportListActivity.class).setup().get();
        ListView list = (ListView) history.findViewById(R.id.lv_history_getsportlist);
        // The days with workouts are 1, 2, 5 and 6 to 15, thirteen days in all. The first ten of
        // them run up to day 12, and day 2 holds two workouts, which gives 11 rows.
        waitForRows(list, 11);
        List<String> effective = Arrays.asList("基础版工间操(新) 32/85", "基础版工间操(新) 28/70", "动感单车 32/80", "动感单车 32/80");
        assertEquals(effective, rows(list).subList(0, 4));
        // The last row of the first page is one of the zero-score workouts added above.
        assertEquals("颈肩放松操 0/0", rows(list).get(10));

        View toggle = history.findViewById(R.id.rlayout_getsportlist_detailedlist);
        toggle.performClick();
        // With only scoring workouts shown, the list shrinks to the four rows from data.json.
        assertEquals(effective, rows(list));
        assertEquals("全部", text(history, R.id.tv_getsportlist_all));
        toggle.performClick();
        assertEquals(11, rows(list).size());
        // The label names the view the next click will switch to.
        assertEquals("有效运动", text(history, R.id.tv_getsportlist_all));

        loadMore(list);
        // The next page brings days 13, 14 and 15, one row each, so 11 + 3 = 14.
        waitForRows(list, 14);
        toggle.performClick();
        // The new days scored nothing, so the filtered list stays the same four rows.
        assertEquals(effective, rows(list));
    }

    @Test
    public void aPageThatFailedLoadsOnTheNextTryEvenWhenNothingScored() throws Exception {
        startServer();
        loggedInAs("13800000005");
        // The id is looked up from the server because this user's id is not known in advance; days
        // 1 to 15 fill a first page of ten rows.
        noScore(server.state().user("13800000005").id, 1, 15);   // fifteen days that scored nothing
        GetSportListActivity history = Robolectric.buildActivity(GetSportListActivity.class).setup().get();
        ListView list = (ListView) history.findViewById(R.id.lv_history_getsportlist);
        waitForRows(list, 10);
        String token = SPUtil.getString(history, "token");
        SPUtil.put(history, "token", "");   // the server turns the next page down
        loadMore(list);
        // The last adapter item is the footer; its first child is the text that shows the loading
        // state and goes back to "查看更多" once the request fails.
        final TextView more = (TextView) ((ViewGroup) list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list)).getChildAt(0);
        waitFor("the page turned down", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "查看更多".equals(more.getText().toString());
            }
        });
        SPUtil.put(history, "token", token);
        loadMore(list);
        // All fifteen rows arriving shows that the refused page is asked for again rather than
        // skipped, even though none of its rows scored.
        waitForRows(list, 15);
    }

    @Test
    public void bikeTotalsShowInKilometresAndKilocalories() throws Exception {
        startServer();
        loggedInAs("13800000001");   // data.json: two rides, 1.5 km / 45 kcal and 2 km / 60 kcal
        BikeAccumulatedDataActivity totals = Robolectric.buildActivity(BikeAccumulatedDataActivity.class).setup().get();
        waitFor("the totals", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // This relies on the loading dialog being the latest dialog when the screen opens.
                return !ShadowDialog.getLatestDialog().isShowing();   // "正在加载……" closes on the answer
            }
        });
        // 1.5 + 2 km gives 3.5.
        assertEquals("3.5", text(totals, R.id.tv_bike_accumulated_mileage));
        // 45 + 60 kcal gives 105.0; the ".0" shows the sum is printed as a decimal value.
        assertEquals("105.0", text(totals, R.id.tv_bike_accumulated_kcal));
        // The number of rides.
        assertEquals("2", text(totals, R.id.tv_bike_accumulated_often));
    }
}
