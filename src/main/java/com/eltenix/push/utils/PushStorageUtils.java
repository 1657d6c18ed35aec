/*
 * Reads and writes the push token in private preferences, which MetricsSender shares through the
 * package-private getPreferences.
 */
package com.eltenix.push.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Keeps the push token that registration received.
 */
public class PushStorageUtils {

    private static final String PREFS_NAME = "eltenix_push";
    private static final String REGISTRATION_ID = "registrationId";

    public static void storeRegistrationId(Context context, String registrationId) {
        // commit writes before returning, so a read right after this sees the token.
        getPreferences(context).edit().putString(REGISTRATION_ID, registrationId).commit();
    }

    public static String getRegistrationId(Context context) {
        // Null until a token is stored; storing again replaces it.
        return getPreferences(context).getString(REGISTRATION_ID, null);
    }

    static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

}
