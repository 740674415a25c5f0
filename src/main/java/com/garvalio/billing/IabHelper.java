/*
 * Drives the store's billing service over a bound connection: startSetup binds, and
 * onServiceConnected checks in-app support and answers the setup listener with the owned
 * purchases. queryInventory, launchPurchaseFlow and consume use the connected service afterwards.
 * A purchase answers later through handleActivityResult, which the host activity must feed.
 * Replies with a non-zero code become exceptions through check.
 */
package com.garvalio.billing;

import android.app.*;
import android.content.*;
import android.os.*;
import android.util.Base64;

import com.android.vending.billing.IInAppBillingService;
import com.garvalio.util.BaseUtil;

import java.security.*;
import java.security.spec.X509EncodedKeySpec;
import java.util.*;

import org.json.JSONObject;

/** Binds the store's billing service; a purchase counts once its signature passes. */
public class IabHelper implements ServiceConnection {

	public interface Listener<T> {
		void done(Exception error, T result);
	}

	static final int API = 3;

	final Context context;
	final String publicKey;
	final String pkg;
	boolean debugLog;
	IInAppBillingService service;
	Listener<Inventory> setupListener;
	Listener<JSONObject> purchaseListener;
	int requestCode;

	public IabHelper(Context context, String publicKey) {
		this.context = context;
		this.publicKey = publicKey;
		pkg = context.getPackageName();
	}

	public void enableDebugLogging(boolean enable) {
		debugLog = enable;
	}

	static Bundle check(Bundle response) throws Exception {
		// getInt gives 0 when RESPONSE_CODE is absent, so a reply without one passes; a code of 4
		// throws Billing response 4.
		check(response.getInt("RESPONSE_CODE"));
		return response;
	}

	static void check(int response) throws Exception {
		if (response != 0) {
			throw new Exception("Billing response " + response);
		}
	}

	/** Answers with what is owned. */
	public void startSetup(Listener<Inventory> listener) {
		setupListener = listener;
		Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
		// false means no connection will come, so the listener fails at once; otherwise it answers
		// from onServiceConnected.
		if (!context.bindService(intent, this, Context.BIND_AUTO_CREATE)) {
			listener.done(new Exception("Billing service unavailable"), null);
		}
	}

	@Override
	public void onServiceConnected(ComponentName name, IBinder binder) {
		try {
			service = IInAppBillingService.Stub.asInterface(binder);
			if (service == null) {
				throw new Exception("Billing service unavailable");
			}
			check(service.isBillingSupported(API, pkg, "inapp"));
			// An empty sku list skips the details query.
			setupListener.done(null, queryInventory(new ArrayList<>()));
		} catch (Exception e) {
			setupListener.done(e, null);
		}
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
		service = null;
	}

	public Inventory queryInventory(List<String> skus) throws Exception {
		Inventory inventory = new Inventory();
		for (String type : new String[] { "inapp", "subs" }) {
			Bundle owned = check(service.getPurchases(API, pkg, type, null));
			List<String> data = owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
			List<String> signatures = owned.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
			// Data and signature lists are paired by index; a purchase that fails verify is
			// dropped without error, and a later one with the same productId replaces the earlier.
			for (int i = 0; i < data.size(); i++) {
				if (verify(data.get(i), signatures.get(i))) {
					JSONObject purchase = new JSONObject(data.get(i));
					inventory.purchases.put(purchase.getString("productId"), purchase);
				}
			}
			if (!skus.isEmpty()) {
				Bundle query = new Bundle();
				query.putStringArrayList("ITEM_ID_LIST", new ArrayList<>(skus));
				// Details are asked for both types with the same ids; keying by productId keeps
				// one entry per product.
				for (String json : check(service.getSkuDetails(API, pkg, type, query)).getStringArrayList("DETAILS_LIST")) {
					JSONObject detail = new JSONObject(json);
					inventory.details.put(detail.getString("productId"), detail);
				}
			}
		}
		return inventory;
	}

	public void launchPurchaseFlow(Activity activity, String sku, String itemType, int requestCode, Listener<JSONObject> listener) {
		try {
			PendingIntent flow = check(service.getBuyIntent(API, pkg, sku, itemType, "")).getParcelable("BUY_INTENT");
			// Stored before the flow starts so handleActivityResult can match it; a second launch
			// replaces both, leaving one pending flow.
			this.requestCode = requestCode;
			purchaseListener = listener;
			activity.startIntentSenderForResult(flow.getIntentSender(), requestCode, null, 0, 0, 0);
		} catch (Exception e) {
			purchaseListener = null;
			listener.done(e, null);
		}
	}

	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		Listener<JSONObject> listener = purchaseListener;
		// false tells the caller the result is not for the pending flow.
		if (listener == null || requestCode != this.requestCode) {
			return false;
		}
		// Cleared before the listener runs, so a flow answers once.
		purchaseListener = null;
		try {
			if (resultCode != Activity.RESULT_OK || data == null) {
				throw new Exception("Purchase canceled");
			}
			String purchase = data.getStringExtra("INAPP_PURCHASE_DATA");
			if (!verify(purchase, data.getStringExtra("INAPP_DATA_SIGNATURE"))) {
				throw new Exception("Purchase signature verification failed");
			}
			listener.done(null, new JSONObject(purchase));
		} catch (Exception e) {
			listener.done(e, null);
		}
		return true;
	}

	/**
	 * Checks a SHA1withRSA signature over the UTF-8 bytes of data, with publicKey read as a Base64
	 * X.509 key. Any exception, as from a null signature or bad Base64, gives false, and it is
	 * logged only when debug logging is on.
	 */
	boolean verify(String data, String signature) {
		try {
			Signature verifier = Signature.getInstance("SHA1withRSA");
			verifier.initVerify(KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(Base64.decode(publicKey, Base64.DEFAULT))));
			verifier.update(data.getBytes("UTF-8"));
			return verifier.verify(Base64.decode(signature, Base64.DEFAULT));
		} catch (Exception e) {
			if (debugLog) {
				BaseUtil.error(e, "IabHelper.verify");
			}
			return false;
		}
	}

	public void consume(JSONObject purchase) throws Exception {
		// A non-zero reply, such as 8, throws Billing response 8.
		check(service.consumePurchase(API, pkg, purchase.getString("purchaseToken")));
	}

	public void dispose() {
		// setupListener doubles as the bound flag: set by startSetup and cleared here, so a second
		// dispose does nothing.
		if (setupListener != null) {
			context.unbindService(this);
			setupListener = null;
		}
	}
}
