/*
 * Runs one page of a multi-page exercise set shown in StartSportActivity's view pager. For type 1
 * it counts repetitions from accelerometer readings and scores each one by how close its timing is
 * to a standard interval. For type 3 it counts seconds with a Timer. Both paths send messages to
 * one main-thread handler (what 1 for repetitions, what 0 for ticks), which updates progress and
 * saves per-sport results in SPUtil under keys built from the sport name. On the last page the
 * handler builds and uploads a points record, then shows the completion or share dialog; on any
 * other page it moves the pager on. The two buttons are swapped: bt_stop_sport starts or resumes
 * the exercise, bt_start_sport pauses it, and lifecycle callbacks click them in code.
 */
package com.example.insai.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.BitmapFactory;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.onekeyshare.ShareContentCustomizeCallback;

import com.example.insai.R;
import com.example.insai.XutilsApplication;
import com.example.insai.activity.StartSportActivity;
import com.example.insai.bean.InsertUserInfo;
import com.example.insai.bean.InsertUserJson;
import com.example.insai.bean.RegisterRequestJson;
import com.example.insai.db.info.SportListDBInfo;
import com.example.insai.ui.AnimDownloadProgressButton;
import com.example.insai.ui.diyprogressbar.CBProgressBar;
import com.example.insai.utils.InsertUserIntegralUtil;
import com.example.insai.utils.SPUtil;
import com.example.insai.utils.T;
import com.example.insai.utils.XUtil;
import com.google.gson.Gson;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.xutils.DbManager;
import org.xutils.ex.DbException;
import org.xutils.image.ImageOptions;
import org.xutils.x;

/**
 * Extends BaseFragment, whose lazyLoad hook is left empty here. Clicks on the back, start, pause
 * and both music views all go through onClick.
 */
public class StartSportFragment extends BaseFragment implements View.OnClickListener {

    /**
     * The exercise for this page, taken from the "sportDbInfo" argument. Its name, type, interval,
     * num and gif drive the labels, the targets and the stored keys.
     */
    private SportListDBInfo sportDbInfo;
    private ImageView iv_start_header;
    private ImageView iv_start_back;
    private TextView tv_group_name;
    private CBProgressBar current_progress;
    private TextView tv_sport_count;
    private Chronometer tv_total_time;
    private AnimDownloadProgressButton bt_total_progress;
    private Button bt_stop_sport;
    private Button bt_start_sport;
    private TextView tv_sport_content;
    /**
     * Set in onCreateView to the newest instance, so when several pages exist it refers to
     * whichever page was created last.
     */
    public static StartSportFragment mInstance;
    /**
     * Threshold on |x|+|y|+|z| of the accelerometer. A still phone already reads between about 9.8
     * and 17 depending on tilt, so only readings above 19 count as movement.
     */
    private float medumValue = 19;
    private long startTime = 0;
    /**
     * Minimum milliseconds between the falling and the rising edge for a repetition to count.
     * onClick sets it to 1700 for two named sports and 1400 for all others. Durations over 4000 ms
     * are discarded.
     */
    private long sensitivityTime = 1400;
    /**
     * Static and shared with other classes: 1 counts repetitions by sensor, 3 counts seconds by
     * timer. For 2 the target time is shown, but onClick starts no counting.
     */
    public static int type;
    public static String sportName;
    /**
     * Counts rising edges whose magnitude is above 41. A second such edge before a repetition is
     * counted resets the detector and counts nothing.
     */
    private int Big_num = 0;
    /**
     * The sum and the number of repetition scores on this page only. They are averaged into
     * partOnePerfectscore when the page completes.
     */
    private int partPerfectscore = 0;
    private int partPerfectcount = 0;

    /**
     * Edge-detector state: 0 waits for a falling sample above the threshold, 1 waits for the
     * rising sample that closes the movement.
     */
    private int shakeState = 0;

    public SensorManager sensorManager;
    private int sensorCount = 1;
    private long time1;
    private long time2;
    private boolean isBySensor;

    /**
     * Turns accelerometer samples into repetitions. A movement starts on a falling magnitude and
     * ends on a rising one, and it counts only if its duration fits the timing window.
     */
    public SensorEventListener sensorEventListener = new SensorEventListener() {
        @Override
        public void onSensorChanged(SensorEvent event) {
            float[] values = event.values;
            float x = values[0];
            float y = values[1];
            float z = values[2];
            sensorCount++;
            Log.i("resultc", "" + sensorCount);
            // Keeps the previous magnitude, so a falling or rising edge is found by comparing two
            // consecutive samples.
            temp2 = temp1;
            temp1 = Math.abs(x) + Math.abs(y) + Math.abs(z);

            // Three conditions must all hold: magnitude above medumValue, counting enabled by
            // bt_stop_sport, and fewer than max repetitions so far. Samples at or below the
            // threshold leave the state unchanged.
            if (temp1 > medumValue && isBySensor && shake_count < max) {
                // A falling sample opens a movement and stamps its start time.
                if (shakeState == 0 && temp1 < temp2) {
                    time1 = System.currentTimeMillis();
                    shakeState = 1;
                }
                // A later rising sample closes the movement; time2 - time1 is its duration in
                // milliseconds.
                if (shakeState == 1 && temp1 > temp2) {
                    time2 = System.currentTimeMillis();
                    Log.i("time2 - time1", "" + (time2 - time1) + " .." + temp1);
                    // Example: a peak of 45 raises Big_num to 1 and the check continues. A second
                    // such peak before a counted repetition makes it 2, so the state resets and
                    // the method returns without counting.
                    if (temp1 > 41) {
                        Big_num++;
                        if (Big_num > 1) {
                            shakeState = 0;
                            Big_num = 0;
                            return;
                        }
                    }
                    // Three cases: over 4000 ms the movement is dropped. Between sensitivityTime
                    // and 4000 ms it counts. At or below sensitivityTime shakeState stays 1, so a
                    // later rising sample can still close the same movement with a longer
                    // duration.
                    if (time2 - time1 > 4000) {
                        shakeState = 0;
                    } else if (time2 - time1 > sensitivityTime) {
                        shakeState = 0;
                        shake_count++;
                        Big_num = 0;
                        // Releases whatever player T.numMedia holds before perfectscore plays a
                        // rating sound through T.
                        if (T.numMedia != null) {
                            T.numMedia.release();
                        }
                        // Scores the measured duration against standard_value, which is 2000 ms
                        // when the exercise's interval is 0.
                        perfectscore = perfectscore((time2 - time1), standard_value);
                        StartSportActivity.allperfectscore += perfectscore;
                        // A running average across all pages in the set. The division happens
                        // before perfectcount is incremented below. Example: allperfectscore 270
                        // with perfectcount 3 gives 90.0, saved as 90.
                        oneperfectscore = (StartSportActivity.allperfectscore / StartSportActivity.perfectcount);
                        int_oneperfectscore = (int) oneperfectscore;
                        SPUtil.put(getActivity(), "oneperfectscore", int_oneperfectscore);

                        partPerfectscore = partPerfectscore + perfectscore;
                        partPerfectcount++;

                        StartSportActivity.perfectcount++;
                        tv_sport_count.setText("\u5b8c\u7f8e\u5ea6\u5f97\u5206: " + perfectscore + "\u5206");
                        startTime = System.currentTimeMillis();
                        // Sends the new count to the handler, which updates the views on the main
                        // thread.
                        Message msg = new Message();
                        msg.what = 1;
                        msg.arg1 = shake_count;
                        handler.sendMessage(msg);
                    }
                }

            }
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }
    };
    /**
     * Target milliseconds per repetition; perfectscore measures each duration's percentage error
     * against it.
     */
    private float standard_value;
    private int isplay;
    private String json;
    /**
     * False while the page is in progress and true once count reaches max. setUserVisibleHint
     * resets and restarts only pages where this is false.
     */
    private boolean isFinished = true;
    private int data;
    /**
     * Repetitions counted on this page. It is saved under "shakeCount" on pause, stop and destroy,
     * and read back when bt_stop_sport resumes.
     */
    private int shake_count;
    private DbManager db;
    private List<SportListDBInfo> sportDbInfos = new ArrayList<>();
    private View view;
    /**
     * Static start-sound player for whichever page last played it. onDestroy and the dialogs
     * release it.
     */
    public static MediaPlayer media;
    private int sportpagecount = 0;
    /**
     * onStop clears it, so auto-start runnables that onCreateView posted earlier do nothing once
     * the fragment has stopped.
     */
    public static Boolean isBack = true;
    private boolean hasRegister = false;
    public String currentPage;
    public static Boolean isbreakpoint = false;
    private int currentItem;
    public int conten = 0;

    public MediaPlayer createBgMp3;

    public static int musicUrl = 1;
    /**
     * The running score average across pages. It feeds the uploaded points, the uploaded perfect
     * value and the share text. A timed last page sets it to 70.
     */
    private float oneperfectscore;
    private int int_oneperfectscore;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Reads the exercise and page arguments and decides whether this page starts by itself.
        // The views are bound later, in onViewCreated.
        mInstance = StartSportFragment.this;
        sensorManager = ((SensorManager) getActivity().getSystemService(getActivity().SENSOR_SERVICE));

        db = ((XutilsApplication) x.app()).getDbManager();
        try {
            // Loads every exercise row, and insertSportIntegral builds one upload entry per row.
            // On DbException the empty list from the field initializer remains.
            sportDbInfos = db.findAll(SportListDBInfo.class);
        } catch (DbException e) {
            e.printStackTrace();
        }

        Bundle bundle = getArguments();

        // The arguments must carry "sportDbInfo" and "currentPage"; if either is missing, the
        // following lines throw.
        sportDbInfo = bundle.getParcelable("sportDbInfo");
        type = sportDbInfo.getType();
        if (0 == sportDbInfo.getInterval()) {
            standard_value = 2000;
        } else {
            standard_value = sportDbInfo.getInterval();
        }
        // Has the form "n/m": the first character is the page number and the text from index 2 is
        // the page total. For example, "3/5" is page 3 of 5.
        currentPage = bundle.getString("currentPage");
        isFinished = false;
        isBack = true;

        // The pager index that onDestroy saves while a set is unfinished. A value of 0 means no
        // saved position.
        isplay = SPUtil.getInt(x.app(), "newcurrentPage");

        // On a fresh start only page 1 starts by itself. It clears the saved count and marks the
        // set as in progress through isEnd.
        if (isplay == 0) {
            if (Integer.parseInt(currentPage.substring(0, 1)) == 1) {
                SPUtil.put(x.app(), "shakeCount", 0);
                StartSportActivity.isEnd = true;
                Log.i("sportType", "" + type);
                Log.i("sportName", sportDbInfo.getName());
                if (type == 1) {

                    // Type 1 plays the start sound, then after 2 s clicks bt_stop_sport to begin
                    // counting and starts the looping background music, but only if isBack is
                    // still true.
                    media = createLocalMp3();
                    try {
                        media.prepare();
                        media.start();
                    } catch (IOException e) {
                        e.printStackTrace();
                    } //首页开始音乐
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (isBack) {
                                bt_stop_sport.performClick();
                                bt_start_sport.setVisibility(View.VISIBLE);
                                bt_stop_sport.setVisibility(View.GONE);
                                playBgMusic();
                            }
                        }
                    }, 2000);
                } else if (type == 3) {
                    // Type 3 starts at once. The click is still posted to the handler so that it
                    // runs after onViewCreated has bound the buttons.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (isBack) {
                                bt_stop_sport.performClick();
                                bt_start_sport.setVisibility(View.VISIBLE);
                                bt_stop_sport.setVisibility(View.GONE);
                            }
                        }
                    }, 0);

                }


            }
        } else if (Integer.parseInt(currentPage.substring(0, 1)) == SPUtil.getInt(x.app(), "newcurrentPage") + 1) {
            if (type == 1) {

                media = createLocalMp3();
                try {
                    media.prepare();
                    media.start();
                } catch (IOException e) {
                    e.printStackTrace();
                } //首页开始音乐
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (isBack) {
                            bt_stop_sport.performClick();
                            bt_start_sport.setVisibility(View.VISIBLE);
                            bt_stop_sport.setVisibility(View.GONE);
                            playBgMusic();
                        }
                    }
                }, 2000);
            } else if (type == 3) {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (isBack) {
                            bt_stop_sport.performClick();
                            bt_start_sport.setVisibility(View.VISIBLE);
                            bt_stop_sport.setVisibility(View.GONE);
                        }
                    }
                }, 0);

            }

        }
        // Inflated only after the start decisions; the delayed runnables above need the views that
        // onViewCreated binds.
        view = inflater.inflate(R.layout.layout_start_sport, container, false);


        return view;
    }

    public static MediaPlayer bgMedia;

    /**
     * MediaPlayer.create returns a player that is already prepared. stop() puts it back in the
     * stopped state, so the caller's prepare() then start() is a valid sequence.
     */
    public MediaPlayer createLocalMp3() {
        MediaPlayer mp = MediaPlayer.create(getActivity(), R.raw.readygo);
        mp.stop();
        return mp;
    }

    /**
     * Loops R.raw.bg in the static bgMedia. onClick pauses and resumes bgMedia for the music
     * toggle and for the start and pause buttons.
     */
    public static void playBgMusic() {

        bgMedia = createBgMp3();

        try {
            bgMedia.setLooping(true);
            bgMedia.prepare();
            bgMedia.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static MediaPlayer createBgMp3() {
        MediaPlayer mp = MediaPlayer.create(x.app(), R.raw.bg);
        mp.stop();
        return mp;
    }

    /**
     * Same pattern as createLocalMp3, for any raw resource id passed in.
     */
    public static MediaPlayer createMp3(int musicUrl) {
        MediaPlayer mp = MediaPlayer.create(x.app(), musicUrl);
        mp.stop();
        return mp;
    }

    public static MediaPlayer nineMedia;

    //调用方法来进行播放音乐
    public static void playMp3(int musicUrl) {
        nineMedia = createMp3(musicUrl);

        try {

            nineMedia.prepare();
            nineMedia.start();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Binds the views and click listeners, then fills the labels through initViewData.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        iv_start_header = (ImageView) view.findViewById(R.id.iv_start_header);
        iv_start_back = (ImageView) view.findViewById(R.id.iv_start_back);
        tv_group_name = (TextView) view.findViewById(R.id.tv_group_name);
        current_progress = (CBProgressBar) view.findViewById(R.id.current_progress);
        tv_sport_count = (TextView) view.findViewById(R.id.tv_sport_count);
        tv_total_time = (Chronometer) view.findViewById(R.id.chronometer);
        // With "%s" the chronometer shows the plain elapsed time such as "3:07" or "12:05", which
        // insertSportIntegral later parses from the stored text.
        tv_total_time.setFormat("%s");

        bt_total_progress = (AnimDownloadProgressButton) view.findViewById(R.id.bt_total_progress);
        bt_start_sport = (Button) view.findViewById(R.id.bt_start_sport);
        bt_stop_sport = (Button) view.findViewById(R.id.bt_stop_sport);
        tv_sport_content = (TextView) view.findViewById(R.id.tv_sport_content);
        iv_sport_music = (ImageView) view.findViewById(R.id.iv_sport_music);
        iv_sport_stop_music = (ImageView) view.findViewById(R.id.iv_sport_stop_music);

        // Timed pages play no background music, so the music toggles are hidden.
        if (type == 3) {
            iv_sport_music.setVisibility(View.GONE);
            iv_sport_stop_music.setVisibility(View.GONE);
        }

        // A hidden trigger. Each tap starts a HideClick thread that keeps HideClick.sIsAlive
        // raised for 3 seconds, so the check sees roughly how many taps happened recently.
        tv_group_name.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                //3 秒内连续点击 5 次触发积分上传
                new HideClick().start();
                if (HideClick.sIsAlive >= 5) {
                    insertSportIntegral();
                }
            }
        });

        iv_start_back.setOnClickListener(this);
        bt_stop_sport.setOnClickListener(this);
        bt_start_sport.setOnClickListener(this);
        iv_sport_music.setOnClickListener(this);
        iv_sport_stop_music.setOnClickListener(this);

        // Read here for insertSportIntegral. A null or empty token means the upload is skipped and
        // only the completion dialog is shown.
        token = SPUtil.getString(getActivity(), "token");

        initViewData();

    }

    private ImageView iv_sport_music;
    private ImageView iv_sport_stop_music;

    /**
     * The pager calls this as pages change. A hidden page stops its sounds, timer and sensor and
     * resets its display. A page that becomes visible while unfinished resets, then starts after 3
     * s for type 1 or at once for type 3.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Hidden while unfinished: T.stopMp3 is called only in this branch.
        if (!isVisibleToUser && !isFinished) {

            T.stopMp3();
            stopLoop();
            initViewData();
            tv_sport_content.setText("");
            bt_stop_sport.setVisibility(View.VISIBLE);
            bt_start_sport.setVisibility(View.GONE);
            if (type == 1)
                if (sensorManager != null)
                    sensorManager.unregisterListener(sensorEventListener);

        }

        // Visible and unfinished on any page except the first. The steps match the next branch,
        // which handles pager index 0.
        if (isVisibleToUser
                && StartSportActivity.startSportActInstance.vp_start_sport.getCurrentItem() != 0
                && !isFinished) {
            stopLoop();
            initViewData();
            tv_sport_content.setText("");
            bt_stop_sport.setVisibility(View.VISIBLE);
            bt_start_sport.setVisibility(View.GONE);
            if (type == 1)
                if (sensorManager != null)
                    sensorManager.unregisterListener(sensorEventListener);

            if (type == 1) {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        bt_stop_sport.performClick();
                        bt_start_sport.setVisibility(View.VISIBLE);
                        bt_stop_sport.setVisibility(View.GONE);
                    }
                }, 3000);
            } else if (type == 3) {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        bt_stop_sport.performClick();
                        bt_start_sport.setVisibility(View.VISIBLE);
                        bt_stop_sport.setVisibility(View.GONE);
                    }
                }, 0);
            }
        }

        if (isVisibleToUser
                && StartSportActivity.startSportActInstance.vp_start_sport.getCurrentItem() == 0
                && !isFinished) {
            stopLoop();
            initViewData();

            tv_sport_content.setText("");
            bt_stop_sport.setVisibility(View.VISIBLE);
            bt_start_sport.setVisibility(View.GONE);

            if (type == 1)
                if (sensorManager != null)
                    sensorManager.unregisterListener(sensorEventListener);

            if (type == 1) {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        bt_stop_sport.performClick();
                        bt_start_sport.setVisibility(View.VISIBLE);
                        bt_stop_sport.setVisibility(View.GONE);
                    }
                }, 3000);
            } else if (type == 3) {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        bt_stop_sport.performClick();
                        bt_start_sport.setVisibility(View.VISIBLE);
                        bt_stop_sport.setVisibility(View.GONE);
                    }
                }, 0);
            }
        }

    }


    /**
     * Registers the accelerometer once per instance, guarded by hasRegister, for type 1 pages.
     * onClick registers again each time counting starts.
     */
    @Override
    public void onStart() {
        super.onStart();
        Log.i("currentPage", currentPage);


        if (sensorManager != null) {
            if (1 == type) {
                if (!hasRegister) {
                    sensorManager.registerListener(sensorEventListener, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), sensorManager.SENSOR_DELAY_NORMAL);
                    hasRegister = true;
                }
            }
        }
    }


    /**
     * Loads the exercise animation, using a copy in the "game9666" folder on external storage when
     * that file exists and the gif URL otherwise.
     */
    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("StartSport");
        Log.i("currentPage", currentPage);

        // fileName is the last path segment of the gif URL, so "a/b.gif" gives "b.gif".
        String fileName = sportDbInfo.getGif().substring(sportDbInfo.getGif().lastIndexOf("/") + 1);
        ImageOptions imageOptions = new ImageOptions.Builder().setIgnoreGif(false).setImageScaleType(ImageView.ScaleType.CENTER_CROP).build();
        if (new File(Environment.getExternalStorageDirectory() + "/game9666/" + fileName).exists()) {
            x.image().bind(iv_start_header, Environment.getExternalStorageDirectory() + "/game9666/" + fileName, imageOptions);

        } else {
            x.image().bind(iv_start_header, sportDbInfo.getGif(), imageOptions);
        }
    }

    /**
     * Leaves the page showing bt_stop_sport, so after returning the user has to start again.
     */
    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("StartSport");
        Log.i("currentPage", currentPage + "pause");

        bt_stop_sport.setVisibility(View.VISIBLE);
        bt_start_sport.setVisibility(View.GONE);

    }

    /**
     * Clicking bt_start_sport pauses the page: it stops the chronometer and music, stops the
     * sensor or timer, and saves the count. Clearing isBack then cancels any pending auto-start.
     */
    @Override
    public void onStop() {
        super.onStop();
        bt_start_sport.performClick();
        isBack = false;
        SPUtil.put(x.app(), "shakeCount", shake_count);
        Log.i("onstopcurrentPage", currentPage);
    }

    /**
     * Releases players, stops the timer and sensor, and saves progress so a later session can
     * resume at this pager index.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        musicUrl = 1;

        tv_total_time.stop();
        stopLoop();
        count = 0;
        SPUtil.put(x.app(), "shakeCount", shake_count);

        // The index is kept only while isEnd is true. The last page sets isEnd to false and writes
        // 0, so a finished set resumes at the start.
        currentItem = StartSportActivity.startSportActInstance.vp_start_sport.getCurrentItem();
        Log.i("newcurrentPage", "" + currentItem);

        if (StartSportActivity.isEnd) {
            SPUtil.put(x.app(), "newcurrentPage", currentItem);
        }
        if (sensorManager != null) {
            sensorManager.unregisterListener(sensorEventListener);
        }

        if (null != createBgMp3) {
            createBgMp3.release();
        }
        if (null != media) {
            media.release();
        }
        if (T.nextMedia != null) {
            T.nextMedia.release();
        }

        Date endDate = new Date(System.currentTimeMillis());
        long endTime = endDate.getTime();
        int time = new Long(endTime).intValue();
        SPUtil.put(x.app(), "endTime", time);


        Log.i("ondestorycurrentPage", currentPage);
    }

    private int perfectscore;

    /**
     * The error is |measured - standard| as a percentage of standard, and each band plays its own
     * rating sound. With a standard of 2000: 2100 gives 5%, so 100 points. 2300 gives 15%, so 95.
     * 1500 gives 25%, so 85. 3000 gives 50%, so 60. Errors above 110% give 10.
     */
    private int perfectscore(float measured_value, float standard_value) {
        float delt_error = Math.abs(measured_value - standard_value) / standard_value * 100;
        int score;
        if (delt_error <= 10) {
            score = 100;
            T.playMp3(getMusicUrl(5));
        } else if (delt_error <= 20) {
            T.playMp3(getMusicUrl(4));

            score = (int) (100 - delt_error + 10);
        } else if (delt_error <= 30) {
            T.playMp3(getMusicUrl(3));

            score = (int) (100 - delt_error + 10);
        } else if (delt_error <= 50) {
            T.playMp3(getMusicUrl(2));

            score = (int) (100 - delt_error + 10);
        } else if (delt_error <= 110) {
            T.playMp3(getMusicUrl(1));

            // Within this band 110 - error is positive except at exactly 110%, which falls back to
            // 10, so scores stay between 10 and 100.
            if ((100 - delt_error + 10) > 0) {
                score = (int) (100 - delt_error + 10);

            } else {
                score = 10;

            }
        } else {
            T.playMp3(getMusicUrl(1));

            score = 10;
        }

        return score;
    }

    /**
     * Resets this page's display: progress at 0, title, the label that depends on type, and the
     * overall progress. The name's first three characters are dropped everywhere the name is shown
     * or compared.
     */
    private void initViewData() {
        tv_group_name.setText(currentPage + sportDbInfo.getName().substring(3));

        if (type == 1) {
            // Static and shared; timed pages get "nine" appended, so the two kinds of page give
            // different values.
            sportName = sportDbInfo.getName().substring(3);
        } else if (type == 3) {
            sportName = sportDbInfo.getName().substring(3) + "nine";
        }

        Log.i("sportName", sportName);
        sportpagecount++;
        current_progress.setRenderRate(0);
        current_progress.updateProgress(0);

        switch (type) {
            case 1:
                tv_sport_count.setText("\u5b8c\u7f8e\u5ea6\u5f97\u5206: " + perfectscore + "\u5206");
                break;
            case 2:
                tv_sport_count.setText("\u76ee\u6807\u8fd0\u52a8\u65f6\u95f4: " + sportDbInfo.getInterval() / 1000 + "\u79d2");
                break;
            case 3:
                tv_sport_count.setText("\u76ee\u6807\u8fd0\u52a8\u65f6\u95f4: " + sportDbInfo.getInterval() / 1000 + "\u79d2");
                break;
        }
        bt_total_progress.setState(1);
        // Overall progress is page number times 100 divided by the total, for example "2/5" gives
        // 40.
        bt_total_progress.setProgress((Integer.parseInt(currentPage.substring(0, 1).trim()) * 100) / Integer.parseInt(currentPage.substring(2).trim()));
        Calendar c = Calendar.getInstance();
        int year = c.get(Calendar.YEAR);
        int month = c.get(Calendar.MONTH);
        int day = c.get(Calendar.DAY_OF_MONTH);
        data = year + month + day;


    }

    /**
     * Picks the timing window from the exercise name on every click, then dispatches on the view
     * id.
     */
    @Override
    public void onClick(View v) {

        String name = sportDbInfo.getName().substring(3);

        if (name.compareTo("\u4f53\u4fa7\u8fd0\u52a82") == 0 || name.compareTo("\u4f53\u4fa7\u8fd0\u52a81") == 0) {
            sensitivityTime = 1700;
        } else {
            sensitivityTime = 1400;
        }
        switch (v.getId()) {
            // Pauses the page. It stops the chronometer and background music, and for type 3
            // pauses T's sound. Type 1 saves shake_count and stops the sensor; other types stop
            // the timer and save count as text under name+"currentCount".
            case R.id.bt_start_sport:
                bt_stop_sport.setVisibility(View.VISIBLE);
                bt_start_sport.setVisibility(View.GONE);
                tv_total_time.stop();

                if (bgMedia != null) {
                    bgMedia.pause();
                }
                if (T.numMedia != null) {
                    if (type == 3) {
                        T.pauseMp3();
                    }
                }
                if (type == 1) {
                    SPUtil.put(x.app(), "shakeCount", shake_count);

                    if (sensorManager != null)
                        sensorManager.unregisterListener(sensorEventListener);

                } else {

                    // count is not reset here, so a later start continues timing from where it
                    // stopped.
                    stopLoop();
                    SPUtil.put(x.app(), sportDbInfo.getName() + "currentCount", count + "");
                }

                break;
            case R.id.iv_start_back:
                showDialog();
                break;
            // Mutes the background music and sets StartSportActivity.isPlay2 to 1, which
            // bt_stop_sport then respects by not restarting it.
            case R.id.iv_sport_music:
                //暂停音乐
                if (bgMedia != null) {

                    bgMedia.pause();
                    StartSportActivity.isPlay2 = 1;
                }
                iv_sport_music.setVisibility(View.GONE);
                iv_sport_stop_music.setVisibility(View.VISIBLE);
                break;
            case R.id.iv_sport_stop_music:
                //开启音乐
                if (bgMedia != null) {

                    bgMedia.start();
                    StartSportActivity.isPlay2 = 0;
                }
                iv_sport_stop_music.setVisibility(View.GONE);
                iv_sport_music.setVisibility(View.VISIBLE);

                break;
            // Starts or resumes the page: it restarts music unless the user muted it, resumes T's
            // sound for type 3, starts the chronometer and swaps the buttons.
            case R.id.bt_stop_sport:
                if (bgMedia != null) {
                    if (StartSportActivity.isPlay2 == 1) {

                    } else {
                        bgMedia.start();

                    }
                }
                if (T.numMedia != null) {
                    if (type == 3) {
                        T.startMp3();
                    }
                }

                tv_total_time.start();
                bt_stop_sport.setVisibility(View.GONE);
                bt_start_sport.setVisibility(View.VISIBLE);
                switch (type) {
                    case 1:
                        // Restores the count saved on pause; a stored 0 and a missing key both
                        // give 0.
                        if (SPUtil.getInt(x.app(), "shakeCount") == 0) {
                            shake_count = 0;
                        } else {

                            shake_count = SPUtil.getInt(x.app(), "shakeCount");
                        }

                        if (sensorManager != null) {
                            if (1 == type) {
                                sensorManager.registerListener(sensorEventListener, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), sensorManager.SENSOR_DELAY_NORMAL);
                            }
                        }


                        // The repetition target comes from the exercise's num.
                        max = sportDbInfo.getNum();
                        isBySensor = true;
                        break;
                    case 2:


                        break;
                    case 3:
                        // The seconds target: an interval of 30000 gives max 30, with one tick per
                        // second after a 1 s delay.
                        max = sportDbInfo.getInterval() / 1000;
                        delay = 1000;
                        period = 1000;
                        startTime();
                        break;

                }

                break;
            default:
                break;
        }
    }

    /**
     * Rebuilt by startTime and cleared by stopLoop.
     */
    private Timer timer;
    private TimerTask task;

    /**
     * Seconds counted on a timed page. It survives pauses, and only onDestroy sets it back to 0.
     */
    private int count = 0;

    /**
     * A Handler created on the main thread. It receives what 0 ticks from the Timer thread and
     * what 1 repetition counts from the sensor listener, so all view changes happen on the main
     * thread.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    // arg1 is count before the increment, so the first tick carries 0. With max 30
                    // the page finishes on the tick carrying 30, the 31st tick, about 31 s after
                    // start.
                    if (msg.arg1 == max) {

                        tv_total_time.stop();
                        if (T.numMedia != null) {
                            if (type == 3) {
                                T.stopMp3();
                            }
                        }
                        stopLoop();
                        tv_sport_content.setText("\u5df2\u5b8c\u6210");

                        //保存当前页面对应运动的每一页状态完成情况
                        SPUtil.put(x.app(), sportDbInfo.getName(), "1");
                        // Timed pages save the chronometer text and a fixed score of 70 under keys
                        // built from the sport name.
                        SPUtil.put(x.app(), sportDbInfo.getName() + "totalTime", tv_total_time.getText().toString());
                        isFinished = true;
                        SPUtil.put(x.app(), sportDbInfo.getName() + "perfectscore", 70);

                        // Last page: the set ends, the saved index is cleared, and the fixed 70
                        // becomes the average used for the upload.
                        if (Integer.parseInt(currentPage.substring(0, 1)) == Integer.parseInt(currentPage.substring(2))) {

                            Log.i("duandian1", "" + Integer.parseInt(currentPage.substring(0, 1)));
                            Log.i("duandian2", "" + Integer.parseInt(currentPage.substring(2)));
                            StartSportActivity.isEnd = false;
                            SPUtil.put(x.app(), "newcurrentPage", 0);
                            perfectscore = 70;
                            oneperfectscore = perfectscore;
                            insertSportIntegral();


                        } else {
                            // Otherwise the pager moves without animation to index n, which holds
                            // the next page.
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    Log.i("isplay", "" + isplay);
                                    Log.i("nextpager", "" + Integer.parseInt(currentPage.substring(0, 1)));
                                    StartSportActivity.startSportActInstance.vp_start_sport.setCurrentItem(Integer.parseInt(currentPage.substring(0, 1)), false);
                                }
                            }, 0);
                        }
                    } else {
                        isFinished = false;
                        SPUtil.put(x.app(), sportDbInfo.getName() + "finish", "no");
                        switch (type) {
                            case 2:
                                tv_sport_content.setText("\u5df2\u5b8c\u6210" + count + "\u79d2");
                                break;
                            case 3:
                                tv_sport_content.setText("\u5df2\u5b8c\u6210" + count + "\u79d2");
                                break;
                            default:

                                break;
                        }
                        // Progress is count*100/max, for example 12 of 30 gives 40.
                        current_progress.updateProgress((count * 100) / max);
                    }
                    break;

                case 1:
                    // Repetition updates: below max shows n/max, and exactly max completes the
                    // page.
                    if (msg.arg1 < max) {
                        isFinished = false;
                        current_progress.updateProgress((msg.arg1 * 100) / max);
                        tv_sport_content.setText("\u5df2\u5b8c\u6210" + msg.arg1 + "/" + max);

                    } else if (msg.arg1 == max) {
                        SPUtil.put(x.app(), "shakeCount", 0);
                        current_progress.updateProgress(100);
                        tv_sport_content.setText("\u5df2\u5b8c\u6210");
                        tv_total_time.stop();
                        isFinished = true;

                        if ((null != sensorManager)) {

                            sensorManager.unregisterListener(sensorEventListener);
                        }

                        // The page average uses integer division, for example 270 over 3
                        // repetitions gives 90, and it is stored as this sport's perfectscore.
                        partOnePerfectscore = partPerfectscore / partPerfectcount;

                        SPUtil.put(x.app(), sportDbInfo.getName(), "1");
                        SPUtil.put(x.app(), sportDbInfo.getName() + "totalTime", tv_total_time.getText().toString());
                        SPUtil.put(x.app(), sportDbInfo.getName() + "perfectscore", (int) (partOnePerfectscore));

                        // The sport set ends when n equals m, as for timer sports.
                        if (Integer.parseInt(currentPage.substring(0, 1)) == Integer.parseInt(currentPage.substring(2))) {
                            SPUtil.put(x.app(), "shakeCount", 0);
                            SPUtil.put(x.app(), "newcurrentPage", 0);
                            StartSportActivity.isEnd = false;
                            T.playMp3(R.raw.end);

                            Log.i("getName", sportDbInfo.getName());
                            insertSportIntegral();
                        } else {
                            // Not the last page: after 1 s T plays its next sound, and after
                            // another second the pager moves with animation to the next page.
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    T.playNextMusic();
                                    handler.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            Log.i("getName", sportDbInfo.getName());
                                            StartSportActivity.startSportActInstance.vp_start_sport.setCurrentItem(Integer.parseInt(currentPage.substring(0, 1)));

                                        }
                                    }, 1000);

                                }
                            }, 1000);

                        }


                    } else {
                        // Any count above max only shows the completed text.
                        tv_sport_content.setText("\u5df2\u5b8c\u6210");
                    }

                    break;
                default:
                    break;
            }
        }
    };
    private long delay = 1000;
    private long period = 1000;

    private float temp2 = 0;
    private float temp1 = 0;

    private float partOnePerfectscore;

    /**
     * Calls stopLoop first so only one timer ticks. The task runs on the Timer's own thread,
     * increments count there and hands each value to the handler.
     */
    private void startTime() {
        stopLoop();

        task = new TimerTask() {
            @Override
            public void run() {
                Message msg = Message.obtain();
                msg.what = 0;
                msg.arg1 = count++;
                Log.i("count", "" + count);
                handler.sendMessage(msg);
            }
        };

        timer = new Timer();
        timer.schedule(task, delay, period);
    }

    /**
     * A cancelled java.util.Timer cannot schedule again, so both fields are nulled and startTime
     * always builds a new Timer.
     */
    public void stopLoop() {
        if (timer != null) {
            timer.purge();
            timer.cancel();
        }
        timer = null;
        task = null;
    }


    /**
     * The target for the current page: repetitions for type 1 and seconds for type 3. It stays 0
     * until bt_stop_sport sets it.
     */
    public int max = 0;

    /**
     * Exit confirmation that cannot be dismissed. The positive button releases the start sound and
     * goes back; the negative button only closes the dialog.
     */
    private void showDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("\u63d0\u793a");
        builder.setMessage("\u786e\u5b9a\u9000\u51fa\u8fd0\u52a8\u5417?");
        builder.setCancelable(false);
        builder.setPositiveButton("\u786e\u5b9a", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (null != media) {
                    media.release();
                }
                getActivity().onBackPressed();
            }
        });
        builder.setNegativeButton("\u53d6\u6d88", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                return;
            }
        });
        builder.create().show();
    }

    private String token;

    /**
     * Completion dialog. The positive button leaves the screen and the negative button opens the
     * share sheet; both release the start sound first.
     */
    private void showDialog2() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("\u606d\u559c");
        builder.setMessage("\u60a8\u5df2\u5b8c\u6210\u8bad\u7ec3");
        builder.setCancelable(false);
        builder.setPositiveButton("\u53d6\u6d88", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (null != media) {
                    media.release();
                }
                getActivity().onBackPressed();
            }
        });
        builder.setNegativeButton("\u5206\u4eab\u8fd0\u52a8", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (null != media) {
                    media.release();
                }
                showShare();
            }
        });

        builder.create().show();
    }

    /**
     * Shown when the upload fails. The positive button sends the same json again through
     * insertUserIntegralUtil, and the negative button leaves the screen.
     */
    private void showDialog3() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("\u63d0\u793a");
        builder.setMessage("\u79ef\u5206\u672a\u4e0a\u4f20\u6210\u529f\uff0c\u9700\u8981\u91cd\u65b0\u4e0a\u4f20\u5417\uff1f");
        builder.setCancelable(false);
        builder.setPositiveButton("\u91cd\u65b0\u4e0a\u4f20", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                insertUserIntegralUtil();
            }
        });
        builder.setNegativeButton("\u53d6\u6d88", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (null != media) {
                    media.release();
                }
                getActivity().onBackPressed();
            }
        });


        builder.create().show();
    }


    /**
     * Builds the upload from values saved by every page. For each exercise row it reads the saved
     * score and time text, then adds the total points and overall average.
     */
    private void insertSportIntegral() {
        // A trial (extra "test") uploads nothing.
        if ((token != null) && (!"".equals(token)) && !"test".equals(getActivity().getIntent().getStringExtra("test"))) {

            Log.i("fen", "\u5f00\u59cb\u4e0a\u4f20\u79ef\u5206");
            Log.i("sportDbInfos", sportDbInfos.toString());
            List<InsertUserInfo> infos = new ArrayList<>();
            for (SportListDBInfo sportDbInfo : sportDbInfos) {
                InsertUserInfo info = new InsertUserInfo();
                info.setMid(sportDbInfo.getId());
                int partperfectscore = SPUtil.getInt(x.app(), sportDbInfo.getName() + "perfectscore");
                info.setPerfect(partperfectscore);
                int total_time;
                String timeText = SPUtil.getString(x.app(), sportDbInfo.getName() + "totalTime");
                // Time text is "M:SS" or "MM:SS": "3:07" gives 3*60+7 = 187 seconds and "12:05"
                // gives 725.
                if (timeText != ("")) {
                    String fen;
                    String miao;

                    if (timeText.length() == 4) {
                        fen = timeText.substring(0, 1);
                        miao = timeText.substring(2, 4);
                        int intFen = Integer.valueOf(fen);
                        int intMiao = Integer.valueOf(miao);
                        total_time = intFen * 60 + intMiao;
                        info.setLongtime(total_time);
                    } else {
                        fen = timeText.substring(0, 2);
                        miao = timeText.substring(3, 5);
                        int intFen = Integer.valueOf(fen);
                        int intMiao = Integer.valueOf(miao);
                        total_time = intFen * 60 + intMiao;
                        info.setLongtime(total_time);
                    }

                } else {
                    total_time = 0;
                    info.setLongtime(total_time);

                }

                infos.add(info);
            }

            InsertUserJson insertUserJson = new InsertUserJson();
            insertUserJson.setToken(token);
            insertUserJson.setType(1);
            // Points are 40% of the average score, rounded, for example 87.5 gives 35.
            float t = (oneperfectscore / 100) * 40;
            int round = Math.round(t);
            Log.i("oneperfectscore", round + "");
            insertUserJson.setIntegral(round);
            insertUserJson.setList(infos);
            insertUserJson.setId(SPUtil.getInt(x.app(), "msid"));
            insertUserJson.setPerfect(Math.round(oneperfectscore));
            Gson gson = new Gson();
            json = gson.toJson(insertUserJson);

            Log.i("json", json);

            Calendar c = Calendar.getInstance();
            int year = c.get(Calendar.YEAR);
            int month = c.get(Calendar.MONTH);
            int day = c.get(Calendar.DAY_OF_MONTH);
            String date = month + "/" + day;

            int hour = c.get(Calendar.HOUR_OF_DAY);
            int sign = 0;
            // Uploads only between 8:00 and 18:00 (sign 1 for morning, 2 for afternoon). Outside
            // those hours the completion dialog is shown with no request.
            if (hour >= 8 && hour < 12) {
                sign = 1;
            } else if (hour >= 12 && hour < 18) {
                sign = 2;
            } else sign = 0;
            String stopAppDate = SPUtil.getString(x.app(), "stopAppDate");
            int stopAppSign = SPUtil.getInt(x.app(), "stopAppSign");
            if (sign != 0) {
                insertUserIntegralUtil();
            } else {
                showDialog2();
            }
        } else {
            showDialog2();
        }
    }

    /**
     * Handles the upload reply. Code 200 records the time slot, 1014 only shows the completion
     * dialog, and any other code or a network error offers a retry.
     */
    private org.xutils.common.Callback.CommonCallback<String> mCallBack = new org.xutils.common.Callback.CommonCallback<String>() {
        @Override
        public void onSuccess(String result) {


            Gson gson = new Gson();
            Log.i("jfstring", result);

            RegisterRequestJson reply = gson.fromJson(result, RegisterRequestJson.class);
            Log.i("requestId", reply.getRequestId());
            if ((reply.getCode()) == 200) {
                Log.i("RequestId", reply.getRequestId());

                Calendar c = Calendar.getInstance();
                int month = c.get(Calendar.MONTH);
                int day = c.get(Calendar.DAY_OF_MONTH);
                // Calendar.MONTH is zero-based, so March 7 gives "2/7". The value is only compared
                // with the stored stopAppDate.
                String date = month + "/" + day;

                int hour = c.get(Calendar.HOUR_OF_DAY);
                int sign = 0;
                if (hour >= 8 && hour < 12) {
                    sign = 1;
                    // total_jd is 1 after a morning upload. An afternoon upload sets it to 2 only
                    // when the last record is that morning's, and outside hours it is 0.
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
                    sign = 0;
                    SPUtil.put(x.app(), "total_jd", 0);
                }
                // Stored after every successful upload, so the next afternoon upload can tell
                // whether a morning upload happened the same day.
                SPUtil.put(x.app(), "stopAppDate", date);
                SPUtil.put(x.app(), "stopAppSign", sign);

                Log.i("insert", "insert");
                showDialog2();

            } else if ((reply.getCode()) == 1014) {
                showDialog2();
            } else {
                showDialog3();
            }
        }

        @Override
        public void onError(Throwable throwable, boolean b) {
            showDialog3();

        }

        @Override
        public void onCancelled(org.xutils.common.Callback.CancelledException e) {

        }

        @Override
        public void onFinished() {

        }

    };

    /**
     * Posts the json that insertSportIntegral built, together with the device IMEI from T. The
     * retry dialog calls this again with that same json.
     */
    private void insertUserIntegralUtil() {
        Map<String, Object> map = new HashMap<>();
        XUtil.md5IntegralPost("/insertuserintegral", map, mCallBack, T.getIMEI(), json);
    }

    /**
     * Opens the share sheet. A score of 80 or more shares the rounded score and lower scores share
     * a fixed text. For four named platforms the share becomes a web page with a bundled image.
     */
    private void showShare() {
        OnekeyShare oks = new OnekeyShare();
        oks.disableSSOWhenAuthorize();

        oks.setTitle("8H\u5de5\u95f4\u64cd");
        oks.setImageUrl("http://share.example/icon.png");
        oks.setTitleUrl("http://share.example/down.html");
        if (oneperfectscore >= 80) {
            oks.setText("\u6211\u505a\u4f53\u611f\u5de5\u95f4\u64cd\u5f97\u4e86" + Math.round(oneperfectscore) + "\u5206\uff0c\u4f60\u4e5f\u6765\u8bd5\u8bd5\u5427~");
            oks.setComment("\u6211\u505a\u4f53\u611f\u5de5\u95f4\u64cd\u5f97\u4e86" + Math.round(oneperfectscore) + "\u5206\uff0c\u4f60\u4e5f\u6765\u8bd5\u8bd5\u5427~");
        } else {
            oks.setText("\u62ff\u7740\u624b\u673a\u73a9\u7684\u4f53\u611f\u5de5\u95f4\u64cd\uff0c\u6709\u70b9\u610f\u601d~");
            oks.setComment("\u62ff\u7740\u624b\u673a\u73a9\u7684\u4f53\u611f\u5de5\u95f4\u64cd\uff0c\u6709\u70b9\u610f\u601d~");
        }

        oks.setUrl("http://share.example/down.html");
        oks.setSite(getString(R.string.app_name));
        oks.setSiteUrl("http://share.example/down.html");
        oks.setShareContentCustomizeCallback(new ShareContentCustomizeCallback() {
            @Override
            public void onShare(Platform platform, Platform.ShareParams paramsToShare) {
                if ("Wechat".equals(platform.getName())) {
                    paramsToShare.setShareType(Platform.SHARE_WEBPAGE);
                    if (oneperfectscore >= 80) {
                        paramsToShare.setText("\u6211\u505a\u4f53\u611f\u5de5\u95f4\u64cd\u5f97\u4e86" + Math.round(oneperfectscore) + "\u5206\uff0c\u4f60\u4e5f\u6765\u8bd5\u8bd5\u5427~");
                    } else {
                        paramsToShare.setText("\u62ff\u7740\u624b\u673a\u73a9\u7684\u4f53\u611f\u5de5\u95f4\u64cd\uff0c\u6709\u70b9\u610f\u601d~");
                    }
                    paramsToShare.setTitle("8H\u5de5\u95f4\u64cd");
                    paramsToShare.setImageData(BitmapFactory.decodeResource(getResources(), R.drawable.share80));
                }
                if ("WechatMoments".equals(platform.getName())) {
                    paramsToShare.setShareType(Platform.SHARE_WEBPAGE);
                    if (oneperfectscore >= 80) {
                        paramsToShare.setText("\u6211\u505a\u4f53\u611f\u5de5\u95f4\u64cd\u5f97\u4e86" + Math.round(oneperfectscore) + "\u5206\uff0c\u4f60\u4e5f\u6765\u8bd5\u8bd5\u5427~");
                    } else {
                        paramsToShare.setText("\u62ff\u7740\u624b\u673a\u73a9\u7684\u4f53\u611f\u5de5\u95f4\u64cd\uff0c\u6709\u70b9\u610f\u601d~");
                    }
                    paramsToShare.setTitle("8H\u5de5\u95f4\u64cd");
                    paramsToShare.setImageData(BitmapFactory.decodeResource(getResources(), R.drawable.share80));
                }
                if ("WechatFavorite".equals(platform.getName())) {
                    paramsToShare.setShareType(Platform.SHARE_WEBPAGE);
                    if (oneperfectscore >= 80) {
                        paramsToShare.setText("\u6211\u505a\u4f53\u611f\u5de5\u95f4\u64cd\u5f97\u4e86" + Math.round(oneperfectscore) + "\u5206\uff0c\u4f60\u4e5f\u6765\u8bd5\u8bd5\u5427~");
                    } else {
                        paramsToShare.setText("\u62ff\u7740\u624b\u673a\u73a9\u7684\u4f53\u611f\u5de5\u95f4\u64cd\uff0c\u6709\u70b9\u610f\u601d~");
                    }
                    paramsToShare.setTitle("8H\u5de5\u95f4\u64cd");
                    paramsToShare.setImageData(BitmapFactory.decodeResource(getResources(), R.drawable.share80));
                }
                if ("SinaWeibo".equals(platform.getName())) {
                    paramsToShare.setShareType(Platform.SHARE_WEBPAGE);
                    if (oneperfectscore >= 80) {
                        paramsToShare.setText("\u6211\u505a\u4f53\u611f\u5de5\u95f4\u64cd\u5f97\u4e86" + Math.round(oneperfectscore) + "\u5206\uff0c\u4f60\u4e5f\u6765\u8bd5\u8bd5\u5427~");
                    } else {
                        paramsToShare.setText("\u62ff\u7740\u624b\u673a\u73a9\u7684\u4f53\u611f\u5de5\u95f4\u64cd\uff0c\u6709\u70b9\u610f\u601d~");
                    }
                    paramsToShare.setTitle("8H\u5de5\u95f4\u64cd");
                    paramsToShare.setImageData(BitmapFactory.decodeResource(getResources(), R.drawable.share80));
                }
            }
        });

        oks.show(getActivity());

        Calendar c = Calendar.getInstance();
        int year = c.get(Calendar.YEAR);
        int month = c.get(Calendar.MONTH);
        int day = c.get(Calendar.DAY_OF_MONTH);
        // The day key is the same sum of year, month and day that initViewData uses. For logged-in
        // users, InsertUserIntegralUtil is called with 10, 4, 0, 0 only when the key differs from
        // the stored shareAppTime.
        int data = year + month + day;
        Log.i("data", "" + SPUtil.getInt(getActivity(), "shareAppTime"));
        if ((token != null) && (!token.equals(""))) {
            if (SPUtil.getInt(getActivity(), "shareAppTime") != data) {
                Log.i("day", "" + data);
                SPUtil.put(getActivity(), "shareAppTime", data);
                InsertUserIntegralUtil.insertUserIntegralUtil(token, 10, 4, 0, 0);

            }
        }
    }


    /**
     * Each instance raises sIsAlive, sleeps 3 seconds and then lowers it, so the counter follows
     * how many taps happened in the last 3 seconds.
     */
    static class HideClick extends Thread {
        public volatile static int sIsAlive = 0;

        @Override
        public void run() {//执行任务的部分
            sIsAlive++;
            try {
                Thread.sleep(3000);//忽略异常
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            if (sIsAlive > 0)
                sIsAlive--;
            super.run();
        }
    }

    /**
     * Maps ratings 1 to 5 to their raw sounds, and any other value gives R.raw.good. perfectscore
     * only passes 1 to 5.
     */
    private int getMusicUrl(int rating) {
        int music = R.raw.one;

        switch (rating) {
            case 1:
                music = R.raw.one;
                break;
            case 2:
                music = R.raw.two;
                break;
            case 3:
                music = R.raw.three;
                break;
            case 4:
                music = R.raw.four;
                break;
            case 5:
                music = R.raw.five;
                break;
            default:
                music = R.raw.good;
                break;
        }
        return music;
    }

    @Override
    protected void lazyLoad() {

    }
}
