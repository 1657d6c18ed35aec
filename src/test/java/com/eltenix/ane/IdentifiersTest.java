/*
 * Checks the id functions against the device: ANDROID_ID, the advertising id fetched in the
 * background, a generated UDID kept across calls, ODIN-1, OpenUDID, and the current and previous
 * Uid kept in the activity's preferences.
 */
package com.eltenix.ane;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.provider.Settings;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class IdentifiersTest {
    private final AirHost host = new AirHost();

    @Test
    public void identifiersComeFromTheDevice() {
        // A fixed ANDROID_ID makes the ODIN-1 hash below a known value.
        Settings.Secure.putString(host.activity.getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
        // The advertising id is fetched in the background, so it is null until settle runs that
        // task.
        assertNull(host.call("getAdId"));
        host.settle();
        String adId = AdvertisingIdClient.getAdvertisingIdInfo(host.activity).getId();
        assertEquals(adId, host.call("getAdId"));

        String d2dUid = host.call("getD2DUid");
        // 36 characters of lowercase hex and dashes, the length of a UUID string.
        assertTrue(d2dUid.matches("[0-9a-f-]{36}"));
        assertEquals(d2dUid, host.call("getD2DUid"));
        assertNotEquals(adId, d2dUid);

        assertEquals("9774d56d682e549c", host.call("getAndroidID"));
        assertEquals("41e29575c7361b2924f701502ca6d932b45b9e51", host.call("getODIN1"));
    }

    @Test
    public void customUdidIsSavedWhenTheAppTargetsNougatOrLater() {
        // With targetSdkVersion 24 the UDID must still stay the same across calls.
        host.activity.getApplicationInfo().targetSdkVersion = 24;
        String d2dUid = host.call("getD2DUid");
        assertTrue(d2dUid.matches("[0-9a-f-]{36}"));
        assertEquals(d2dUid, host.call("getD2DUid"));
    }

    @Test
    public void openUdidIsKeptOnceMade() {
        String openUdid = host.call("getOpenUDID");
        assertEquals(host.call("getAndroidID"), openUdid);
        Settings.Secure.putString(host.activity.getContentResolver(), Settings.Secure.ANDROID_ID, null);
        // The new host gives the device a random ANDROID_ID, so the same answer can only come from
        // the saved id.
        assertEquals(openUdid, new AirHost().call("getOpenUDID"));
    }

    @Test
    public void uidFallsBackToCustomUdidThenRotatesToTheAdId() {
        String custom = host.call("getD2DUid");
        // Mode 0 is MODE_PRIVATE; these are the activity's own preferences, where the Uid state is
        // kept.
        SharedPreferences saved = host.activity.getPreferences(0);
        // first run, before the advertising id is known
        assertEquals(custom, host.call("getUid"));
        assertEquals(custom, host.call("getPrev"));
        assertEquals(custom, saved.getString("AdUid", null));
        assertNull(saved.getString("prevAdUid", null));

        // the advertising id arrives: it becomes current, the custom UDID previous
        host.settle();
        String adId = host.call("getAdId");
        assertEquals(adId, host.call("getUid"));
        assertEquals(custom, host.call("getPrev"));
        assertEquals(adId, saved.getString("AdUid", null));
        assertEquals(custom, saved.getString("prevAdUid", null));

        // unchanged id
        assertEquals(adId, host.call("getUid"));
        assertEquals(custom, host.call("getPrev"));

        // changed id
        saved.edit().putString("AdUid", "old-ad-id").commit();
        // With another id stored as current, the real ad id counts as a change, so the stored one
        // moves to prevAdUid.
        assertEquals(adId, host.call("getUid"));
        assertEquals("old-ad-id", saved.getString("prevAdUid", null));
        assertEquals("old-ad-id", host.call("getPrev"));
    }
}
