/*
 * Follows club membership from the Me tab of MainActivity. Tapping the club row opens a screen
 * that depends on the user's club state on the server. Each test then acts on that screen and
 * checks the server record and the stored ClubID together. One test joins by ID, sees the waiting
 * screen with the padded ID, and withdraws. The other changes club from the club screen, is
 * refused for its current club and an unknown ID, then moves. Child screens are built from the
 * intent their parent started, and results are returned with receiveResult.
 */
package com.example.insai.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.example.insai.R;
import com.example.insai.testing.AppTestCase;
import com.example.insai.utils.SPUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import stub.server.Backend;

/** Joining a club from the Me tab, waiting for review and withdrawing; changing club. */
public class ClubJoinTest extends AppTestCase {

    private final Application app = RuntimeEnvironment.getApplication();

    /** Starts the app on the Me tab. */
    private MainActivity openMeTab() {
        MainActivity main = startMain().get();
        tab(main, 2);
        return main;
    }

    /** Taps the club row and waits for the screen it opens. */
    private static Intent tapClubRow(final Activity main) throws Exception {
        // Clears earlier recorded starts so the poll below sees only the screen this tap opens.
        // The start is awaited rather than read at once.
        shadowOf(main).clearNextStartedActivities();
        main.findViewById(R.id.rl_clubset).performClick();
        waitFor("the club screen", new Callable<Boolean>() {
            public Boolean call() {
                return shadowOf(main).peekNextStartedActivity() != null;
            }
        });
        return shadowOf(main).getNextStartedActivity();
    }

    @Test
    public void joinByIdThenWaitWithThePaddedIdAndWithdraw() throws Exception {
        startServer();
        final Backend.User me = loggedInAs("13800000005");
        MainActivity main = openMeTab();
        Intent open = tapClubRow(main);
        assertEquals(FirstAddIDActivity.class.getName(), open.getComponent().getClassName());

        final FirstAddIDActivity add = Robolectric.buildActivity(FirstAddIDActivity.class, open).setup().get();
        // 99 names no club the server knows, so the screen stays open with an error toast and is
        // reused for the next try.
        type(add, R.id.et_firstadd_id, "99");
        add.findViewById(R.id.tv_firstaddid_sure).performClick();
        waitForToast("俱乐部ID不正确");

        type(add, R.id.et_firstadd_id, "42");
        add.findViewById(R.id.tv_firstaddid_sure).performClick();
        // A pending request leaves club at 42 and review at 0 on the server, and ClubID is stored
        // as text.
        waitFinishing("the waiting screen", add);
        assertEquals(42, me.club);
        assertEquals(0, me.review);
        assertEquals("42", SPUtil.getString(app, "ClubID"));

        // Back on the Me tab the club row asks the server again and opens the waiting screen.
        open = tapClubRow(main);
        assertEquals(FirstAddIdWiatActivity.class.getName(), open.getComponent().getClassName());
        final FirstAddIdWiatActivity wait = Robolectric.buildActivity(FirstAddIdWiatActivity.class, open).setup().get();
        // The waiting screen pads the ID to five digits, so 42 is shown as 00042.
        assertEquals("00042", text(wait, R.id.tv_firstaddwait_clubid));
        assertEquals("示例科技", text(wait, R.id.tv_firstaddwait_company));

        wait.findViewById(R.id.tv_firstaddwaitid_sure).performClick();
        waitForToast("撤销成功");
        assertTrue(wait.isFinishing());
        assertEquals(0, me.club);
        // Withdrawing resets the server's club to 0 and stores the text 0 as ClubID rather than
        // removing it.
        assertEquals("0", SPUtil.getString(app, "ClubID"));
    }

    @Test
    public void changingClubRefusesTheSameAndAnUnknownIdThenWaitsForTheNewClub() throws Exception {
        startServer();
        Backend.User me = loggedInAs("13800000002");
        Intent open = tapClubRow(openMeTab());
        assertEquals(ClubAdminActivity.class.getName(), open.getComponent().getClassName());
        ClubAdminActivity club = Robolectric.buildActivity(ClubAdminActivity.class, open).setup().get();

        club.findViewById(R.id.linlayout_clubadmin_inputid).performClick();
        Intent addIntent = shadowOf(club).getNextStartedActivity();
        final AddIDActivity add = Robolectric.buildActivity(AddIDActivity.class, addIntent).setup().get();
        type(add, R.id.et_id, "42");
        add.findViewById(R.id.tv_id_sure).performClick();
        // The club the member already belongs to is refused immediately with a toast, with no
        // wait, and the screen sets result code 3.
        assertEquals("您已加入示例科技", ShadowToast.getTextOfLatestToast());
        assertEquals(3, shadowOf(add).getResultCode());

        // A second AddIDActivity is built from the same intent for the remaining tries.
        final AddIDActivity again = Robolectric.buildActivity(AddIDActivity.class, addIntent).setup().get();
        type(again, R.id.et_id, "99");
        again.findViewById(R.id.tv_id_sure).performClick();
        waitForToast("请输入正确的俱乐部ID");
        assertEquals(42, me.club);

        type(again, R.id.et_id, "7");
        again.findViewById(R.id.tv_id_sure).performClick();
        waitFinishing("the new club", again);
        assertEquals(7, me.club);
        assertEquals(0, me.review);
        // Once the new screen's result reaches it, the club screen starts the waiting screen and
        // finishes itself.
        shadowOf(club).receiveResult(addIntent, shadowOf(again).getResultCode(), shadowOf(again).getResultIntent());
        Intent waitIntent = shadowOf(club).getNextStartedActivity();
        assertEquals(FirstAddIdWiatActivity.class.getName(), waitIntent.getComponent().getClassName());
        assertTrue(club.isFinishing());
        FirstAddIdWiatActivity wait = Robolectric.buildActivity(FirstAddIdWiatActivity.class, waitIntent).setup().get();
        // Same padding as above: 7 is shown as 00007.
        assertEquals("00007", text(wait, R.id.tv_firstaddwait_clubid));
        assertEquals("晨跑俱乐部", text(wait, R.id.tv_firstaddwait_company));
    }
}
