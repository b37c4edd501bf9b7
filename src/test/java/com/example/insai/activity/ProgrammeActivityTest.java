package com.example.insai.activity;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.example.insai.R;
import com.example.insai.testing.AppTestCase;
import com.example.insai.ui.CommolySearchView;
import com.example.insai.utils.SPUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

/**
 * The programme library (ProgrammeActivity, SportLibraryAdapter): the server's sets in the two
 * grids, the current plan marked, the search narrowing the grid.
 */
public class ProgrammeActivityTest extends AppTestCase {

    @Test
    public void libraryShowsTheSetsMarksThePlanAndSearches() throws Exception {
        startServer();
        loggedInAs("13800000001");
        SPUtil.put(RuntimeEnvironment.getApplication(), "sportId", 21);
        ProgrammeActivity programme = Robolectric.buildActivity(ProgrammeActivity.class).setup().get();
        final GridView motion = (GridView) programme.findViewById(R.id.gv);
        final GridView video = (GridView) programme.findViewById(R.id.gv_kinect);
        waitFor("the library", new Callable<Boolean>() {
            @Override
            public Boolean call() {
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
        search.mEditText.setText("颈肩");
        assertEquals(1, motion.getAdapter().getCount());
        assertEquals("颈肩放松操", label(motion, 0));
    }

    private static View cell(GridView grid, int i) {
        return grid.getAdapter().getView(i, null, grid);
    }

    private static String label(GridView grid, int i) {
        return ((TextView) cell(grid, i).findViewById(R.id.tv_sportlibrary_label)).getText().toString();
    }
}
