/*
 * Keeps a process-wide registry of network status listeners and fans connectivity changes out to
 * them. NetworkChangeReceiver hands each broadcast to the singleton from one(). The singleton
 * reads the active network, maps it to a status code, and calls every registered listener with the
 * broadcast action and that code. Listeners are stored as map keys, so adding one twice keeps a
 * single entry.
 */
package com.garvalio.notefree;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.garvalio.util.BaseUtil;

import java.util.Collection;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ListenerCenter {

	private static ListenerCenter instance;

	/**
	 * These are the status codes passed to listeners, and each one equals the TYPE_ value of the
	 * same meaning.
	 */
	public static final int NETWORK_STATUS_NOT_CONNECTED = 0;
	public static final int NETWORK_STAUS_WIFI = 1;
	public static final int NETWORK_STATUS_MOBILE = 2;

	public static int TYPE_WIFI = 1;
	public static int TYPE_MOBILE = 2;
	public static int TYPE_NOT_CONNECTED = 0;

	public static interface Listener {

	}

	public static interface NetworkStatusListener extends Listener {
		/**
		 * check network status
		 * 
		 * @param action
		 * @param status
		 *            (Wi-Fi: int intType = 1 ,3G: int intType = 2 ,Not:
		 *            networkType = 0)
		 */
		public void networkStatusChange(String action, int status);
	}

	/**
	 * Lazily creates the single instance. Synchronized so that two first callers cannot create two
	 * instances.
	 */
	public static synchronized ListenerCenter one() {
		if (instance == null) {
			instance = new ListenerCenter();
		}
		return instance;
	}

	/**
	 * get Network status
	 * 
	 * @return (Wi-Fi: int intType = 1 ,3G: int intType = 2 ,Not: networkType =
	 *         0)
	 */
	public static int getConnectivityStatus(Context context) {
		// An active network that is neither Wi-Fi nor mobile, such as ethernet, counts as not
		// connected, and so does having no active network.
		int networkType = TYPE_NOT_CONNECTED;
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
		if (null != activeNetwork) {
			if (activeNetwork.getType() == ConnectivityManager.TYPE_WIFI) {
				networkType = TYPE_WIFI;

			} else if (activeNetwork.getType() == ConnectivityManager.TYPE_MOBILE) {
				networkType = TYPE_MOBILE;
			}
		}
		return networkType;
	}

	/** 網路類別 */
	/**
	 * get NetworkType
	 * 
	 * @return (Wi-Fi: 1,3G: 2,no network: 0)
	 */
	public static int getConnectivityStatusString(Context context) {
		// Maps a TYPE_ value to its NETWORK_ status. With the current values this changes nothing:
		// TYPE_MOBILE, which is 2, gives NETWORK_STATUS_MOBILE, which is also 2. Any unmatched
		// value stays at not connected.
		int conn = getConnectivityStatus(context);
		int status = NETWORK_STATUS_NOT_CONNECTED;
		if (conn == ListenerCenter.TYPE_WIFI) {
			status = NETWORK_STAUS_WIFI;
		} else if (conn == ListenerCenter.TYPE_MOBILE) {
			status = NETWORK_STATUS_MOBILE;
		} else if (conn == ListenerCenter.TYPE_NOT_CONNECTED) {
			status = NETWORK_STATUS_NOT_CONNECTED;
		}
		return status;
	}

	/**
	 * The status is computed once and shared by all listeners. Each listener call has its own try,
	 * so a listener that throws is logged and the rest are still called.
	 */
	void onReceiveNetworkStatus(Context context, Intent intent) {
		try {
			int status = ListenerCenter.getConnectivityStatusString(context);
			String action = intent.getAction();
			Log.i("NetworkUtil", BaseUtil.fmt("onReceive[%s][%d]", action, status));

			// The values view of a ConcurrentHashMap is weakly consistent, so a listener added or
			// removed during the loop may or may not be called, and no
			// ConcurrentModificationException is raised.
			Collection<NetworkStatusListener> listeners = map.values();
			for (NetworkStatusListener nsl : listeners) {
				try {
					nsl.networkStatusChange(action, status);
				} catch (Exception e) {
					Log.e("NetworkUtil", BaseUtil.fmt("notice error[%s]", e));
				}
			}
		} catch (Exception e) {
			Log.e("NetworkUtil", BaseUtil.fmt("error[%s]", e));
		}
	}

	/**
	 * Used as a set, with each listener mapped to itself. ConcurrentHashMap rejects null keys, so
	 * adding null throws, and that exception is caught and logged.
	 */
	Map<NetworkStatusListener, NetworkStatusListener> map = new ConcurrentHashMap<NetworkStatusListener, NetworkStatusListener>();

	/**
	 * The lock is the singleton itself; the map is already thread-safe on its own.
	 */
	public synchronized void addNetworkStatusListener(NetworkStatusListener listener) {
		try {
			map.put(listener, listener);
		} catch (Exception e) {
			Log.e("NetworkUtil", BaseUtil.fmt("addListener error[%s]", e));
		}
	}

	public synchronized void removeNetworkStatusListener(NetworkStatusListener listener) {
		try {
			map.remove(listener);
		} catch (Exception e) {
			Log.e("NetworkUtil", BaseUtil.fmt("removeListener error[%s]", e));
		}

	}
}
