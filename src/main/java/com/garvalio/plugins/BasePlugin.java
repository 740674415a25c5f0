/*
 * Turns Cordova's string action names into Action values: execute(String) looks the name up among
 * validActions and calls the subclass's typed execute. A name not listed returns false, which
 * Cordova answers as an invalid action.
 */
package com.garvalio.plugins;

import com.garvalio.util.*;

import org.apache.cordova.*;
import org.json.JSONArray;

public abstract class BasePlugin extends CordovaPlugin {

	public abstract Action[] validActions();

	public abstract boolean execute(Action action, JSONArray data, CallbackContext callbackContext);

	@Override
	public boolean execute(String name, JSONArray data, CallbackContext callbackContext) {
		for (Action action : validActions()) {
			if (action.name().equals(name)) {
				return execute(action, data, callbackContext);
			}
		}
		return false;
	}

	public boolean success(CallbackContext callbackContext, boolean value) {
		callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.OK, value));
		return true;
	}

	public void error(CallbackContext callbackContext, Exception e) {
		// Logs the full exception; the page gets only its message.
		BaseUtil.error(e);
		callbackContext.error(e.getMessage());
	}
}
