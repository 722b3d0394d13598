/*
 * Opens the private preferences file named after the app's package. Asking for the same name
 * always gives the same preferences.
 */
package com.quadelix.imagecutter.utility;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's shared preferences, created once by PaintApplication.
 */
public class PreferenceData {

	private final SharedPreferences preferences;

	public PreferenceData(Context context) {
		preferences = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
	}
}
