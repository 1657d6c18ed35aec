/*
 * Reacts to an InstanceID token refresh by starting DTDRegistrationIntentService, which fetches
 * and records the new token.
 */
package com.eltenix.push.logic;

import android.content.Intent;
import android.util.Log;

import com.google.android.gms.iid.InstanceIDListenerService;

public class DTDInstanceIDListenerService extends InstanceIDListenerService {

    /**
     * Called if InstanceID token is updated.
     */
    @Override
    public void onTokenRefresh() {
        Log.i("eltenix", "Push token has refreshed.");
        // Fetch updated Instance ID token and register it again.
        Intent intent = new Intent(this, DTDRegistrationIntentService.class);
        startService(intent);
    }

}
