/*
 * Keeps the referrer extra of an install-referrer broadcast in private preferences, where
 * getReferral reads it back at any later time.
 */
package com.eltenix;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives Google Play's com.android.vending.INSTALL_REFERRER broadcast and keeps its referrer.
 */
public class InstallReceiver extends BroadcastReceiver {

    private static final String PREFS_NAME = "eltenix_install";
    private static final String REFERRER = "referrer";

    @Override
    public void onReceive(Context context, Intent intent) {
        String referrer = intent.getStringExtra(REFERRER);
        // A broadcast without the extra keeps the earlier value, and a new one overwrites it.
        if (referrer != null)
            context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit().putString(REFERRER, referrer).commit();
    }

    /**
     * Null until a referrer has arrived.
     */
    public static String getReferral(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getString(REFERRER, null);
    }

}
