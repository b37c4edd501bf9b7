/*
 * Checks the plan library screen against the stub server. It checks that both grids fill from the
 * server's sets, that the set saved under "sportId" is marked as current, and that typing in the
 * search view narrows the grid. It also checks which choices start SportListActivity for a guest
 * and for a logged-in user. openLibrary reaches the screen the way a user does and then builds the
 * activity from the recorded intent. grid, cell and label read views that the adapter builds on
 * demand. choose clicks a cell and returns the intent it started, or null when it started none.
 */
package com.example.insai.sport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;

import com.example.insai.R;
import com.example.insai.activity.MainActivity;
import com.example.insai.activity.ProgrammeActivity;
import com.example.insai.activity.SportListActivity;
import com.example.insai.testing.AppTestCase;
import com.example.insai.ui.CommolySearchView;
import com.example.insai.utils.SPUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.Callable;

/**
 * The plan library (ProgrammeActivity, SportLibraryAdapter): the server's sets in the two grids,
 * the current plan marked, the search narrowing the grid; choosing a plan, opened from the Home
 * tab's plan name: a guest may open only the default plan.
 */
public class ProgrammeActivityTest extends AppTestCase {

    /** Home tab -> plan name -> ProgrammeActivity, with the library from the server on screen. */
    private ProgrammeActivity openLibrary() throws Exception {
        // Clicking the Home tab's plan-name row only records an intent; the test then builds
        // ProgrammeActivity from that intent, so its extras match the real path.
        MainActivity main = startMain().get();
        main.findViewById(R.id.rl_sportName).performClick();
        Intent intent = started(ProgrammeActivity.class);
        // Robolectric records started activities in one queue shared by the application and its
        // activities, so without this the first choose could return this ProgrammeActivity intent
        // instead of null.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        final ProgrammeActivity library = Robolectric.buildActivity(ProgrammeActivity.class, intent).setup().get();
        waitFor("the library", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The video grid getting an adapter is taken as the sign that the server's answer
                // has been shown.
                return grid(library, R.id.gv_kinect).getAdapter() != null;
            }
        });
        return library;
    }

    private static GridView grid(ProgrammeActivity library, int id) {
        return (GridView) library.findViewById(id);
    }

    private static View cell(GridView grid, int i) {
        // With a null convertView the adapter builds a new cell on every call, so cells can be
        // checked without laying out the grid.
        return grid.getAdapter().getView(i, null, grid);
    }

    private static String label(GridView grid, int i) {
        return text(cell(grid, i), R.id.tv_sportlibrary_label);
    }

    /**
     * Position and id are both i; the result is null when the click started nothing, as when a
     * guest gets the login dialog.
     */
    private static Intent choose(ProgrammeActivity library, int gridId, int i) {
        GridView grid = grid(library, gridId);
        grid.performItemClick(cell(grid, i), i, i);
        return shadowOf(library).getNextStartedActivity();
    }

    @Test
    public void libraryShowsTheSetsMarksThePlanAndSearches() throws Exception {
        startServer();
        loggedInAs("13800000001");
        // Saved before setup so the adapter, when it builds the cells, already knows 21 is the
        // current set.
        SPUtil.put(RuntimeEnvironment.getApplication(), "sportId", 21);
        ProgrammeActivity programme = Robolectric.buildActivity(ProgrammeActivity.class).setup().get();
        final GridView motion = grid(programme, R.id.gv);
        final GridView video = grid(programme, R.id.gv_kinect);
        waitFor("the library", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The stub has two motion sets; once both are in, the video grid is expected to
                // hold its single set too.
                return motion.getAdapter() != null && motion.getAdapter().getCount() == 2;
            }
        });
        assertEquals(1, video.getAdapter().getCount());
        assertEquals("办公室视频操", label(video, 0));
        // sets 19 and 21; 21 is the current plan
        assertEquals("基础版工间操(新)", label(motion, 0));
        assertEquals(View.GONE, cell(motion, 0).findViewById(R.id.tv_sportlibrary_current).getVisibility());
        assertEquals("颈肩放松操", label(motion, 1));
        assertEquals(View.VISIBLE, cell(motion, 1).findViewById(R.id.tv_sportlibrary_current).getVisibility());

        CommolySearchView<?> search = (CommolySearchView<?>) programme.findViewById(R.id.programme_sports_searchview);
        // The filter runs on the text change itself, so the count drops from 2 to 1 with no wait.
        search.mEditText.setText("颈肩");
        assertEquals(1, motion.getAdapter().getCount());
        assertEquals("颈肩放松操", label(motion, 0));
    }

    @Test
    public void aGuestOpensOnlyTheDefaultPlanAndALoginOpensAny() throws Exception {
        // No loggedInAs here, so the screen is opened as a guest.
        startServer();
        ProgrammeActivity library = openLibrary();
        // Position 1 is set 21, not the default plan: nothing starts, and the login dialog opens
        // instead.
        assertNull(choose(library, R.id.gv, 1));
        assertEquals("请登陆", shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getTitle());

        Intent plan = choose(library, R.id.gv, 0);
        assertEquals(SportListActivity.class.getName(), plan.getComponent().getClassName());
        assertEquals(19, plan.getIntExtra("id", 0));
        assertEquals("基础版工间操(新)", plan.getStringExtra("SportName"));
        // The page address is the stub server's base URL plus the set's media page, so it follows
        // whatever port the server took.
        assertEquals(server.baseUrl() + "/media/set19.html", plan.getStringExtra("webViewUrl"));
        // 0 for a set chosen from the motion grid; the video grid's set below gives 1.
        assertEquals(0, plan.getIntExtra("video", -1));

        library.findViewById(R.id.rl_programmeselect_ordinary).performClick();
        // After the ordinary tab is clicked, the guest's choice of the video grid's only set also
        // starts nothing.
        assertNull(choose(library, R.id.gv_kinect, 0));

        loggedInAs("13800000002");
        // Reopened, so the new login is read from the start.
        library = openLibrary();
        library.findViewById(R.id.rl_programmeselect_ordinary).performClick();
        plan = choose(library, R.id.gv_kinect, 0);
        assertEquals(16, plan.getIntExtra("id", 0));
        assertEquals(1, plan.getIntExtra("video", -1));
        library.findViewById(R.id.rl_programmeselect_somatic).performClick();
        // Position 1 of the motion grid, refused to the guest above, now opens set 21.
        assertEquals(21, choose(library, R.id.gv, 1).getIntExtra("id", 0));
    }
}
