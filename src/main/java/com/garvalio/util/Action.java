/*
 * Billing call names from the page; BasePlugin matches them by exact, case-sensitive name.
 */
package com.garvalio.util;

public enum Action {
	init, isPurchaseOpen, buy, subscribe, consumePurchase, getProductDetails, queryProductDetails
}
