/*
 * Caches store JSON by productId: product details and owned purchases.
 */
package com.garvalio.billing;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class Inventory {
	public final Map<String, JSONObject> details = new HashMap<>();
	public final Map<String, JSONObject> purchases = new HashMap<>();
}
