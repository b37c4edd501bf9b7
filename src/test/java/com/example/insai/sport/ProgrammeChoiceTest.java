package com.example.insai.sport;

import static com.example.insai.sport.SportKit.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.widget.GridView;

import com.example.insai.R;
import com.example.insai.activity.MainActivity;
import com.example.insai.activity.ProgrammeActivity;
import com.example.insai.activity.SportListActivity;
import com.example.insai.bean.SportItemBean;
import com.example.insai.step.service.StepService;
import com.example.insai.testing.AppTestCase;
import com.example.insai.ui.CommolySearchView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.Callable;

/** The library of plans (ProgrammeActivity), opened from the Home tab's plan name. */
public class ProgrammeActivityTest extends AppTestCase {

    /** Home tab -> plan name -> ProgrammeActivity, with the library from the server on screen. */
    private ProgrammeActivity openLibrary() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, StepService.class),
                Robolectric.buildService(StepService.class).create().get().onBind(new Intent()));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.rl_sportName).performClick();
        Intent intent;
        do {
            intent = shadowOf(main).getNextStartedActivity();
        } while (!ProgrammeActivity.class.getName().equals(intent.getComponent().getClassName()));
        shadowOf(app).clearNextStartedActivities();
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
    public void showsTheServersPlansInTwoGridsAndSearchesThemByName() throws Exception {
        startServer();
        ProgrammeActivity library = openLibrary();
        GridView somatic = grid(library, R.id.gv);
        GridView video = grid(library, R.id.gv_kinect);
        assertEquals(2, somatic.getAdapter().getCount());
        assertEquals("基础版工间操(新)", label(somatic, 0));
        assertEquals("颈肩放松操", label(somatic, 1));
        assertEquals(1, video.getAdapter().getCount());
        assertEquals("办公室视频操", label(video, 0));

        CommolySearchView<?> search = (CommolySearchView<?>) library.findViewById(R.id.programme_sports_searchview);
        search.mEditText.setText("颈肩");
        assertEquals(1, somatic.getAdapter().getCount());
        assertEquals("颈肩放松操", label(somatic, 0));
        // The other tab takes the query along: no video plan is called 颈肩.
        library.findViewById(R.id.rl_programmeselect_ordinary).performClick();
        assertEquals(0, video.getAdapter().getCount());
        CommolySearchView<?> videoSearch = (CommolySearchView<?>) library.findViewById(R.id.programme_sports_searchview_kinect);
        videoSearch.mEditText.setText("");
        assertEquals(1, video.getAdapter().getCount());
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
