/*
 * The receiver type BaseBackgroundService creates and registers for AlarmNoticeRemind and
 * AlarmDayRemind.
 */
package com.garvalio.service;

import android.content.BroadcastReceiver;

public abstract class BaseAlarmReceiver extends BroadcastReceiver {
}
