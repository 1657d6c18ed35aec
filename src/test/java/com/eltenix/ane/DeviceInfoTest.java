/*
 * Each test gets a fresh AirHost and checks one group of functions against what Robolectric
 * reports for the package, the device, permissions and files. Results are compared as text because
 * call returns strings.
 */
package com.eltenix.ane;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Looper;
import android.telephony.TelephonyManager;

import air.com.viber.bitsofsweets.GetVersionCode;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;

@RunWith(RobolectricTestRunner.class)
public class DeviceInfoTest {
    private final AirHost host = new AirHost();

    @Test
    public void appInfoComesFromThePackage() {
        assertEquals("1.0.5", host.call("getApplicationVersionName"));
        assertEquals("105", host.call("getApplicationVersionCode"));
        assertEquals(host.activity.getPackageName(), host.call("getPackageName"));
        // With no install source, the function answers the empty string.
        assertEquals("", host.call("getInstallSource"));
        assertEquals("Android", host.call("getOSKey"));
    }

    @Test
    public void getVersionCodePrintsTheVersionName() {
        // The output is captured and System.out restored in finally, so a failure doesn't leave
        // later tests writing into the buffer.
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed));
        try {
            GetVersionCode.main(new String[0]);
        } finally {
            System.setOut(out);
        }
        // GetVersionCode must print exactly the version name the extension reports.
        assertEquals(host.call("getApplicationVersionName"), printed.toString().trim());
    }

    @Test
    public void deviceInfoComesFromTheDevice() {
        assertEquals(Build.MANUFACTURER, host.call("getManufacturer"));
        assertEquals(Build.MODEL, host.call("getModel"));
        assertEquals(Build.VERSION.RELEASE, host.call("getBuild"));
        assertEquals(Build.SERIAL, host.call("getSerialId"));
        assertEquals("en_US", host.call("getLocale"));
        // The property is set just before the call, and the answer follows it.
        System.setProperty("http.agent", "Dalvik/2.1.0 (Linux; U; Android 15)");
        assertEquals("Dalvik/2.1.0 (Linux; U; Android 15)", host.call("getUserAgent"));
        assertEquals("160", host.call("getScreenDpi"));
        // The diagonal of 470 and 320 pixels at 160 dpi: hypot(2.9375, 2) is about 3.55 inches,
        // with 0.2 allowed for rounding.
        assertEquals(Math.hypot(470 / 160.0, 320 / 160.0), Double.parseDouble(host.call("getScreenInches")), 0.2);
        assertEquals("", host.call("getIPAddress"));
        assertEquals("02:00:00:00:00:00", host.call("getMacAddress"));
    }

    @Test
    public void phoneStateNeedsItsPermission() {
        TelephonyManager telephony = (TelephonyManager) host.activity.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(telephony).setNetworkOperatorName("Carrier");
        shadowOf(telephony).setNetworkOperator("310260");
        shadowOf(telephony).setDeviceId("490154203237518");
        // Without READ_PHONE_STATE the functions answer empty strings and 0 instead of the values
        // set on the shadow.
        assertEquals("", host.call("getCarrierName"));
        assertEquals("0", host.call("getNetworkOperator"));
        assertEquals("", host.call("getIMEI"));

        // Granting the permission mid-test takes effect on the next call.
        shadowOf(host.activity.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        assertEquals("Carrier", host.call("getCarrierName"));
        assertEquals("310260", host.call("getNetworkOperator"));
        assertEquals("490154203237518", host.call("getIMEI"));
        // An empty operator code also gives 0.
        shadowOf(telephony).setNetworkOperator("");
        assertEquals("0", host.call("getNetworkOperator"));
    }

    @Test
    public void rootIsTestKeys() {
        // Build.TAGS is a final static, so it is changed by reflection.
        ReflectionHelpers.setStaticField(Build.class, "TAGS", "release-keys");
        assertEquals("false", host.call("getIsRoot"));
        ReflectionHelpers.setStaticField(Build.class, "TAGS", "test-keys");
        assertEquals("true", host.call("getIsRoot"));
    }

    @Test
    public void logWritesItsArgument() {
        ShadowLog.clear();
        assertNull(host.call("log", "hello"));
        // A call without an argument logs nothing, so only hello appears under the tag.
        assertNull(host.call("log"));
        assertEquals(1, ShadowLog.getLogsForTag("ElteNixAir").size());
        assertEquals("hello", ShadowLog.getLogsForTag("ElteNixAir").get(0).msg);
    }

    @Test
    public void restoreCurrentLevelReadsTheLevelOnce() throws IOException {
        // The readable file gives 42 and is deleted, so the next call finds nothing.
        File b1 = writeB1(0xac, 0xed, 0x00, 0x05, 0x78, 0x70, 0x00, 0x00, 0x00, 0x2a);
        assertEquals("42", host.call("restoreCurrentLevel"));
        assertFalse(b1.exists());
        assertNull(host.call("restoreCurrentLevel"));

        // The same data without its first four bytes gives null and is still deleted.
        b1 = writeB1(0x78, 0x70, 0x00, 0x2a);
        assertNull(host.call("restoreCurrentLevel"));
        assertFalse(b1.exists());
    }

    @Test
    public void installReferrerComesFromGooglePlay() {
        assertNull(host.call("getInstallReferrer"));
        // The broadcast is delivered only when the main looper runs; after that, the stored
        // referrer is returned.
        host.activity.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER").putExtra("referrer", "utm_source=play"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("utm_source=play", host.call("getInstallReferrer"));
    }

    /**
     * Writes the low eight bits of each int, replacing any earlier file of that name, and returns
     * the file so tests can check that it was deleted.
     */
    private File writeB1(int... bytes) throws IOException {
        File b1 = new File(host.activity.getFilesDir(), "b1");
        try (FileOutputStream out = new FileOutputStream(b1)) {
            for (int b : bytes)
                out.write(b);
        }
        return b1;
    }
}
