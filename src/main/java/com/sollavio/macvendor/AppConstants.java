package com.sollavio.macvendor;

/**
 * App related constant values
 */
public class AppConstants {

	// === ACTIVITY/SERVICE COMMUNICATION ===
	public static final String INTENT_FILTER = "MACvendor"; //Intent filter
	/**
	 * Extra key for the parcelable NetsInfo; sender and receiver must use this same key.
	 */
	public static final String NETS_INFO = "NETS_INFO";
	// === OTHER ===
	public static final String APP_NAME = "MACvendor";  // Application name
	
}
