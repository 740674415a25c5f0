package com.garvalio.util;

/** Plugin actions, by the names the Cordova bridge passes. */
public enum Action {
	init, isPurchaseOpen, buy, subscribe, consumePurchase, getProductDetails, queryProductDetails
}
