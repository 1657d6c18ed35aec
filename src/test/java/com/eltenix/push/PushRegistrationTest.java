/*
 * Checks push registration under Robolectric: each test calls extension functions by name through
 * AirHost, lets pending work finish with settle, then checks the events in host.events and the
 * values that calls return. The token is never known in advance, so it is taken from the first
 * event and compared with itself.
 */
package com.eltenix.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.eltenix.ane.AirHost;
import com.eltenix.push.logic.DTDInstanceIDListenerService;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class PushRegistrationTest {
    /**
     * JUnit 4 makes a new test instance for each method, so each test gets a new host and events
     * never carry over.
     */
    private final AirHost host = new AirHost();

    @Test
    public void initPushRegistersAndKeepsTheToken() throws Exception {
        host.call("initNativeCode");
        // There is no device id before initPush.
        assertNull(host.call("getDeviceId"));
        host.call("initPush");
        // Checks come after settle so that work left pending by initPush has run.
        host.settle();

        assertEquals(1, host.events.size());
        // The first word of the event text is the event code and the second is the token.
        String[] event = host.events.get(0).split(" ");
        assertEquals("onRegisteredForPushNotifications", event[0]);
        String token = event[1];
        assertEquals(token, host.call("getDeviceId"));

        JSONArray metrics = new JSONArray(host.call("getPushDataToSend"));
        assertEquals(1, metrics.length());
        JSONObject tokenSend = metrics.getJSONObject(0);
        assertEquals("TokenSend", tokenSend.getString("name"));
        assertEquals(token, tokenSend.getString("token"));
        // The second read gives null, so reading the data also removes it from the queue.
        assertNull(host.call("getPushDataToSend"));
    }

    @Test
    public void refusedSenderIdFailsTheRegistration() throws Exception {
        String packageName = host.activity.getPackageName();
        // Replaces PUSH_SENDER_ID in the package info that Robolectric keeps for this app, before
        // initPush runs.
        shadowOf(host.activity.getPackageManager()).getInternalMutablePackageInfo(packageName)
                .applicationInfo.metaData.putString("PUSH_SENDER_ID", "unknown-sender");
        host.call("initPush");
        host.settle();

        assertEquals(1, host.events.size());
        assertTrue(host.events.get(0).startsWith("onFailedToRegisteredForPushNotifications "));
        // A failed registration leaves no device id and nothing queued to send.
        assertNull(host.call("getDeviceId"));
        assertNull(host.call("getPushDataToSend"));
    }

    @Test
    public void tokenRefreshRegistersAgain() {
        host.call("initPush");
        host.settle();
        String registered = host.events.get(0);

        // Starts the listener with the token-refresh action, with no flags and start id 1.
        Robolectric.buildService(DTDInstanceIDListenerService.class, new Intent("com.google.android.gms.iid.InstanceID"))
                .create().startCommand(0, 1);
        host.settle();
        // The refresh must add exactly one more event, identical to the first, token included.
        assertEquals(Arrays.asList(registered, registered), host.events);
    }
}
