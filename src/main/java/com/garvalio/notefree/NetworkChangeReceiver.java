/*
 * Passes each network broadcast to the ListenerCenter singleton, which works out the connectivity
 * status and notifies the registered listeners.
 */
package com.garvalio.notefree;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * <p>
 * 監控網絡狀態變化的廣播接收者,通過監控網路狀態
 * </p>
 */

public class NetworkChangeReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		ListenerCenter.one().onReceiveNetworkStatus(context, intent);
	}

}
