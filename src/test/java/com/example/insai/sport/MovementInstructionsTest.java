/*
 * Tests of a movement's instruction screens against the stub backend, using SportKit helpers to
 * open a plan's list and to mark video files as downloaded. pages() builds SportDetailActivity
 * from an Intent, walks its ViewPager, and renders one line per page as "title: text", adding "
 * [picture]" to each page after the first once its image has loaded. Tests compare these
 * renderings online and after offline(), which clears the active network info for the rest of the
 * test. The instructions test also taps a row while the server's list is held back, then runs one
 * online pass and one offline pass.
 */
package com.example.insai.sport;

import static com.example.insai.sport.SportKit.downloadAll;
import static com.example.insai.sport.SportKit.downloaded;
import static com.example.insai.sport.SportKit.openPlan;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.example.insai.R;
import com.example.insai.activity.SportDetailActivity;
import com.example.insai.activity.SportInstructionsActivity;
import com.example.insai.activity.SportListActivity;
import com.example.insai.activity.TestSportActivity;
import com.example.insai.bean.SportInfo;
import com.example.insai.testing.AppTestCase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import stub.server.Backend;

/**
 * A movement's pictures and texts: SportDetailActivity (a page of all its instructions, then one
 * ActionDetailFragment per picture with its text) from the plan's list, offline and from a trial,
 * and the plan's SportInstructionsActivity.
 */
public class MovementInstructionsTest extends AppTestCase {

    private static void offline() {
        // With no active network info, the app sees no connection.
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
    }

    /** The detail screen's pages: the text of each, and of the picture pages whether a picture came. */
    private static String pages(Intent intent) throws Exception {
        // visible() attaches the window, so the pager's fragments get views.
        SportDetailActivity detail = Robolectric.buildActivity(SportDetailActivity.class, intent).setup().visible().get();
        final ViewPager pager = (ViewPager) detail.findViewById(R.id.vp_sport_detail);
        waitFor("the pages", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Waits until there are more pages than the first, since the picture pages are
                // added only after the data comes.
                return pager.getAdapter().getCount() > 1;
            }
        });
        StringBuilder shown = new StringBuilder();
        for (int i = 0; i < pager.getAdapter().getCount(); i++) {
            pager.setCurrentItem(i);
            // Idles after each page change so the page's fragment has created its view before it
            // is read.
            shadowOf(Looper.getMainLooper()).idle();
            final View page = ((FragmentPagerAdapter) pager.getAdapter()).getItem(i).getView();
            shown.append(text(page, R.id.tv_actiondetail_title)).append(": ").append(text(page, R.id.tv_actiondetail_desc));
            // Page 0 lists all the instructions and has no picture to wait for.
            if (i > 0) {
                waitFor("picture " + i, new Callable<Boolean>() {
                    @Override
                    public Boolean call() {
                        return ((ImageView) page.findViewById(R.id.iv_actiondetail_img)).getDrawable() != null;
                    }
                });
                shown.append(" [picture]");
            }
            shown.append('\n');
        }
        return shown.toString();
    }

    @Test
    public void aRowsDetailShowsTheServersPagesAndOfflineTheSameAgain() throws Exception {
        startServer();
        downloaded("m55.mp4");
        SportListActivity list = openPlan(19, "基础版工间操(新)", 0);
        ((ListView) list.findViewById(R.id.lv_sportlist)).performItemClick(SportKit.row(list, 0), 0, 0);
        Intent intent = shadowOf(list).getNextStartedActivity();
        String online = pages(intent);
        assertEquals("仰头望掌: 1. 双脚与肩同宽站立，双手十指交叉置于胸前。\n\n2. 双手翻掌向上推举，同时仰头看手背，停留两秒后还原。\n"
                + "仰头望掌: 双脚与肩同宽站立，双手十指交叉置于胸前。 [picture]\n"
                + "仰头望掌: 双手翻掌向上推举，同时仰头看手背，停留两秒后还原。 [picture]\n", online);
        // The same Intent, reopened offline, must render exactly as it did online.
        offline();
        assertEquals(online, pages(intent));
    }

    @Test
    public void aTextWithAnUnderscoreReadsBackOffline() throws Exception {
        startServer();
        for (Backend.Movement m : server.state().movements) {
            if (m.id == 55) {
                // The text of element 1 gets an underscore; offline it reads back only up to the
                // underscore, so "A_B" comes back as "A".
                m.elements.get(1).instructions = "双手翻掌向上推举_仰头看手背";
            }
        }
        downloaded("m55.mp4");
        SportListActivity list = openPlan(19, "基础版工间操(新)", 0);
        ((ListView) list.findViewById(R.id.lv_sportlist)).performItemClick(SportKit.row(list, 0), 0, 0);
        Intent intent = shadowOf(list).getNextStartedActivity();
        String online = pages(intent);
        offline();
        assertEquals(online.replace("_仰头看手背", ""), pages(intent));
    }

    @Test
    public void aTrialsDetailButtonShowsTheMovementTried() throws Exception {
        startServer();
        downloaded("m59.mp4");
        SportListActivity list = openPlan(19, "基础版工间操(新)", 0);
        // The button on row 1 starts a trial of the movement whose video m59.mp4 was marked as
        // downloaded.
        SportKit.rowButton(list, 1).performClick();
        TestSportActivity trial = Robolectric.buildActivity(TestSportActivity.class,
                shadowOf(list).getNextStartedActivity()).setup().get();
        // The trial's detail button must open that same movement's pages.
        trial.findViewById(R.id.iv_sport_List_test).performClick();
        assertEquals("L字伸展: 1. 上臂贴紧身体，小臂向前平举成L字。\n\n2. 小臂向外打开至最大幅度，再慢慢收回。\n"
                + "L字伸展: 上臂贴紧身体，小臂向前平举成L字。 [picture]\n"
                + "L字伸展: 小臂向外打开至最大幅度，再慢慢收回。 [picture]\n",
                pages(shadowOf(trial).getNextStartedActivity()));
    }

    @Test
    public void theCurrentPlansInstructionsListItsMovementsAndOpenTheirDetailOnline() throws Exception {
        startServer();
        SportListActivity list = openPlan(19, "基础版工间操(新)", 0);
        downloadAll(list);
        list.findViewById(R.id.bt_add_plan).performClick();

        SportInstructionsActivity early;
        // The block runs under server.state()'s monitor so that, as the inline note says, the row
        // is tapped before the server's list has come.
        synchronized (server.state()) {   // a row tapped before the server's list has come
            early = Robolectric.buildActivity(SportInstructionsActivity.class).setup().get();
            ListView rows = (ListView) early.findViewById(R.id.lv_sportinstructions_list);
            shadowOf(rows).populateItems();
            rows.performItemClick(rows.getChildAt(2), 2, 2);
        }
        // Even before the server answers, row 2 opens movement 62.
        assertEquals(62, ((SportInfo) shadowOf(early).getNextStartedActivity().getSerializableExtra("resultInfo")).getId());

        // One online pass, then one offline pass; offline() stays in effect once it is called.
        for (boolean online : new boolean[]{true, false}) {
            if (!online) {
                offline();
            }
            SportInstructionsActivity instructions = Robolectric.buildActivity(SportInstructionsActivity.class).setup().get();
            waitFor("the server's list", new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return !ShadowDialog.getLatestDialog().isShowing();   // "加载中..." closes on the answer
                }
            });
            assertEquals("基础版工间操(新)", text(instructions, R.id.tv_sportinstructions_title));
            ListView rows = (ListView) instructions.findViewById(R.id.lv_sportinstructions_list);
            shadowOf(rows).populateItems();
            // The plan's five movements.
            assertEquals(5, rows.getAdapter().getCount());
            final View first = rows.getChildAt(0);
            assertEquals("仰头望掌", text(first, R.id.tv_instructions_name));
            assertEquals("16次", text(first, R.id.tv_instructions_num));
            assertEquals("1.仰头时保持身体平衡；2.双手尽量向上方伸展，同时颈部尽量后仰。",
                    text(first, R.id.tv_instructions_profiles));
            waitFor("the movement's picture", new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return ((ImageView) first.findViewById(R.id.iv_instructions_png)).getDrawable() != null;
                }
            });
            rows.performItemClick(rows.getChildAt(2), 2, 2);
            Intent detail = shadowOf(instructions).getNextStartedActivity();
            // Online, a row opens the detail of movement 62; offline, no screen starts and a toast
            // asks for a network connection.
            if (online) {
                assertEquals(SportDetailActivity.class.getName(), detail.getComponent().getClassName());
                assertEquals(62, ((SportInfo) detail.getSerializableExtra("resultInfo")).getId());
            } else {
                assertNull(detail);
                assertEquals("请链接网络", ShadowToast.getTextOfLatestToast());
            }
        }
    }
}
