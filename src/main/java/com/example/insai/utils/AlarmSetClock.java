package com.example.insai.utils;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import com.example.insai.bean.AlarmInfo;
import com.example.insai.dao.AlarmDBManager;
import com.example.insai.service.AlarmService;

import java.util.Calendar;
import java.util.List;

/**
 * Any broadcast this receiver gets reschedules every stored alarm from the database.
 */
public class AlarmSetClock extends BroadcastReceiver {

	public static final String TIME_HOUR = "timeHour";
	public static final String TIME_MINUTE = "timeMinute";
	public static final String NAME = "name";
	public static final String ID = "id";
	public static final String TONE = "alarmTone";

	@Override
	public void onReceive(Context context, Intent intent) {

		setAlarms(context);
	}

	/**
	 * Sets alarms
	 * 设置有效的alarm
	 *
	 * @param context
	 *            应用上下文
	 */
	public static void setAlarms(Context context) {
		// 首先取消所有的alarm
		cancelAlarms(context);
		/**
		 * load 取得所有的闹铃，循环调用chooseTime
		 */
		AlarmDBManager dbManager = new AlarmDBManager(context);
		// The alarms are read again here, after cancelAlarms has already read them once.
		List<AlarmInfo> alarms = dbManager.getAlarms();

		// A null list schedules nothing.
		if (alarms != null) {
			Log.i("alarms", alarms.toString());
			for (AlarmInfo alarm : alarms) {
				chooseTime(context, alarm);
			}
		}
	}

	/**
	 * 选择Alarm
	 *
	 * @param context
	 *            应用上下文
	 * @param model
	 *            AlarmModel
	 * @return the int
	 */
	public static int chooseTime(Context context, AlarmInfo model) {

		/**
		 * Return val | Represents... -1 | No alarms set, model switched off 0 |
		 * Alarm set for today 1 | Alarm set for tomorrow x | Alarm set for
		 * that x days time
		 */
		int retVal = -1;
		// Disabled alarms schedule nothing and return -1.
		if (model.isEnable()) {

			// Create PI to start AlarmService class using the unique ID of the model
			PendingIntent pendingI = createPendingIntent(context, model);
			// initialize with to cal.getinstance
			Calendar cal = Calendar.getInstance();

			cal.set(Calendar.HOUR_OF_DAY, model.getHour());
			cal.set(Calendar.MINUTE, model.getMinute());
			cal.set(Calendar.SECOND, 0);

			// (1-7) represents day of week
			int today = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
			int currentHour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
			int currentMinute = Calendar.getInstance().get(Calendar.MINUTE);
			// If today is a day that is repeated, and before Alarm time -> today
			boolean repeatSet = false;
			// DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday), while getRepeating_day takes the
			// 0-based index i - 1.
			for (int i = 1; i <= 7; i++) {

				// First pass: the earliest repeat day from today through Saturday. Today is
				// skipped when its time has passed, meaning an earlier hour, or the same hour with
				// the minute at or before now.
				if (model.getRepeating_day(i - 1) && i >= today) {

					if ((i == today) && model.getHour() < currentHour) {

					} else if ((i == today) && (model.getHour() == currentHour)
							&& (model.getMinute() <= currentMinute)) {

					} else {
						// Example: today is Tuesday (3) and the alarm repeats on Thursday (5), so
						// retVal = 5 - 3 = 2.
						cal.set(Calendar.DAY_OF_WEEK, i);
						// If no Mon-Fri repeated/just one day is repeated.
						if (!repeatSet) {
							// If it is today, ret = 0
							// 重复，并且不是最后一天
							retVal = i - today;
						}
						// If repeat is already set there are two repeating
						// days within a week of today.
						setAlarm(context, cal, pendingI);
						// rather than looping further, set found to true
						repeatSet = true;
						// Only the first match is scheduled, because each alarm has a single
						// PendingIntent.
						break;
					}
				}
			}

			// If Alarm does not repeat or all days are past today/this week
			// search from beginning of list (Sunday).
			// 只重复最后一天的情况
			if (repeatSet == false) {
				// Second pass, into next week: the earliest repeat day up to and including today.
				// Example: today is Friday (6) and only Monday (2) repeats, so retVal = (7 - 6) +
				// 2 = 3.
				for (int i = 1; i <= 7; i++) {

					if (model.getRepeating_day(i - 1) && i <= today) {
						cal.set(Calendar.DAY_OF_WEEK, i);
						// Set for next week if no repeated days left in
						// this week
						cal.add(Calendar.WEEK_OF_YEAR, 1);

						// If retVal is not already set
						if (repeatSet == false) {
							// last repeating day of week - today
							retVal = (7 - today) + i;
						}
						setAlarm(context, cal, pendingI);
						repeatSet = true;
						break;
					}
				}
			}

			// If not set by this point, the alarm does not repeat.
			if (repeatSet == false) {

				// Check if it time has passed for today, or not.
				if ((model.getHour() > currentHour)
						|| ((model.getHour() == currentHour) && (model
						.getMinute() > currentMinute))) {
					// A one-off alarm fires today only if its time is still ahead; otherwise it is
					// set for tomorrow.
					cal.set(Calendar.DAY_OF_WEEK, today);
					retVal = 0;
					setAlarm(context, cal, pendingI);
				} else {
					// has passed to set for tomorrow
					cal.set(Calendar.DAY_OF_WEEK, today % 7 + 1);
					retVal = 1;
					// If tomorrow is in the next week
					// add another week
					if ((today + 1) > 7) {
						// today % 7 + 1 wraps Saturday (7) to Sunday (1), which lies earlier in
						// this week, so one week is added.
						cal.add(Calendar.WEEK_OF_YEAR, 1);
					}
					setAlarm(context, cal, pendingI);
				}
			}
		}
		return retVal;
	}

	/**
	 * Call alarm manager to set an Alarm
	 *
	 * @param context
	 *            应用上下文
	 * @param cal
	 *            指定好了的日期
	 * @param pendingI
	 *            pendingIntent
	 */
	@SuppressLint("NewApi")
	private static void setAlarm(Context context, Calendar cal,
								 PendingIntent pendingI) {
		AlarmManager alarmManager = (AlarmManager) context
				.getSystemService(Context.ALARM_SERVICE);
		// For android  4.4+
		if (Build.VERSION.SDK_INT >= 19) {
			// From API 19 on, set() may be deferred or batched by the system, so setExact is used
			// to keep the exact time. RTC_WAKEUP wakes the device.
			alarmManager.setExact(AlarmManager.RTC_WAKEUP,
					cal.getTimeInMillis(), pendingI);
		} else {
			alarmManager.set(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(),
					pendingI);
		}
	}

	/**
	 * 取消所有的 alarm
	 *
	 * @param context
	 *            the context
	 */
	public static void cancelAlarms(Context context) {
		AlarmDBManager dbManager = new AlarmDBManager(context);
		List<AlarmInfo> alarms = dbManager.getAlarms();
		if (alarms != null) {
			for (AlarmInfo alarmModel : alarms) {
				cancelAlarm(context, alarmModel);
			}
		}
	}

	/**
	 * 取消一个指定的 alarm
	 *
	 * @param context
	 *            应用上下文
	 * @param model
	 *            the alarm model
	 */
	public static void cancelAlarm(Context context, AlarmInfo model) {
		// 只取消已关闭的 alarm
		if (!model.isEnable()) {
			// Only disabled alarms are cancelled. Enabled ones are overwritten later, because
			// setting the same PendingIntent again replaces the earlier alarm.
			PendingIntent pendingIntent = createPendingIntent(context, model);
			AlarmManager alarmManager = (AlarmManager) context
					.getSystemService(Context.ALARM_SERVICE);
			alarmManager.cancel(pendingIntent);
		}
	}

	/**
	 * Create the PendingIntent that Alarm Manager will use to start
	 * AlarmService
	 *
	 * @param context
	 *            应用上下文
	 * @param alarm
	 *            the alarm which is to be started
	 * @return the pending intent
	 */
	private static PendingIntent createPendingIntent(Context context,
													 AlarmInfo alarm) {
		Intent intent = new Intent(context, AlarmService.class);

		intent.putExtra(ID, alarm.getId());
		intent.putExtra(NAME, alarm.getName());
		intent.putExtra(TIME_HOUR, alarm.getHour());
		intent.putExtra(TIME_MINUTE, alarm.getMinute());
		intent.putExtra(TONE, alarm.getTone());
		// The id, narrowed to int, is the request code. It keeps each alarm's PendingIntent
		// distinct, since extras are not compared when matching. FLAG_UPDATE_CURRENT refreshes the
		// extras on reuse.
		return PendingIntent.getService(context, (int) alarm.getId(), intent,
				PendingIntent.FLAG_UPDATE_CURRENT);
	}
}
