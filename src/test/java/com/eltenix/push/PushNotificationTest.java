/*
 * Drives pushes end to end: receive runs a GCM message through DTDGcmListenerService and returns
 * the one notification it shows. tap launches PushHandlerActivity with the notification's intent,
 * and pushesReceived reads the data the AIR side was given from the host's events. The tests check
 * how data shapes the notification and that a tap is delivered exactly once, whether or not
 * initPush ran first.
 */
package com.eltenix.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.eltenix.ane.AirHost;
import com.eltenix.push.logic.DTDGcmListenerService;
import com.eltenix.push.logic.PushHandlerActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PushNotificationTest {
    private final AirHost host = new AirHost();

    private Notification receive(String... keysAndValues) {
        // Arguments come as key and value pairs, added as string extras next to the sender.
        Intent message = new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("from", "493817262054");
        for (int i = 0; i < keysAndValues.length; i += 2)
            message.putExtra(keysAndValues[i], keysAndValues[i + 1]);
        // startCommand hands the intent to the service, which shows the notification.
        Robolectric.buildService(DTDGcmListenerService.class, message).create().startCommand(0, 1);
        NotificationManager manager = (NotificationManager) host.activity.getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> shown = shadowOf(manager).getAllNotifications();
        // Each test receives one message, so exactly one notification must be showing.
        assertEquals(1, shown.size());
        return shown.get(0);
    }

    private void tap(Notification notification) {
        // The intent saved in the pending intent is what a tap would send.
        Intent opened = shadowOf(notification.contentIntent).getSavedIntent();
        Robolectric.buildActivity(PushHandlerActivity.class, opened).setup();
    }

    /** The data of each onPushNotificationsReceived event so far. */
    private List<JSONObject> pushesReceived() throws Exception {
        List<JSONObject> pushes = new ArrayList<>();
        for (String event : host.events) {
            // The level after the code is the push data as JSON.
            if (event.startsWith("onPushNotificationsReceived "))
                pushes.add(new JSONObject(event.substring("onPushNotificationsReceived ".length())));
        }
        return pushes;
    }

    private int appIcon() {
        return host.activity.getApplicationInfo().icon;
    }

    @Test
    public void messageShowsANotificationFromItsData() {
        Bundle extras = receive("title", "Sale", "alert", "Sweets are half price", "icon", "icon").extras;
        assertEquals("Sale", extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Sweets are half price", extras.getString(Notification.EXTRA_TEXT));
        // A message with alert text gets the big-text style showing the full text.
        assertEquals("android.app.Notification$BigTextStyle", extras.getString(Notification.EXTRA_TEMPLATE));
        assertEquals("Sweets are half price", extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString());
    }

    @Test
    public void unknownIconFallsBackToTheAppIcon() {
        // A nonzero app icon makes the fallback comparison meaningful.
        assertTrue(appIcon() != 0);
        assertEquals(appIcon(), receive("alert", "a", "icon", "no_such_icon").getSmallIcon().getResId());
    }

    @Test
    public void bannerGivesThePictureStyle() {
        Notification shown = receive("alert", "Look", "_banner", "http://127.0.0.1:9/banner.png");
        assertEquals("android.app.Notification$BigPictureStyle", shown.extras.getString(Notification.EXTRA_TEMPLATE));
        // A banner switches to the picture style, with the alert as the summary text.
        assertEquals("Look", shown.extras.getCharSequence(Notification.EXTRA_SUMMARY_TEXT).toString());
    }

    @Test
    @SuppressWarnings("deprecation")
    public void colorSetsTheLed() {
        Notification shown = receive("alert", "a", "color", "ff8800", "_onMs", "300");
        // The six-digit colour gains full alpha, and with no off time given, 1000 ms is used.
        assertEquals(0xffff8800, shown.ledARGB);
        assertEquals(300, shown.ledOnMS);
        assertEquals(1000, shown.ledOffMS);
    }

    @Test
    public void tapWhileRunningDeliversAtOnce() throws Exception {
        host.call("initPush");
        host.settle();

        tap(receive("title", "Sale", "alert", "Half price"));
        // With a listener set by initPush, the tap delivers at once.
        assertEquals(1, pushesReceived().size());
        assertEquals("Sale", pushesReceived().get(0).getString("title"));
        assertEquals("Half price", pushesReceived().get(0).getString("alert"));

        // The tap also relaunches the app's AIR activity with the push data as extras.
        Intent launched = shadowOf(host.activity.getApplication()).getNextStartedActivity();
        assertEquals("com.adobe.air.AppEntry", launched.getComponent().getClassName());
        assertEquals("Sale", launched.getStringExtra("title"));

        host.call("initPush");
        host.settle();
        // A later initPush must not deliver the same push again.
        assertEquals(1, pushesReceived().size());
    }

    @Test
    public void tapBeforeInitPushDeliversAtInitPushOnce() throws Exception {
        tap(receive("title", "Sale", "alert", "Half price"));
        // Nothing is delivered before initPush.
        assertEquals(Collections.emptyList(), host.events);

        host.call("initPush");
        host.settle();
        host.call("initPush");
        host.settle();
        // The kept push arrives at the first initPush only.
        assertEquals(1, pushesReceived().size());
        assertEquals("Sale", pushesReceived().get(0).getString("title"));
    }
}
