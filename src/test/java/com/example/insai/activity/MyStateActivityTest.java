/*
 * Goes from the info screen of activity aid 0 to MyStateActivity by clicking the state row, then
 * checks the day count, workout count and coins shown there.
 */
package com.example.insai.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.example.insai.R;
import com.example.insai.testing.AppTestCase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

/** My standing in the activity I take part in, from the activity page's state row. */
public class MyStateActivityTest extends AppTestCase {

    @Test
    public void stateShowsMyDaysWorkoutsAndCoins() throws Exception {
        startServer();
        loggedInAs("13800000001");
        Intent info = new Intent(RuntimeEnvironment.getApplication(), InfoActivity.class);
        info.putExtra("activityAid", 0);
        final InfoActivity activity = Robolectric.buildActivity(InfoActivity.class, info).setup().get();
        waitFor("my state", new Callable<Boolean>() {
            public Boolean call() {
                // The state row being enabled is the readiness signal; the click below happens
                // only after it.
                return activity.findViewById(R.id.tv_info_state).isEnabled();
            }
        });
        activity.findViewById(R.id.tv_info_state).performClick();
        // Built from the intent the click queued, so it gets whatever extras InfoActivity passed.
        MyStateActivity state = Robolectric.buildActivity(MyStateActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        // 春季健步走: workouts yesterday, twice the day before and five days ago; 5 H-coins twice.
        assertEquals("3", ((TextView) state.findViewById(R.id.tv_day)).getText().toString());
        // Worked figures: 3 distinct days, 1 + 2 + 1 = 4 workouts, and 5 + 5 = 10 coins.
        assertEquals("4次", ((TextView) state.findViewById(R.id.tv_cishu)).getText().toString());
        assertEquals("10H币", ((TextView) state.findViewById(R.id.tv_hb)).getText().toString());
    }
}
