/*
 * Exercises SportListActivity for set 19 of the stub server through SportKit's helpers. It covers
 * the row list and its images, downloads from one row and from "全部下载", the rule that a plan can be
 * added only once every video is present, and deleting the videos again. A download is checked by
 * comparing each file's length in the stub's media folder and in the app's video folder, and by
 * counting the folder's entries. Flaky is a small HTTP server on its own thread; a movement's gif
 * URL is pointed at it so that answers break off a set number of times. Tests change
 * server.state() before openPlan so that the app reads the altered URLs.
 */
package com.example.insai.sport;

import static com.example.insai.sport.SportKit.currentPlan;
import static com.example.insai.sport.SportKit.downloadAll;
import static com.example.insai.sport.SportKit.media;
import static com.example.insai.sport.SportKit.openPlan;
import static com.example.insai.sport.SportKit.row;
import static com.example.insai.sport.SportKit.rowButton;
import static com.example.insai.sport.SportKit.video;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.example.insai.R;
import com.example.insai.activity.SportDetailActivity;
import com.example.insai.activity.SportListActivity;
import com.example.insai.bean.SportInfo;
import com.example.insai.db.info.SportListDBInfo;
import com.example.insai.testing.AppTestCase;
import com.example.insai.utils.SPUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.Callable;

import stub.server.Backend;

/** A plan's movement list: rows, video downloads, adding the plan, deleting its videos. */
public class SportListActivityTest extends AppTestCase {

    /**
     * row first lays out the list, so the clicked view is the one on screen; position and id are
     * both i.
     */
    private static void clickRow(SportListActivity list, int i) {
        ((ListView) list.findViewById(R.id.lv_sportlist)).performItemClick(row(list, i), i, i);
    }

    @Test
    public void showsThePlansMovementsWithTheirImages() throws Exception {
        startServer();
        final SportListActivity list = openPlan(19, "基础版工间操(新)", 0);
        // Five movements of set 19, plus the footer, which the adapter also counts.
        assertEquals(5 + 1, ((ListView) list.findViewById(R.id.lv_sportlist)).getAdapter().getCount());
        assertEquals("仰头望掌", text(row(list, 0), R.id.tv_sport_name));
        assertEquals("训练:16次", text(row(list, 0), R.id.tv_sport_cs));
        assertEquals("锻炼部位：颈部、肩部", text(row(list, 0), R.id.tv_buwei));
        // No video has been downloaded yet, so each row offers a download.
        assertEquals("立即下载", rowButton(list, 0).getCurrentText());
        assertEquals("全部下载", text(list, R.id.bt_add_plan));
        final ImageView image = (ImageView) row(list, 0).findViewById(R.id.iv_sport);
        waitFor("the movement's image", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Picasso hands its results over in 200 ms batches, timed by Robolectric's clock.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
                // Picasso's own drawable: the row shows the movement's png, not the placeholder.
                Drawable shown = image.getDrawable();
                return shown != null && "PicassoDrawable".equals(shown.getClass().getSimpleName());
            }
        });
    }

    @Test
    public void aRowDownloadsItsVideoAndOnlyThenOpensTheMovement() throws Exception {
        startServer();
        final SportListActivity list = openPlan(19, "基础版工间操(新)", 0);
        clickRow(list, 1);
        // A row whose video is missing only shows a toast and starts nothing.
        assertEquals("请下载此动作", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(list).getNextStartedActivity());

        // Only this row's button is used, so only m59.mp4 should arrive.
        rowButton(list, 1).performClick();
        waitFor("m59.mp4", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "训练".equals(rowButton(list, 1).getCurrentText());
            }
        });
        // Equal lengths mean the whole file arrived; m55.mp4, which belongs to another row, stays
        // absent.
        assertEquals(media("m59.mp4").length(), video("m59.mp4").length());
        assertFalse(video("m55.mp4").exists());
        clickRow(list, 1);
        Intent detail = shadowOf(list).getNextStartedActivity();
        assertEquals(SportDetailActivity.class.getName(), detail.getComponent().getClassName());
        // The movement is passed as a serialized SportInfo under "resultInfo".
        assertEquals(59, ((SportInfo) detail.getSerializableExtra("resultInfo")).getId());
    }

    /** Taps the header's "全部下载" and waits for the footer's next step. */
    private static void headerDownload(final SportListActivity list) throws Exception {
        // The header's button, not the footer's bt_add_plan.
        list.findViewById(R.id.tv_all_loads).performClick();
        waitFor("the footer's next step", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The footer switches to "添加计划" only when every video is present, so this also
                // waits for all downloads.
                return "添加计划".equals(text(list, R.id.bt_add_plan));
            }
        });
    }

    /** The header's "全部下载" fetches through the rows' buttons; the footer follows. */
    @Test
    public void headerDownloadsAll() throws Exception {
        // kept short: xUtils names each download's lock by a hash of its path, which on a path as
        // long as Robolectric's storage for a long test name no longer tells two files apart
        startServer();
        final SportListActivity list = openPlan(19, "基础版工间操(新)", 0);
        // The header works through the rows' buttons, so the rows must be laid out before it is
        // tapped.
        row(list, 0);   // the rows on screen
        headerDownload(list);
        // One file per movement; no partial or extra files remain.
        assertEquals(5, video("").list().length);
    }

    @Test
    public void downloadAllRenamesEachFileAndTriesABrokenOneAgain() throws Exception {
        startServer();
        Flaky flaky = new Flaky(media("m62.mp4"));
        for (Backend.Movement m : server.state().movements) {
            if (m.id == 62) {
                // Only movement 62 is fetched from Flaky; the others still come from the stub
                // server.
                m.gif = flaky.url + "/m62.mp4";
            }
        }
        try {
            SportListActivity list = openPlan(19, "基础版工间操(新)", 0);
            // downloadAll returns when the footer button is enabled again, after every download
            // has finished or failed.
            downloadAll(list);
            assertEquals("添加计划", text(list, R.id.bt_add_plan));
            assertEquals("已下载完毕", ShadowToast.getTextOfLatestToast());
            // The first answer breaks off half way and the second is whole, so two requests mean
            // the broken file was fetched once more.
            assertEquals(2, flaky.requests);
            for (String name : new String[]{"m55.mp4", "m59.mp4", "m62.mp4", "m69.mp4", "m70.mp4"}) {
                // The name is the assertion's message, so a failure tells which file differs.
                assertEquals(name, media(name).length(), video(name).length());
            }
            assertEquals(5, video("").list().length);   // no "...mp4cache" left
            // This row's button reads "训练" as well once the retried file is in place.
            assertEquals("训练", rowButton(list, 2).getCurrentText());
        } finally {
            flaky.close();
        }
    }

    /** A video whose server can't be reached, and one that breaks off half way twice: neither is kept. */
    @Test
    public void brokenNotKept() throws Exception {
        startServer();
        ServerSocket closed = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        // Binding to port 0 and closing again gives a loopback port that nothing listens on, so a
        // connection to it is refused.
        closed.close();
        Flaky flaky = new Flaky(media("m69.mp4"));
        // With the one retry shown above, both tries for m69.mp4 break off half way.
        flaky.halves = 2;
        for (Backend.Movement m : server.state().movements) {
            if (m.id == 62) {
                m.gif = "http://127.0.0.1:" + closed.getLocalPort() + "/m62.mp4";
            } else if (m.id == 69) {
                m.gif = flaky.url + "/m69.mp4";
            }
        }
        try {
            downloadAll(openPlan(19, "基础版工间操(新)", 0));
            assertFalse(video("m62.mp4").exists());
            assertFalse(video("m69.mp4").exists());
            // The failures do not stop the other downloads: m70.mp4 still arrives whole.
            assertEquals(media("m70.mp4").length(), video("m70.mp4").length());
        } finally {
            flaky.close();
        }
    }

    /** The header's "全部下载" with the list scrolled down to the two rows still missing their videos. */
    @Test
    public void headerScrolled() throws Exception {
        startServer();
        for (String name : new String[]{"m55.mp4", "m69.mp4", "m70.mp4"}) {
            // Three of the five files are put in place beforehand, so only m59.mp4 and m62.mp4 are
            // missing.
            SportKit.downloaded(name);
        }
        final SportListActivity list = openPlan(19, "基础版工间操(新)", 0);
        ListView rows = (ListView) list.findViewById(R.id.lv_sportlist);
        rows.setSelection(1);
        // Runs the pending layout so the new selection takes effect before it is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, rows.getFirstVisiblePosition());
        // Only positions 1 and 2 are on screen; row 0 is scrolled out of view.
        assertEquals(2, rows.getLastVisiblePosition());
        headerDownload(list);
        // Both missing videos arrive even with the first row off screen.
        assertEquals(5, video("").list().length);
    }

    @Test
    public void offlineASetWithoutCachedRowsOpensEmpty() throws Exception {
        startServer();
        openPlan(19, "基础版工间操(新)", 0);   // the rows of set 19 are cached, none of set 21
        Application app = RuntimeEnvironment.getApplication();
        // A null active network makes the app see no connection.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        Intent intent = new Intent(app, SportListActivity.class);
        intent.putExtra("id", 21);
        intent.putExtra("SportName", "颈肩放松操");
        intent.putExtra("webViewUrl", "");
        intent.putExtra("video", 0);
        SportListActivity list = Robolectric.buildActivity(SportListActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // Set 21 has no cached rows and cannot be fetched offline, so only the footer remains.
        assertEquals(1, ((ListView) list.findViewById(R.id.lv_sportlist)).getAdapter().getCount());   // the footer
    }

    @Test
    public void aBraceletTrialGetsTheSavedAddress() throws Exception {
        startServer();
        Application app = RuntimeEnvironment.getApplication();
        for (String name : new String[]{"m55.mp4", "m59.mp4", "m62.mp4", "m69.mp4", "m70.mp4"}) {
            // With every video in place the footer button adds the plan at once, with nothing to
            // download.
            SportKit.downloaded(name);
        }
        SportListActivity list = openPlan(19, "基础版工间操(新)", 0);
        list.findViewById(R.id.bt_add_plan).performClick();   // the current plan now
        assertEquals(View.VISIBLE, list.findViewById(R.id.linlayout_sportlist_sport).getVisibility());
        SPUtil.put(app, "IsbluetoothConnect", true);
        SPUtil.put(app, "BraceletBluetoothAddress", "00:11:22:33:44:55");
        SPUtil.put(app, "isHaveBluetoothAddress", true);
        list.findViewById(R.id.sportlist_testsport).performClick();
        // The three saved values mark a connected bracelet; the trial passes the saved address on
        // in the intent it starts.
        assertEquals("00:11:22:33:44:55", shadowOf(list).getNextStartedActivity().getStringExtra("BraceletBluetoothAddress"));
    }

    @Test
    public void addingThePlanNeedsEveryVideoThenMakesItTheCurrentPlan() throws Exception {
        startServer();
        Backend.User user = loggedInAs("13800000002");   // her plan is 21
        Application app = RuntimeEnvironment.getApplication();
        final SportListActivity list = openPlan(19, "基础版工间操(新)", 0);
        downloadAll(list);
        // One file is removed after the download, so the plan is no longer complete.
        assertTrue(video("m70.mp4").delete());
        list.findViewById(R.id.bt_add_plan).performClick();
        assertEquals("下载所有动作才能添加哦~", ShadowToast.getTextOfLatestToast());
        // The refused add leaves both the database and the saved "sportId" untouched.
        assertEquals(0, currentPlan().size());
        assertEquals(0, SPUtil.getInt(app, "sportId"));

        // Only the missing m70.mp4 has to be fetched again.
        downloadAll(list);
        list.findViewById(R.id.bt_add_plan).performClick();
        waitFor("the server's answer", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // For a logged-in user the label changes only after the server has answered, so
                // the test waits for it.
                return "开始运动".equals(text(list, R.id.bt_add_plan));
            }
        });
        assertEquals("添加成功", ShadowToast.getTextOfLatestToast());
        // The server has recorded 19 as this user's plan, in place of 21.
        assertEquals(19, user.msid);
        assertEquals(19, SPUtil.getInt(app, "sportId"));
        assertEquals("基础版工间操(新)", SPUtil.getString(app, "sportname"));
        // The activity sets result code 100 for whoever opened it.
        assertEquals(100, shadowOf(list).getResultCode());
        List<SportListDBInfo> plan = currentPlan();
        assertEquals(5, plan.size());
        // Rows are saved in the plan's order; the fifth is the last movement.
        assertEquals("070原地踏步", plan.get(4).getName());
    }

    @Test
    public void updateVideosDeletesThePlansVideos() throws Exception {
        startServer();
        SportListActivity list = openPlan(19, "基础版工间操(新)", 0);
        downloadAll(list);
        list.findViewById(R.id.bt_add_plan).performClick();
        // No user is logged in here, and the new label is read at once with no wait.
        assertEquals("开始运动", text(list, R.id.bt_add_plan));
        assertEquals("更新视频", text(list, R.id.sportlist_formalsport));

        list.findViewById(R.id.sportlist_formalsport).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs what the confirmation queued on the main thread before the folder is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, video("").list().length);
        // With the videos gone, both the footer and each row offer a download again.
        assertEquals("全部下载", text(list, R.id.bt_add_plan));
        assertEquals("立即下载", rowButton(list, 0).getCurrentText());

        downloadAll(list);   // the plan stays the current one: back to "更新视频"
        assertEquals(5, video("").list().length);
        assertEquals("更新视频", text(list, R.id.sportlist_formalsport));
        assertEquals(View.VISIBLE, list.findViewById(R.id.linlayout_sportlist_sport).getVisibility());
        // The footer button is hidden again while the start and update buttons show.
        assertEquals(View.GONE, list.findViewById(R.id.bt_add_plan).getVisibility());
    }

    /** Serves one file over HTTP; the first answer breaks off half way and closes. */
    static final class Flaky extends Thread {
        final ServerSocket socket;
        final byte[] data;
        final String url;
        /**
         * volatile because the server thread increments it while the test thread reads it.
         */
        volatile int requests;
        /** How many answers break off half way. */
        volatile int halves = 1;

        /**
         * The whole file is read once, and every answer sends these same bytes.
         */
        Flaky(File file) throws IOException {
            data = Files.readAllBytes(file.toPath());
            socket = new ServerSocket(0, 5, InetAddress.getLoopbackAddress());
            // The URL has no path; the request line is never read, so any path gets the same file.
            url = "http://127.0.0.1:" + socket.getLocalPort();
            // A daemon thread does not keep the JVM running if close is never called.
            setDaemon(true);
            start();
        }

        @Override
        public void run() {
            while (true) {
                try (Socket s = socket.accept()) {
                    BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream()));
                    // Reads up to the blank line that ends the request headers, so the client's
                    // request has been read before the answer is sent.
                    for (String line = in.readLine(); line != null && !line.isEmpty(); line = in.readLine()) {
                        // the request's headers
                    }
                    OutputStream out = s.getOutputStream();
                    // Content-Length always gives the full size, so a client that gets half the
                    // bytes and then a closed connection sees a short body.
                    out.write(("HTTP/1.1 200 OK\r\nContent-Length: " + data.length + "\r\nConnection: close\r\n\r\n").getBytes());
                    // requests is incremented after the compare. With halves 1, the first request
                    // (0 < 1) gets half and the second gets all. With halves 2, requests 0 and 1
                    // get half and request 2 gets all.
                    out.write(data, 0, requests++ < halves ? data.length / 2 : data.length);
                    out.flush();
                } catch (IOException e) {
                    // accept fails once close has shut the socket, which ends the thread; an
                    // IOException from any single connection ends the loop as well.
                    return;
                }
            }
        }

        void close() throws IOException {
            // Closing the socket makes the blocked accept fail, so run returns.
            socket.close();
        }
    }
}
