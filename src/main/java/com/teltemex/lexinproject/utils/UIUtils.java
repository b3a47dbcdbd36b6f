/*
 * Wraps a single SDK_INT comparison so screens can branch on the platform level.
 */
package com.teltemex.lexinproject.utils;

import android.os.Build;

/**
 * Platform version checks for the screens.
 */
public class UIUtils {

	/**
	 * @return true from Android 4.0 (Ice Cream Sandwich) on
	 */
	public static boolean hasICS() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH;
	}
}
