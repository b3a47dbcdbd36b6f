package com.teltemex.lexinproject;

/**
 * Auto-generated file. Stores project-specific configured constants.
 */
public final class BuildConfig {

	public final static boolean DEBUG = false;
}
