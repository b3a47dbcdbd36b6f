/*
 * Wraps android.util.Log so callers can static-import short names; the debug variants test
 * BuildConfig.DEBUG on each call, so their message arguments are still built but nothing is
 * written in release builds.
 */
package com.teltemex.lexinproject.utils;

import android.util.Log;

import com.teltemex.lexinproject.BuildConfig;

/**
 * Logging helpers: debug lines are written only while BuildConfig.DEBUG is set, errors always.
 */
public class LogUtils {

	public static void LOGD(final String tag, final String message) {
		if (BuildConfig.DEBUG) {
			Log.d(tag, message);
		}
	}

	public static void LOGD(final String tag, final String message, final Throwable cause) {
		if (BuildConfig.DEBUG) {
			Log.d(tag, message, cause);
		}
	}

	public static void LOGE(final String tag, final String message) {
		Log.e(tag, message);
	}

	public static void LOGE(final String tag, final String message, final Throwable cause) {
		Log.e(tag, message, cause);
	}
}
