/*
 * Starts BackgroundService on every broadcast it receives, whatever the intent's action.
 */
package com.garvalio.notefree;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * 
 * 開機廣播接收者，開機後啟動服務
 * 
 */
public class BootReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(final Context context, Intent intent) {
		checkStartService(context);
	}

	void checkStartService(Context context) {
		Intent pushIntent = new Intent(context, BackgroundService.class);
		context.startService(pushIntent);
	}
}
