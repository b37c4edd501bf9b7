/*
 * Opens the workout history against the stub server, clicks one day, and checks the intent it
 * starts and the detail screen built from that intent. The movement names travel in the namestr
 * extra with a three-digit prefix. The detail screen lists them numbered from 1 without that
 * prefix, alongside the plan's name and its points.
 */
package com.example.insai.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.example.insai.R;
import com.example.insai.testing.AppTestCase;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.Callable;

/**
 * Workout history: a day in GetSportListActivity opens MovementDetailsActivity with that day's
 * movements as the server reported them.
 */
public class MovementDetailsActivityTest extends AppTestCase {

    @Test
    public void historyDayOpensItsDetailWithTheServersMovements() throws Exception {
        startServer();
        loggedInAs("13800000001");
        GetSportListActivity history = Robolectric.buildActivity(GetSportListActivity.class).setup().get();
        final ListView list = (ListView) history.findViewById(R.id.lv_history_getsportlist);
        waitFor("the history", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // A count above 2 ensures that position 1, the row clicked below, exists beyond
                // the pull-to-refresh header.
                return list.getAdapter() != null && list.getAdapter().getCount() > 2;
            }
        });

        // Row 1 (after the pull-to-refresh header): yesterday's plan-19 workout (data.json).
        ListAdapter adapter = list.getAdapter();
        // getView with no recycled view builds a fresh row, so performItemClick has a view to hand
        // to the list's item click listener.
        View row = adapter.getView(1, null, list);
        list.performItemClick(row, 1, adapter.getItemId(1));

        Intent intent = shadowOf(history).getNextStartedActivity();
        assertNotNull(intent);
        assertEquals(MovementDetailsActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(Arrays.asList("055仰头望掌", "059L字伸展", "062体侧运动2", "069徒手深蹲", "070原地踏步"),
                intent.getStringArrayListExtra("namestr"));

        // Built from the captured intent, so the detail sees exactly the extras the history put
        // there.
        MovementDetailsActivity detail = Robolectric.buildActivity(MovementDetailsActivity.class, intent).setup().get();
        assertEquals("基础版工间操(新)", ((TextView) detail.findViewById(R.id.tv_movementdetails_name)).getText().toString());
        assertEquals("32", ((TextView) detail.findViewById(R.id.tv_movementdetails_integral)).getText().toString());
        ListView movements = (ListView) detail.findViewById(R.id.lv_movementdetails);
        ArrayList<String> shown = new ArrayList<String>();
        for (int i = 0; i < movements.getAdapter().getCount(); i++) {
            shown.add(String.valueOf(movements.getAdapter().getItem(i)));
        }
        // Each name loses its three-digit prefix and gains its 1-based position, e.g. 055仰头望掌 at
        // index 0 becomes 1. 仰头望掌.
        assertEquals(Arrays.asList("1. 仰头望掌", "2. L字伸展", "3. 体侧运动2", "4. 徒手深蹲", "5. 原地踏步"), shown);
    }
}
