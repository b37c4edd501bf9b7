package com.example.insai.sport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.GridView;

import com.example.insai.R;
import com.example.insai.activity.MainActivity;
import com.example.insai.activity.ProgrammeActivity;
import com.example.insai.activity.SportListActivity;
import com.example.insai.bean.SportItemBean;
import com.example.insai.testing.AppTestCase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.Callable;

/**
 * Choosing a plan in the library (ProgrammeActivity), opened from the Home tab's plan name: a
 * guest may open only the default plan. (Its grids and search: activity.ProgrammeActivityTest.)
 */
public class ProgrammeChoiceTest extends AppTestCase {

    /** Home tab -> plan name -> ProgrammeActivity, with the library from the server on screen. */
    private ProgrammeActivity openLibrary() throws Exception {
        serveStepService();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.rl_sportName).performClick();
        Intent intent;
        do {
            intent = shadowOf(main).getNextStartedActivity();
        } while (!ProgrammeActivity.class.getName().equals(intent.getComponent().getClassName()));
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        final ProgrammeActivity library = Robolectric.buildActivity(ProgrammeActivity.class, intent).setup().get();
        waitFor("the library", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return grid(library, R.id.gv_kinect).getAdapter() != null;
            }
        });
        return library;
    }

    private static GridView grid(ProgrammeActivity library, int id) {
        return (GridView) library.findViewById(id);
    }

    private static String label(GridView grid, int i) {
        return ((SportItemBean) grid.getAdapter().getItem(i)).getLabel();
    }

    private static Intent choose(ProgrammeActivity library, int gridId, int i) {
        GridView grid = grid(library, gridId);
        grid.performItemClick(grid.getAdapter().getView(i, null, grid), i, i);
        return shadowOf(library).getNextStartedActivity();
    }

    @Test
    public void aGuestOpensOnlyTheDefaultPlanAndALoginOpensAny() throws Exception {
        startServer();
        ProgrammeActivity library = openLibrary();
        assertNull(choose(library, R.id.gv, 1));
        assertEquals("请登陆", shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getTitle());

        Intent plan = choose(library, R.id.gv, 0);
        assertEquals(SportListActivity.class.getName(), plan.getComponent().getClassName());
        assertEquals(19, plan.getIntExtra("id", 0));
        assertEquals("基础版工间操(新)", plan.getStringExtra("SportName"));
        assertEquals(server.baseUrl() + "/media/set19.html", plan.getStringExtra("webViewUrl"));
        assertEquals(0, plan.getIntExtra("video", -1));

        library.findViewById(R.id.rl_programmeselect_ordinary).performClick();
        assertNull(choose(library, R.id.gv_kinect, 0));

        loggedInAs("13800000002");
        library = openLibrary();
        library.findViewById(R.id.rl_programmeselect_ordinary).performClick();
        plan = choose(library, R.id.gv_kinect, 0);
        assertEquals(16, plan.getIntExtra("id", 0));
        assertEquals(1, plan.getIntExtra("video", -1));
        library.findViewById(R.id.rl_programmeselect_somatic).performClick();
        assertEquals(21, choose(library, R.id.gv, 1).getIntExtra("id", 0));
    }
}
