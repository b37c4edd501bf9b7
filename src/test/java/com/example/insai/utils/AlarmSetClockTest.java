/*
 * Puts three alarm rows, two enabled and one disabled, straight into the database AlarmDBManager
 * opens, then runs AlarmSetClock.setAlarms and reads back what it scheduled on Robolectric's
 * shadow AlarmManager. Each scheduled alarm must be RTC_WAKEUP, aimed at AlarmService, not in the
 * past, and must carry hour and minute extras that match its trigger time. Its ID extra maps it
 * back to the row it came from.
 */
package com.example.insai.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;

import com.example.insai.dao.AlarmDBManager;
import com.example.insai.service.AlarmService;
import com.example.insai.utils.AlarmContract.Alarm;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class AlarmSetClockTest {

    /**
     * Writes one alarm row with an empty tone and the enable flag stored as 1 or 0, and returns
     * the new row id. The assertions below read "0000000" as no repeat and "0111110" as Monday to
     * Friday.
     */
    private long insert(SQLiteDatabase db, int hour, int minute, String name, boolean enable, String days) {
        ContentValues v = new ContentValues();
        v.put(Alarm.COLUMN_ALARM_HOUR, hour);
        v.put(Alarm.COLUMN_ALARM_MUNUTE, minute);
        v.put(Alarm.COLUMN_ALARM_NAME, name);
        v.put(Alarm.COLUMN_ALARM_TONE, "");
        v.put(Alarm.COLUMN_ALARM_ENABLE, enable ? 1 : 0);
        v.put(Alarm.COLUMN_ALARM_REPEAT_DAYS, days);
        return db.insert(Alarm.TABLE_NAME, null, v);
    }

    @Test
    public void setAlarmsSchedulesEachEnabledAlarmAndNoDisabledOne() {
        Application app = RuntimeEnvironment.getApplication();
        SQLiteDatabase db = new AlarmDBManager(app).getWritableDatabase();
        long once = insert(db, 10, 30, "拉伸", true, "0000000");
        long weekdays = insert(db, 15, 0, "工间操", true, "0111110");
        insert(db, 9, 0, "关闭的", false, "1111111");
        db.close();

        long now = Calendar.getInstance().getTimeInMillis();
        AlarmSetClock.setAlarms(app);

        AlarmManager am = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        List<ScheduledAlarm> alarms = shadowOf(am).getScheduledAlarms();
        // Exactly two, so the disabled 09:00 row must not be scheduled.
        assertEquals(2, alarms.size());
        Map<Long, Calendar> byId = new HashMap<Long, Calendar>();
        for (ScheduledAlarm alarm : alarms) {
            assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
            // The intent wrapped in the PendingIntent, where setAlarms placed the extras.
            Intent intent = shadowOf(alarm.operation).getSavedIntent();
            assertEquals(AlarmService.class.getName(), intent.getComponent().getClassName());
            assertTrue(alarm.getTriggerAtMs() > now - 1000);
            Calendar at = Calendar.getInstance();
            at.setTimeInMillis(alarm.getTriggerAtMs());
            // The default of -1 can never equal an hour (0 to 23), so a missing extra fails here.
            assertEquals(at.get(Calendar.HOUR_OF_DAY), intent.getIntExtra(AlarmSetClock.TIME_HOUR, -1));
            assertEquals(at.get(Calendar.MINUTE), intent.getIntExtra(AlarmSetClock.TIME_MINUTE, -1));
            // A missing ID extra files the alarm under -1, and the lookups below then return null.
            byId.put(intent.getLongExtra(AlarmSetClock.ID, -1), at);
        }
        // 不重复的提醒在 24 小时内响，周一到周五的提醒在 7 天内的工作日响
        Calendar first = byId.get(once);
        assertEquals(10, first.get(Calendar.HOUR_OF_DAY));
        // If now is 11:00, the 10:30 alarm has to fall tomorrow, 23.5 h ahead, which is still
        // within this 24 h bound.
        assertTrue(first.getTimeInMillis() - now <= 24 * 3600 * 1000L);
        Calendar second = byId.get(weekdays);
        assertEquals(15, second.get(Calendar.HOUR_OF_DAY));
        int day = second.get(Calendar.DAY_OF_WEEK);
        assertTrue(day >= Calendar.MONDAY && day <= Calendar.FRIDAY);
        assertTrue(second.getTimeInMillis() - now <= 7 * 24 * 3600 * 1000L);
    }
}
