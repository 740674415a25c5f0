/* A plain stand-in for the store, bound by the host. Unpaid: nothing owned, details only for its
 * catalogue, a purchase flow with no screen. */
package com.android.vending.billing;

import android.app.PendingIntent;
import android.content.*;
import android.os.Bundle;

import java.util.*;

import org.json.JSONObject;

public class StoreStandIn extends IInAppBillingService.Stub {

	final Context context;
	final List<String> catalogue;

	public StoreStandIn(Context context, List<String> catalogue) {
		this.context = context;
		this.catalogue = catalogue;
	}

	/** No RESPONSE_CODE: OK. */
	static Bundle ok(String key, ArrayList<String> list) {
		Bundle bundle = new Bundle();
		bundle.putStringArrayList(key, list);
		return bundle;
	}

	@Override
	public int isBillingSupported(int apiVersion, String packageName, String type) {
		return 0;
	}

	@Override
	public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skus) {
		ArrayList<String> details = new ArrayList<>();
		// The type is ignored, so every catalogue item is listed for both inapp and subs; the
		// store's service lists only items of the type asked.
		for (String sku : skus.getStringArrayList("ITEM_ID_LIST")) {
			if (catalogue.contains(sku)) {
				details.add("{\"productId\":" + JSONObject.quote(sku) + "}");
			}
		}
		return ok("DETAILS_LIST", details);
	}

	@Override
	public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String payload) {
		Bundle bundle = new Bundle();
		bundle.putInt("RESPONSE_CODE", catalogue.contains(sku) ? 0 : 4);
		bundle.putParcelable("BUY_INTENT", PendingIntent.getActivity(context, 0, new Intent("com.android.vending.billing.PURCHASE"), 0));
		return bundle;
	}

	@Override
	public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
		return ok("INAPP_PURCHASE_DATA_LIST", new ArrayList<>());
	}

	/** ITEM_NOT_OWNED. */
	@Override
	public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
		return 8;
	}
}
