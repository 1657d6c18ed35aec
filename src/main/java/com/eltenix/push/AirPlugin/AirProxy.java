/*
 * The push is stored as one JSON string under a single key, so a second push stored before the
 * first is taken replaces it. takeExtras reads and removes that string, so a stored push is handed
 * over at most once. toMap serves both saveExtras and ElteNixPushManager.init.
 */
package com.eltenix.push.AirPlugin;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.eltenix.push.PushClient;
import com.eltenix.push.PushListener;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;

/**
 * Hands the data of a tapped push to the ActionScript side: at once when it listens, otherwise
 * kept in the app's storage until ElteNixPushManager.init takes it.
 */
public class AirProxy {

    private static final String PREFS_NAME = "eltenix_air_proxy";
    private static final String EXTRAS = "extras";

    public static void saveExtras(Context context, Intent intent) {
        Bundle extras = intent.getExtras();
        // An intent with no extras is neither delivered nor stored.
        if (extras == null)
            return;
        HashMap<String, Object> pushData = toMap(extras);
        PushListener pushListener = PushClient.getInstance().getPushListener();
        if (pushListener != null) {
            pushListener.onPushNotificationsReceived(pushData);
        } else {
            getPreferences(context).edit().putString(EXTRAS, new JSONObject(pushData).toString()).commit();
        }
    }

    /**
     * Returns the kept push data, or null when there is none, and clears it.
     */
    public static HashMap<String, Object> takeExtras(Context context) {
        SharedPreferences preferences = getPreferences(context);
        String saved = preferences.getString(EXTRAS, null);
        if (saved == null)
            return null;
        // The entry is removed before parsing, so data that can't be parsed is dropped rather than
        // failing again on every call.
        preferences.edit().remove(EXTRAS).commit();
        HashMap<String, Object> pushData = new HashMap<String, Object>();
        try {
            JSONObject json = new JSONObject(saved);
            for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
                String key = keys.next();
                pushData.put(key, json.get(key));
            }
        } catch (Exception e) {
            // On a parse error the keys read so far are returned, possibly none, so the result is
            // an empty map rather than null.
            e.printStackTrace();
        }
        return pushData;
    }

    public static HashMap<String, Object> toMap(Bundle extras) {
        HashMap<String, Object> pushData = new HashMap<String, Object>();
        // Copies each key with its value unchanged; an empty Bundle gives an empty map.
        for (String key : extras.keySet()) {
            pushData.put(key, extras.get(key));
        }
        return pushData;
    }

    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

}
