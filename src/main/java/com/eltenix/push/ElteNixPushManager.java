/*
 * init registers for the local registrationComplete broadcast, starts
 * DTDRegistrationIntentService, and hands the listener the push that opened the app, taking stored
 * data first and the launch intent otherwise. The listener lives in PushClient, so setPushListener
 * must come before init for anything to be delivered. getDeviceId reads the token that
 * registration stored.
 */
package com.eltenix.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;

import com.adobe.fre.FREContext;
import com.eltenix.ane.SDKContext;
import com.eltenix.push.AirPlugin.AirProxy;
import com.eltenix.push.logic.DTDRegistrationIntentService;
import com.eltenix.push.utils.PushStorageUtils;

import java.util.HashMap;

/**
 * Entry point of push notifications for the AIR side: registration, its result, and the push
 * that opened the app.
 */
public class ElteNixPushManager {

    // Reports a failed registration; a successful one is reported by the registration service.
    private static final BroadcastReceiver registrationReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Success is marked by the default preference sentTokenToServer; a completion without
            // it, while a listener is set, counts as a failure.
            boolean sent = PreferenceManager.getDefaultSharedPreferences(context).getBoolean("sentTokenToServer", false);
            PushListener pushListener = PushClient.getInstance().getPushListener();
            if (!sent && pushListener != null)
                pushListener.onFailedToRegisteredForPushNotifications("Push token was not received");
        }
    };

    public static void setPushListener(PushListener pushListener) {
        PushClient.getInstance().setPushListener(pushListener);
    }

    public static void init(Intent intent) {
        Context context = SDKContext.getCurrentContext().getActivity().getApplicationContext();

        LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(context);
        // Unregistering first leaves one registration however often init runs, so a failure is
        // reported once.
        broadcastManager.unregisterReceiver(registrationReceiver);
        broadcastManager.registerReceiver(registrationReceiver, new IntentFilter("registrationComplete"));
        context.startService(new Intent(context, DTDRegistrationIntentService.class));

        // The push that opened the app is handed over once: its extras are taken off the intent.
        Bundle openedBy = intent == null ? null : intent.getExtras();
        // Clearing the extras means a second init with the same intent finds nothing to deliver.
        if (openedBy != null)
            intent.replaceExtras((Bundle) null);
        HashMap<String, Object> pushData = AirProxy.takeExtras(context);
        // Stored data wins; when both exist, the intent's extras are dropped, since they were
        // already cleared above.
        if (pushData == null && openedBy != null)
            pushData = AirProxy.toMap(openedBy);
        PushListener pushListener = PushClient.getInstance().getPushListener();
        if (pushData != null && pushListener != null)
            pushListener.onPushNotificationsReceived(pushData);
    }

    public static String getDeviceId() {
        FREContext context = SDKContext.getCurrentContext();
        // Null when AIR has no current context or no token has been stored.
        return context == null ? null : PushStorageUtils.getRegistrationId(context.getActivity());
    }

}
