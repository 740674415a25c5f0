/*
 * Keeps the subclass's alarm receiver registered for AlarmNoticeRemind and AlarmDayRemind from
 * onCreate to onDestroy, and names the activity and icon that BackgroundUtil's reminders use.
 * onBind returns null, so the service can be started but not bound.
 */
package com.garvalio.service;

import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

import com.garvalio.base.BaseActivity;

public abstract class BaseBackgroundService extends Service {

	BaseAlarmReceiver alarmReceiver;

	public abstract BaseAlarmReceiver newAlarmReceiver();

	public abstract Class<? extends BaseActivity> getMainActivityClass();

	public abstract int getMainIconId();

	@Override
	public void onCreate() {
		super.onCreate();
		alarmReceiver = newAlarmReceiver();
		IntentFilter filter = new IntentFilter("AlarmNoticeRemind");
		filter.addAction("AlarmDayRemind");
		registerReceiver(alarmReceiver, filter);
	}

	@Override
	public void onDestroy() {
		unregisterReceiver(alarmReceiver);
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
