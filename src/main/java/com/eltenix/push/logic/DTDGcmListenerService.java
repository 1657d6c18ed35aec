/*
 * Each GCM message becomes a notification whose tap opens PushHandlerActivity with the message's
 * data as extras, while NotificationResource fills the notification's look from the same data.
 */
package com.eltenix.push.logic;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.eltenix.push.logic.notification.NotificationResource;
import com.eltenix.push.support.v4.app.NotificationCompat;
import com.google.android.gms.gcm.GcmListenerService;

public class DTDGcmListenerService extends GcmListenerService {

    /**
     * Shows a push message as a notification that opens PushHandlerActivity with its data.
     */
    @Override
    public void onMessageReceived(String from, Bundle data) {
        // The clock's low 32 bits serve as both notification id and request code, so successive
        // messages get separate notifications and separate pending intents.
        int notificationId = (int) System.currentTimeMillis();
        Intent intent = new Intent(this, PushHandlerActivity.class);
        intent.putExtras(data);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // FLAG_UPDATE_CURRENT puts this message's extras into a matching pending intent instead of
        // keeping older ones.
        PendingIntent contentIntent = PendingIntent.getActivity(this, notificationId, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(this);
        new NotificationResource(this).fillNotification(builder, data);
        builder.setContentIntent(contentIntent);

        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(notificationId, builder.build());
    }

}
