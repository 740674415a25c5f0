/*
 * Exposes in-app billing to the Cordova layer. execute answers isPurchaseOpen from a local flag
 * and hands every other action to a new IabAction built over one IabHelper that is created lazily
 * and shared. oneIabHelper creates that helper once from the license key, onActivityResult passes
 * activity results to it, and onDestroy disposes and clears it. startActivity registers this
 * plugin for activity results and marks a flow as open, and onActivityResult clears the mark when
 * a result arrives.
 */
package com.garvalio.billing;

import android.content.Intent;
import android.util.Log;

import com.garvalio.notefree.R;
import com.garvalio.plugins.BasePlugin;
import com.garvalio.util.Action;
import com.garvalio.util.BaseUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.cordova.CallbackContext;
import org.json.JSONArray;

public class InAppBillingPlugin extends BasePlugin {

	private static final boolean DebugFlag = true;
	public IabHelper iabHelper;
	public Inventory iabInventory;
	boolean initialized = false;
	boolean activityOpen = false;

	// BillingKey
	private String getPublicKey() {
		// A non-empty resource value is used as the key. A mismatch with the constant is only
		// logged, so the resource key still wins.
		String billing_key = cordova.getActivity().getResources().getString(R.string.billing_key);
		if (BaseUtil.isEmpty(billing_key)) {
			billing_key = Constants.NoteAnyTimeBillingKey;
		} else {
			if (!BaseUtil.equals(billing_key, Constants.NoteAnyTimeBillingKey)) {
				logError("BillingKey difference");
			}
		}
		return billing_key;
	}

	/**
	 * The message always goes to BaseUtil.append, but it reaches Logcat only while DebugFlag is
	 * set. The Logcat line has no prefix, unlike the lines from logWarn and logError.
	 */
	public void logDebug(String fmt, Object... args) {
		BaseUtil.append("D-IAP:", BaseUtil.fmt(fmt, args));
		if (DebugFlag) {
			Log.d(Constants.TAG, BaseUtil.fmt(fmt, args));
		}
	}

	public void logWarn(String fmt, Object... args) {
		String msg = BaseUtil.append("W-IAP:", BaseUtil.fmt(fmt, args));
		Log.w(Constants.TAG, msg);
	}

	public void logError(String fmt, Object... args) {
		String msg = BaseUtil.append("E-IAP:", BaseUtil.fmt(fmt, args));
		Log.e(Constants.TAG, msg);
	}

	public void setInitialized() {
		this.initialized = true;
	}

	/**
	 * Synchronized, so concurrent first callers get the same single helper. It throws on an empty
	 * key, and the helper is built on the application context.
	 */
	synchronized IabHelper oneIabHelper() {
		if (iabHelper == null) {
			String base64EncodedPublicKey = getPublicKey();

			if (base64EncodedPublicKey.isEmpty()) {
				throw new RuntimeException("Please install the plugin supplying your Android license key. See README.");
			}
			logDebug("Creating IAB helper.");
			iabHelper = new IabHelper(cordova.getActivity().getApplicationContext(), base64EncodedPublicKey);
			iabHelper.enableDebugLogging(DebugFlag);
		}
		return iabHelper;
	}

	/**
	 * Parses the first argument as a JSON array string and returns its items as strings; a first
	 * argument of ["a","b"] gives the list a, b. No arguments or an empty first item gives an
	 * empty list. A parse failure is logged and returns whatever was collected, never an
	 * exception.
	 */
	List<String> getListFromArgs(JSONArray data) {
		List<String> sku = new ArrayList<String>();
		if (data.length() > 0) {
			String str = BaseUtil.getString(data, 0);

			if (BaseUtil.isEmpty(str)) {
				return sku;
			}

			JSONArray jsonSkuList;
			try {
				jsonSkuList = new JSONArray(str);
				int len = jsonSkuList.length();
				logDebug("Num SKUs Found: " + len);
				for (int i = 0; i < len; i++) {
					sku.add(jsonSkuList.get(i).toString());
					logDebug("Product SKU Added: " + jsonSkuList.get(i).toString());
				}
			} catch (Exception e) {
				logError("Product SKU Added: ");
			}
		}
		return sku;
	}

	/**
	 * Each call builds a new IabAction, but all of them share the one helper, whose creation may
	 * throw on first use.
	 */
	IabAction getAction() {
		return new IabAction(this, oneIabHelper());
	}

	public Action[] validActions() {
		return Constants.InAppActions;
	}

	/**
	 * Exceptions from creating the helper or from the action are reported through the callback,
	 * and the method then returns true because valid keeps its initial value.
	 */
	@Override
	public boolean execute(Action action, JSONArray data, CallbackContext callbackContext) {
		boolean valid = true;
		try {
			if (action == Action.isPurchaseOpen) {
				valid = success(callbackContext, activityOpen);
			} else {
				valid = getAction().execute(action, data, callbackContext);
			}
		} catch (Exception e) {
			error(callbackContext, e);
		}
		return valid;
	}

	/**
	 * Routes the next activity result to this plugin and sets the flag that isPurchaseOpen
	 * reports.
	 */
	public void startActivity() {
		this.cordova.setActivityResultCallback(this);
		activityOpen = true;
	}

	public void endActivity() {
		activityOpen = false;
	}

	/**
	 * Clears the open flag first, then lets the helper claim the result. Results it does not
	 * recognize go to the base plugin. iabHelper must already exist when this runs.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		logDebug("onActivityResult(" + requestCode + "," + resultCode + "," + data);
		endActivity();
		if (!iabHelper.handleActivityResult(requestCode, resultCode, data)) {
			super.onActivityResult(requestCode, resultCode, data);
		} else {
			logDebug("onActivityResult handled by IABUtil.");
		}

	}

	/**
	 * Nulling the helper after dispose means a later oneIabHelper call would build a fresh one.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		logDebug("Destroying helper.");
		if (iabHelper != null) {
			iabHelper.dispose();
			iabHelper = null;
		}
	}
}
