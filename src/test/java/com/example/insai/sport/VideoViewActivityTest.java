/*
 * Plays the video plan from the plan list through its two videos by firing each completion
 * listener by hand, then checks what follows: the upload to the stub server, the screen opened
 * next, and the values that screen and SPUtil hold. startVideoPlan adds plan 16 and opens the
 * player from the intent the list starts; playToTheEnd then plays it out and returns the next
 * screen's intent. localHour sets the default time zone before the plan starts, so the chosen hour
 * decides whether the upload falls in its window; the base class restores the zone after each
 * test.
 */
package com.example.insai.sport;

import static com.example.insai.sport.SportKit.downloadAll;
import static com.example.insai.sport.SportKit.openPlan;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.media.MediaPlayer;
import android.widget.VideoView;

import com.example.insai.R;
import com.example.insai.XutilsApplication;
import com.example.insai.activity.PerfactCoinActivity;
import com.example.insai.activity.ShareRandomCoinActivity;
import com.example.insai.activity.ShareScoreActivity;
import com.example.insai.activity.SportListActivity;
import com.example.insai.activity.VideoBikeActivity;
import com.example.insai.activity.VideoViewActivity;
import com.example.insai.db.info.SportListDBInfo;
import com.example.insai.testing.AppTestCase;
import com.example.insai.utils.SPUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowVideoView;

import java.util.Calendar;
import java.util.concurrent.Callable;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.wechat.friends.Wechat;

/**
 * The video plan (VideoViewActivity, from the plan list's "开始运动" or "试一试"): its videos in
 * order, the upload at the end (08:00-17:59 only, read from the local clock), and the result and
 * share screens that follow.
 */
public class VideoViewActivityTest extends AppTestCase {

    /** Video plan 16 downloaded and added; then "开始运动" or the trial button. */
    private VideoViewActivity startVideoPlan(boolean trial) throws Exception {
        final SportListActivity list = openPlan(16, "办公室视频操", 1);
        downloadAll(list);
        list.findViewById(R.id.bt_add_plan).performClick();
        // Adding the plan is answered through an xUtils callback on the main looper, so the
        // button's label turning to 开始运动 is the sign it is done; only then does a second click on
        // the same button start the plan.
        waitFor("the plan added", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "开始运动".equals(text(list, R.id.bt_add_plan));
            }
        });
        // The same button, now 开始运动, starts the full plan; sportlist_testsport starts the trial,
        // which ends on PerfactCoinActivity and uploads nothing.
        list.findViewById(trial ? R.id.sportlist_testsport : R.id.bt_add_plan).performClick();
        Intent intent = shadowOf(list).getNextStartedActivity();
        assertEquals(VideoViewActivity.class.getName(), intent.getComponent().getClassName());
        // Robolectric only records the started intent, so it is replayed into a fresh
        // VideoViewActivity here.
        return Robolectric.buildActivity(VideoViewActivity.class, intent).setup().get();
    }

    private static ShadowVideoView screen(VideoViewActivity player) {
        return shadowOf((VideoView) player.findViewById(R.id.videoView));
    }

    /** Plays the plan's two videos to their end; gives the screen opened after them. */
    private Intent playToTheEnd(VideoViewActivity player) throws Exception {
        // Each onCompletion call plays the part of a video reaching its end: after the first, the
        // path must move to m102 with the activity still open; after the second, the player
        // finishes and starts the result screen.
        ShadowVideoView screen = screen(player);
        assertTrue(screen.getVideoPath(), screen.getVideoPath().endsWith("/game9666/m101.mp4"));
        screen.getOnCompletionListener().onCompletion(new MediaPlayer());
        assertTrue(screen.getVideoPath(), screen.getVideoPath().endsWith("/game9666/m102.mp4"));
        assertTrue(!player.isFinishing());
        screen.getOnCompletionListener().onCompletion(new MediaPlayer());
        // Polled rather than checked once, since waitFor keeps running the main looper, where
        // xUtils posts its callbacks.
        waitFinishing("the result screen", player);
        return shadowOf(player).getNextStartedActivity();
    }

    @Test
    public void theVideosPlayInOrderAndTheResultIsUploadedDuringWorkingHours() throws Exception {
        // Hour 10 falls inside the 08:00-17:59 window, so the result is uploaded.
        localHour(10);
        startServer();
        loggedInAs("13800000001");   // takes part in an activity that gives 5 H-coins a day
        int workouts = server.state().workouts.size();
        Intent result = playToTheEnd(startVideoPlan(false));

        // Exactly one workout is added, and the upload carries plan id 16, an overall perfect of
        // 80 and one entry per video, each with its mid, perfect and longtime, in the order they
        // played.
        assertEquals(workouts + 1, server.state().workouts.size());
        assertEquals(16, server.state().lastUpload.get("id").getAsInt());
        assertEquals(80, server.state().lastUpload.get("perfect").getAsInt());
        assertEquals("[{\"mid\":101,\"perfect\":80,\"longtime\":4000},{\"mid\":102,\"perfect\":80,\"longtime\":4000}]",
                server.state().lastUpload.get("list").toString());
        // This user's activity gives 5 H-coins a day, so the coin screen follows with hCoin 5; the
        // score and stopAppSign 1 are left in SPUtil.
        assertEquals(ShareRandomCoinActivity.class.getName(), result.getComponent().getClassName());
        assertEquals("5", result.getStringExtra("hCoin"));
        assertEquals(80, SPUtil.getInt(RuntimeEnvironment.getApplication(), "fperfectscore"));
        assertEquals(1, SPUtil.getInt(RuntimeEnvironment.getApplication(), "stopAppSign"));
    }

    /** VideoBikeActivity plays the same stored plan; a video that can't be played closes its loading dialog. */
    @Test
    public void theBikePlayerPlaysThePlanAndAnUnplayableVideoLeavesNoLoadingDialog() throws Exception {
        startServer();
        loggedInAs("13800000001");
        // Copying the video player's intent and changing only its class starts the bike player
        // with the very same extras.
        Intent intent = startVideoPlan(false).getIntent();
        VideoBikeActivity player = Robolectric.buildActivity(VideoBikeActivity.class,
                new Intent(intent).setClass(RuntimeEnvironment.getApplication(), VideoBikeActivity.class)).setup().get();
        ShadowVideoView screen = shadowOf(player.videoView);
        assertTrue(String.valueOf(screen.getVideoPath()), String.valueOf(screen.getVideoPath()).endsWith("/game9666/m101.mp4"));
        // An error on the first video must dismiss the loading dialog, checked through the
        // activity's own dialog field.
        screen.getOnErrorListener().onError(new MediaPlayer(), MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        assertFalse(player.dialog.isShowing());
    }

    @Test
    public void anAfternoonUploadAfterYesterdaysCountsOneFrameToday() throws Exception {
        // Hour 14 is in the window. The stored stopAppDate is yesterday's, with the month as
        // Calendar numbers it, from 0, so total_jd 1 belongs to a past day; after the upload it
        // reads 1, this upload alone, not 2.
        localHour(14);
        startServer();
        loggedInAs("13800000001");
        Application app = RuntimeEnvironment.getApplication();
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DATE, -1);
        SPUtil.put(app, "total_jd", 1);   // as yesterday morning's upload left it
        SPUtil.put(app, "stopAppSign", 1);
        SPUtil.put(app, "stopAppDate", yesterday.get(Calendar.MONTH) + "/" + yesterday.get(Calendar.DAY_OF_MONTH));
        playToTheEnd(startVideoPlan(false));
        assertEquals(1, SPUtil.getInt(app, "total_jd"));
    }

    /** Nothing to play, or a video the player can't open: the loading dialog goes, so back works. */
    @Test
    public void aVideoThatCannotPlayClosesTheLoadingDialog() throws Exception {
        // Built with no intent and nothing saved in the database, the player has no video, yet its
        // loading dialog must already be gone.
        Robolectric.buildActivity(VideoViewActivity.class).setup();   // no plan saved
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // A plan row is saved straight through xUtils' DbManager with a video URL whose file was
        // never downloaded; the next player built reads it and gets the error fired below.
        SportListDBInfo row = new SportListDBInfo();   // a saved plan whose video isn't there
        row.setId(101);
        row.setName("101颈部拉伸");
        row.setGif("http://127.0.0.1/m101.mp4");
        ((XutilsApplication) RuntimeEnvironment.getApplication()).getDbManager().save(row);
        VideoViewActivity player = Robolectric.buildActivity(VideoViewActivity.class).setup().get();
        screen(player).getOnErrorListener().onError(new MediaPlayer(), MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void outsideWorkingHoursNothingIsUploadedAndTheScoreShows() throws Exception {
        // Hour 20 lies past 17:59: no workout is added, lastUpload stays null, and the plain
        // ShareScoreActivity follows instead of the coin screen.
        localHour(20);
        startServer();
        loggedInAs("13800000001");
        int workouts = server.state().workouts.size();
        Intent result = playToTheEnd(startVideoPlan(false));
        assertEquals(workouts, server.state().workouts.size());
        assertNull(server.state().lastUpload);
        assertEquals(ShareScoreActivity.class.getName(), result.getComponent().getClassName());
    }

    @Test
    public void aTrialShowsItsScoreAndUploadsNothing() throws Exception {
        localHour(10);
        startServer();
        loggedInAs("13800000001");
        // Even at hour 10 the trial leaves lastUpload null and goes to PerfactCoinActivity;
        // replaying that intent shows the score 80.
        Intent result = playToTheEnd(startVideoPlan(true));
        assertEquals(PerfactCoinActivity.class.getName(), result.getComponent().getClassName());
        assertNull(server.state().lastUpload);
        PerfactCoinActivity coin = Robolectric.buildActivity(PerfactCoinActivity.class, result).setup().get();
        assertEquals("80", text(coin, R.id.tv_perfact_hcoin));
    }

    @Test
    public void sharingAResultGivesTheDailyPointsOnce() throws Exception {
        localHour(10);
        startServer();
        stub.server.Backend.User user = loggedInAs("13800000001");
        Intent result = playToTheEnd(startVideoPlan(false));
        ShareRandomCoinActivity coins = Robolectric.buildActivity(ShareRandomCoinActivity.class, result).setup().get();
        assertEquals("+5", text(coins, R.id.tv_sharerandomhcoins_sure));
        assertEquals("80", text(coins, R.id.tv_randomrandomhcoins_perfectscore));
        // The count is taken before the share, so the one new record is found at this index.
        final int records = server.state().records.size();
        coins.findViewById(R.id.img_randomrandomhcoins_weixin).performClick();
        // lastPlatform and lastShare record the call made to ShareSDK, so the test checks the
        // chosen platform and the text, which carries the score 80.
        assertEquals(Wechat.NAME, ShareSDK.lastPlatform);
        assertEquals("我做体感工间操得了80分，你也来试试吧~", ShareSDK.lastShare.getText());
        waitFor("the point", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return server.state().records.size() == records + 1;
            }
        });
        // The new record is a share (type 4) worth 10 points for this user; one second of app time
        // later the coin screen has finished.
        stub.server.Backend.Record point = server.state().records.get(records);
        assertEquals(4, point.type);
        assertEquals(10, point.jf);
        assertEquals(user.id, point.uid);
        idleFor(1);
        assertTrue(coins.isFinishing());

        // The score screen, as the player opens it when no coins came: no extras.
        ShareScoreActivity score = Robolectric.buildActivity(ShareScoreActivity.class).setup().get();
        assertEquals("80", text(score, R.id.tv_sharescore));
        // A second share, to QZone from the score screen, is given half a second; the count
        // staying at records + 1 shows the day's points were not given again.
        score.findViewById(R.id.rlayout_sharescore_qqzone).performClick();
        assertEquals("QZone", ShareSDK.lastPlatform);
        allowTimeForRequests();
        assertEquals(records + 1, server.state().records.size());
    }
}
