/*
 * Runs on the IntentService worker thread. It resolves the GCM sender id, requests a token, passes
 * it to the registered PushListener, stores it and queues a TokenSend metric, then sets
 * sentTokenToServer to true. Any exception or error sets that flag to false. A local
 * registrationComplete broadcast is sent in every case, so receivers are notified whether or not a
 * token was obtained.
 */
package com.eltenix.push.logic;

import android.app.IntentService;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;

import com.eltenix.push.PushClient;
import com.eltenix.push.PushListener;
import com.eltenix.push.data.metrics.TokenSend;
import com.eltenix.push.utils.MetricsSender;
import com.eltenix.push.utils.PushStorageUtils;
import com.google.android.gms.iid.InstanceID;

public class DTDRegistrationIntentService extends IntentService {

    private static final String TAG = "DTDRegistrationIntentService";

    public DTDRegistrationIntentService() {
        super(TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);

        try {
            String packageName = getPackageName();
            String defaultSenderId = "gcm_defaultSenderId";
            PackageManager packageManager = getPackageManager();
            Resources resources = packageManager.getResourcesForApplication(packageName);

            InstanceID instanceID = InstanceID.getInstance(this);

            String senderId = null;
            // The string resource gcm_defaultSenderId wins. getIdentifier returns 0 when it is
            // absent, and only then is the manifest meta-data key PUSH_SENDER_ID tried.
            int identifier = resources.getIdentifier(defaultSenderId, "string", packageName);
            if (identifier != 0) {
                senderId = getString(identifier);
            } else {
                try {
                    PackageManager manager = getPackageManager();
                    if (manager != null) {
                        ApplicationInfo ai = manager.getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
                        Bundle bundle = ai.metaData;
                        if (bundle != null && bundle.containsKey("PUSH_SENDER_ID"))
                            senderId = bundle.getString("PUSH_SENDER_ID");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // With no sender id nothing is requested, and the preference keeps its previous value.
            if (senderId != null) {
                // A blocking network call, which is acceptable here because onHandleIntent runs
                // off the main thread.
                String token = instanceID.getToken(senderId, "GCM", null);
                sendRegistrationToListener(token);
                sendRegistrationToServer(token);
                // The flag is set only after both the listener and the storage steps return
                // without throwing.
                sharedPreferences.edit().putBoolean("sentTokenToServer", true).apply();
            }
        } catch (Exception |  Error e) {
            sharedPreferences.edit().putBoolean("sentTokenToServer", false).apply();
        }

        Intent registrationComplete = new Intent("registrationComplete");
        LocalBroadcastManager.getInstance(this).sendBroadcast(registrationComplete);
    }
    
    private void sendRegistrationToListener(String token) {
        PushListener pushListener = PushClient.getInstance().getPushListener();
        if (pushListener != null)
            pushListener.onRegisteredForPushNotifications(token);
    }

    private void sendRegistrationToServer(String token) {
        PushStorageUtils.storeRegistrationId(this, token);
        MetricsSender.saveMetricToStorage(this, new TokenSend(token));
    }

}
