/*
 * Builder forwards each setter to a platform Notification.Builder and returns itself for chaining.
 * Style subclasses wrap a platform style, which setStyle passes on. build produces the
 * notification from all settings made so far.
 */
package com.eltenix.push.support.v4.app;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

/**
 * The project's own notification builder over android.app.Notification.Builder, with the members
 * that push notifications use.
 */
public class NotificationCompat {

    public static class Builder {
        /**
         * One per Builder; the wrapper adds no state of its own.
         */
        private final Notification.Builder builder;

        public Builder(Context context) {
            builder = new Notification.Builder(context);
        }

        public Builder setSmallIcon(int icon) {
            builder.setSmallIcon(icon);
            return this;
        }

        public Builder setLargeIcon(Bitmap icon) {
            builder.setLargeIcon(icon);
            return this;
        }

        public Builder setAutoCancel(boolean autoCancel) {
            builder.setAutoCancel(autoCancel);
            return this;
        }

        public Builder setContentTitle(CharSequence title) {
            builder.setContentTitle(title);
            return this;
        }

        public Builder setContentText(CharSequence text) {
            builder.setContentText(text);
            return this;
        }

        public Builder setSound(Uri sound) {
            builder.setSound(sound);
            return this;
        }

        public Builder setStyle(Style style) {
            builder.setStyle(style.style);
            return this;
        }

        /**
         * The colour is ARGB and both times are milliseconds: for example (0xffff8800, 300, 1000)
         * lights for 300 ms, then stays dark for 1000 ms.
         */
        public Builder setLights(int argb, int onMs, int offMs) {
            builder.setLights(argb, onMs, offMs);
            return this;
        }

        public Builder setContentIntent(PendingIntent intent) {
            builder.setContentIntent(intent);
            return this;
        }

        /**
         * Each call builds from the settings at that moment.
         */
        public Notification build() {
            return builder.build();
        }
    }

    public abstract static class Style {
        /**
         * Set once by the subclass constructor and read by Builder.setStyle.
         */
        final Notification.Style style;

        /**
         * Package-private, so styles come only from this package, such as the two below.
         */
        Style(Notification.Style style) {
            this.style = style;
        }
    }

    public static class BigPictureStyle extends Style {
        public BigPictureStyle() {
            super(new Notification.BigPictureStyle());
        }

        /**
         * The cast holds because the constructor always wraps a Notification.BigPictureStyle.
         */
        public BigPictureStyle bigPicture(Bitmap picture) {
            ((Notification.BigPictureStyle) style).bigPicture(picture);
            return this;
        }

        public BigPictureStyle setSummaryText(CharSequence text) {
            ((Notification.BigPictureStyle) style).setSummaryText(text);
            return this;
        }
    }

    public static class BigTextStyle extends Style {
        public BigTextStyle() {
            super(new Notification.BigTextStyle());
        }

        /**
         * The cast holds because the constructor always wraps a Notification.BigTextStyle.
         */
        public BigTextStyle bigText(CharSequence text) {
            ((Notification.BigTextStyle) style).bigText(text);
            return this;
        }
    }

}
