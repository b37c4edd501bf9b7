/*
 * Counts today's steps in a foreground service and hands the running total to a bound client's
 * UpdateUiCallBack. Steps come either from a hardware step counter or detector registered on this
 * service, or from the accelerometer through StepDetector and StepCount. Both paths end in
 * addSteps, which checks for a new day, adds, saves the total with today's date and pushes it to
 * the notification and callback. The total and its date live in SPUtil so a restarted service
 * resumes the same day's count, and a date-change broadcast resets it.
 */
package com.example.insai.step.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;

import com.example.insai.constant.ConfigConstant;
import com.example.insai.step.UpdateUiCallBack;
import com.example.insai.step.accelerometer.StepCount;
import com.example.insai.step.accelerometer.StepDetector;
import com.example.insai.step.accelerometer.StepValuePassListener;
import com.example.insai.step.utils.SharedPreferencesUtils;
import com.example.insai.step.utils.StepCountModeDispatcher;
import com.example.insai.utils.SPUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 计步服务：有计步传感器时用计步传感器，没有时用加速度传感器（StepDetector -> StepCount）数当天的步数，
 * 每一步变化回调 UpdateUiCallBack，步数存在 SP PhoneSteps（服务重启后接着数），换了一天从 0 开始。
 * 常驻通知栏显示今日步数与目标 planWalk_QTY。
 */
public class StepService extends Service implements SensorEventListener {

    private static final int NOTIFY_ID = 100;
    private static final String CHANNEL_ID = "step";
    /** PhoneSteps 所属的日期 yyyy-MM-dd */
    private static final String KEY_DATE = "PhoneStepsDate";
    /** 上次读到的计步传感器累计值（开机以来的总步数） */
    private static final String KEY_COUNTER = "PhoneStepsCounter";

    private final StepBinder binder = new StepBinder();
    private SensorManager sensorManager;
    private StepDetector stepDetector;
    private UpdateUiCallBack mCallback;
    /** 当天步数 */
    private int CURRENT_STEP;

    public class StepBinder extends Binder {
        public StepService getService() {
            return StepService.this;
        }
    }

    /** 过了零点：从 0 开始数 */
    private BroadcastReceiver dateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (checkNewDay()) {
                updateSteps();
            }
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        // Loads the saved total first; checkNewDay then zeroes it if its stored date is not today,
        // so the first notification already shows the right count.
        CURRENT_STEP = SPUtil.getInt(this, ConfigConstant.PHONE_STEPS, 0);
        checkNewDay();
        // Runs as a foreground service with the step notification as its ongoing notice.
        startForeground(NOTIFY_ID, buildNotification(CURRENT_STEP));
        // Unregistered in onDestroy; the receiver redraws only when checkNewDay actually reset the
        // count.
        registerReceiver(dateReceiver, new IntentFilter(Intent.ACTION_DATE_CHANGED));
        startStepDetector();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY asks the system to recreate the service after it is killed; the count
        // carries over through SPUtil.
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    /**
     * 有计步传感器（计数器或检测器）时注册它，否则用加速度传感器
     */
    private void startStepDetector() {
        sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        // With step hardware this service itself is the listener, preferring the counter over the
        // detector; otherwise accelerometer events go to stepDetector.
        if (StepCountModeDispatcher.isSupportStepCountSensor(this)) {
            Sensor sensor = sensorManager.getDefaultSensor(Sensor.TYPE_STEP_COUNTER);
            if (sensor == null) {
                sensor = sensorManager.getDefaultSensor(Sensor.TYPE_STEP_DETECTOR);
            }
            sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_NORMAL);
        } else {
            stepDetector = new StepDetector(new StepCount(new StepValuePassListener() {
                @Override
                public void stepChanged(int steps) {
                    addSteps(steps);
                }
            }));
            // SENSOR_DELAY_GAME gives the faster sampling the peak detection works on.
            sensorManager.registerListener(stepDetector,
                    sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
                    SensorManager.SENSOR_DELAY_GAME);
        }
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        if (event.sensor.getType() == Sensor.TYPE_STEP_COUNTER) {
            // 计步传感器给的是开机以来的总数，取与上次读数的差；重启后总数从 0 重新开始
            int counter = (int) event.values[0];
            // -1 means no earlier reading, so the first event only stores a baseline. E.g. last
            // 10200 and now 10230 adds 30; after a reboot the counter restarts, so last 10230 and
            // now 15 adds 15.
            int last = SPUtil.getInt(this, KEY_COUNTER, -1);
            SPUtil.put(this, KEY_COUNTER, counter);
            if (last >= 0) {
                addSteps(counter >= last ? counter - last : counter);
            }
        } else if (event.sensor.getType() == Sensor.TYPE_STEP_DETECTOR) {
            // The detector sensor fires once per step.
            addSteps(1);
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    private void addSteps(int steps) {
        // Zero deltas, such as a repeated counter value, neither save nor redraw.
        if (steps <= 0) {
            return;
        }
        // Checked before adding, so steps just after midnight start the new day's count instead of
        // joining the previous day's.
        checkNewDay();
        CURRENT_STEP += steps;
        savePhonedata(CURRENT_STEP);
        updateSteps();
    }

    /** 通知界面与通知栏（手环连着时通知栏由 MainActivity 显示手环步数） */
    private void updateSteps() {
        if (!SPUtil.getBoolean(this, ConfigConstant.ISBLUETOOTH_CONNECT, false)) {
            UpdateMainNotification(CURRENT_STEP);
        }
        if (mCallback != null) {
            mCallback.updateUi(CURRENT_STEP);
        }
    }

    /**
     * 存的步数不是今天的就从 0 开始
     *
     * @return true 换了一天
     */
    private boolean checkNewDay() {
        // The date is written with the total by savePhonedata; a missing or different date zeroes
        // the total and stores today's date.
        String today = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date());
        if (today.equals(SPUtil.getString(this, KEY_DATE))) {
            return false;
        }
        CURRENT_STEP = 0;
        savePhonedata(0);
        return true;
    }

    public int getStepCount() {
        return CURRENT_STEP;
    }

    /**
     * 保存今天的手机步数
     */
    public void savePhonedata(int steps) {
        // Total and date are saved together so checkNewDay can tell which day the total belongs
        // to.
        SPUtil.put(this, ConfigConstant.PHONE_STEPS, steps);
        SPUtil.put(this, KEY_DATE, new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date()));
    }

    public void registerCallback(UpdateUiCallBack callback) {
        this.mCallback = callback;
    }

    /**
     * 更新通知栏的今日步数
     */
    public void UpdateMainNotification(int steps) {
        NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        nm.notify(NOTIFY_ID, buildNotification(steps));
    }

    private Notification buildNotification(int steps) {
        NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= 26) {
            nm.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "今日步数",
                    NotificationManager.IMPORTANCE_LOW));
            builder = new Notification.Builder(this, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(this);
        }
        // The goal comes from the planWalk_QTY string setting, 7000 when unset, and is read again
        // on every notification update.
        int goal = Integer.parseInt((String) new SharedPreferencesUtils(this).getParam("planWalk_QTY", "7000"));
        Intent open = getPackageManager().getLaunchIntentForPackage(getPackageName());
        if (open != null) {
            builder.setContentIntent(PendingIntent.getActivity(this, 0, open,
                    PendingIntent.FLAG_UPDATE_CURRENT));
        }
        builder.setSmallIcon(android.R.drawable.ic_menu_directions)
                .setContentTitle("今日步数 " + steps + " 步")
                .setContentText("目标 " + goal + " 步")
                .setProgress(goal, Math.min(steps, goal), false)
                .setOngoing(true);
        return builder.build();
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(dateReceiver);
        // Unregisters whichever listener startStepDetector registered; stepDetector is non-null
        // only on the accelerometer path.
        sensorManager.unregisterListener(stepDetector != null ? stepDetector : this);
        stopForeground(true);
        super.onDestroy();
    }
}
