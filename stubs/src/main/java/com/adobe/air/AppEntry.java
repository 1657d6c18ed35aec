/*
 * Stand-in for the AIR application's main activity, the host that loads the extension. It is the
 * app's launcher activity and the activity the host hands to the extension's context.
 */
package com.adobe.air;

import android.app.Activity;

public class AppEntry extends Activity
{
}
