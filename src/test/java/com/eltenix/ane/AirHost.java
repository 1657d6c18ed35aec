/*
 * Tests build one AirHost per test and drive the extension through call and settle. settle lets
 * work started by a call, such as a background lookup or a started service, finish before the next
 * assertion. Status events land in events as the code and level joined by a space.
 */
package com.eltenix.ane;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.IntentService;
import android.app.Service;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.content.LocalBroadcastManager;

import com.adobe.air.AppEntry;
import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.eltenix.push.PushClient;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * Does AIR's part under Robolectric: starts the extension through its initializer, hands the
 * context the launcher activity, calls functions by name and, between calls, runs what Android
 * would run: started services, background tasks and the main looper.
 */
public class AirHost {
    public final AppEntry activity;
    public final FREContext context;
    public final Map<String, FREFunction> functions;
    public final List<String> events = new ArrayList<>();
    /**
     * AsyncTasks queue here instead of running, so a test can see results both before and after
     * settle.
     */
    private final PausedExecutorService background = new PausedExecutorService();

    public AirHost() {
        // A new app process: the extension's statics start empty.
        ReflectionHelpers.setStaticField(SDKContext.class, "_currentContext", null);
        // Robolectric runs tests in one JVM, so these statics would otherwise carry values over
        // from the previous test.
        ReflectionHelpers.setStaticField(SDKContext.Udids.class, "AdvertisingId", null);
        ReflectionHelpers.setStaticField(LocalBroadcastManager.class, "mInstance", null);
        PushClient.getInstance().setPushListener(null);
        ShadowPausedAsyncTask.overrideExecutor(background);

        // The device: an ANDROID_ID, and the normal permissions of the manifest granted at install.
        Application app = RuntimeEnvironment.getApplication();
        // Each host gets a random ANDROID_ID: Long.toHexString of -1 gives ffffffffffffffff, and
        // small values give fewer digits.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, Long.toHexString(new Random().nextLong()));
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_WIFI_STATE, Manifest.permission.INTERNET);

        activity = Robolectric.buildActivity(AppEntry.class).setup().get();
        context = new SDKExtension().createContext(null);
        // Set before getFunctions and any call, so functions needing the activity have one.
        context.setActivity(activity);
        context.setStatusEventListener((code, level) -> events.add(code + " " + level));
        functions = context.getFunctions();
    }

    /** Calls a function as ActionScript does and returns its result as text. */
    public String call(String name, String... args) {
        // Each argument becomes an AIR string object; an unknown name has no entry here, so check
        // functions first, as AirHostExample does.
        FREObject[] objects = new FREObject[args.length];
        for (int i = 0; i < args.length; i++)
            objects[i] = FREObject.newObject(args[i]);
        FREObject result = functions.get(name).call(context, objects);
        return result == null ? null : result.getAsString();
    }

    /** Runs the started services, background tasks and main looper until nothing is left. */
    @SuppressWarnings("unchecked")
    public void settle() {
        Application app = RuntimeEnvironment.getApplication();
        boolean busy = true;
        // Repeats until a whole pass starts no service and runs no background task, since each of
        // these can start more work.
        while (busy) {
            Intent started;
            busy = false;
            while ((started = shadowOf(app).getNextStartedService()) != null) {
                busy = true;
                try {
                    // IntentServices need handleIntent to do their work; other services get
                    // startCommand with flags 0 and start id 1.
                    Class<?> type = Class.forName(started.getComponent().getClassName());
                    if (IntentService.class.isAssignableFrom(type))
                        Robolectric.buildIntentService((Class<IntentService>) type, started).create().handleIntent().destroy();
                    else
                        Robolectric.buildService((Class<Service>) type, started).create().startCommand(0, 1).destroy();
                } catch (ClassNotFoundException e) {
                    throw new IllegalStateException(e);
                }
            }
            // runAll returns how many tasks ran, and any count above zero calls for another pass.
            busy |= background.runAll() > 0;
            // Runs main-looper work posted by the steps above, such as local broadcasts.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
