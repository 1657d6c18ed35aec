/*
 * Exposes a table of named functions to the ActionScript side of an Adobe AIR native extension,
 * each returning app, device, screen, network or identifier details wrapped as an FREObject, plus
 * push-notification wiring and a one-shot read of a saved level. getFunctions builds the table,
 * but first starts the asynchronous advertising-id lookup and OpenUDID_manager.sync so that values
 * can be ready by the time ActionScript asks for them. initNativeCode and initPush store the
 * calling context in a static field, and the static push listener dispatches its status events
 * through that field. The nested Udids class caches the advertising id in a static field and keeps
 * the current and previous id in the activity's preferences. Most functions catch every exception,
 * print it and return null, or an empty string where the code builds one.
 */
package com.eltenix.ane;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.eltenix.InstallReceiver;
import com.eltenix.core.extensions.udids.ElteNixUdid;
import com.eltenix.core.extensions.udids.ODIN;
import com.eltenix.core.extensions.udids.OpenUDID_manager;
import com.eltenix.core.utils.Root;
import com.eltenix.push.ElteNixPushManager;
import com.eltenix.push.PushListener;
import com.eltenix.push.utils.MetricsSender;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The AIR runtime asks this context for its function table; the context keeps no per-instance
 * state, so dispose has nothing to release.
 */
public class SDKContext extends FREContext
{

    // the context last handed in by the ActionScript side
    private static FREContext _currentContext;

    /**
     * Returns the context last handed in by the ActionScript side
     *
     * @return current context
     */
    public static FREContext getCurrentContext()
    {
        // Null until initNativeCode or initPush has been called from ActionScript.
        return _currentContext;
    }

    @Override
    public Map<String, FREFunction> getFunctions()
    {
        // The return value is discarded: the first call only starts the background lookup so that
        // the static cache may be filled before getUid, getPrev or getAdId run.
        Udids.getAdId(this.getActivity());
        // getOpenUDID answers only once OpenUDID_manager reports itself initialized, so the sync
        // is started as soon as the function table is built.
        OpenUDID_manager.sync(this.getActivity());
        Map<String, FREFunction> functions = new HashMap<String, FREFunction>();

        functions.put("initNativeCode", new FREFunction()
        {
            @Override
            public FREObject call(FREContext context, FREObject[] args)
            {
                // The listener reads this stored context through getCurrentContext.
                _currentContext = context;
                return null;
            }
        });

        functions.put("getApplicationVersionName", new FREFunction()
        {
            @Override
            public FREObject call(FREContext context, FREObject[] args)
            {
                PackageManager packageManager = context.getActivity().getPackageManager();
                try {
                    PackageInfo packageInfo = packageManager.getPackageInfo(context.getActivity().getPackageName(), 0);
                    // Any failure in the lookup or the wrapping falls through to the empty-string
                    // fallback below.
                    return FREObject.newObject(packageInfo.versionName);
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }catch (Exception e){
                    e.printStackTrace();
                }

                // Reached only after an exception, so the caller gets an empty string instead of
                // null unless wrapping that empty string also fails.
                FREObject res = null;
                try{
                    res = FREObject.newObject("");
                }catch (Exception e){
                    e.printStackTrace();
                }

                return res;
            }
        });
        functions.put("getApplicationVersionCode", new FREFunction()
        {
            @Override
            public FREObject call(FREContext context, FREObject[] args)
            {
                PackageManager packageManager = context.getActivity().getPackageManager();
                try {
                    PackageInfo packageInfo = packageManager.getPackageInfo(context.getActivity().getPackageName(), 0);
                    // The int versionCode is turned into text by concatenation, so 42 is returned
                    // as "42", not as a number.
                    return FREObject.newObject(packageInfo.versionCode+"");
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }catch (Exception e){
                    e.printStackTrace();
                }

                FREObject res = null;
                try{
                    res = FREObject.newObject("");
                }catch (Exception e){
                    e.printStackTrace();
                }

                return res;
            }
        });
        functions.put("getInstallSource", new FREFunction()
        {
            @Override
            public FREObject call(FREContext context, FREObject[] args)
            {
                FREObject res = null;
                try{
                    // Answers an empty string on every call; no install source is looked up.
                    res = FREObject.newObject("");
                }catch (Exception e){
                    e.printStackTrace();
                }

                return res;
            }
        });
        functions.put("getPackageName", new FREFunction()
        {
            @Override
            public FREObject call(FREContext context, FREObject[] args)
            {
                FREObject res = null;
                try{
                    res = FREObject.newObject(context.getActivity().getPackageName());
                }catch (Exception e){
                    e.printStackTrace();
                }

                return res;
            }
        });
        functions.put("getUid", new FREFunction()
        {
            @Override
            public FREObject call(FREContext context, FREObject[] args)
            {
                FREObject res = null;
                try{
                    // Index 0 of getUdids is the current id: the cached advertising id if one has
                    // arrived, otherwise getCustomUDID. Each call can also write to the
                    // preferences.
                    res = FREObject.newObject(Udids.getUdids(context.getActivity())[0]);
                }catch (Exception e){
                    e.printStackTrace();
                }

                return res;
            }
        });
        functions.put("getPrev", new FREFunction()
        {
            @Override
            public FREObject call(FREContext context, FREObject[] args)
            {
                FREObject res = null;
                try{
                    // Index 1 is the previous id that getUdids tracks, or getCustomUDID when no
                    // previous id is stored.
                    res = FREObject.newObject(Udids.getUdids(context.getActivity())[1]);
                }catch (Exception e){
                    e.printStackTrace();
                }

                return res;
            }
        });
        functions.put("getAdId", new FREFunction()
        {
            @Override
            public FREObject call(FREContext context, FREObject[] args)
            {
                FREObject res = null;
                try{
                    // This stays null until a background lookup has posted a non-null id, and
                    // stays null while limited ad tracking is on.
                    res = FREObject.newObject(Udids.getAdId(context.getActivity()));
                }catch (Exception e){
                    e.printStackTrace();
                }

                return res;
            }
        });


        functions.put("getScreenDpi", new FREFunction()
        {
            @Override
            public FREObject call(FREContext context, FREObject[] args)
            {
                FREObject res = null;
                try{
                    final DisplayMetrics metrics = context.getActivity().getResources().getDisplayMetrics();
                    // density times DENSITY_DEFAULT (160) gives dots per inch, and the int cast
                    // truncates: density 2.625 gives "420".
                    res = FREObject.newObject(((int) (metrics.density * DisplayMetrics.DENSITY_DEFAULT))+"");
                }catch (Exception e){
                    e.printStackTrace();
                }

                return res;
            }
        });

        functions.put("getScreenInches", new FREFunction()
        {
            @SuppressWarnings("deprecation")
			@Override
            public FREObject call(FREContext context, FREObject[] args)
            {
            	
                WindowManager wm = (WindowManager) context.getActivity().getSystemService(Context.WINDOW_SERVICE);
                Display display = wm.getDefaultDisplay();
                Point size;
                // From API 17 getRealSize includes the system bars. Older devices use getMetrics,
                // whose size may leave out system decorations.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    Point realSize = new Point();
                    display.getRealSize(realSize);
                    // Putting the long side in x and the short side in y gives the same pair in
                    // portrait and landscape.
                    size = new Point(Math.max(realSize.x,realSize.y), Math.min(realSize.x,realSize.y));
                }else{
                    DisplayMetrics metrics = new DisplayMetrics();
                    display.getMetrics(metrics);
                    size = new Point(Math.max(metrics.widthPixels,metrics.heightPixels), Math.min(metrics.widthPixels,metrics.heightPixels));
                }

                DisplayMetrics dm = context.getActivity().getResources().getDisplayMetrics();
                double x = (double) size.x/dm.xdpi;
                x = Math.pow(x, 2);
                double y = (double) size.y/dm.ydpi;
                y = Math.pow(y, 2);
                // This is the diagonal by Pythagoras. A 1920 by 1080 screen at 480 dpi on both
                // axes gives 4 and 2.25 inches, so sqrt(16 + 5.0625) is about 4.59. The value goes
                // to ActionScript as the Double's string form.
                double screenInches = Math.sqrt(x+y);

                FREObject res = null;
                try{
                    res = FREObject.newObject(screenInches+"");
                }catch (Exception e){
                    e.printStackTrace();
                }

                return res;
            }
        });

        functions.put("getD2DUid", new FREFunction()
        {
            @Override
            public FREObject call(FREContext context, FREObject[] args)
            {
                FREObject res = null;
                try{
                    res = FREObject.newObject(ElteNixUdid.getCustomUDID(context.getActivity()));
                }catch (Exception e){
                    e.printStackTrace();
                }

                return res;
            }
        });

        functions.put("getOSKey", new FREFunction()
        {
            @Override
            public FREObject call(FREContext context, FREObject[] args)
            {
                FREObject res = null;
                try{
                    // The same constant string is returned for every call.
                    res =  FREObject.newObject("Android");
                }catch (Exception e){
                    e.printStackTrace();
                }
                return res;
            }
        });
        functions.put("getAndroidID", new FREFunction()
        {
            @Override
            public FREObject call(FREContext context, FREObject[] args)
            {
                FREObject res = null;
                try{
                    // ANDROID_ID is read from Settings.Secure through the activity's content
                    // resolver.
                    res = FREObject.newObject(Settings.Secure.getString(context.getActivity().getContentResolver(),Settings.Secure.ANDROID_ID));
                }catch (Exception e){
                    e.printStackTrace();
                }
                return res;
            }
        });
        functions.put("getManufacturer", new FREFunction()
        {
            @Override
            public FREObject call(FREContext context, FREObject[] args)
            {
                FREObject res = null;
                try{
                    res = FREObject.newObject(Build.MANUFACTURER);
                }catch (Exception e){
                    e.printStackTrace();
                }

                return res;
            }
        });
        functions.put("getModel", new FREFunction()
        {
            @Override
            public FREObject call(FREContext context, FREObject[] args)
            {
                FREObject res = null;
                try{
                    res = FREObject.newObject(Build.MODEL);
                }catch (Exception e){
                    e.printStackTrace();
                }
                return res;
            }
        });
        functions.put("getSerialId", new FREFunction()
        {
            @Override
            public FREObject call(FREContext context, FREObject[] args)
            {
                FREObject res = null;
                try{
                    // Build.SERIAL is passed through as the platform reports it.
                    res = FREObject.newObject(Build.SERIAL);
                }catch (Exception e){
                    e.printStackTrace();
                }

                return res;
            }
        });
        functions.put("getBuild", new FREFunction()
        {
            @Override
            public FREObject call(FREContext context, FREObject[] args)
            {
                FREObject res = null;
                try{
                    res = FREObject.newObject(Build.VERSION.RELEASE);
                }catch (Exception e){
                    e.printStackTrace();
                }

                return res;
            }
        });
        functions.put("getODIN1", new FREFunction()
        {
            @Override
            public FREObject call(FREContext context, FREObject[] args)
            {
                FREObject res = null;
                try{
                    res = FREObject.newObject(ODIN.getODIN1(context.getActivity()));
                }catch (Exception e){
                    e.printStackTrace();
                }

                return res;
            }
        });
        functions.put("getOpenUDID", new FREFunction()
        {
            @Override
            public FREObject call(FREContext context, FREObject[] args)
            {
                try{
                    // Returns null, not an empty string, while OpenUDID_manager is not yet
                    // initialized, so early calls after startup can see null.
                    if (OpenUDID_manager.isInitialized()) {
                        return FREObject.newObject(OpenUDID_manager.getOpenUDID());
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
                return null;
            }
        });
        functions.put("getIPAddress", new FREFunction()
        {
            @Override
            public FREObject call(FREContext context, FREObject[] args)
            {
                FREObject res = null;
                try{
                    // Always an empty string; no address is looked up.
                    res = FREObject.newObject("");
                }catch (Exception e){
                    e.printStackTrace();
                }

                return res;
            }
        });
        functions.put("getMacAddress", new FREFunction()
        {
            @Override
            public FREObject call(FREContext context, FREObject[] args)
            {
                FREObject res = null;
                try{
                    // Without ACCESS_WIFI_STATE the WifiManager is never touched and an empty
                    // string is returned. A null MAC from the connection info also becomes "".
                    if (context.getActivity().checkCallingOrSelfPermission( "android.permission.ACCESS_WIFI_STATE") == PackageManager.PERMISSION_GRANTED){
                        WifiManager wimanager = (WifiManager)context.getActivity().getSystemService(Context.WIFI_SERVICE);
                        String macAddress = wimanager.getConnectionInfo().getMacAddress();
                        if (macAddress == null) {
                            macAddress = "";
                        }
                        return FREObject.newObject(macAddress);
                    }else{
                        return FREObject.newObject("");
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }

                return res;
            }
        });


        functions.put("getCarrierName", new FREFunction()
        {
            @Override
            public FREObject call(FREContext context, FREObject[] args)
            {
                FREObject res = null;
                try{
                    // The carrier name is read only when READ_PHONE_STATE is granted; otherwise
                    // the answer is "".
                    if (context.getActivity().checkCallingOrSelfPermission(Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED){
                        TelephonyManager manager = (TelephonyManager) context.getActivity().getSystemService(
                                Context.TELEPHONY_SERVICE);
                        return FREObject.newObject(manager.getNetworkOperatorName());
                    }else{
                        return FREObject.newObject("");
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }

                return res;
            }
        });

        functions.put("getNetworkOperator", new FREFunction()
        {
            @Override
            public FREObject call(FREContext context, FREObject[] args)
            {
                FREObject res = null;
                try{
                    if (context.getActivity().checkCallingOrSelfPermission(Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED){
                        TelephonyManager manager = (TelephonyManager) context.getActivity().getSystemService(
                                Context.TELEPHONY_SERVICE);
                        try{
                            // getNetworkOperator gives the MCC and MNC as digits, so "310260"
                            // becomes the number 310260. An empty or non-numeric value, for
                            // example with no network, fails parsing and gives 0.
                            return FREObject.newObject(Integer.parseInt(manager.getNetworkOperator()));
                        }catch (Exception nfe){
                            return FREObject.newObject(0);
                        }
                    }else{
                        return FREObject.newObject(0);
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }

                return res;
            }
        });

        functions.put("getIsRoot", new FREFunction()
        {
            @Override
            public FREObject call(FREContext context, FREObject[] args)
            {
                FREObject res = null;
                try{
                    Root root = new Root();
                    // A new Root is made on each call, and its Boolean answer is wrapped directly.
                    return FREObject.newObject(root.isDeviceRooted());
                }catch (Exception e){
                    e.printStackTrace();
                }

                return res;
            }
        });

        functions.put("getLocale", new FREFunction()
        {
            @Override
            public FREObject call(FREContext context, FREObject[] args)
            {
                try{
                    // Configuration.locale is turned into text such as "en_US"; a null locale
                    // gives "".
                    Locale l = context.getActivity().getResources().getConfiguration().locale;
                    String res = "";
                    if(l != null){
                        res = l.toString();
                    }
                    return FREObject.newObject(res);
                }catch (Exception e){
                    e.printStackTrace();
                    return null;
                }
            }
        });
        functions.put("getIMEI", new FREFunction()
        {
            @Override
            public FREObject call(FREContext context, FREObject[] args)
            {
                FREObject res = null;
                try{
                    // getDeviceId is called only when READ_PHONE_STATE is granted; without it an
                    // empty string is returned.
                    if (context.getActivity().checkCallingOrSelfPermission(Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED){
                        TelephonyManager telephonyManager = (TelephonyManager)context.getActivity().getSystemService(Context.TELEPHONY_SERVICE);
                        return FREObject.newObject(telephonyManager.getDeviceId());
                    }else{
                        return FREObject.newObject("");
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
                return res;
            }
        });


        functions.put("getUserAgent", new FREFunction()
        {
            @Override
            public FREObject call(FREContext context, FREObject[] args)
            {
                FREObject res = null;
                try{
                    // http.agent is the VM's default HTTP user agent property.
                    res = FREObject.newObject(System.getProperty("http.agent"));
                }catch (Exception e){
                    e.printStackTrace();
                }

                return res;
            }
        });

        functions.put("log", new FREFunction()
        {
            @Override
            public FREObject call(FREContext context, FREObject[] args)
            {
                try{
                    // Logs the first argument at debug level. A missing or non-string argument
                    // throws here, is caught, and the call still returns null.
                    Log.d("ElteNixAir", args[0].getAsString());
                }catch (Exception e){
                    e.printStackTrace();
                }
                return null;
            }
        });

        functions.put("restoreCurrentLevel", new FREFunction()
        {
            @Override
            public FREObject call(FREContext context, FREObject[] args)
            {
                FREObject res = null;
                try{
                    // getCurrentLevel deletes its file after reading, so only the first call can
                    // restore a level. Only positive levels are returned; 0 or the -1 failure
                    // value give null.
                    int level = getCurrentLevel(context.getActivity());
                    if(level > 0)
                        res = FREObject.newObject(level);
                }catch (Exception e){
                    e.printStackTrace();
                }

                return res;
            }
        });

        functions.put("initPush", new FREFunction()
        {
            @Override
            public FREObject call(FREContext context, FREObject[] args)
            {
                try{
                    // The context and the listener are both set before init gets the launch
                    // intent, so both are in place if init reports through the listener.
                    _currentContext = context;
                    ElteNixPushManager.setPushListener(listener);
                    ElteNixPushManager.init(context.getActivity().getIntent());
                }catch (Exception e){
                    e.printStackTrace();
                }
                return null;
            }
        });

        functions.put("getDeviceId", new FREFunction()
        {
            @Override
            public FREObject call(FREContext context, FREObject[] args)
            {
                FREObject res = null;
                try{
                    // The id is passed through from the push manager as it stands.
                    res = FREObject.newObject(ElteNixPushManager.getDeviceId());
                }catch (Exception e){
                    e.printStackTrace();
                }

                return res;
            }
        });

        functions.put("getPushDataToSend", new FREFunction()
        {
            @Override
            public FREObject call(FREContext context, FREObject[] args)
            {
                FREObject res = null;
                try{
                    // The string is passed through as MetricsSender builds it for this activity.
                    res = FREObject.newObject(MetricsSender.getPushDataToSend(context.getActivity()));
                }catch (Exception e){
                    e.printStackTrace();
                }

                return res;
            }
        });
        functions.put("getInstallReferrer", new FREFunction()
        {
            @Override
            public FREObject call(FREContext context, FREObject[] args)
            {
                FREObject res = null;
                try{
                    // The referral is passed through as InstallReceiver reports it for this
                    // activity.
                    res = FREObject.newObject(InstallReceiver.getReferral(context.getActivity()));
                }catch (Exception e){
                    e.printStackTrace();
                }

                return res;
            }
        });

        return functions;
    }

    /**
     * One static listener serves every context. Each callback becomes an asynchronous status event
     * whose code is the callback name and whose level is the payload, sent through
     * getCurrentContext, so initNativeCode or initPush must already have stored a context.
     */
    private static PushListener listener = new PushListener(){
        @Override
        public void onRegisteredForPushNotifications(String id)
        {
            getCurrentContext().dispatchStatusEventAsync("onRegisteredForPushNotifications", id);
        }

        @Override
        public void onFailedToRegisteredForPushNotifications(String error)
        {
            getCurrentContext().dispatchStatusEventAsync("onFailedToRegisteredForPushNotifications", error);
        }

        @Override
        public void onPushNotificationsReceived(HashMap<String, Object> pushData)
        {
            // Only Boolean, Integer, String, Double and Float values are copied, so {"a":1,
            // "b":2L} becomes {"a":1}. A JSONException, such as a NaN double, ends the loop, and
            // the partial object is still dispatched.
            JSONObject pushJsonObject = new JSONObject();
            try {
                for (Map.Entry<String, Object> ent : pushData.entrySet()) {
                    if (ent.getValue() instanceof Boolean)
                        pushJsonObject.put(ent.getKey(), ent.getValue());
                    else if (ent.getValue() instanceof Integer)
                        pushJsonObject.put(ent.getKey(), ent.getValue());
                    else if (ent.getValue() instanceof String)
                        pushJsonObject.put(ent.getKey(), ent.getValue());
                    else if (ent.getValue() instanceof Double)
                        pushJsonObject.put(ent.getKey(), ent.getValue());
                    else if (ent.getValue() instanceof Float)
                        pushJsonObject.put(ent.getKey(), ent.getValue());
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            getCurrentContext().dispatchStatusEventAsync("onPushNotificationsReceived", pushJsonObject.toString());
        }
    };

    /**
     * The context holds no native resources, so there is nothing to free.
     */
    @Override
    public void dispose()
    {

    }


    /**
     * Lower-case digits indexed 0 to 15, so each nibble value maps straight to its character.
     */
    private static final String[] hexSymbols = new String[] { "0", "1", "2",
            "3", "4", "5", "6", "7", "8", "9", "a", "b", "c", "d", "e", "f" };
    private static final int BITS_PER_HEX_DIGIT = 4;

    private static int stringHexToInt(String hexSt) {
        // parseInt with radix 16 accepts either case. Eight digits above 7fffffff, such as
        // "80000000", overflow int and throw NumberFormatException.
        return Integer.parseInt(hexSt.toUpperCase(), 16);
    }

    private static String toHexFromByte(final byte b) {
        // >>> promotes the byte to an int with sign extension, so the mask is required. Byte 0xFF
        // becomes 0xFFFFFFFF, shifts to 0x0FFFFFFF, and masks to 15, giving "f"; without the mask
        // the index would be out of range.
        final byte leftSymbol = (byte) ((b >>> BITS_PER_HEX_DIGIT) & 0x0f);
        final byte rightSymbol = (byte) (b & 0x0f);

        return (hexSymbols[leftSymbol] + hexSymbols[rightSymbol]);
    }

    private static String toHexFromBytes(byte[] array) {
        // Null or empty input gives "". Otherwise each byte gives two characters, so {0x0A, 0xFF}
        // becomes "0aff".
        if (array != null && array.length != 0) {
            final StringBuilder hexBuffer = new StringBuilder(array.length * 2);
            for (int i = 0; i < array.length; i++) {
                hexBuffer.append(toHexFromByte(array[i]));
            }
            return hexBuffer.toString();
        }
        return "";
    }

    // Reads the level stored in the "b1" file (8 hex digits after the "7870" marker), then deletes the file.
    public static int getCurrentLevel(Context context) {
        // -1 is returned when the file is missing or when reading or parsing throws.
        FileInputStream stream = null;
        int level = -1;

        try {
            stream = new FileInputStream(new File(context.getFilesDir().getAbsolutePath() + File.separator + "b1"));
            int available = -1;
            // The buffer is sized from available() before reading. The loop body returns on its
            // first pass, so exactly one read is made.
            byte[] buf = new byte[stream.available()];
            while ((available = stream.available()) != -1) {
                stream.read(buf);
                // The search runs on hex text, so the marker can also match at an odd character
                // offset across two bytes. The level is the next 8 hex characters, read as a
                // big-endian 32-bit value: "7870" then "00000007" gives 7.
                String pre = toHexFromBytes(buf);
                int p = pre.indexOf("7870");
                p += 4;
                // If fewer than 8 characters follow the marker, substring throws, the exception is
                // caught, and level stays -1.
                level = stringHexToInt(pre.substring(p, p + 8));
                return level;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The file is deleted whenever it was opened, even if parsing failed. A missing file
            // leaves stream null, so nothing is deleted.
            if (stream != null) {
                try {
                    stream.close();
                    // The delete shares a try block with close, so if close throws the file is
                    // left in place.
                    new File(context.getFilesDir().getAbsolutePath() + File.separator + "b1").delete();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return level;
    }

    /**
     * Advertising-id lookup and rotation tracking. The preference helpers cast the context to
     * Activity, so callers must pass an Activity, as getActivity() does in this file.
     */
    public static class Udids {
        /**
         * Written only in onPostExecute on the main thread. It stays null if the lookup fails or
         * limited ad tracking is on.
         */
        private static String AdvertisingId = null;

        public static String getAdId(final Context context) {
            String adId = null;
            // While the cache is null, each call starts a new AsyncTask and returns null. Only
            // after a non-null id has been posted do later calls return it straight from the
            // cache.
            if (AdvertisingId == null) {
                AsyncTask<Void, Void, String> asyncTask = new AsyncTask<Void, Void, String>() {
                    @Override
                    protected String doInBackground(Void... params) {
                        String advertisingId = null;
                        // From API 14 the class is first probed by name, so the direct call is
                        // reached only when the Play services identifier class is present.
                        // Catching Error also covers linkage failures inside the call.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                            Class<?> advertisingIdClientClass = null;
                            try {
                                advertisingIdClientClass = Class.forName("com.google.android.gms.ads.identifier.AdvertisingIdClient");
                            } catch (ClassNotFoundException e1) {
                                e1.printStackTrace();
                                advertisingIdClientClass = null;
                            }
                            if (advertisingIdClientClass != null) {
                                try {
                                    AdvertisingIdClient.Info advertisingIdInfo = AdvertisingIdClient.getAdvertisingIdInfo(context);
                                    // With limited ad tracking on, advertisingId stays null and
                                    // nothing is cached.
                                    if (!advertisingIdInfo.isLimitAdTrackingEnabled()) {
                                        advertisingId = advertisingIdInfo.getId();
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                } catch (Error e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                        return advertisingId;
                    }

                    @Override
                    protected void onPostExecute(String id) {
                        // Runs on the main thread after doInBackground, so the cache is filled a
                        // short while after the first call, not during it.
                        AdvertisingId = id;
                    }
                };
                asyncTask.execute();
            } else {
                adId = AdvertisingId;

            }
            return adId;
        }

        public static String[] getUdids(Context context){
            String[] udids = new String[2];

            // Early calls often get null here and fall back to getCustomUDID. Once the real ad id
            // arrives, it differs from the saved value, and the rotation below records the change.
            String adId = getAdId(context);

            if(adId == null)
                adId = ElteNixUdid.getCustomUDID(context);
            String saved = GetSavedAdvertisingId(context);
            String savedPrev = GetSavedPrevAdvertisingId(context);

            udids[0] = adId;
            // Trace: with "A" saved and "B" now, "B" is saved as current, "A" as previous, and [B,
            // A] is returned. A later call with "B" returns B plus the stored previous, A. On
            // first use nothing is saved, so the current id is stored and index 1 comes from the
            // fallback below.
            if (saved != null) {
                if (!saved.equals(adId)) {
                    SaveAdvertisingId(context, adId);
                    SavePrevAdvertisingId(context, saved);
                    udids[1] = saved;
                } else {
                    udids[1] = savedPrev;
                }
            } else {
                SaveAdvertisingId(context, adId);
            }
            // When no previous id exists, index 1 becomes getCustomUDID, so both slots are always
            // filled with a value from one of these sources.
            if(udids[1] == null)
                udids[1] = ElteNixUdid.getCustomUDID(context);
            return udids;
        }


        private static void SaveAdvertisingId(Context context,String adId){
            // getPreferences uses a file specific to this Activity class, so the ids are not shared
            // with other activities; commit() writes synchronously.
            SharedPreferences sharedPref = ((Activity) context).getPreferences(Context.MODE_PRIVATE);
            // commit() returns whether the write succeeded, but the result is not checked.
            SharedPreferences.Editor editor = sharedPref.edit();
            editor.putString("AdUid",adId);
            editor.commit();
        }
        private static void SavePrevAdvertisingId(Context context,String prevAdId){
            // The previous id goes in the same activity preferences file, under its own key beside
            // the current id.
            SharedPreferences sharedPref = ((Activity) context).getPreferences(Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPref.edit();
            editor.putString("prevAdUid",prevAdId);
            editor.commit();
        }
        private static String GetSavedAdvertisingId(Context context){
            // Returns null when no id has been saved yet, which getUdids treats as first use.
            return ((Activity)context).getPreferences(Context.MODE_PRIVATE).getString("AdUid", null);
        }
        private static String GetSavedPrevAdvertisingId(Context context){
            // Returns null until a rotation has stored a previous id.
            return ((Activity)context).getPreferences(Context.MODE_PRIVATE).getString("prevAdUid", null);
        }

    }

}
