/*
 * Small helpers: converting dp to pixels by display density, and reading and writing strings in
 * the app's default shared preferences, where a missing key reads as an empty string.
 */
package com.app.utils;

import android.content.Context;
import android.preference.PreferenceManager;

public class Utils {

	public static float dpToPx(Context context, float dp) {
		// For example, 16 dp at density 2.0 gives 32 px.
		return dp * context.getResources().getDisplayMetrics().density;
	}

	/**
	 * A null value removes the key.
	 */
	public static void savePreference(Context context, String key, String value) {
		// apply() writes to disk in the background, but the new value is visible to getPreference
		// at once.
		PreferenceManager.getDefaultSharedPreferences(context).edit().putString(key, value).apply();
	}

	public static String getPreference(Context context, String key) {
		return PreferenceManager.getDefaultSharedPreferences(context).getString(key, "");
	}
}
