package com.bralaro.util;

import android.util.Log;

import com.bralaro.api.ApiConfig;

/**
 * Writes a log line only when "is_show_log" turned ApiConfig.showLog on.
 */
public class LogUtil {

	public static void log(String message) {
		if (ApiConfig.showLog) {
			Log.d("push", message);
		}
	}
}
