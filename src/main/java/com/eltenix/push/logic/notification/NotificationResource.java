/*
 * Fills a notification builder from a push payload Bundle. fillNotification stores the builder and
 * bundle in fields, and each pass step then reads its keys and sets builder properties. The public
 * pass methods depend on those fields, so fillNotification must run first. Icons fall back to the
 * application icon, images may be downloaded synchronously, and bad LED data is skipped silently.
 */
package com.eltenix.push.logic.notification;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;

import com.eltenix.push.support.v4.app.NotificationCompat;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class NotificationResource {
    
    private Context context;
    private NotificationCompat.Builder builder;
    private Bundle bundle;

    public NotificationResource(Context context) {
        this.context = context;
    }

    public void fillNotification(NotificationCompat.Builder builder, Bundle bundle) {
        this.bundle = bundle;
        this.builder = builder;

        passSmallIcon();
        passLargeIcon();
        passAutoCancel(true);
        passContentTitle();
        passContentText();
        passSound();
        passStyle();
        passLed();
    }

    /**
     * The color is a hex RGB string with alpha forced opaque, so "ff0000" gives 0xFFFF0000. On and
     * off times default to 1000 ms. Any parse failure leaves the lights unset.
     */
    private void passLed() {
        String color = bundle.getString("color");
        try {
            if (color != null) {
                String onMsObject = bundle.getString("_onMs");
                String offMsObject = bundle.getString("_offMs");
                int onMs = 1000, offMs = 1000;
                if (onMsObject != null) {
                    onMs = Integer.parseInt(onMsObject);
                }
                if (offMsObject != null) {
                    offMs = Integer.parseInt(offMsObject);
                }

                int argb = 0xFF000000;
                // An eight-digit value above 7FFFFFFF overflows int and throws, so those lights
                // are skipped.
                argb |= Integer.parseInt(color, 16);

                builder.setLights(argb, onMs, offMs);
            }
        } catch (Exception e) {

        }
    }

    /**
     * The payload icon name is looked up as a drawable. getIdentifier gives 0 when it is missing,
     * and the application icon is used instead.
     */
    private void passSmallIcon() {
        String iconString = bundle.getString("icon");

        int iconId = 0;
        if (iconString != null) {
            iconId = getApplicationIconId(context.getPackageName(), iconString);
        }

        if (iconId == 0) {
            iconId = getApplicationIconId(context.getPackageName(), null);
        }

        builder.setSmallIcon(iconId);
    }

    /**
     * URL detection is a substring test. A failed download or an unknown drawable falls back to
     * the application icon bitmap. Without the key, no large icon is set.
     */
    public void passLargeIcon() {
        String largeIconString = bundle.getString("_largeIcon");

        if (largeIconString != null) {
            Bitmap iconBitmap;
            if (largeIconString.contains("http://") || largeIconString.contains("https://")) {
                iconBitmap = loadBitmap(largeIconString);
            } else {
                iconBitmap = loadIconFromResources(largeIconString);
            }
            if (iconBitmap == null) {
                iconBitmap = loadIconFromResources(null);
            }
            builder.setLargeIcon(iconBitmap);
        }
    }

    public void passAutoCancel(boolean autoCancel) {
        builder.setAutoCancel(autoCancel);
    }

    /**
     * Always uses the default notification sound, whatever the payload says.
     */
    public void passSound() {
        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        builder.setSound(defaultSoundUri);
    }

    public void passContentText() {
        String message = bundle.getString("alert");
        builder.setContentText(message);
    }

    public void passContentTitle() {
        String title = bundle.getString("title");
        builder.setContentTitle(title);
    }

    /**
     * _banner is always treated as a URL and never looked up as a resource. The alert text becomes
     * the summary, or, without a banner, the expanded big text.
     */
    public void passStyle() {
        String bannerPath = bundle.getString("_banner");
        if (bannerPath != null) {
            Bitmap banner = loadBitmap(bannerPath);
            NotificationCompat.BigPictureStyle style = new NotificationCompat.BigPictureStyle();
            style.bigPicture(banner);
            style.setSummaryText(bundle.getString("alert"));
            builder.setStyle(style);
        } else {
            NotificationCompat.BigTextStyle bigText = new NotificationCompat.BigTextStyle();
            bigText.bigText(bundle.getString("alert"));
            builder.setStyle(bigText);
        }
    }

    //Process with icon load
    private Bitmap loadIconFromResources(String iconName) {
        String packageName = context.getPackageName();
        int iconId;
        if(iconName != null) {
            iconId = getApplicationIconId(packageName, iconName);
        } else {
            iconId = getApplicationIconId(packageName, null);
        }
        return BitmapFactory.decodeResource(context.getResources(), iconId);
    }
    /**
     * With a name, returns the drawable id, or 0 if it is not found. With null, returns the
     * manifest icon of the package, or 0 if that lookup throws.
     */
    private int getApplicationIconId(String packageName, String iconName) {
        int iconId = 0;
        if(iconName != null){
            iconId = context.getResources().getIdentifier(iconName, "drawable", packageName);
        }else{
            try {
                ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(packageName, 0);
                iconId = appInfo.icon;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return iconId;
    }



    //Process with URL load image
    private Bitmap loadBitmap(String url) {
        Bitmap bitmap = null;
        try {
            URL iconUrl = new URL(url);
            HttpURLConnection connection = (HttpURLConnection) iconUrl.openConnection();
            connection.setDoInput(true);
            connection.connect();
            InputStream input = connection.getInputStream();
            bitmap = BitmapFactory.decodeStream(input);
            input.close();
            connection.disconnect();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bitmap;
    }
}
