/*
 * Plays a looping bundled cycling video in landscape during a bike workout and shows live pace,
 * calories, heart rate and average speed taken from broadcasts. MyReceiver, registered on the host
 * activity in onStart and removed in onDestroy, copies each speed broadcast into fields and views
 * and plays the video only while speed is above zero. The start button's label ("开始", "暂停", "继续")
 * picks the branch in goTobikevideo, which drives the shared CountDownTimerService and the host
 * SportBicycleActivity's sport flags. stopbikevideo is the common pause path used by onStop, the
 * back button, the game-over broadcast and the switch to Bluetooth search. Methods that touch
 * views need onCreateView to have run first.
 */
package com.example.insai.fragment;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.Toast;

import com.example.insai.R;
import com.example.insai.activity.SportBicycleActivity;
import com.example.insai.ui.CloseSportBikeActivity;
import com.example.insai.ui.LoadingDialog;
import com.example.insai.ui.MyVideoView;
import com.example.insai.utils.ACache;
import com.example.insai.utils.CountDownTime.CountDownTimerService;
import com.example.insai.utils.SPUtil;

import org.xutils.x;

public class BikeVideoFragment extends Fragment implements View.OnClickListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener, MediaPlayer.OnErrorListener {

    private MyVideoView videoView;
    public MediaController mediaController;
    private long timer_unit=1000;

    private TextView tv_bikeevideosport_start,tv_bikevideo_speed,tv_bikevideo_countdown,tv_home_heartrate;

    public static final int CONNECT_CHANGE = 0x20;
    private static final int MESSAGE_PAUSE = 0x58;
    private static final int Ble_DISCONNECTED = 0x59;//连接断开
    public static final int CLOSE_THIS_ACTIVITY_COLSE    = 0x51;


    //ACache
    private ACache mACache;
    private ACache aCache;

    /**
     * Last values read from a speed broadcast; count is the elapsed-count extra used to derive
     * averagevelocity.
     */
    private double SPEED, Pulse, CALORIES, mileage ,averagevelocity;
    private long count = 0;
    StringBuffer speedliststring = new StringBuffer();
    String sendTimedata = "";


    //广播注册相关
    private boolean hasRegister = false;

    private TextView tv_bikevideo_averagespeed,tv_bikevideo_calories;
    private ImageView iv_fragment_bikevideo_back;

    private int timerStatus = 0;

    private boolean isSportOver = false;
    private LoadingDialog loadingDialog;
    private String TAG = BikeVideoFragment.class.getSimpleName();
    private String token, json;

    /**
     * Pauses playback and the countdown, clears the host's sport flags and shows the Bluetooth
     * search fragment; when no activity is attached, nothing past the pause step runs.
     */
    public void goToSelectBlueTooth() {
        stopbikevideo();
        SportBicycleActivity sportBicycleActivity = (SportBicycleActivity) getActivity();
        if (sportBicycleActivity != null) {

            // Cleared so that a later RESULT_GOON does not restart the video on its own.
            isFirstgetservices = false;
            tv_bikeevideosport_start.setText("开始");
            sportBicycleActivity.setIsgosport(false);
            sportBicycleActivity.setBicycleSport(false);
            sportBicycleActivity.setBicycleSportcomplete(false);
            sportBicycleActivity.setShowFragment("searchBlueToothFragment");

        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        // Landscape while visible, portrait while hidden, so the host can show its other fragments
        // upright.
        if(hidden) {
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }else if (!hidden) {
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
    }

    @Override
    public void onStart() {
        if (!hasRegister) {
            hasRegister = true;
            IntentFilter filter = new IntentFilter();
            filter.addAction("sportbicycle_broadcast_action_start");
            filter.addAction("sportbicycle_broadcast_action_stop");
            filter.addAction("sportbicycle_broadcast_action_gameover");
            filter.addAction("sportbicycle_broadcast_action_speed");
            getActivity().registerReceiver(myReceiver, filter);
        }
        super.onStart();
    }

    @Override
    public void onStop() {
        // Pausing here means leaving the screen stops both the video and the shared countdown.
        stopbikevideo();
        super.onStop();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * The label becomes "开始" if no workout has begun and "继续" if one is under way, and the button
     * is re-enabled in both cases. The host activity is cast without a type check and its null
     * case is skipped entirely.
     */
    public void stopbikevideo() {
        SportBicycleActivity sportBicycleActivity = (SportBicycleActivity) getActivity();
        if (sportBicycleActivity != null) {
            if (!sportBicycleActivity.isBicycleSport()) {
                tv_bikeevideosport_start.setText("开始");
            } else {
                tv_bikeevideosport_start.setText("继续");
            }
            tv_bikeevideosport_start.setEnabled(true);
            CountDownTimerService.countDownTimerService.pauseCountDown();//暂停倒计时
            videoView.pause();
            // Status 2 matches the paused case that initServiceCountDownTimerStatus reads from the
            // service.
            timerStatus = 2;
            // Drops every pending runnable and message on the shared handler: the delayed pause
            // from onCreateView, queued MESSAGE_PAUSE messages and any pending loading-dialog
            // close.
            handler.removeCallbacksAndMessages(null);
        }
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // 设置屏幕常亮
        getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        View view = inflater.inflate(R.layout.fragment_bikevideosport, container, false);
        // Two caches are fetched, one for the application context and one for the activity; token
        // is read from shared preferences under the key "token".
        mACache = ACache.get(x.app());
        token = SPUtil.getString(x.app(), "token");
        aCache = ACache.get(getActivity());

        initView(view);

        // Loads and starts the video, then pauses it 100 ms later on the main looper, so the view
        // holds the video paused until the rider starts.
        loadVideo();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                videoView.pause();
            }
        },100);

        return view;
    }

    private void handleVersionPermission() {
        // Runtime permissions exist only from API 23, so older versions skip the check. Bluetooth
        // device scans need location permission from that version on, and the toast appears only
        // when the system says a rationale should be shown. The result goes to the activity with
        // request code 1.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {//android6.0以后动态申请权限
            int permissionCheck = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION);
            if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
                boolean showRequestPermissionRationale = ActivityCompat.shouldShowRequestPermissionRationale(getActivity(),
                        Manifest.permission.ACCESS_COARSE_LOCATION);
                if (showRequestPermissionRationale) {
                    Toast.makeText(getActivity(), "只有允许访问位置才能搜索到蓝牙设备", Toast.LENGTH_SHORT).show();
                }
                ActivityCompat.requestPermissions(getActivity(),
                        new String[]{Manifest.permission.ACCESS_COARSE_LOCATION},
                        REQUEST_CODE_ACCESS_COARSE_LOCATION);
            }
        }
    }

    public static final int REQUEST_CODE_ACCESS_COARSE_LOCATION = 1;

    /*
     *控件初始化
     */
    private void initView(View view) {
        videoView = (MyVideoView) view.findViewById(R.id.videoview_fragment_bikevideo);
        tv_bikevideo_countdown = (TextView) view.findViewById(R.id.tv_bikevideo_countdown);
        tv_bikevideo_speed = (TextView) view.findViewById(R.id.tv_bikevideo_pace);
        tv_bikevideo_calories = (TextView) view.findViewById(R.id.tv_bikevideo_calories);
        tv_home_heartrate = (TextView) view.findViewById(R.id.tv_home_heartrate);
        tv_bikevideo_averagespeed = (TextView) view.findViewById(R.id.tv_bikevideo_averagespeed);
        iv_fragment_bikevideo_back = (ImageView) view.findViewById(R.id.iv_fragment_bikevideo_back);
        tv_bikeevideosport_start = (TextView) view.findViewById(R.id.tv_bikeevideosport_start);

        tv_bikeevideosport_start.setOnClickListener(this);
        iv_fragment_bikevideo_back.setOnClickListener(this);

        // mediaController is never assigned in this class, so the value passed here is whatever an
        // outside caller stored in the public field before this point.
        videoView.setMediaController(mediaController);
        videoView.setOnCompletionListener(this);
        videoView.setOnPreparedListener(this);
        videoView.setOnErrorListener(this);

        // Must run after the start button is found, since it sets that button's label from the
        // service state.
        initServiceCountDownTimerStatus();

    }

    /*
     *切换播放页面
     */
    private void goTobikevideo() {
        // The branch is chosen by the button's current label text, so any label outside these
        // three, such as a countdown time, does nothing unless isSportOver is set.
        final SportBicycleActivity sportBicycleActivity = (SportBicycleActivity) getActivity();
        sportBicycleActivity.setVideo(true);
        // Start: marks that a workout began from idle, flags the sport as running on the host,
        // starts the shared countdown and disables the button until stopbikevideo re-enables it.
        if (tv_bikeevideosport_start.getText().toString().equals("开始")) {
            isFirstgetservices = true;
            SportBicycleActivity msportBicycleActivity = ((SportBicycleActivity) getActivity());
            msportBicycleActivity.setBicycleSport(true);
            CountDownTimerService.countDownTimerService.startCountDown();
            tv_bikeevideosport_start.setEnabled(false);
            loadVideo();
        } else if (isSportOver) {
            loadingDialog = new LoadingDialog(getActivity(), "运动完成正在提交数据……");
            loadingDialog.show();

            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (loadingDialog.isShow) {
                        loadingDialog.close();

                    }
                }
            }, 2000);
        } else if (tv_bikeevideosport_start.getText().toString().equals("暂停")) {
            stopbikevideo();
        } else if (tv_bikeevideosport_start.getText().toString().equals("继续")) {
            if (isSportOver) {
                loadingDialog = new LoadingDialog(getActivity(), "运动完成正在提交数据……");
                loadingDialog.show();

                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (loadingDialog.isShow) {
                            loadingDialog.close();
                        }
                    }
                }, 2000);
            } else {
                // Resume: the button stays disabled and four MESSAGE_PAUSE messages are queued at
                // 1, 2, 3 and 4 s with arg2 holding 1 to 4.
                tv_bikeevideosport_start.setEnabled(false);

                for (int i = 1; i < 5; i++) {
                    Message msg1;
                    msg1 = new Message();
                    msg1.arg2 = i;
                    msg1.what = MESSAGE_PAUSE;
                    handler.sendMessageDelayed(msg1, i * 1000);
                }
            }
        }
    }

    //循环播放
    @Override
    public void onCompletion(MediaPlayer mp) {
        // Reloading the same resource here makes playback loop from the start.
        Log.d(TAG, "Media onCompletion");
        loadVideo();
    }

    @Override
    public void onPrepared(MediaPlayer mp) {

    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        return false;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_bikeevideosport_start:
                goTobikevideo();
                break;
            case R.id.iv_fragment_bikevideo_back:
                closeVideoFragment();
                break;
        }
    }

    /**
     * Pauses, tells the host video mode is off and swaps back to the sport fragment without
     * finishing the activity.
     */
    public void closeVideoFragment() {
        stopbikevideo();
        SportBicycleActivity sportBicycleActivity = ((SportBicycleActivity) getActivity());
        sportBicycleActivity.setVideo(false);
        sportBicycleActivity.setShowFragment("bikeSportFragment");
        sportBicycleActivity.setHideFragment("bikeVideoFragment");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.i("onActivityResult","bikevideoFragment");
    }

    private boolean isFirstgetservices = false;

    /**
     * Close result: the video is stopped in every case and the activity finishes unless the
     * workout is both running and marked complete.
     */
    private void activityResultAction(int resultCode, SportBicycleActivity sportBicycleActivity) {
        switch (resultCode) {
            case CLOSE_THIS_ACTIVITY_COLSE:
                if (sportBicycleActivity.isBicycleSport()) {
                    if (sportBicycleActivity.isBicycleSportcomplete()) {
                        stopbikevideo();
                    } else {
                        stopbikevideo();
                        getActivity().finish();
                    }
                } else {
                    stopbikevideo();
                    getActivity().finish();

                }
                break;
            case CloseSportBikeActivity.RESULT_GOON:
                // Keeps the label at "开始" when the host says no workout is running, so the check
                // below only restarts from the idle branch.
                if (!sportBicycleActivity.isBicycleSport()) {
                    tv_bikeevideosport_start.setText("开始");
                }
                // RESULT_GOON restarts playback only after a start from the "开始" state.
                if (isFirstgetservices) {
                    goTobikevideo();
                }
                break;
        }
    }

    private void initServiceCountDownTimerStatus() {
        // Status 0 is idle, 1 counting and 2 paused; only while counting does the label show the
        // remaining time instead of "开始".
        switch (CountDownTimerService.countDownTimerService.getTimerStatus()) {
            case 0:
                //空闲
                tv_bikeevideosport_start.setText("开始");
                break;
            case 1:
                //正在计数
                long countingTime = CountDownTimerService.countDownTimerService.getCountingTime();
                tv_bikeevideosport_start.setText(formateTimer(countingTime));
                break;
            case 2:
                //暂停计数
                tv_bikeevideosport_start.setText("开始");
                break;
        }
    }

    /**
     * Hours are subtracted and not shown: 3,725,000 ms is 1 h 2 min 5 s and formats as "02:05".
     */
    private String formateTimer(long remainTime) {
        int hour = 3600 * 1000;
        int min = 1000 * 60;
        if (remainTime >= hour) {
            int hourcount = (int) (remainTime / hour);
            remainTime = remainTime - hourcount * 1000 * 3600;
        }
        int mincount = 0;
        if (remainTime >= min) {
            mincount = (int) (remainTime / min);
            remainTime = remainTime - mincount * 1000 * 60;
        }
        int seccount = (int) (remainTime / 1000);
        return formateNumber(mincount) + ":" + formateNumber(seccount);
    }

    private String formateNumber(int time) {
        return String.format("%02d", time);
    }

    /**
     * Truncates to whole seconds with no padding: 5,999 ms gives "5".
     */
    private String formatesecNumber(long remainTime) {
        int seccount = (int) (remainTime / 1000);
        return String.format("%d", seccount);
    }

    //服务属性
    private final String SERVICEUUID = "49535343-fe7d-4ae5-8fa9-9fafd205e455";
    private final String WRITEUUID = "49535343-8841-43F4-A8D4-ECBE34729BB3";
    private final String READUUID = "49535343-1E4D-4BD9-BA61-23C647249616";
    private static final String WRITESTRING = "f0 a2 0 0 92";

    /**
     * Bound to the main looper so the delayed runnables can touch views; handleMessage only calls
     * the superclass.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    };

    @Override
    public void onDestroy() {
        // Unregisters from the same activity that onStart registered on, so the receiver lives
        // from the first onStart to onDestroy.
        if (hasRegister) {
            hasRegister = false;
            getActivity().unregisterReceiver(myReceiver);
        }
        super.onDestroy();
    }

    private void loadVideo() {
        Log.d(TAG, "load video");
        try {
            // An android.resource URI naming the raw resource by package and resource id; setting
            // it again restarts playback from the beginning.
            videoView.setVideoURI(Uri.parse("android.resource://" + getActivity().getPackageName() + "/" + R.raw.bike_video));
            videoView.start();
        } catch (Exception e) {
            // Any failure to set or start the video is only logged, leaving the view as it was.
            Log.e(TAG, e.getMessage());
        }
    }

    private boolean isFirstsport = false;

    /*广播*/
    private class MyReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("sportbicycle_broadcast_action_start")) {
                Log.i(TAG, "start");
            } else if (action.equals("sportbicycle_broadcast_action_stop")) {
                Log.i(TAG, "stop");
            } else if (action.equals("sportbicycle_broadcast_action_gameover")) {
                Log.i(TAG, "over");
                stopbikevideo();
                SportBicycleActivity sportBicycleActivity = ((SportBicycleActivity) getActivity());
                sportBicycleActivity.setShowFragment("bikeSportFragment");
                sportBicycleActivity.setHideFragment("bikeVideoFragment");


            } else if (action.equals("sportbicycle_broadcast_action_speed")) {
                // Missing extras read as 0, which the checks below treat as no speed and no pulse.
                SPEED = intent.getDoubleExtra("SPEED", 0);
                Pulse = intent.getDoubleExtra("Pulse", 0);
                Log.i(TAG, "speed:" + SPEED + "pluse" + Pulse);
                if ((int) SPEED > 0)
                    Log.i("speed", "" + SPEED);
                mileage = intent.getDoubleExtra("mileage", 0);
                // The video follows the rider: it plays only while speed is above zero and this
                // fragment is shown, and pauses otherwise.
                if (SPEED > 0 && !isHidden()) {
                    videoView.start();
                } else {
                    videoView.pause();
                }

                Log.i("mileage", "" + mileage);
                CALORIES = intent.getDoubleExtra("CALORIES", 0);
                Log.i("CALORIES:", "" + CALORIES);
                String pacestr;
                if (SPEED > 0) {
                    // Pace as minutes per distance unit, cut to three characters without rounding:
                    // SPEED 20 gives "3.0", SPEED 7 gives 8.571… shown as "8.5".
                    pacestr = (1/SPEED)*60+"";//分钟
                    tv_bikevideo_speed.setText(pacestr.substring(0,3));
                }else{
                    tv_bikevideo_speed.setText("--");
                }

                tv_bikevideo_calories.setText((int) CALORIES + "");
                // Pulses from 60 to 72 all show as "72", from 73 to 140 as their whole value, and
                // zero or below as "0"; other readings leave the last shown value in place.
                if (Pulse <= 140 && Pulse >= 60) {//心率显示
                    if(Pulse<=72){
                        tv_home_heartrate.setText("72");
                    }else {
                        tv_home_heartrate.setText("" + (int)Pulse);
                    }
                } else if (Pulse <= 0) {
                    tv_home_heartrate.setText("0");
                }
                String ss = mileage+"";
                if (mileage > 0) {
                    // Count defaults to 300 when the extra is absent; average = mileage / count *
                    // 3600, so mileage 1.5 over count 600 gives 9.0, shown as "9.0", at most four
                    // characters.
                    count=intent.getLongExtra("count", 300);
                    averagevelocity=  mileage/(int)count*3600;
                    Log.i("ss",""+ mileage);
                    String averagestr = averagevelocity + "";
                    tv_bikevideo_averagespeed.setText(averagestr.substring(0, Math.min(4, averagestr.length())));
                }
            }
        }
    }

    /**
     * Created with the fragment so onStart and onDestroy register and unregister the same receiver
     * instance.
     */
    private MyReceiver myReceiver = new MyReceiver();
}
