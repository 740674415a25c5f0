/*
 * Supplies the app-specific pieces the shared background service needs, namely its alarm receiver,
 * main activity class and icon, and sets up a BackgroundUtil after the base service starts.
 */
package com.garvalio.notefree;

import com.garvalio.base.BaseActivity;
import com.garvalio.service.BackgroundUtil;
import com.garvalio.service.BaseAlarmReceiver;
import com.garvalio.service.BaseBackgroundService;
import com.garvalio.util.BaseUtil;

public class BackgroundService extends BaseBackgroundService {

	public static final int MainIconId = R.drawable.icon;
	public static final Class<? extends BaseActivity> MainActivityClass = MainActivity.class;

	BackgroundUtil backgroundUtil;

	void initManager() {
		backgroundUtil = BackgroundUtil.newBackgroundUtil(this);
		BaseUtil.debug("BackgroundService initManager");
	}

	@Override
	public BaseAlarmReceiver newAlarmReceiver() {
		return new AlarmReceiver();
	}

	@Override
	public Class<? extends BaseActivity> getMainActivityClass() {
		return MainActivityClass;
	}

	@Override
	public int getMainIconId() {
		return MainIconId;
	}

	/**
	 * Errors are logged and not rethrown. If the base start-up throws, initManager is skipped and
	 * backgroundUtil stays null, which onDestroy checks for.
	 */
	@Override
	public void onCreate() {
		try {
			BaseUtil.debug("BackgroundService.onCreate()");
			super.onCreate();
			initManager();
		} catch (Throwable e) {
			e.printStackTrace();
			BaseUtil.error(e, "BackgroundService.onCreate() error");
		}
	}

	/**
	 * The second block runs even when the base onDestroy throws. It releases the BackgroundUtil
	 * and then kills the whole process, so nothing else in this process runs afterwards.
	 */
	@Override
	public void onDestroy() {
		try {
			BaseUtil.debug("BackgroundService.onDestroy()");
			super.onDestroy();
		} catch (Throwable e) {
			e.printStackTrace();
			BaseUtil.error(e, "BackgroundService.onDestroy() error");
		}
		try {
			if (backgroundUtil != null) {
				backgroundUtil.destory();
			}
			android.os.Process.killProcess(android.os.Process.myPid());
		} catch (Throwable e) {
			e.printStackTrace();
			BaseUtil.error(e, "destroy backgroundUtil error");
		}
	}
}
