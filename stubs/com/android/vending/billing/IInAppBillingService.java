/* Stand-in for the store's billing interface: the members IabHelper calls, in-process only. */
package com.android.vending.billing;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;

public interface IInAppBillingService extends IInterface {

	int isBillingSupported(int apiVersion, String packageName, String type);

	Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skus);

	Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String payload);

	Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken);

	int consumePurchase(int apiVersion, String packageName, String purchaseToken);

	abstract class Stub extends Binder implements IInAppBillingService {

		public Stub() {
			attachInterface(this, Stub.class.getName());
		}

		public static IInAppBillingService asInterface(IBinder binder) {
			// A binder from another process gives null here, where AIDL-generated asInterface
			// would wrap it in a proxy.
			return binder == null ? null : (IInAppBillingService) binder.queryLocalInterface(Stub.class.getName());
		}

		@Override
		public IBinder asBinder() {
			return this;
		}
	}
}
