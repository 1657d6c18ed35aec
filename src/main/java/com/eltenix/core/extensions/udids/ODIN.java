/*
 * Hashes the ANDROID_ID's ISO-8859-1 bytes and builds the hex one byte at a time; a missing
 * ANDROID_ID or any failure gives null.
 */
package com.eltenix.core.extensions.udids;

import android.content.Context;
import android.provider.Settings;

import java.security.MessageDigest;

/**
 * ODIN-1: the SHA-1 of the device's ANDROID_ID, as 40 lowercase hex digits.
 */
public class ODIN {

	public static String getODIN1(Context context) {
		String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		if (androidId == null)
			return null;
		try {
			byte[] hash = MessageDigest.getInstance("SHA-1").digest(androidId.getBytes("iso-8859-1"));
			StringBuilder hex = new StringBuilder(40);
			for (byte b : hash) {
				// Masking makes byte -1 print as ff rather than a sign-extended value, and the 20
				// bytes give 40 digits.
				hex.append(String.format("%02x", b & 0xff));
			}
			return hex.toString();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

}
