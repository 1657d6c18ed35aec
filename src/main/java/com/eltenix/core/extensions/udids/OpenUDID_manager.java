/*
 * sync picks the id and caches it in static fields, so getOpenUDID returns null until sync has
 * run; saving it lets later runs keep the first id even if ANDROID_ID changes.
 */
package com.eltenix.core.extensions.udids;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;

import java.math.BigInteger;
import java.security.SecureRandom;

/**
 * Keeps the app's OpenUDID: the one saved in its preferences, or else the ANDROID_ID, or else a
 * random id, saved on first use.
 */
public class OpenUDID_manager {

	private static final String PREFS_NAME = "openudid_prefs";
	private static final String PREF_KEY = "openudid";

	private static String OpenUDID = null;
	private static boolean mInitialized = false;

	public static void sync(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		String id = prefs.getString(PREF_KEY, null);
		if (id == null) {
			id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
			// Without an ANDROID_ID, 64 random bits are written in hex without leading zeros, so
			// the id may be shorter than 16 digits.
			if (id == null)
				id = new BigInteger(64, new SecureRandom()).toString(16);
			prefs.edit().putString(PREF_KEY, id).commit();
		}
		OpenUDID = id;
		mInitialized = true;
	}

	public static String getOpenUDID() {
		return OpenUDID;
	}

	public static boolean isInitialized() {
		return mInitialized;
	}

}
