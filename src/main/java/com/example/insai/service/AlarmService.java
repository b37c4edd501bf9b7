/*
 * Handles one fired exercise reminder per start request. It reads the alarm id, name, hour, minute
 * and tone from the intent, posts a high-importance notification that opens the app's launch
 * activity, and plays the chosen ringtone or the system default alarm sound. It then disables the
 * alarm in AlarmDBManager if none of its seven repeat days is set, asks AlarmSetClock to
 * reschedule all alarms, and stops itself. Intents without an id only stop the service.
 */
package com.example.insai.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.IBinder;
import android.text.TextUtils;

import com.example.insai.bean.AlarmInfo;
import com.example.insai.dao.AlarmDBManager;
import com.example.insai.utils.AlarmSetClock;

import java.util.Locale;

/**
 * 运动提醒到点时由 AlarmSetClock 的 PendingIntent 启动：发通知（提醒名称）、响铃，关掉只响一次的提醒，再排下一次提醒。
 */
public class AlarmService extends Service {

    private static final String CHANNEL_ID = "alarm";

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Without an id extra, including a null intent after a restart, nothing is shown or
        // rescheduled and the service just stops.
        if (intent != null && intent.hasExtra(AlarmSetClock.ID)) {
            long id = intent.getLongExtra(AlarmSetClock.ID, 0);
            String name = intent.getStringExtra(AlarmSetClock.NAME);
            // Builds the displayed time as two-digit hour and minute, e.g. hour 7 and minute 5
            // give "07:05"; missing extras show as 00.
            String time = String.format(Locale.getDefault(), "%02d:%02d",
                    intent.getIntExtra(AlarmSetClock.TIME_HOUR, 0),
                    intent.getIntExtra(AlarmSetClock.TIME_MINUTE, 0));
            // The alarm id, narrowed to int, is reused as the notification id, so a later firing
            // of the same alarm replaces its earlier notification; an empty name falls back to a
            // generic title.
            showNotification((int) id, TextUtils.isEmpty(name) ? "运动提醒" : name, time + " 该运动了");
            playTone(intent.getStringExtra(AlarmSetClock.TONE));
            // 只响一次的提醒（没有重复日）响过就关掉
            AlarmDBManager dbManager = new AlarmDBManager(this);
            // Scans all stored alarms for this id; days 0 to 6 are ORed, so a single set repeat
            // day keeps the alarm enabled.
            for (AlarmInfo alarm : dbManager.getAlarms()) {
                if (alarm.getId() != id) {
                    continue;
                }
                boolean repeats = false;
                for (int day = 0; day < 7; day++) {
                    repeats |= alarm.getRepeating_day(day);
                }
                if (!repeats) {
                    dbManager.setEnable(id, false);
                }
            }
            // 重新排所有提醒，这一条排到下一次
            AlarmSetClock.setAlarms(this);
        }
        // stopSelf(startId) stops only if no newer start request has arrived, so overlapping
        // alarms are each handled before the service ends.
        stopSelf(startId);
        // Not recreated if killed; each later alarm starts the service again with its own intent.
        return START_NOT_STICKY;
    }

    private void showNotification(int id, String title, String text) {
        NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder builder;
        // Channels exist only from API 26; creating an existing channel again does not duplicate
        // it, so this runs on every notification.
        if (Build.VERSION.SDK_INT >= 26) {
            nm.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "运动提醒",
                    NotificationManager.IMPORTANCE_HIGH));
            builder = new Notification.Builder(this, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(this);
        }
        Intent open = getPackageManager().getLaunchIntentForPackage(getPackageName());
        if (open != null) {
            // Using the alarm id as request code keeps one PendingIntent per alarm;
            // FLAG_UPDATE_CURRENT refreshes an existing one.
            builder.setContentIntent(PendingIntent.getActivity(this, id, open,
                    PendingIntent.FLAG_UPDATE_CURRENT));
        }
        builder.setSmallIcon(android.R.drawable.ic_lock_idle_alarm)
                .setContentTitle(title)
                .setContentText(text)
                .setAutoCancel(true);
        nm.notify(id, builder.build());
    }

    private void playTone(String tone) {
        // An empty or missing tone falls back to the default alarm sound; getRingtone may return
        // null, in which case nothing plays.
        Uri uri = TextUtils.isEmpty(tone)
                ? RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM) : Uri.parse(tone);
        Ringtone ringtone = RingtoneManager.getRingtone(this, uri);
        if (ringtone != null) {
            ringtone.play();
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
