/*
 * Passes the tapping of a notification to PushImplementation.onHandle, then closes.
 */
package com.eltenix.push.logic;

import android.app.Activity;
import android.os.Bundle;

/**
 * Opened by a tapped push notification: relaunches the app with the push's data.
 */
public class PushHandlerActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PushImplementation.onHandle(this);
        // Finishing at once leaves no screen of this activity behind.
        finish();
    }

}
