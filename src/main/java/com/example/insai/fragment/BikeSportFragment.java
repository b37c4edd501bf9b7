/*
 * Runs one fixed-length indoor cycling session against a Bluetooth bike and uploads its totals
 * when the session ends. The Peripheral singleton delivers connect, disconnect and data callbacks,
 * and each one is forwarded as a message to a main-looper Handler. That handler parses each data
 * packet, updates the readouts and the chart, and rebroadcasts the figures. Tapping start runs a
 * CountDownTimerService pre-start countdown, after which a java.util.Timer ticks every second,
 * writing a command to the bike and counting the session down; pausing cancels that timer but
 * keeps the remaining time. When the time runs out, a ten-second wind-down ends in an upload of
 * the results and a share screen.
 */
package com.example.insai.fragment;

import android.Manifest;
import android.app.AlertDialog;
import android.bluetooth.BluetoothDevice;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.insai.R;
import com.example.insai.activity.ShareRandomCoinActivity;
import com.example.insai.activity.ShareScoreActivity;
import com.example.insai.activity.SportBicycleActivity;
import com.example.insai.bean.GetHCoinRequestJson;
import com.example.insai.bean.InsertUserJson;
import com.example.insai.ble.central.CallbackContext;
import com.example.insai.ble.central.Peripheral;
import com.example.insai.inteface.OnFragmentResultListener;
import com.example.insai.ui.CloseSportBikeActivity;
import com.example.insai.ui.LoadingDialog;
import com.example.insai.utils.ACache;
import com.example.insai.utils.BluetoothUtil;
import com.example.insai.utils.CleanCache;
import com.example.insai.utils.CountDownTime.CountDownTimerListener;
import com.example.insai.utils.CountDownTime.CountDownTimerService;
import com.example.insai.utils.LogcatPrint;
import com.example.insai.utils.SPUtil;
import com.example.insai.utils.T;
import com.example.insai.utils.XUtil;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.google.gson.Gson;

import java.io.File;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.xutils.common.Callback.CancelledException;
import org.xutils.common.Callback.CommonCallback;
import org.xutils.x;

public class BikeSportFragment extends Fragment implements View.OnClickListener, OnFragmentResultListener, CallbackContext {
    /**
     * Request code for CloseSportBikeActivity; CLOSE_THIS_ACTIVITY_COLSE is the result code on
     * which activityResultAction stops, disconnects and then either submits or finishes.
     */
    public static final int CLOSE_THIS_ACTIVITY = 80;
    public static final int CLOSE_THIS_ACTIVITY_COLSE = 81;
    private LineChart mChart;
    private RelativeLayout sportbike_back;
    private TextView tv_bikesport_countdown, tv_bikeesport_start, tv_bikesport_test_data;
    private TextView tv_sportbike_calories, tv_sportbike_speed, tv_sportbike_averagespeed, tv_home_heartrate, tv_home_pace, tv_sportbike_instruct;
    /**
     * Tick length in ms for MyTimerTask; the session length below it is 300 of these ticks,
     * 300,000 ms.
     */
    private long timer_unit = 1000;
    //300
    private long distination_total = timer_unit * 300;
    /**
     * Length in ms handed to CountDownTimerService for the pre-start countdown shown on the start
     * button.
     */
    private long service_distination_total = 4000;
    /**
     * Remaining session time in ms, counted down by MyTimerTask. It starts at the full length, and
     * after the last tick initTimerStatus resets it to the full length again, which is how the
     * SPORTBIKE_SPORT case tells the end apart from an ordinary tick.
     */
    private long timer_couting;

    /**
     * Each startTimer call creates a fresh Timer, and stopBikeSport cancels it, so a pause and the
     * following resume never share one.
     */
    private Timer timer;
    private TimerTask timerTask;
    private RelativeLayout rlayout_sportbike_voide;
    /**
     * SPEED and Pulse come from the latest valid packet. CALORIES accumulates across packets, and
     * averagevelocity is derived from mileage and count.
     */
    private double SPEED;
    private double Pulse;
    private double CALORIES;
    private double averagevelocity;
    /**
     * Handler codes for the pre-start countdown tick, the session tick, a wind-down step and a
     * resume-countdown step.
     */
    private static final int SPORTBIKE_BACK_COUNT = 85;
    private static final int SPORTBIKE_SPORT = 86;
    private static final int MESSAGE_SUBMIT = 87;
    private static final int MESSAGE_PAUSE = 88;
    /**
     * Broadcast actions sent through the activity; the SPEED action carries the per-packet figures
     * as extras.
     */
    public static final String SPORTBICYCLE_BROADCAST_ACTION_SPEED = "sportbicycle_broadcast_action_speed";
    public static final String SPORTBICYCLE_BROADCAST_ACTION_START = "sportbicycle_broadcast_action_start";
    public static final String SPORTBICYCLE_BROADCAST_ACTION_STOP = "sportbicycle_broadcast_action_stop";
    /**
     * Hex command written to the bike by sendSetting on every ordinary session tick.
     */
    private static final String WRITESTRING = "f0 a2 0 0 92";
    public static final int CONNECT_CHANGE = 32;
    public static final int MESSAGE_RECEIVE = 35;
    public static final int REQUEST_CODE_ACCESS_COARSE_LOCATION = 1;
    public static final String SPORTBICYCLE_BROADCAST_ACTION_GAMEOVER = "sportbicycle_broadcast_action_gameover";
    /**
     * Running distance: each valid packet adds SPEED/3600 to it.
     */
    private double mileage = 0;
    /**
     * Number of session ticks since the fragment was created. Only MyTimerTask increments it and
     * nothing here resets it, so it keeps counting across pauses and is the divisor for the
     * average speed.
     */
    private long count = 0;
    /**
     * Comma-separated whole-number speeds, one per valid packet, cached under "bicycledata" during
     * the wind-down.
     */
    StringBuffer speedliststring = new StringBuffer();
    private ACache aCache;
    /**
     * Identify value for the upload: the IMEI followed by the send time in seconds. It is kept so
     * that a retry from showDialog3 reuses the same value.
     */
    String sendTimedata = "";
    private boolean hasRegister = false;
    private BluetoothDevice bluetooth;
    /**
     * Set to 1 when the session timer starts, to 2 when stopBikeSport pauses it, and to 0 by
     * initTimerStatus.
     */
    private int timerStatus = 0;
    /**
     * Set by the last session tick and by each wind-down step. Once it is true, a tap on the start
     * button submits the results instead of pausing or resuming, unless the label reads 开始.
     */
    private boolean isSportOver = false;

    /**
     * Connection obtained in onCreateView; this fragment registers itself as its callback.
     */
    private Peripheral peripheral;
    private String TAG = BikeSportFragment.class.getSimpleName();
    private ACache mACache;
    private String token;
    private static final int Ble_DISCONNECTED = 89;
    private String connDeviceName;
    private String connDeviceAddress;
    /**
     * The handler is bound to the main looper, so every case below runs on the UI thread and may
     * update views, even when the message comes from the Timer thread or a Bluetooth callback.
     * stopBikeSport, insertSportIntegral and onResume clear all of its pending messages and
     * runnables in one call.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MESSAGE_RECEIVE:
                    if (msg.obj != null) {
                        byte[] readBuf = (byte[]) msg.obj;           // 构造字符串
                        String readMessage = BluetoothUtil.bytesToHexString(readBuf);
                        // The packet becomes a hex string split into two-character pieces, one per
                        // byte. Only 19-byte packets starting with f0 b2 are treated as bike data;
                        // all others are just logged.
                        List<String> strlist = BluetoothUtil.getDivLines(readMessage, 2);
                        if (strlist.size() == 19) {
                            Log.i("headstr", strlist.get(0) + strlist.get(1));
                            if (strlist.get(0).equals("f0") && strlist.get(1).equals("b2")) {
                                File sd = Environment.getExternalStorageDirectory();
                                String s = sd.getPath() + "/game9666";
                                LogcatPrint logcatPrint = new LogcatPrint();
                                logcatPrint.initData(strlist.toString());
                                Intent intent = new Intent();
                                intent.setAction(SPORTBICYCLE_BROADCAST_ACTION_SPEED);
                                // Two bytes combine as first*100 + second, each read as hex. For
                                // example, bytes 01 and 2c give 1*100 + 44 = 144 RPM, and SPEED =
                                // 622.4118108 * 144 * 60 / 100000, about 53.78. Pulse below is
                                // built the same way from bytes 16 and 17.
                                int rpmHundreds = Integer.valueOf(strlist.get(8), 16) * 100;
                                double RPM = rpmHundreds + Integer.valueOf(strlist.get(9), 16);
                                SPEED = 622.4118108 * RPM * 60 / 100000;
                                intent.putExtra("SPEED", SPEED);
                                if ((int) SPEED > 0) {
                                    Log.i("speed", SPEED + "");
                                }
                                // Mileage and calories grow per packet, not per tick. Each packet
                                // adds SPEED/3600 to mileage and SPEED*0.38/60 to CALORIES, so
                                // with SPEED 20 that is about 0.0056 and about 0.127.
                                mileage = mileage + SPEED / 3600;
                                Log.i("mileage", mileage + "");
                                CALORIES = CALORIES + SPEED * 0.38 / 60;
                                Log.i("CALORIES:", CALORIES + "");
                                intent.putExtra("CALORIES", CALORIES);
                                int pulseHundreds = Integer.valueOf(strlist.get(16), 16) * 100;
                                Pulse = pulseHundreds + Integer.valueOf(strlist.get(17), 16);
                                intent.putExtra("Pulse", Pulse);

                                // Pace shows the first three characters of 60/SPEED: SPEED 20
                                // gives "3.0" and SPEED 0.5 gives "120". The SPEED > 0 check keeps
                                // the division away from zero.
                                if (SPEED > 0.0) {
                                    String pacestr = 1 / SPEED * 60 + "";
                                    tv_home_pace.setText(pacestr.substring(0, 3));
                                } else {
                                    tv_home_pace.setText("--");
                                }
                                tv_sportbike_calories.setText((int) CALORIES + "");
                                // Pulses from 60 to 140 are shown, with anything up to 72 raised
                                // to 72, and zero or below shows 0. Values between 0 and 60, or
                                // above 140, leave the previous reading on screen.
                                if (Pulse >= 60 && Pulse <= 140) {
                                    if (Pulse <= 72) {
                                        tv_home_heartrate.setText("72");
                                    } else {
                                        tv_home_heartrate.setText((int) Pulse + "");
                                    }
                                } else if (Pulse <= 0){
                                    tv_home_heartrate.setText("0");
                                }
                                // Distance shows the first three characters of the plain decimal
                                // form, so 1.2345 becomes "1.2".
                                String mileagestr = BigDecimal.valueOf(mileage).toPlainString();
                                tv_sportbike_speed.setText(mileagestr.substring(0, 3));
                                intent.putExtra("mileage", mileage);
                                if (mileage > 0) {
                                    // Average speed is mileage per tick scaled to 3600 ticks:
                                    // mileage 0.5 after count 120 gives 0.5/120*3600 = 15.0, shown
                                    // as "15.0". The division stays in double because mileage is a
                                    // double.
                                    averagevelocity = mileage / (int) count * 3600;
                                    Log.i("ss", "" + mileage);
                                    tv_sportbike_averagespeed.setText((averagevelocity + "").substring(0, 4));
                                    if (timer_couting == 0) {
                                        tv_sportbike_averagespeed.setText((averagevelocity + "").substring(0, 4));
                                    }
                                }
                                intent.putExtra("count", count);
                                // Each valid packet also adds one truncated speed to the list and
                                // one point to the chart, after the figures go out in the SPEED
                                // broadcast.
                                speedliststring.append((int) SPEED + ",");
                                intent.putExtra("averagevelocity", averagevelocity);
                                getActivity().sendBroadcast(intent);
                                addEntry(SPEED);
                            }
                        }
                        Log.i("bluetoothreturn:", strlist.toString());
                    }
                    break;
                case SPORTBIKE_BACK_COUNT:
                    // Pre-start countdown tick: the remaining whole seconds are shown on the
                    // button and as the chart's empty-data text. When the service reports status
                    // 0, the button becomes 暂停, a START broadcast goes out, and the one-second
                    // session timer begins.
                    tv_bikeesport_start.setText(formatesecNumber(CountDownTimerService.countDownTimerService.getCountingTime()));
                    mChart.setNoDataText(formatesecNumber(CountDownTimerService.countDownTimerService.getCountingTime()));
                    if (CountDownTimerService.countDownTimerService.getTimerStatus() == 0) {
                        tv_bikeesport_start.setText("暂停");
                        tv_bikeesport_start.setEnabled(true);
                        Intent intent = new Intent();
                        intent.setAction(SPORTBICYCLE_BROADCAST_ACTION_START);
                        getActivity().sendBroadcast(intent);
                        startTimer();
                        timerStatus = 1;
                    }
                    break;
                case SPORTBIKE_SPORT:
                    // MyTimerTask resets timer_couting to the full length right after its last
                    // tick, so equality here means the session has just ended. The first tick
                    // cannot match, because it has already subtracted one unit.
                    if (timer_couting == distination_total) {
                        CountDownTimerService.setTimer_couting(0L);
                        CountDownTimerService.countDownTimerService = CountDownTimerService.getInstance(new MyCountDownLisener(), service_distination_total);
                        CountDownTimerService.countDownTimerService.pauseCountDown();
                        tv_bikesport_countdown.setText("00:00");
                        // Final figures are saved to preferences. Distance is stored as
                        // mileage*100 truncated, so 1.237 becomes 123, and the perfect score is
                        // the constant 80.
                        SPUtil.put(x.app(), "bicycledata_perfect", 80);
                        SPUtil.put(x.app(), "bicycledata_speed", (int) SPEED);
                        SPUtil.put(x.app(), "bicycledata_distance", ((long) (mileage * 100)));
                        SPUtil.put(x.app(), "averagevelocity", ((long) (averagevelocity)));
                        SPUtil.put(x.app(), "bicycledata_pulse", ((long) (Pulse)));
                        SPUtil.put(x.app(), "calories", ((long) (CALORIES)));
                        String averagevelocitystr = averagevelocity + "";
                        if (averagevelocitystr.length() >= 4) {
                            tv_sportbike_averagespeed.setText(averagevelocitystr.substring(0, 4));
                        } else {
                            tv_sportbike_averagespeed.setText(averagevelocitystr);
                        }
                        // Pending messages are cleared before the ten MESSAGE_SUBMIT steps are
                        // queued one second apart, so only the wind-down remains scheduled at this
                        // point.
                        handler.removeCallbacksAndMessages(null);
                        SportBicycleActivity sportBicycleActivity = (SportBicycleActivity) getActivity();
                        sportBicycleActivity.setBicycleSportcomplete(true);
                        for (int i = 1; i < 11; i++) {
                            Message msg1 = new Message();
                            msg1.arg2 = i;
                            msg1.what = MESSAGE_SUBMIT;
                            handler.sendMessageDelayed(msg1, i * 1000);
                        }
                    } else {
                        // Ordinary tick: show the remaining time as mm:ss and write the command to
                        // the bike.
                        tv_bikesport_countdown.setText(formateTimer(timer_couting));
                        sendSetting(WRITESTRING);
                    }
                    break;
                case MESSAGE_SUBMIT:
                    if (msg != null) {
                        // Step n shows 10-n on the button, so the steps count 9 down to 0. Every
                        // step repeats the GAMEOVER broadcast and disables the button; step 9
                        // caches the speed list and step 10 submits.
                        if (msg.arg2 < 11) {
                            tv_bikeesport_start.setText(10 - msg.arg2 + "");
                        }
                        Intent intent = new Intent();
                        intent.setAction(SPORTBICYCLE_BROADCAST_ACTION_GAMEOVER);
                        getActivity().sendBroadcast(intent);
                        tv_bikeesport_start.setEnabled(false);
                        isSportOver = true;
                        tv_sportbike_instruct.setText("请缓慢降低速度到停止，防止受伤");
                        if (msg.arg2 == 9) {
                            aCache.put("bicycledata", speedliststring.toString());
                        }
                        if (msg.arg2 == 10) {
                            insertSportIntegral();
                        }
                    }
                    break;
                case MESSAGE_PAUSE:
                    if (msg != null) {
                        // Resume countdown: steps 1 to 3 show 3, 2 and 1. Step 4 re-enables the
                        // button as 暂停, sends the STOP broadcast and starts a new session timer,
                        // which continues from the kept timer_couting.
                        if (msg.arg2 < 5) {
                            tv_bikeesport_start.setText(4 - msg.arg2 + "");
                            if (msg.arg2 == 4) {
                                tv_bikeesport_start.setEnabled(true);
                                tv_bikeesport_start.setText("暂停");
                                Intent intent = new Intent();
                                intent.setAction(SPORTBICYCLE_BROADCAST_ACTION_STOP);
                                getActivity().sendBroadcast(intent);
                                startTimer();
                                timerStatus = 1;
                            }
                        }
                    }
                    break;
                case CONNECT_CHANGE:
                    // The toast appears only once until goToSelectBlueTooth clears the flag.
                    // goToBikesport also sets the flag, so a connect after the user has started
                    // shows no toast.
                    if (isFirstgetservices == false) {
                        T.toast("蓝牙已连接");
                        Log.i(TAG, "BLEconnectd");
                        isFirstgetservices = true;
                    }
                    break;
                case Ble_DISCONNECTED:
                    // A disconnect closes any connecting dialog and sends the user back to device
                    // selection, which also pauses the session.
                    if (loadingDialog != null) {
                        if (loadingDialog.isShow) {
                            loadingDialog.close();
                        }
                    }
                    Log.i(TAG, "蓝牙断开");
                    T.toast("蓝牙连接断开");
                    goToSelectBlueTooth();
                    break;
            }
        }
    };
    private LoadingDialog loadingDialog;
    private boolean isConnecting = false;
    private boolean isFirstsport = false;
    /**
     * Does nothing unless the peripheral exists and is connected; otherwise it writes the data
     * setting and then the command bytes.
     */
    private void sendSetting(String s) {
        byte[] command = BluetoothUtil.hexStringToBytes(s);
        if (peripheral != null) {
            if (peripheral.isConnected()) {
                peripheral.write_setData(0);
                peripheral.writeBike(16, 34, command);
            }
        }
    }

    private final String SERVICEUUID = "49535343-fe7d-4ae5-8fa9-9fafd205e455";
    private final String WRITEUUID = "49535343-8841-43F4-A8D4-ECBE34729BB3";
    private final String READUUID = "49535343-1E4D-4BD9-BA61-23C647249616";
    private boolean isFirstgetservices = false;

    /**
     * Pauses the session and resets the start flags and the button. If the video fragment is
     * showing, it is stopped and hidden before the activity switches to the device search
     * fragment. Does nothing when the fragment is detached from its activity.
     */
    public void goToSelectBlueTooth() {
        stopBikeSport();
        SportBicycleActivity sportBicycleActivity = (SportBicycleActivity) getActivity();
        if (sportBicycleActivity != null) {
            isFirstgetservices = false;
            tv_bikeesport_start.setText("开始");
            sportBicycleActivity.setIsgosport(false);
            sportBicycleActivity.setBicycleSport(false);
            sportBicycleActivity.setBicycleSportcomplete(false);
            if (sportBicycleActivity.isVideo() == true) {
                sportBicycleActivity.setHideFragment("bikeVideoFragment");
                FragmentManager fm = getActivity().getSupportFragmentManager();
                FragmentTransaction bikeVideoFragmentTransaction = fm.beginTransaction();
                BikeVideoFragment bikeVideoFragment = (BikeVideoFragment) fm.findFragmentByTag("bikeVideoFragment");
                bikeVideoFragment.stopbikevideo();
            }
            sportBicycleActivity.setShowFragment("searchBlueToothFragment");
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        // Each time the fragment is shown again, the device is re-read from its arguments.
        if (!hidden) {
            bluetooth = getArguments().getParcelable("Devices");
        }
    }

    public void insertSportIntegral() {
        // Skips the upload and goes straight to the score share screen when there is no token or
        // the average speed is not positive. Because the test is written as !(x > 0), a NaN
        // average also skips.
        if (token == null || "".equals(token) || !(averagevelocity > 0)) {
            shareScore();
            return;
        }
        InsertUserJson insertUserJson = new InsertUserJson();
        insertUserJson.setToken(token);
        insertUserJson.setIntegral(32);
        insertUserJson.setType(1);
        // Both duration fields are 5 minutes in ms, 300,000, the same as the session length;
        // integral, type, perfect and id are constants.
        insertUserJson.setLongtime(5 * 60 * 1000);
        insertUserJson.setPerfect(80);
        insertUserJson.setId(9999);
        insertUserJson.setCyclingTime(5 * 60 * 1000);
        // Distance, pace and average speed are sent as millionths truncated to int, and calories
        // as thousandths, so mileage 1.5 becomes 1500000. In Java, a double above
        // Integer.MAX_VALUE casts to Integer.MAX_VALUE.
        insertUserJson.setDistance((int) (mileage * 1000 * 1000));
        insertUserJson.setPace((int)(SPEED * 1000 * 1000));
        insertUserJson.setSpeed((int) (averagevelocity * 1000 * 1000));
        insertUserJson.setHeart((int) Pulse);
        insertUserJson.setCalorie((int) (CALORIES * 1000));

        Gson gson = new Gson();
        json = gson.toJson(insertUserJson);
        Calendar c = Calendar.getInstance();
        int year = c.get(Calendar.YEAR);
        int month = c.get(Calendar.MONTH);
        int day = c.get(Calendar.DAY_OF_MONTH);
        String date = month + "/" + day;
        int hour = c.get(Calendar.HOUR_OF_DAY);
        int sign;
        // Uploads only between 08:00 and 17:59 local time. At other hours sign is 0 and the score
        // share screen opens without an upload.
        if (hour >= 8 && hour < 12) {
            sign = 1;
        } else if (hour >= 12 && hour < 18) {
            sign = 2;
        } else {
            sign = 0;
        }
        if (sign != 0) {
            Calendar calendar = Calendar.getInstance();
            long sendtime = calendar.getTimeInMillis();
            // The identify value is the IMEI plus the current time in whole seconds. Removing all
            // handler messages afterwards cancels any wind-down steps still queued.
            sendTimedata = T.getIMEI() + sendtime / 1000;
            insertUserIntegralUtil();
            handler.removeCallbacksAndMessages(null);
        } else {
            shareScore();
        }
    }

    private void insertUserIntegralUtil() {
        Map<String, Object> map = new HashMap<>();
        map.put("identify", sendTimedata);
        // Posts the saved JSON body and the identify value to /insertuserintegral; the outcome
        // arrives in mCallBack.
        XUtil.md5IntegralPost("/insertuserintegral", map, mCallBack, T.getIMEI(), json);
    }

    // 调用integral接口
    private String json;
    /**
     * A 200 reply saves the time-of-day marker and opens the coin share screen when hcoin is
     * non-zero, otherwise the score share screen. Any other code also opens the score share
     * screen, and an error offers a retry through showDialog3.
     */
    private CommonCallback<String> mCallBack = new CommonCallback<String>() {

        @Override
        public void onSuccess(String result) {
            CleanCache.cleanBikeSportCache();
            Gson gson = new Gson();
            Log.i("jfstring", result);
            GetHCoinRequestJson reply = gson.fromJson(result, GetHCoinRequestJson.class);
            if (reply.getCode() == 200) {
                CleanCache.cleanBikeSportCache();
                Log.i("RequestId", reply.getRequestId());
                int hCoin = reply.getData().getHcoin();
                Calendar c = Calendar.getInstance();
                int month = c.get(Calendar.MONTH);
                int day = c.get(Calendar.DAY_OF_MONTH);
                String date = month + "/" + day;
                int hour = c.get(Calendar.HOUR_OF_DAY);
                int sign;
                // total_jd is set to 1 in the morning. In the afternoon it becomes 2 when the last
                // record is that morning's and 1 otherwise. Outside 08:00–17:59 it is set to 0. The
                // stored date uses Calendar.MONTH, which starts at 0, so 5 March is saved as "2/5".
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
                    sign = 0;
                    SPUtil.put(x.app(), "total_jd", 0);
                }
                // The date and sign saved here are what the next afternoon upload compares
                // against.
                SPUtil.put(x.app(), "stopAppDate", date);
                SPUtil.put(x.app(), "stopAppSign", sign);
                Log.i("insert", "insert");
                if (hCoin != 0) {
                    openShareHcoin(hCoin + "");
                } else {
                    shareScore();
                }
            } else {
                shareScore();
            }
        }

        @Override
        public void onFinished() {

        }

        @Override
        public void onError(Throwable ex, boolean isOnCallback) {
            showDialog3();
        }

        @Override
        public void onCancelled(CancelledException cex) {
        }
    };

    @Override
    public void onStart() {
        // Relies on bluetooth already being read from the arguments, which onCreateView does
        // before onStart runs.
        connDeviceName = bluetooth.getName();
        connDeviceAddress = bluetooth.getAddress();
        super.onStart();
    }

    @Override
    public void onStop() {
        // Leaving the screen pauses the session; nothing resumes it automatically.
        stopBikeSport();
        super.onStop();
    }

    @Override
    public void onResume() {
        super.onResume();
        // On return with a dropped link, the fragment reconnects, shows a connecting dialog and
        // arms a 15-second check. onConnectedCallBack closes the dialog. If the dialog is still
        // showing, or the link is still down when the check runs, the fragment disconnects and
        // goes back to device selection. stopBikeSport clears all handler runnables, so a pause
        // within those 15 seconds cancels the check.
        if (peripheral != null) {
            if (!peripheral.isConnected()) {
                handler.removeCallbacksAndMessages(null);
                peripheral.connect(getActivity());
                isConnecting = true;
                loadingDialog = new LoadingDialog(getActivity(), "蓝牙连接中");
                loadingDialog.show();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (loadingDialog != null) {
                            if (loadingDialog.isShow) {
                                loadingDialog.close();
                                if (peripheral != null) {
                                    peripheral.disconnect();
                                }
                                T.toast("单车未能连接，请选择单车重新连接");
                                goToSelectBlueTooth();
                            } else {
                                if (!peripheral.isConnected()){
                                    loadingDialog.close();
                                    if (peripheral != null) {
                                        peripheral.disconnect();
                                    }
                                    T.toast("单车未能连接，请选择单车重新连接");
                                    goToSelectBlueTooth();
                                }
                            }
                        }
                    }
                }, 1000 * 15);
            }
        }
    }

    /**
     * The button becomes 开始 if the session was never started, otherwise 继续. The pre-start
     * countdown is paused and the session timer cancelled, while timer_couting and count are kept.
     * Clearing all handler messages also drops queued wind-down, resume and reconnect-timeout
     * steps. Does nothing when detached.
     */
    public void stopBikeSport() {
        SportBicycleActivity sportBicycleActivity = (SportBicycleActivity) getActivity();
        if (sportBicycleActivity != null) {
            if (!sportBicycleActivity.isBicycleSport()) {
                tv_bikeesport_start.setText("开始");
            } else {
                tv_bikeesport_start.setText("继续");
            }
            tv_bikeesport_start.setEnabled(true);
            CountDownTimerService.countDownTimerService.pauseCountDown();
            if (timer != null) {
                timer.cancel();
            }
            timerStatus = 2;
            handler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    public void onDestroyView() {
        // Disconnects when the view goes away; onDestroy repeats the same check.
        if (peripheral.isConnected()) {
            peripheral.disconnect();
        }
        super.onDestroyView();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Keeps the screen on for the whole session.
        getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        View view = inflater.inflate(R.layout.activity_bikesport, container, false);
        mACache = ACache.get(x.app());
        token = SPUtil.getString(x.app(), "token");
        mChart = (LineChart) view.findViewById(R.id.linechart_bikesport);
        bluetooth = getArguments().getParcelable("Devices");

        // Order matters here: the device must be read before the peripheral is fetched, and
        // initChart must run before any packet reaches addEntry. initView then installs the
        // countdown service before reading its status.
        peripheral = Peripheral.getInstance(bluetooth, true);
        peripheral.setOnCallbackListent(this);
        aCache = ACache.get(getActivity());
        initChart();
        initView(view);
        return view;
    }

    /**
     * Android 6.0及以上请求定位权限
     */
    private void handleVersionPermission() {
        // Requests coarse location on API 23 and later when it is not granted, first showing a
        // toast when the system says a rationale is due.
        if (Build.VERSION.SDK_INT >= 23) {
            int checkSelfPermission = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION);
            if (checkSelfPermission != PackageManager.PERMISSION_GRANTED) {
                //弹出对话框，说明需要权限的理由
                boolean showRequestPermissionRationale = ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION);
                if (showRequestPermissionRationale) {
                    Toast.makeText(getActivity(), "只有允许访问位置才能搜索到蓝牙设备", Toast.LENGTH_SHORT).show();
                }
                ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, REQUEST_CODE_ACCESS_COARSE_LOCATION);
            }
        }
    }

    /**
     * Binds the views and click listeners and installs a countdown service with this fragment's
     * listener. It then sets the button label from that service's status and resets the session
     * time to the full length.
     */
    private void initView(View view) {
        tv_home_pace = (TextView) view.findViewById(R.id.tv_bikesport_pace);
        tv_bikeesport_start = (TextView) view.findViewById(R.id.tv_bikeesport_start);
        tv_bikeesport_start.setOnClickListener(this);
        sportbike_back = (RelativeLayout) view.findViewById(R.id.sportbike_back);
        sportbike_back.setOnClickListener(this);
        tv_bikesport_countdown = (TextView) view.findViewById(R.id.tv_bikesport_countdown);
        CountDownTimerService.countDownTimerService = CountDownTimerService.getInstance(new MyCountDownLisener(), service_distination_total);
        tv_sportbike_calories = (TextView) view.findViewById(R.id.tv_sportbike_calories);
        tv_home_heartrate = (TextView) view.findViewById(R.id.tv_home_heartrate);
        tv_sportbike_averagespeed = (TextView) view.findViewById(R.id.tv_sportbike_averagespeed);
        tv_sportbike_speed = (TextView) view.findViewById(R.id.tv_sportbike_speed);
        tv_sportbike_instruct = (TextView) view.findViewById(R.id.tv_sportbike_instruct);
        tv_bikesport_test_data = (TextView) view.findViewById(R.id.tv_bikesport_test_data);
        rlayout_sportbike_voide = (RelativeLayout) view.findViewById(R.id.rlayout_sportbike_voide);
        rlayout_sportbike_voide.setOnClickListener(this);
        tv_bikesport_test_data.setOnClickListener(this);
        initServiceCountDownTimerStatus();
        initTimerStatus();
    }

    /**
     * The first run happens immediately, so the 300 ticks of a session fall at 0 s through 299 s
     * after it starts.
     */
    private void startTimer() {
        timer = new Timer();
        timerTask = new MyTimerTask();
        timer.scheduleAtFixedRate(timerTask, 0, timer_unit);
    }

    @Override
    public void OnFragmentResult(int requestCode, int resultCode, Intent data) {
        // Only the result code is used; requestCode and data are ignored.
        SportBicycleActivity sportBicycleActivity = (SportBicycleActivity) getActivity();
        activityResultAction(resultCode, sportBicycleActivity);
        // activity调用onActivityResult时传入的requestcode和resultcode
    }

    private void bikeDisconnect() {
        if (peripheral.isConnected()) {
            peripheral.disconnect();
        }
    }

    private void goToBikesport() {
        // The action follows the button's current label. 开始 starts the pre-start countdown and
        // marks the sport as begun. Otherwise, once isSportOver is set, a tap submits after a
        // two-second loading dialog. 暂停 pauses, and 继续 queues four MESSAGE_PAUSE steps one second
        // apart for the 3-2-1 resume.
        if (tv_bikeesport_start.getText().toString().equals("开始")) {
            // Setting this suppresses the later connect toast and lets RESULT_GOON act on the
            // button from the close screen.
            isFirstgetservices = true;

            SportBicycleActivity msportBicycleActivity = (SportBicycleActivity) getActivity();
            msportBicycleActivity.setBicycleSport(true);
            CountDownTimerService.countDownTimerService.startCountDown();
            // The button stays disabled until SPORTBIKE_BACK_COUNT sees the countdown service at
            // status 0.
            tv_bikeesport_start.setEnabled(false);
        } else if (isSportOver) {
            loadingDialog = new LoadingDialog(getActivity(), "运动完成正在提交数据……");
            loadingDialog.show();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (loadingDialog.isShow) {
                        loadingDialog.close();
                    }
                    insertSportIntegral();
                }
            }, 2000);
        } else if (tv_bikeesport_start.getText().toString().equals("暂停")) {
            stopBikeSport();
        } else if (tv_bikeesport_start.getText().toString().equals("继续")) {
            if (isSportOver) {
                loadingDialog = new LoadingDialog(getActivity(), "运动完成正在提交数据……");
                loadingDialog.show();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (loadingDialog.isShow) {
                            loadingDialog.close();
                        }
                        insertSportIntegral();
                    }
                }, 2000);
            } else {
                tv_bikeesport_start.setEnabled(false);
                for (int i = 1; i < 5; i++) {
                    Message msg1 = new Message();
                    msg1.arg2 = i;
                    msg1.what = MESSAGE_PAUSE;
                    handler.sendMessageDelayed(msg1, i * 1000);
                }
            }
        }
    }

    private void initTimerStatus() {
        // Called at setup, and by MyTimerTask after the last tick.
        timerStatus = 0;
        timer_couting = distination_total;
    }

    private void initChart() {
        // The chart starts with an empty data set, and the axes and legend are hidden, so only the
        // line and its fill are drawn.
        mChart.setDrawGridBackground(true);
        mChart.setDrawBorders(false);
        mChart.setDescription("min");
        mChart.setAlpha(0.8f);
        mChart.setBorderColor(getResources().getColor(R.color.white));
        mChart.setDescriptionColor(getResources().getColor(R.color.white));

        // enable touch gestures
        mChart.setTouchEnabled(true);

        // enable scaling and dragging
        mChart.setDragEnabled(true);
        mChart.setScaleEnabled(true);
        mChart.setPinchZoom(false);

        mChart.setNoDataTextDescription("没有运动哦,请点击开始按钮");

        // add data
        LineData data = getLineData();
        mChart.setData(data);

        //下面代码执行就得到了刚入场时动画效果
        mChart.animateX(4000);//x轴动画效果时间4秒
        mChart.animateY(3000);//y轴动画的时间3秒
        mChart.animateXY(3000, 3000); //x,y方向上动画时间3秒
        mChart.setScaleMinima(0.5f, 1f);

        // get the legend
        Legend l = mChart.getLegend();

        // modify the legend ...
        l.setForm(Legend.LegendForm.LINE);
        l.setTextSize(10f);
        l.setTextColor(Color.rgb(104, 241, 175));
        l.setFormSize(30f);
        l.setEnabled(false);
        XAxis xl = mChart.getXAxis();
        xl.setDrawGridLines(false);
        YAxis yr = mChart.getAxisRight();
        yr.setEnabled(false);
        YAxis yl = mChart.getAxisLeft();
        yl.setEnabled(false);

        XAxis xAxis = mChart.getXAxis();
        xAxis.setEnabled(false);

        xAxis = mChart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setGridColor(getResources().getColor(R.color.transparent));

        YAxis leftAxis = mChart.getAxisLeft();
        leftAxis.setPosition(YAxis.YAxisLabelPosition.OUTSIDE_CHART);
        leftAxis.setStartAtZero(true);
        leftAxis.setDrawTopYLabelEntry(true);
        mChart.setDrawGridBackground(false);
        mChart.invalidate();
    }

    private LineData getLineData() {
        // Builds the single initial data set with no points; addEntry finds it at index 0.
        ArrayList<String> xVals = new ArrayList<String>();
        ArrayList<Entry> yVals = new ArrayList<Entry>();
        LineDataSet set1 = new LineDataSet(yVals, "我的运动数据");
        set1.setDrawCubic(true);  //设置曲线为圆滑的线
        set1.setCubicIntensity(0.3f); //设置曲线的平滑度，越大越平滑
        set1.setDrawFilled(true); //设置包括的范围区域填充颜色
        set1.setDrawCircles(true);  //是否绘制坐标轴圆点
        set1.setLineWidth(2f);    //设置线的宽度
        set1.setCircleSize(2f); //设置小圆点的大小
        set1.setCircleColor(ContextCompat.getColor(getActivity(), R.color.white));//设置mCircle的颜色
        set1.setHighLightColor(Color.TRANSPARENT);
        set1.setFillColor(ContextCompat.getColor(getActivity(), R.color.nintysix_percent_transparent));    //填充曲线下方的颜色
        set1.setColor(ContextCompat.getColor(getActivity(), R.color.bg_white));//设置曲线颜色
        set1.setValueTextColor(ContextCompat.getColor(getActivity(), R.color.activity_myhb_tv_blue));
        return new LineData(xVals, set1);
    }

    private void addEntry(double SPEED) {
        // Adds one point per valid packet: the x label is the running point count and the y value
        // is the speed truncated to an int. The view stays 10 points wide and 45 units high and
        // scrolls to keep the newest points in sight, so after 12 points it moves to x = 7.
        LineData data = mChart.getData();
        LineDataSet set = (LineDataSet) data.getDataSetByIndex(0);
        if (set == null) {
            set = createLineDataSet();
            data.addDataSet(set);
        }

        data.addXValue("" + (data.getXValCount()));

        float f = (float) (Math.random() / 2 * 10);
        // The entry's x index is the set's size before adding, which matches the label just
        // appended.
        Entry entry = new Entry((int) SPEED, set.getEntryCount());
        data.addEntry(entry, 0);
        // let the chart know it's data has changed
        mChart.notifyDataSetChanged();

        // limit the number of visible entries
        mChart.setVisibleXRangeMaximum(10);
        mChart.setVisibleYRangeMaximum(45, YAxis.AxisDependency.LEFT);
        // move to the latest entry
        mChart.moveViewToX(data.getXValCount() - 5);
    }

    private LineDataSet createLineDataSet() {
        // Fallback set, used only when index 0 holds no set; its points are drawn without circles.
        LineDataSet set = new LineDataSet(null, "我的数据");
        set.setAxisDependency(YAxis.AxisDependency.LEFT);
        set.setFillAlpha(128);
        set.setValueTextColor(Color.WHITE);
        set.setValueTextSize(10f);
        set.setDrawValues(true);
        set.setDrawCubic(true);  //设置曲线为圆滑的线
        set.setCubicIntensity(0.3f); //设置曲线的平滑度，越大越平滑
        set.setDrawFilled(true); //设置包括的范围区域填充颜色
        set.setDrawCircles(false);  //是否绘制坐标轴圆点
        set.setLineWidth(2f);    //设置线的宽度
        set.setCircleSize(5f); //设置小圆点的大小
        set.setCircleColor(ContextCompat.getColor(getActivity(), R.color.bg_white));//设置mCircle的颜色
        set.setHighLightColor(Color.TRANSPARENT);
        set.setFillColor(ContextCompat.getColor(getActivity(), R.color.linechart_76E9D8));
        set.setColor(ContextCompat.getColor(getActivity(), R.color.bg_white));//设置曲线颜色
        set.setDrawValues(true);
        return set;
    }


    /**
     * Runs every second on the Timer's thread, subtracting one unit and counting the tick. On the
     * tick that reaches 0, it marks the session over, cancels itself and resets the remaining time
     * before posting SPORTBIKE_SPORT. The handler therefore sees the full length and runs the
     * end-of-session branch.
     */
    private class MyTimerTask extends TimerTask {
        @Override
        public void run() {
            timer_couting = timer_couting - timer_unit;
            count++;
            if (timer_couting == 0) {
                isSportOver = true;
                cancel();
                initTimerStatus();
            }
            handler.sendEmptyMessage(SPORTBIKE_SPORT);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Back pauses first, then opens CloseSportBikeActivity to choose between leaving and
            // continuing.
            case R.id.sportbike_back:
                stopBikeSport();
                Intent closeActivity = new Intent(getActivity(), CloseSportBikeActivity.class);
                startActivityForResult(closeActivity, CLOSE_THIS_ACTIVITY);
                break;
            case R.id.rlayout_sportbike_voide:

                // Opens the video fragment. An existing one is just shown; otherwise a new one
                // with empty arguments is added to the container and this fragment is hidden.
                Bundle bundle = new Bundle();
                SportBicycleActivity sportBicycleActivity = (SportBicycleActivity) getActivity();
                if (sportBicycleActivity != null) {
                    sportBicycleActivity.setIsgosport(true);
                    sportBicycleActivity.setVideo(true);
                }
                FragmentManager fm = getActivity().getSupportFragmentManager();
                BikeVideoFragment bikeVideoFragment = (BikeVideoFragment) fm.findFragmentByTag("bikeVideoFragment");
                if (bikeVideoFragment != null) {
                    sportBicycleActivity.setShowFragment("bikeVideoFragment");
                } else {
                    bikeVideoFragment = new BikeVideoFragment();
                    bikeVideoFragment.setArguments(bundle);
                    FragmentTransaction beFragmentTransaction = fm.beginTransaction();
                    sportBicycleActivity.setHideFragment("bikeSportFragment");
                    beFragmentTransaction.add(R.id.framelayout_fragment_container,bikeVideoFragment,"bikeVideoFragment").commit();
                }
                break;
            case R.id.tv_bikeesport_start:
                goToBikesport();
                break;
            default:
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.i("onActivityResult", "BikeSportFragment");
    }

    private void activityResultAction(int resultCode, SportBicycleActivity sportBicycleActivity) {
        switch (resultCode) {
            // Leaving: a completed session is still submitted after stopping and disconnecting,
            // while an unfinished or unstarted one just closes the activity.
            case CLOSE_THIS_ACTIVITY_COLSE:
                if (sportBicycleActivity.isBicycleSport()) {
                    if (sportBicycleActivity.isBicycleSportcomplete()) {
                        stopBikeSport();
                        bikeDisconnect();
                        insertSportIntegral();
                    } else {
                        stopBikeSport();
                        bikeDisconnect();
                        getActivity().finish();
                    }
                } else {
                    stopBikeSport();
                    bikeDisconnect();
                    getActivity().finish();
                }
                break;
            case CloseSportBikeActivity.RESULT_GOON:
                // Continue: a never-started session is labelled 开始. When the connect flag is set,
                // goToBikesport then acts on the label as a tap would: 继续 starts the 3-2-1 resume
                // and 开始 starts the pre-start countdown.
                if (!sportBicycleActivity.isBicycleSport()) {
                    tv_bikeesport_start.setText("开始");
                }
                if (isFirstgetservices) {
                    goToBikesport();
                }
                break;
            default:
                break;
        }
    }

    private void initServiceCountDownTimerStatus() {
        // Status 1 shows the remaining counting time as mm:ss; statuses 0 and 2 show 开始.
        switch (CountDownTimerService.countDownTimerService.getTimerStatus()) {
            case 0:
                tv_bikeesport_start.setText("开始");
                break;
            case 1:
                tv_bikeesport_start.setText(formateTimer(CountDownTimerService.countDownTimerService.getCountingTime()));
                break;
            case 2:
                tv_bikeesport_start.setText("开始");
                break;
            default:
                break;
        }
    }

    /**
     * Formats milliseconds as mm:ss, dropping whole hours and any remainder under a second.
     * 125,000 gives "02:05", 3,725,000 also gives "02:05", and 999 gives "00:00".
     */
    private String formateTimer(long time) {
        int minute = 0;
        int sec;
        if (time >= 3600 * 1000) {
            int hour = (int) (time / (3600 * 1000));
            time = time - ((hour * 1000) * 3600);
        }
        if (time >= 60 * 1000) {
            minute = (int) (time / (60 * 1000));
            time = time - (minute * 1000) * 60;
        }
        if (time >= 1000) {
            sec = (int) (time / 1000);

        } else {
            sec = (int) (time / 1000);
        }
        return formateNumber(minute) + ":" + formateNumber(sec);
    }

    private String formateNumber(int time) {
        return String.format("%02d", time);
    }

    /**
     * Whole seconds, truncated, so 3,500 gives "3".
     */
    private String formatesecNumber(long time) {
        int sec = (int) (time / 1000);
        return String.format("%d", sec);
    }

    /**
     * Opens the score share screen with calories as an int and the raw mileage, then closes the
     * activity.
     */
    public void shareScore() {
        Intent intent = new Intent(getActivity(), ShareScoreActivity.class);
        intent.putExtra("isBike", true);
        intent.putExtra("CALORIES", (int) CALORIES);
        intent.putExtra("mileage", mileage);
        startActivity(intent);
        getActivity().finish();
    }

    /**
     * Same as shareScore but opens the coin share screen, with the coin amount passed as a string.
     */
    private void openShareHcoin(String  hCoin) {
        Intent intent = new Intent(getActivity(), ShareRandomCoinActivity.class);
        Log.i("hCoin", "" + hCoin);
        intent.putExtra("hCoin", "" + hCoin);
        intent.putExtra("isBike", true);
        intent.putExtra("CALORIES", (int) CALORIES);
        intent.putExtra("mileage", mileage);
        startActivity(intent);
        getActivity().finish();
    }

    /**
     * Retry prompt that cannot be dismissed by back: retrying resends the same JSON and identify
     * value, and cancelling closes the activity without a share screen.
     */
    private void showDialog3() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("提示");
        builder.setMessage("积分未上传成功，需要重新上传吗？");
        builder.setCancelable(false);
        builder.setPositiveButton("重新上传",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        insertUserIntegralUtil();

                    }
                });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                getActivity().finish();
            }
        });
        builder.create().show();
    }

    /**
     * Forwards each countdown-service tick to the handler, so the button updates on the UI thread.
     */
    private class MyCountDownLisener implements CountDownTimerListener {

        @Override
        public void onChange() {
            handler.sendEmptyMessage(SPORTBIKE_BACK_COUNT);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        bikeDisconnect();
    }

    @Override
    public void updateRssi(String address, int rssi) {

    }

    @Override
    public void onConnectedCallBack(String address) {
        // Closing the dialog is posted to the handler so it runs on the main looper;
        // CONNECT_CHANGE then shows the connect toast if it has not been shown yet.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (loadingDialog != null) {
                    if (loadingDialog.isShow) {
                        loadingDialog.close();
                    }
                }
            }
        });

        Log.i(TAG, "BLE-----Connecteddddd");
        Message msg = handler.obtainMessage();
        msg.what = CONNECT_CHANGE;
        handler.sendMessage(msg);

    }

    @Override
    public void onDisConnectedCallBack(String address) {
        // Forwarded to Ble_DISCONNECTED, which closes the dialog and returns to device selection.
        Message msg = handler.obtainMessage();
        msg.what = Ble_DISCONNECTED;
        handler.sendMessage(msg);
    }

    @Override
    public void onNotify(String address, int serviceUUID, byte[] value) {

    }

    @Override
    public void dyk(String address, byte[] value) {
    }

    @Override
    public void sendHistory(String address, int code, List<byte[]> history) {

    }

    @Override
    public void onDeviceMessage(String address, byte[] data) {
        String readMessage = BluetoothUtil.bytesToHexString(data);
        Log.i("CharacteristicChange", readMessage);
        // Only logs here; the raw bytes are parsed on the main looper under MESSAGE_RECEIVE.
        handler.obtainMessage(MESSAGE_RECEIVE, MESSAGE_RECEIVE, -1, data).sendToTarget();
    }

    @Override
    public void onSendImageAndFontsResult(int command, int code, int length) {

    }
}
