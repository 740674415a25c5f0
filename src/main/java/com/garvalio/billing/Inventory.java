package com.garvalio.billing;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/** Product details and owned purchases by SKU, as the store reported them. */
public class Inventory {
	public final Map<String, JSONObject> details = new HashMap<>();
	public final Map<String, JSONObject> purchases = new HashMap<>();
}
