/*
 * Schedules a daily wake-up broadcast and posts and clears notifications for
 * BaseBackgroundService. The static one holds the latest instance, so the static alarmRemindAction
 * can read the service's activity class and icon. It is set by newBackgroundUtil and cleared by
 * destory, which also cancels the alarm.
 */
package com.garvalio.service;

import android.app.*;
import android.content.*;
import android.service.notification.StatusBarNotification;

import java.util.*;

public class BackgroundUtil {

	static BackgroundUtil one;

	final BaseBackgroundService service;
	final PendingIntent dayAlarm;
	final AlarmManager alarms;

	BackgroundUtil(BaseBackgroundService service) {
		this.service = service;
		dayAlarm = PendingIntent.getBroadcast(service, 0, new Intent("AlarmDayRemind"), 0);
		Calendar tomorrow = startOfToday();
		tomorrow.add(Calendar.DATE, 1);
		alarms = (AlarmManager) service.getSystemService(Context.ALARM_SERVICE);
		// First firing is at the next local midnight, then every INTERVAL_DAY, as an
		// AlarmDayRemind broadcast: created at 15:20, it first fires at 00:00 the next day.
		alarms.setRepeating(AlarmManager.RTC_WAKEUP, tomorrow.getTimeInMillis(), AlarmManager.INTERVAL_DAY, dayAlarm);
	}

	public static BackgroundUtil newBackgroundUtil(BaseBackgroundService service) {
		return one = new BackgroundUtil(service);
	}

	public void destory() {
		alarms.cancel(dayAlarm);
		one = null;
	}

	static Calendar startOfToday() {
		Calendar now = Calendar.getInstance();
		return new GregorianCalendar(now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DATE));
	}

	static NotificationManager notifications(Context context) {
		return (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	public static void alarmRemindAction(Context context, Intent intent) {
		String text = intent.getStringExtra(Intent.EXTRA_TEXT);
		long now = System.currentTimeMillis();
		Intent open = new Intent(context, one.service.getMainActivityClass()).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// (int) now keeps the low 32 bits of the time; used as notification id and request code,
		// it gives reminders posted at different milliseconds their own notification and
		// PendingIntent.
		notifications(context).notify((int) now, new Notification.Builder(context).setSmallIcon(one.service.getMainIconId())
				.setContentText(text).setAutoCancel(true).setWhen(now)
				.setContentIntent(PendingIntent.getActivity(context, (int) now, open, 0)).build());
	}

	public static void cancelOld(Context context) {
		long today = startOfToday().getTimeInMillis();
		NotificationManager manager = notifications(context);
		for (StatusBarNotification posted : manager.getActiveNotifications()) {
			// A notice stamped 23:59 yesterday is canceled; one stamped 00:01 today stays.
			if (posted.getNotification().when < today) {
				manager.cancel(posted.getTag(), posted.getId());
			}
		}
	}
}
