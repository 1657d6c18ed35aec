/*
 * When the activity was opened with extras, starts the app's launch activity carrying those extras
 * and saves them through AirProxy. SINGLE_TOP with CLEAR_TOP makes an existing instance receive
 * them instead of a new one being stacked.
 */
package com.eltenix.push.logic;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.eltenix.push.AirPlugin.AirProxy;

public class PushImplementation {

    public static void onHandle(Activity activity){
        Intent intent = activity.getIntent();
        Bundle bundle = intent.getExtras();
        if (bundle != null) {
            PackageManager pm = activity.getPackageManager();
            Intent launchIntent = pm.getLaunchIntentForPackage(activity.getPackageName());
            // Assumes the package declares a launch activity.
            launchIntent.putExtras(bundle);
            launchIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            activity.startActivity(launchIntent);
            /*AirPlugin*/
            AirProxy.saveExtras(activity.getBaseContext(), launchIntent);
        }
    }

}
