/*
 * Shared billing constants: the purchase request code, the log tag, the fallback license key, and
 * the set of actions the billing plugin accepts.
 */
package com.garvalio.billing;

import com.garvalio.util.Action;

public interface Constants {

	public final int RC_REQUEST = 10001;
	public static final String TAG = Constants.class.getName();
	public static final String NoteAnyTimeBillingKey = "YOUR_BASE64_ENCODED_PUBLIC_KEY";
	public static final Action[] InAppActions = new Action[] {
			Action.init,
			Action.isPurchaseOpen,
			Action.buy,
			Action.subscribe,
			Action.consumePurchase,
			Action.getProductDetails,
			Action.queryProductDetails  };
}
