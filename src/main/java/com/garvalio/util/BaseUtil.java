/*
 * Static helpers: logging under the garvalio tag, null-tolerant string checks, formatting, and
 * reading JSON arguments.
 */
package com.garvalio.util;

import android.util.Log;

import java.util.*;

import org.json.JSONArray;

public class BaseUtil {

	static final String TAG = "garvalio";

	public static void debug(String fmt, Object... args) {
		Log.d(TAG, fmt(fmt, args));
	}

	public static void error(Throwable e) {
		Log.e(TAG, String.valueOf(e), e);
	}

	public static void error(String msg) {
		Log.e(TAG, msg);
	}

	public static void error(Throwable e, String msg) {
		Log.e(TAG, msg, e);
	}

	public static String getDateTimeString() {
		return new Date().toString();
	}

	public static boolean equalsIgnoreCaseOneOf(String value, String... options) {
		for (String option : options) {
			// value may be null and then matches nothing; each option must be non-null.
			if (option.equalsIgnoreCase(value)) {
				return true;
			}
		}
		return false;
	}

	public static String fmt(String fmt, Object... args) {
		// Formats with the default locale.
		return String.format(fmt, args);
	}

	public static boolean isEmpty(String s) {
		// null counts as empty; a string of spaces does not.
		return s == null || s.isEmpty();
	}

	public static boolean equals(Object a, Object b) {
		return Objects.equals(a, b);
	}

	public static String append(String... parts) {
		return String.join("", parts);
	}

	public static String getString(JSONArray array, int index) {
		// A missing index gives null rather than an empty string, which IabAction reads as no sku.
		return array.optString(index, null);
	}
}
