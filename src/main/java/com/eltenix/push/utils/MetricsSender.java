/*
 * saveMetricToStorage appends to one JSON array string in the push preferences. Both methods lock
 * the class, so a save can't land between a take's read and its removal and be lost.
 */
package com.eltenix.push.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.eltenix.push.data.metrics.TokenSend;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Keeps push metrics until the ActionScript side takes them to send.
 */
public class MetricsSender {

    private static final String METRICS = "metrics";

    public static synchronized void saveMetricToStorage(Context context, TokenSend metric) {
        SharedPreferences preferences = PushStorageUtils.getPreferences(context);
        try {
            // Starts from an empty array when none is stored, so [] becomes
            // [{"name":"TokenSend","token":"abc"}].
            JSONArray metrics = new JSONArray(preferences.getString(METRICS, "[]"));
            metrics.put(metric.toJson());
            preferences.edit().putString(METRICS, metrics.toString()).commit();
        } catch (JSONException e) {
            // If the stored text can't be parsed, the metric is dropped and the stored array is
            // left as it was.
            e.printStackTrace();
        }
    }

    /**
     * Returns the metrics kept so far as one JSON array, or null when there are none, and removes
     * them, so each is handed over once.
     */
    public static synchronized String getPushDataToSend(Context context) {
        SharedPreferences preferences = PushStorageUtils.getPreferences(context);
        String metrics = preferences.getString(METRICS, null);
        preferences.edit().remove(METRICS).commit();
        return metrics;
    }

}
