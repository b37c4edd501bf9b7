/*
 * Drives the alarm list screen through Robolectric. Each test opens AlarmListActivity, adds alarms
 * through its add dialog, and checks three things: the list rows, the alarms the shadow
 * AlarmManager holds, and what follows when one of those alarms fires. Firing takes two manual
 * steps. The test fires the scheduled alarm, then builds AlarmService from the next
 * started-service intent, because the shadow only records that start. Each test reassigns the
 * activity field, and addAlarm and list read it, so setupActivity must run before either helper.
 */
package com.example.insai.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.example.insai.R;
import com.example.insai.service.AlarmService;
import com.example.insai.testing.AppTestCase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Calendar;
import java.util.List;

public class AlarmListActivityTest extends AppTestCase {

    /**
     * Each test sets this before calling addAlarm or list, and both helpers read it.
     */
    private AlarmListActivity activity;

    /**
     * Fills in and confirms the add dialog. day indexes the dialog's row of day checkboxes. A
     * negative day ticks none, which the tests use for a one-off alarm.
     */
    private void addAlarm(int hour, int minute, String name, int day) {
        activity.findViewById(R.id.tv_alarm_add).performClick();
        // The click opens the dialog, so the latest shown AlertDialog is the one just opened.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        TimePicker time = (TimePicker) dialog.findViewById(R.id.tp_alarm_time);
        time.setCurrentHour(hour);
        time.setCurrentMinute(minute);
        ((EditText) dialog.findViewById(R.id.et_alarm_name)).setText(name);
        LinearLayout days = (LinearLayout) dialog.findViewById(R.id.ll_alarm_days);
        if (day >= 0) {
            ((CheckBox) days.getChildAt(day)).setChecked(true);
        }
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs posted main-looper work so the list and the scheduled alarms reflect the confirmed
        // dialog before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * A ListView has no child views until it is laid out, so it is measured and laid out at 480 by
     * 800 before getChildAt can return rows.
     */
    private ListView list() {
        ListView list = (ListView) activity.findViewById(R.id.lv_alarm_list);
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        return list;
    }

    @Test
    public void addedAlarmIsScheduledAndFiringItStartsAlarmServiceWhichNotifies() {
        Application app = RuntimeEnvironment.getApplication();
        activity = Robolectric.setupActivity(AlarmListActivity.class);
        // Day index 1 comes out as a Monday trigger below. Index 5 in the delete test comes out as
        // Friday.
        addAlarm(7, 30, "工间操", 1);

        ListView list = list();
        assertEquals(1, list.getAdapter().getCount());
        TextView time = (TextView) list.getChildAt(0).findViewById(R.id.tv_alarm_time);
        assertEquals("07:30", time.getText().toString());

        AlarmManager am = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        List<ScheduledAlarm> alarms = shadowOf(am).getScheduledAlarms();
        assertEquals(1, alarms.size());
        // Reading the trigger back in the default zone lets the hour and minute compare directly
        // with the 7:30 set on the picker.
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(alarms.get(0).getTriggerAtMs());
        assertEquals(Calendar.MONDAY, at.get(Calendar.DAY_OF_WEEK));
        assertEquals(7, at.get(Calendar.HOUR_OF_DAY));
        assertEquals(30, at.get(Calendar.MINUTE));

        // fireAlarm only sends the alarm's PendingIntent. The service intent this starts is taken
        // from the application shadow, and the service is run by hand with startCommand.
        shadowOf(am).fireAlarm(alarms.get(0));
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(AlarmService.class.getName(), started.getComponent().getClassName());
        Robolectric.buildService(AlarmService.class, started).create().startCommand(0, 1);

        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> posted = shadowOf(nm).getAllNotifications();
        assertEquals(1, posted.size());
        assertEquals("工间操", posted.get(0).extras.getString(Notification.EXTRA_TITLE));
        // 响过之后排到下一次
        assertEquals(1, shadowOf(am).getScheduledAlarms().size());
    }

    @Test
    public void aOneOffAlarmIsSwitchedOffOnceItHasRung() {
        Application app = RuntimeEnvironment.getApplication();
        activity = Robolectric.setupActivity(AlarmListActivity.class);
        // Day -1 ticks no box, so the row is expected to show the one-off label.
        addAlarm(17, 15, "拉伸", -1);
        assertEquals("只响一次", ((TextView) list().getChildAt(0).findViewById(R.id.tv_alarm_days)).getText().toString());

        AlarmManager am = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        shadowOf(am).fireAlarm(shadowOf(am).getScheduledAlarms().get(0));
        Robolectric.buildService(AlarmService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);

        // A fresh activity rebuilds the list, so the unchecked switch reflects what the service
        // changed rather than the old screen's views.
        activity = Robolectric.setupActivity(AlarmListActivity.class);
        assertFalse(((CheckBox) list().getChildAt(0).findViewById(R.id.cb_alarm_enable)).isChecked());
        assertEquals(0, shadowOf(am).getScheduledAlarms().size());
    }

    @Test
    public void deletedAlarmLeavesTheListAndIsNoLongerScheduled() {
        Application app = RuntimeEnvironment.getApplication();
        activity = Robolectric.setupActivity(AlarmListActivity.class);
        addAlarm(7, 30, "工间操", 1);
        addAlarm(18, 0, "拉伸", 5);
        AlarmManager am = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        assertEquals(2, shadowOf(am).getScheduledAlarms().size());

        // Deletes the first row, the 07:30 alarm. The remaining trigger must still be 18:00 on
        // Friday, which shows the other alarm's schedule was kept.
        list().getChildAt(0).findViewById(R.id.tv_alarm_delete).performClick();

        ListView list = list();
        assertEquals(1, list.getAdapter().getCount());
        TextView name = (TextView) list.getChildAt(0).findViewById(R.id.tv_alarm_name);
        assertEquals("拉伸", name.getText().toString());
        List<ScheduledAlarm> alarms = shadowOf(am).getScheduledAlarms();
        assertEquals(1, alarms.size());
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(alarms.get(0).getTriggerAtMs());
        assertEquals(18, at.get(Calendar.HOUR_OF_DAY));
        assertEquals(Calendar.FRIDAY, at.get(Calendar.DAY_OF_WEEK));
    }
}
