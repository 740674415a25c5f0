package com.garvalio.service;

import android.content.BroadcastReceiver;

/** The receiver that the background service registers for its alarms. */
public abstract class BaseAlarmReceiver extends BroadcastReceiver {
}
