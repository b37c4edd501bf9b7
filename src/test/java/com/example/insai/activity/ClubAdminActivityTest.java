/*
 * Exercises the club screen and the new-member review screen against the local server whose
 * records the tests read and edit through server.state(). The phone number passed to open decides
 * whether the login is the admin or an ordinary member. The shown helper flattens the expandable
 * member list into strings. Network-driven updates are awaited with waitFor and waitForToast.
 * Child screens are built from the intent the club screen started, and their results are handed
 * back with receiveResult. The rows field is state shared between helpers: shown refills it, and
 * row indexes it by the same position as the strings.
 */
package com.example.insai.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ListView;

import com.example.insai.R;
import com.example.insai.testing.AppTestCase;
import com.example.insai.utils.SPUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import stub.server.Backend;

/**
 * The club screen as the Me tab's club row opens it once the login left the club state
 * (ClubID, IsCompanyAdmin, CompanyAdminName): members, profile, removing members, my department,
 * the invite.
 */
public class ClubAdminActivityTest extends AppTestCase {

    private final Application app = RuntimeEnvironment.getApplication();
    private ClubAdminActivity club;

    /**
     * Builds the screen for the given login but only creates it at first. The member list is
     * awaited before the screen is started, resumed and made visible.
     */
    private ClubAdminActivity open(String phone) throws Exception {
        startServer();
        loggedInAs(phone);
        ActivityController<ClubAdminActivity> screen =
                Robolectric.buildActivity(ClubAdminActivity.class, new Intent(app, ClubAdminActivity.class)).create();
        club = screen.get();
        waitForList();
        screen.start().resume().visible();
        return club;
    }

    private void waitForList() throws Exception {
        final ExpandableListView list = (ExpandableListView) club.findViewById(R.id.expandlistview_clubadmin);
        // Remembers the adapter present right after create. The wait ends once the screen installs
        // a different one, meaning the member list has arrived.
        final Object before = list.getExpandableListAdapter();
        waitFor("the member list", new Callable<Boolean>() {
            public Boolean call() {
                return list.getExpandableListAdapter() != before;
            }
        });
    }

    /** The list with every group open: "group count" and, indented, "name" or "*name(department)" for my row. */
    private List<View> rows = new ArrayList<>();

    /**
     * Expands every group and lays the list out so each visible row becomes a child, then renders
     * each child as a string. The same pass refills rows in the same order, so an index into the
     * returned list is also an index into rows.
     */
    private List<String> shown() {
        ExpandableListView list = (ExpandableListView) club.findViewById(R.id.expandlistview_clubadmin);
        for (int g = 0; g < list.getExpandableListAdapter().getGroupCount(); g++) {
            list.expandGroup(g);
        }
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        // The tall exact height lets all expanded rows be laid out in one pass. Any row falling
        // below 4000 pixels would not be a child and would be missing from the result.
        list.layout(0, 0, 480, 4000);
        rows.clear();
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            rows.add(row);
            if (row.findViewById(R.id.tv_item_clubfather_name) != null) {
                out.add(text(row, R.id.tv_item_clubfather_name) + " " + text(row, R.id.tv_item_clubfather_count));
            } else if (row.findViewById(R.id.tv_item_clubchild_name) != null) {
                out.add("  " + text(row, R.id.tv_item_clubchild_name));
            } else {
                out.add("  *" + text(row, R.id.tv_clubadmin_me_name) + "(" + text(row, R.id.tv_clubadmin_me_department) + ")");
            }
        }
        return out;
    }

    /**
     * Polls until the list matches, then asserts again in finally. On a timeout, the failure
     * therefore shows the expected and actual lists rather than only the wait's error.
     */
    private void waitForShown(String... rows) throws Exception {
        final List<String> expected = Arrays.asList(rows);
        try {
            waitFor("the list again", new Callable<Boolean>() {
                public Boolean call() {
                    return expected.equals(shown());
                }
            });
        } finally {
            assertEquals(expected, shown());
        }
    }

    /**
     * Looks the text up in a fresh render and returns the matching view. indexOf returns the first
     * match, so for text shown twice, such as the admin's own row under two groups, the upper row
     * is used.
     */
    private View row(String shownText) {
        int i = shown().indexOf(shownText);
        assertTrue(shownText + " in " + shown(), i >= 0);
        return rows.get(i);
    }

    @Test
    public void adminSeesMembersByDepartmentWithTheCounts() throws Exception {
        open("13800000001");
        // The admin's own marked row appears both in the admin group and under his department. An
        // empty department still appears as a group with 0/0.
        assertEquals(Arrays.asList("管理员 0/1", "  *张伟(研发部)", "研发部 0/1", "  *张伟(研发部)",
                "市场部 1/1", "  李娜", "未分配部门 0/0"), shown());
        assertEquals("俱乐部总人数  2", text(club, R.id.tv_clubadmin_personcount));
        assertEquals("1  今日运动人数", text(club, R.id.tv_clubadmin_sportperson));
        assertEquals("2", text(club, R.id.tv_clubadmin_departperson_count));
        assertEquals("00042", text(club, R.id.tv_clubadmin_id));
        assertEquals("每天运动半小时，健康工作五十年", ((EditText) club.findViewById(R.id.editvtext_clubadmin)).getText().toString());
    }

    @Test
    public void memberSeesHimselfInTheMeGroupAndPicksHisDepartment() throws Exception {
        open("13800000002");
        assertEquals(Arrays.asList("管理员 0/1", "  张伟", "我 1/1", "  *李娜(市场部)", "研发部 0/1", "  张伟",
                "市场部 1/1", "  李娜", "未分配部门 0/0"), shown());
        // For a member, the profile edit button is hidden.
        assertEquals(View.GONE, club.findViewById(R.id.btn_clubadmin_edit).getVisibility());

        row("  *李娜(市场部)").findViewById(R.id.tv_clubadmin_me_department).performClick();
        // Polls until the latest dialog is an EditDialog, so an earlier dialog is not mistaken for
        // the department picker.
        waitFor("the department choice", new Callable<Boolean>() {
            public Boolean call() {
                return ShadowDialog.getLatestDialog() instanceof com.example.insai.ui.EditDialog;
            }
        });
        Dialog choice = ShadowDialog.getLatestDialog();
        GridView grid = (GridView) choice.findViewById(R.id.gv_dialog);
        assertEquals(3, grid.getAdapter().getCount());
        assertEquals("行政部", grid.getAdapter().getItem(2));
        // Picks the third grid entry. The server record is checked once the dialog closes, and the
        // member must then appear in a group named after the new department.
        grid.performItemClick(grid.getChildAt(2), 2, 0);
        Backend.User me = server.state().user("13800000002");
        waitFor("the new department", new Callable<Boolean>() {
            public Boolean call() {
                return !choice.isShowing();
            }
        });
        assertEquals("行政部", me.department);
        waitForShown("管理员 0/1", "  张伟", "我 1/1", "  *李娜(行政部)", "研发部 0/1", "  张伟",
                "行政部 1/1", "  李娜", "未分配部门 0/0");
    }

    @Test
    public void memberOfAClubWithoutProfileSeesThePlaceholder() throws Exception {
        startServer();
        // Clearing the stored profile before login and before the screen is built means no profile
        // is loaded, and the field is expected to show the placeholder text.
        server.state().club(42).profile = null;
        loggedInAs("13800000002");
        club = Robolectric.buildActivity(ClubAdminActivity.class, new Intent(app, ClubAdminActivity.class)).setup().get();
        waitFor("the placeholder", new Callable<Boolean>() {
            public Boolean call() {
                return "管理员很懒，还没有完成俱乐部的介绍哦~~".equals(text(club, R.id.editvtext_clubadmin));
            }
        });
    }

    @Test
    public void adminTapsRemoveWhenTheListFailedToLoad() throws Exception {
        startServer();
        loggedInAs("13800000001");
        // Pointing the stored server address at a closed local port makes the list request fail.
        // The remove action then finds nothing selected and answers with a toast.
        SPUtil.put(app, "ChangeUrl", "http://127.0.0.1:1");
        club = Robolectric.buildActivity(ClubAdminActivity.class, new Intent(app, ClubAdminActivity.class)).setup().get();
        waitForToast("似乎已断开与互联网的连接");
        club.findViewById(R.id.tv_clubadmin_delete_deptperson).performClick();
        assertEquals("请选择要删除的成员", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void adminEditsTheProfileWithinTheRulesAndIsAskedBeforeLeavingUnsavedText() throws Exception {
        open("13800000001");
        Backend.Club c = server.state().club(42);
        EditText profile = (EditText) club.findViewById(R.id.editvtext_clubadmin);
        club.findViewById(R.id.btn_clubadmin_edit).performClick();
        assertEquals(View.VISIBLE, club.findViewById(R.id.btn_clubadmin_save).getVisibility());

        // Text containing a space is refused on save with a toast, and nothing reaches the server.
        profile.setText("每天 运动");
        club.findViewById(R.id.btn_clubadmin_save).performClick();
        assertEquals("输入内容不能有空格", ShadowToast.getTextOfLatestToast());

        // 81 characters is one past the limit. The field cuts the text to 80 and shows the toast
        // as soon as the text is set, before any save.
        StringBuilder longText = new StringBuilder();
        for (int i = 0; i < 81; i++) {
            longText.append('动');
        }
        profile.setText(longText);
        assertEquals("输入不得超过80个字符", ShadowToast.getTextOfLatestToast());
        assertEquals(80, profile.getText().length());

        profile.setText("每天运动半小时");
        club.findViewById(R.id.btn_clubadmin_save).performClick();
        waitForToast("保存成功");
        assertEquals("每天运动半小时", c.profile);
        assertEquals(View.VISIBLE, club.findViewById(R.id.btn_clubadmin_edit).getVisibility());

        // Backing out with unsaved text raises the question dialog. The negative button leaves
        // without saving, so the server keeps the previously saved text. The idle runs the click's
        // posted work.
        profile.setText("每天运动一小时");
        club.findViewById(R.id.rl_clubadmin_back).performClick();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("是否保存俱乐部介绍的更新？", shadowOf(ask).getMessage().toString());
        ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(club.isFinishing());
        assertEquals("每天运动半小时", c.profile);
    }

    @Test
    public void adminRemovesTheMembersOfADepartmentAfterConfirming() throws Exception {
        open("13800000001");
        // Ticking a department's group checkbox also ticks the checkboxes of every member in that
        // group.
        row("市场部 1/1").findViewById(R.id.checkbox_item_clubfather_select).performClick();
        assertTrue(((CheckBox) row("  李娜").findViewById(R.id.img_item_clubchild_select)).isChecked());

        club.findViewById(R.id.tv_clubadmin_delete_deptperson).performClick();
        // Remove starts the confirmation screen. Its result code and intent are delivered by hand
        // with receiveResult, because the two separately built activities are not linked.
        Intent ask = shadowOf(club).getNextStartedActivity();
        assertEquals(ClubDeletePersonActivity.class.getName(), ask.getComponent().getClassName());
        ClubDeletePersonActivity confirm = Robolectric.buildActivity(ClubDeletePersonActivity.class, ask).setup().get();
        confirm.findViewById(R.id.club_deleteperson_del).performClick();
        shadowOf(club).receiveResult(ask, shadowOf(confirm).getResultCode(), shadowOf(confirm).getResultIntent());
        waitForToast("删除成功");
        // A club of 0 on the server record is what these tests read as no longer in any club.
        assertEquals(0, server.state().user("13800000002").club);
        waitForShown("管理员 0/1", "  *张伟(研发部)", "研发部 0/1", "  *张伟(研发部)", "未分配部门 0/0");
        assertEquals("俱乐部总人数  1", text(club, R.id.tv_clubadmin_personcount));
    }

    @Test
    public void adminInvitesWithTheClubIdAsText() throws Exception {
        open("13800000001");
        club.findViewById(R.id.rl_clubadmin_share).performClick();
        AlertDialog panel = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(panel).clickOnItem(0);
        assertEquals("Wechat", ShareSDK.lastPlatform);
        assertEquals(Platform.SHARE_TEXT, ShareSDK.lastShare.getShareType());
        assertEquals("示例科技邀请您参加，请在8H工间操里，填写我们的俱乐部ID00042", ShareSDK.lastShare.getText());
    }

    /**
     * Set by openNewMembers and read by newMember, tick and backToTheClub, so openNewMembers must
     * run first in a test.
     */
    private PersonManagementActivity review;
    private Intent reviewIntent;

    /**
     * Keeps the started intent so backToTheClub can return the review screen's result against the
     * same request.
     */
    private void openNewMembers() {
        club.findViewById(R.id.linlayout_clubadmin_newpersonnel).performClick();
        reviewIntent = shadowOf(club).getNextStartedActivity();
        review = Robolectric.buildActivity(PersonManagementActivity.class, reviewIntent).setup().get();
    }

    /** The row of the new member with this name, as the list now draws it. */
    private View newMember(String name) {
        // Lays the list out at 480 by 2000 so its rows exist as children. It throws an
        // AssertionError naming the member if no laid-out row shows that name.
        ListView list = (ListView) review.findViewById(R.id.xlistview_personnelmanagement);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 2000);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (row.findViewById(R.id.tv_personnelmanagement_list_name) != null
                    && name.equals(text(row, R.id.tv_personnelmanagement_list_name))) {
                return row;
            }
        }
        throw new AssertionError(name + " not listed");
    }

    /** Ticks the new member's checkbox on the review screen. */
    private void tick(String name) {
        newMember(name).findViewById(R.id.checkbox_personnelmanagement_list_select).performClick();
    }

    /**
     * Back on the review screen sets its result. Handing that result to the club screen is what
     * the later list checks depend on.
     */
    private void backToTheClub() {
        review.findViewById(R.id.rl_personnelmanagement_back).performClick();
        shadowOf(club).receiveResult(reviewIntent, shadowOf(review).getResultCode(), shadowOf(review).getResultIntent());
    }

    @Test
    public void adminRefusesOneNewMemberAndAcceptsAnotherOnItsRow() throws Exception {
        open("13800000001");
        openNewMembers();
        tick("王强");
        // Refusing a ticked member clears their club on the server and labels the row. The other
        // new member stays unreviewed, with review 0.
        review.findViewById(R.id.tv_personnelmanagement_refuse).performClick();
        waitForToast("删除成功");
        assertEquals(0, server.state().user("13800000003").club);
        assertEquals("已拒绝", text(newMember("王强"), R.id.tv_personnelmanagement_list_result));
        assertEquals(0, server.state().user("13800000004").review);

        tick("陈晨");
        // The per-row accept button reviews only its own member, setting review to 1 on the
        // server.
        newMember("陈晨").findViewById(R.id.tv_personnelmanagement_list_accept).performClick();
        waitForToast("审核成功");
        assertEquals(1, server.state().user("13800000004").review);
        assertEquals("已接受", text(newMember("陈晨"), R.id.tv_personnelmanagement_list_result));

        backToTheClub();
        // The accepted member lands in the unassigned group. The refused member appears nowhere.
        waitForShown("管理员 0/1", "  *张伟(研发部)", "研发部 0/1", "  *张伟(研发部)", "市场部 1/1", "  李娜",
                "未分配部门 0/1", "  陈晨");
        assertEquals(View.GONE, club.findViewById(R.id.tv_clubadmin_departperson_count).getVisibility());
    }

    @Test
    public void adminRefusesAnotherNewMemberBeforeTheAcceptIsAnswered() throws Exception {
        open("13800000001");
        openNewMembers();
        tick("王强");
        // An accept and a refuse go out for two different members with no wait between them. The
        // wait passes only when each row ends with its own result, so neither answer may overwrite
        // or block the other.
        review.findViewById(R.id.tv_personnelmanagement_accept).performClick();
        tick("陈晨");
        review.findViewById(R.id.tv_personnelmanagement_refuse).performClick();
        waitFor("both answers", new Callable<Boolean>() {
            public Boolean call() {
                return "已接受".equals(text(newMember("王强"), R.id.tv_personnelmanagement_list_result))
                        && "已拒绝".equals(text(newMember("陈晨"), R.id.tv_personnelmanagement_list_result));
            }
        });
    }

    @Test
    public void adminAcceptsAgainWhenTheServerTurnedTheFirstTryDown() throws Exception {
        open("13800000001");
        openNewMembers();
        Backend.User wang = server.state().user("13800000003");
        wang.club = 0;   // he withdrew his request meanwhile
        tick("王强");
        review.findViewById(R.id.tv_personnelmanagement_accept).performClick();
        waitForToast("成员不存在");
        wang.club = 42;  // and asked again
        // The member is not ticked again before the second accept, so the failed first try must
        // leave the selection in place for the retry to succeed.
        idleFor(3);
        review.findViewById(R.id.tv_personnelmanagement_accept).performClick();
        waitForToast("审核成功");
        assertEquals(1, wang.review);
    }

    @Test
    public void adminAcceptsAllNewMembers() throws Exception {
        open("13800000001");
        openNewMembers();
        // The select-all box ticks every new member, so a single accept reviews both.
        review.findViewById(R.id.checkbox_personnelmanagement_allselect).performClick();
        review.findViewById(R.id.tv_personnelmanagement_accept).performClick();
        waitForToast("审核成功");
        assertEquals(1, server.state().user("13800000003").review);
        assertEquals(1, server.state().user("13800000004").review);
        assertEquals("已接受", text(newMember("王强"), R.id.tv_personnelmanagement_list_result));
        assertEquals("已接受", text(newMember("陈晨"), R.id.tv_personnelmanagement_list_result));
        backToTheClub();
        waitForShown("管理员 0/1", "  *张伟(研发部)", "研发部 0/1", "  *张伟(研发部)", "市场部 1/1", "  李娜",
                "未分配部门 0/2", "  王强", "  陈晨");
        // The total rises from 2 to 4 once both new members are accepted.
        assertEquals("俱乐部总人数  4", text(club, R.id.tv_clubadmin_personcount));
    }
}
