/*
 * Runs the listed calls one at a time through an AirHost, settling before each call and after the
 * last.
 */
package com.eltenix.ane;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * Calls the functions named in the system property "calls", in order, as AIR would, printing each
 * result and each status event. An item "name:text" passes one string argument.
 * mvn -q test -Dtest=AirHostExample -Dcalls="initNativeCode getUid getPrev log:hello"
 */
@RunWith(RobolectricTestRunner.class)
public class AirHostExample {

    @Test
    public void run() {
        AirHost host = new AirHost();
        // Events go to the console instead of host.events.
        host.context.setStatusEventListener((code, level) -> System.out.println("event " + code + ": " + level));
        // Android log output is printed as well.
        ShadowLog.stream = System.out;
        // An empty property gives one empty item, which the check below skips.
        for (String item : System.getProperty("calls", "").trim().split("\\s+")) {
            if (item.isEmpty())
                continue;
            host.settle();
            // Only the first colon splits, so log:a:b calls log with a:b.
            int colon = item.indexOf(':');
            String name = colon < 0 ? item : item.substring(0, colon);
            if (!host.functions.containsKey(name)) {
                System.out.println(name + ": no such function");
                continue;
            }
            String result = colon < 0 ? host.call(name) : host.call(name, item.substring(colon + 1));
            System.out.println(name + " -> " + result);
        }
        host.settle();
    }
}
