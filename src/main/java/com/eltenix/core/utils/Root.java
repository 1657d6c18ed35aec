/*
 * Checks the build tags first, then each listed su path, and returns true on the first match.
 */
package com.eltenix.core.utils;

import android.os.Build;

import java.io.File;

/**
 * Tells whether the device is rooted: a build signed with test-keys, or an su binary in one of the
 * usual system folders.
 */
public class Root {

    private static final String[] SU_PATHS = { "/system/bin/su", "/system/xbin/su", "/sbin/su",
            "/system/sd/xbin/su", "/data/local/xbin/su", "/data/local/bin/su", "/data/local/su" };

    public boolean isDeviceRooted() {
        String tags = Build.TAGS;
        if (tags != null && tags.contains("test-keys"))
            return true;
        for (String path : SU_PATHS) {
            // Only presence is checked, so a file there that can't be run still counts.
            if (new File(path).exists())
                return true;
        }
        return false;
    }

}
