/*
 * Carries out one billing call for InAppBillingPlugin through IabHelper and keeps the plugin's
 * cached Inventory in step: init and queryProductDetails replace it, a finished purchase adds to
 * it, and a consume removes from it. Every action but init throws IllegalStateException until the
 * plugin is initialized.
 */
package com.garvalio.billing;

import com.garvalio.util.*;

import org.apache.cordova.CallbackContext;
import org.json.*;

public class IabAction {

	final InAppBillingPlugin plugin;
	final IabHelper helper;

	public IabAction(InAppBillingPlugin plugin, IabHelper helper) {
		this.plugin = plugin;
		this.helper = helper;
	}

	public boolean execute(Action action, JSONArray data, CallbackContext callbackContext) throws Exception {
		if (action != Action.init && !plugin.initialized) {
			throw new IllegalStateException("Billing is not initialized");
		}
		// A missing first argument gives a null sku.
		String sku = BaseUtil.getString(data, 0);
		switch (action) {
		case init:
			helper.startSetup((error, owned) -> {
				if (error != null) {
					plugin.error(callbackContext, error);
				} else {
					plugin.iabInventory = owned;
					plugin.setInitialized();
					callbackContext.success(new JSONArray(owned.purchases.values()));
				}
			});
			return true;
		case queryProductDetails:
			plugin.iabInventory = helper.queryInventory(plugin.getListFromArgs(data));
			// falls through: answers with the details held
		case getProductDetails:
			callbackContext.success(new JSONArray(plugin.iabInventory.details.values()));
			return true;
		case buy:
		case subscribe:
			plugin.startActivity();
			String type = action == Action.buy ? "inapp" : "subs";
			helper.launchPurchaseFlow(plugin.cordova.getActivity(), sku, type, Constants.RC_REQUEST, (error, purchase) -> {
				plugin.endActivity();
				if (error != null) {
					plugin.error(callbackContext, error);
				} else {
					// Recorded under the sku asked for, so consumePurchase finds it without a new
					// query.
					plugin.iabInventory.purchases.put(sku, purchase);
					callbackContext.success(purchase);
				}
			});
			return true;
		case consumePurchase:
			JSONObject owned = plugin.iabInventory.purchases.get(sku);
			if (owned == null) {
				throw new IllegalArgumentException("Not owned: " + sku);
			}
			// The store consumes first; if that throws, the purchase stays cached.
			helper.consume(owned);
			plugin.iabInventory.purchases.remove(sku);
			callbackContext.success(owned);
			return true;
		// Actions with no case here, such as isPurchaseOpen, return false.
		default:
			return false;
		}
	}
}
