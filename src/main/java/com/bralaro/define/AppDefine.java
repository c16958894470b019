package com.bralaro.define;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * Singleton that keeps only the application context and reads the app's settings from default
 * shared preferences, as PushService does.
 */
public class AppDefine {

	private static AppDefine instance;

	private Context context;

	private AppDefine(Context context) {
		this.context = context.getApplicationContext();
	}

	public static AppDefine getInstance(Context context) {
		if (instance == null) {
			instance = new AppDefine(context);
		}
		return instance;
	}

	public String getCustomerId() {
		return PreferenceManager.getDefaultSharedPreferences(context).getString("customer_id", "");
	}
}
