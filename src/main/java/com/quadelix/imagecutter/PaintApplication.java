package com.quadelix.imagecutter;

import android.app.Application;

import com.quadelix.imagecutter.utility.PreferenceData;

/**
 * Base class for maintaining global application state for PAINT Application
 */
public class PaintApplication extends Application {

	/**
	 * Set in onCreate, which runs before any activity starts, so activities can read it.
	 */
	public static PreferenceData preferenceData;

	@Override
	public void onCreate() {
		super.onCreate();
		preferenceData = new PreferenceData(getApplicationContext());
	}

}
