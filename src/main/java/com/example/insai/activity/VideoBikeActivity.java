/*
 * Plays a sequence of exercise videos from external storage, one for each SportListDBInfo row read
 * from the local database, and moves to the next clip each time one completes. After the last clip
 * it builds a JSON score upload. Depending on the token, the hour of day and the test flag, it
 * then posts that upload, opens a test coin screen or goes straight to a score-sharing screen. A
 * successful post clears cached list responses, records the morning or afternoon window in
 * preferences and opens a coin or score screen; a failed post offers a retry. currentPage is the
 * cursor shared by loadVideo, onCompletion and the exit dialog.
 */
package com.example.insai.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.widget.MediaController;
import android.widget.RelativeLayout;
import android.widget.Toast;
import android.widget.VideoView;

import com.example.insai.R;
import com.example.insai.XutilsApplication;
import com.example.insai.bean.GetHCoinRequestJson;
import com.example.insai.bean.InsertUserInfo;
import com.example.insai.bean.InsertUserJson;
import com.example.insai.db.info.SportListDBInfo;
import com.example.insai.utils.ACache;
import com.example.insai.utils.CleanCache;
import com.example.insai.utils.SPUtil;
import com.example.insai.utils.T;
import com.example.insai.utils.XUtil;
import com.google.gson.Gson;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xutils.DbManager;
import org.xutils.common.Callback;
import org.xutils.ex.DbException;
import org.xutils.x;

/**
 * Acts as its own VideoView listener, so the prepare, completion and error callbacks all land in
 * this activity.
 */
public class VideoBikeActivity extends Activity implements MediaPlayer.OnPreparedListener,
            MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {
    private final String TAG = VideoBikeActivity.class.getName();
    public VideoView videoView;
    public MediaController mediaController;
    public ProgressDialog dialog;
    public int videoPosition = 0; //记录视频播放位置
    private DbManager db;
    /**
     * Every row of the sport table, in the order findAll returns them; currentPage indexes into it
     * and its size decides when the session is over.
     */
    private List<SportListDBInfo> sportDbInfos;
    /**
     * Sent as the id of the score upload.
     */
    private int sportId;
    private String token;
    /**
     * Kept as a field so a retry from the failure dialog re-posts the same body without rebuilding
     * it.
     */
    private String json;
    /**
     * When set, the upload step opens a local coin screen instead of calling the server.
     */
    private boolean isTest = false;
    private int currentPage = 0;
    private ACache mACache;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_videoview);
        mACache = ACache.get(this);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        token = SPUtil.getString(x.app(), "token");
        final Intent intent = getIntent();
        // 0 is the default when the extra is absent, which triggers the fallback to the stored
        // preference.
        sportId = intent.getIntExtra("sportId", 0);
        if (sportId == 0){
            sportId =  SPUtil.getInt(x.app(), "sportId");
        }
        String teststr = intent.getStringExtra("test");
        if (teststr != null) {
            if (teststr.equals("test")) {
                isTest = true;
            }
        }
        db = ((XutilsApplication) x.app()).getDbManager();
        try {
            // If the query throws, sportDbInfos stays null and the later get call fails inside
            // loadVideo's catch.
            sportDbInfos = db.findAll(SportListDBInfo.class);
        } catch (DbException e) {
            e.printStackTrace();
        }
        dialog = new ProgressDialog(this);
        dialog.setTitle("视屏播放器");
        dialog.setMessage("正在加载...");
        // Not cancelable; it is dismissed once the video is prepared or fails to play.
        dialog.setCancelable(false);

        videoView = (VideoView) findViewById(R.id.videoView);
        videoView.setMediaController(mediaController);
        videoView.setOnCompletionListener(this);
        videoView.setOnPreparedListener(this);
        videoView.setOnErrorListener(this);
        // Starts the first clip, page 0, right away; onPrepared then dismisses the loading dialog.
        loadVideo();

    }

    private void loadVideo() {
        Log.d(TAG, "load video");
        dialog.show();
        try {
            // Keeps only the text after the last slash of the gif value, for example
            // ".../clips/a.mp4" gives "a.mp4". With no slash, lastIndexOf returns -1, so the whole
            // string is used.
            String fileName = sportDbInfos.get(currentPage).getGif().substring(sportDbInfos.get(currentPage).getGif().lastIndexOf("/") + 1);
            // Preparation is asynchronous: either onPrepared or onError later closes the dialog
            // shown above.
            videoView.setVideoPath(Environment.getExternalStorageDirectory() + "/game9666/" + fileName);
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        }
    }

    @Override
    protected void onStart() {
        Log.d(TAG, "onStart");
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Pauses playback when the activity is no longer visible; onStart only logs.
        stopVideo();
    }

    private void stopVideo() {
        videoView.pause();
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        Log.d(TAG, "onConfigurationChanged");
        super.onConfigurationChanged(newConfig);
    }

    @Override
//根据是否有下一个视频
    public void onCompletion(MediaPlayer mp) {
        Log.d(TAG, "Media onCompletion");
        // With three rows, pages 0 and 1 load the next clip, and completion of page 2 ends the
        // session and starts the score upload.
        if (currentPage == sportDbInfos.size() - 1) {
            T.toast("运动完成");
            mp.stop();
            // Records the fixed score of 80 before the upload decides where to go next.
            SPUtil.put(x.app(), "oneperfectscore", 80);
            insertSportIntegral();
        } else {
            T.toast("开始下一个动作");
            currentPage++;
            loadVideo();
        }

    }

    /**
     * Loads one fixed file under the same folder, independent of currentPage.
     */
    private void loadVideot() {
        Log.d(TAG, "load video");
        dialog.show();
        try {
            File video = new File(Environment.getExternalStorageDirectory() + "/game9666/baotouyajing.mp4");
            videoView.setVideoPath(video.getAbsolutePath());
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        }
    }

    @Override
//播放开始
    public void onPrepared(MediaPlayer mp) {
        Log.d(TAG, "Media onPrepared");
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
        // Resumes from the stored position; nothing in this class changes it from 0, so playback
        // starts as soon as the clip is prepared.
        mp.seekTo(videoPosition); //播放位置
        if (videoPosition == 0) {    //第一次播放就要自动播放
            mp.start();
        } else {
            mp.pause();
        }
    }

    @Override
//播放错误处理
    public boolean onError(MediaPlayer mp, int what, int extra) {
        Log.d(TAG, "Media onError");
        String err = "未知错误";
        // Only a dead media server gets its own message. Returning true marks the error as
        // handled, so VideoView neither shows its own dialog nor calls onCompletion; the loading
        // dialog is closed so that back can leave the screen.
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
        switch (what) {
            case MediaPlayer.MEDIA_ERROR_SERVER_DIED:
                err = "媒体服务终止";
                break;
        }
        Toast.makeText(this, err, Toast.LENGTH_LONG).show();
        return true;
    }

    /**
     * 上传积分
     */
    private void insertSportIntegral() {
        // Without a token the user goes straight to the score screen and no upload or score
        // preferences are written.
        if (token != null && !"".equals(token)) {
            List<InsertUserInfo> infos = new ArrayList<InsertUserInfo>();
            // Each exercise gets the same fixed values: perfect 80 and longtime 4000.
            for (SportListDBInfo sportDbInfo : sportDbInfos) {
                InsertUserInfo info = new InsertUserInfo();
                info.setMid(sportDbInfo.getId());
                info.setPerfect(80);
                info.setLongtime(4000);
                infos.add(info);
            }

            InsertUserJson insertUserJson = new InsertUserJson();
            insertUserJson.setToken(token);
            insertUserJson.setType(1);
            insertUserJson.setIntegral(32);
            insertUserJson.setList(infos);
            insertUserJson.setId(sportId);
            insertUserJson.setPerfect(80);
            Gson gson = new Gson();
            json = gson.toJson(insertUserJson);
            SPUtil.put(getApplicationContext(),"oneperfectscore",80);
            SPUtil.put(x.app(), "fperfectscore", 80);
            Log.i("json", json);
            // Calendar.MONTH is zero-based, so 5 January gives the date "0/5"; that date is not
            // used further here.
            Calendar c = Calendar.getInstance();
            c.get(Calendar.YEAR);
            int month = c.get(Calendar.MONTH);
            int day = c.get(Calendar.DATE);
            String date = month + "/" + day;
            int hour = c.get(Calendar.HOUR_OF_DAY);
            int sign = 0;
            // Uploads happen only from 08:00 to 11:59 (sign 1) and from 12:00 to 17:59 (sign 2).
            // At 19:00, for example, sign stays 0, the stored currentPage is reset and the score
            // screen opens.
            if (hour >= 8 && hour < 12) {
                sign = 1;
            } else if (hour >= 12 && hour < 18) {
                sign = 2;
            }
            if (sign != 0) {
                insertUserIntegralUtil();
            }else{
                SPUtil.put(x.app(), "currentPage", 0);
                Intent intent = new Intent(VideoBikeActivity.this, ShareScoreActivity.class);
                startActivity(intent);
                finish();
            }
        } else {
            Intent intent = new Intent(VideoBikeActivity.this, ShareScoreActivity.class);
            startActivity(intent);
            finish();
        }

    }

    private void insertUserIntegralUtil() {
        // In test mode no request is sent; the flag is cleared and the coin screen receives the
        // fixed score of 80.
        if (isTest) {
            Intent intent = new Intent(VideoBikeActivity.this, PerfactCoinActivity.class);
            intent.putExtra("perfectscore",80);
            startActivity(intent);
            isTest = false;
            finish();
        } else {
            Map<String, Object> map = new HashMap<>();
            // Posts the saved JSON with the device IMEI and an empty parameter map; the outcome
            // arrives in mCallBack.
            XUtil.md5IntegralPost("/insertuserintegral", map, mCallBack, T.getIMEI(), json);
        }
    }

    /**
     * Handles the upload reply: a failed request leads to the retry dialog, and every path of a
     * parsed reply ends by finishing this activity.
     */
    private Callback.CommonCallback<String> mCallBack = new Callback.CommonCallback<String>() {
        @Override
        public void onSuccess(String result) {
            Gson gson = new Gson();

            Log.i("jfstring", result);
            CleanCache.cleanSportCache();
            // A code of 200 is the only success case; any other code still moves on to the score
            // screen, but without clearing caches or updating preferences.
            GetHCoinRequestJson reply = gson.fromJson(result, GetHCoinRequestJson.class);
            if (reply.getCode() == 200) {
                CleanCache.cleanSportCache();
                // Removes cached responses for the sport, activity, notice and integral lists so
                // those screens fetch fresh data after the score changes.
                mACache.remove("/GetSportList");
                mACache.remove("/getuseractivitylist");
                mACache.remove("/getnoticelist");
                mACache.remove("/getuserintegral");
                mACache.remove("/getnoticelist");
                mACache.remove("/getuserintegral");
                mACache.remove("/getnoticelist");

                // Paged notice caches are stored under "/getnoticelist1" to "/getnoticelistN",
                // with N read from preferences. For N = 3, the keys for pages 1, 2 and 3 are
                // removed.
                int oldpage = SPUtil.getInt(x.app(), "/getnoticelistpagesize", 0);
                for (int i = 0; i < oldpage; i++) {
                    String strpage = "/getnoticelist" + (i + 1);
                    if (mACache.remove(strpage)) {
                        Log.i("/getnoticelist" + i, "delete---ok");
                    } else {
                        Log.i("/getnoticelist" + i, "delete---fail");
                    }
                }
                Log.i("RequestId", reply.getRequestId());
//           获取当前更新积分后的积分
                int hCoin = reply.getData().getHcoin();
                Calendar c = Calendar.getInstance();
                int month = c.get(Calendar.MONTH);
                int day = c.get(Calendar.DATE);
                // Uses the same month/day format as stopAppDate, so the afternoon check compares
                // like with like.
                String date = month + "/" + day;
                int hour = c.get(Calendar.HOUR_OF_DAY);
                int sign = 0;
                // total_jd is 1 after a morning upload. An afternoon upload gives 2 when the last
                // record is that morning's, else 1. Any other hour gives 0, which is possible when
                // a retry runs later than the first attempt.
                if (hour >= 8 && hour < 12) {
                    sign = 1;
                    SPUtil.put(x.app(), "total_jd", 1);
                } else if (hour >= 12 && hour < 18) {
                    sign = 2;
                    if (SPUtil.getInt(x.app(), "total_jd") == 0 || SPUtil.getInt(x.app(), "stopAppSign") != 1
                            || !date.equals(SPUtil.getString(x.app(), "stopAppDate"))) {
                        SPUtil.put(x.app(), "total_jd", 1);
                    } else {
                        SPUtil.put(x.app(), "total_jd", 2);
                    }
                } else {
                    SPUtil.put(x.app(), "total_jd", 0);
                }

                // Records today's date and window so the next afternoon upload can tell whether
                // this morning already counted.
                SPUtil.put(x.app(), "stopAppDate", date);
                SPUtil.put(x.app(), "stopAppSign", sign);

                Log.i("insert", "insert");

                // A non-zero coin amount goes to the coin-sharing screen; zero goes to the plain
                // score screen.
                if (hCoin != 0) {
                    openShareHcoin(hCoin + "");
                } else {
                    Intent intent = new Intent(VideoBikeActivity.this, ShareScoreActivity.class);
                    startActivity(intent);
                    finish();
                }
            } else {
                Intent intent = new Intent(VideoBikeActivity.this, ShareScoreActivity.class);
                startActivity(intent);
                finish();
            }
        }

        @Override
        public void onError(Throwable ex, boolean isOnCallback) {
            // Any request failure shows the retry dialog instead of leaving the screen.
            showDialog3();
        }

        @Override
        public void onCancelled(Callback.CancelledException cex) {

        }

        @Override
        public void onFinished() {

        }
    };

    /**
     * Passes the coin amount as a string extra and closes the player.
     */
    private void openShareHcoin(String hCoin) {
        Intent intent = new Intent(getApplicationContext(), ShareRandomCoinActivity.class);
        Log.i("hCoin", hCoin + "");
        intent.putExtra("hCoin", hCoin + "");
        startActivity(intent);
        finish();
    }

    /**
     * Retry calls insertUserIntegralUtil directly, so the hour window is not checked again and the
     * saved json is re-sent. Cancel finishes the activity without opening any score screen.
     */
    private void showDialog3() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("提示");
        builder.setMessage("积分未上传成功，需要重新上传吗？");
        builder.setCancelable(false);
        builder.setPositiveButton("重新上传", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                insertUserIntegralUtil();
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        });
        builder.create().show();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back only opens the exit confirmation; the activity is closed by that dialog's confirm
        // button.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            showDialog();
        }
        return false;
    }

    private void showDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("提示");
        builder.setMessage("确定退出运动吗?");
        builder.setCancelable(false);
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Saves how far the session got under "currentPage"; in test mode it is
                // overwritten with 0.
                SPUtil.put(x.app(), "currentPage", currentPage);
                if (isTest) {
                    SPUtil.put(x.app(), "currentPage", 0);
                }
                finish();
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        builder.create().show();
    }

}
