/*
 * Implemented by the AIR side; ElteNixPushManager and AirProxy call it once a listener has been
 * set through PushClient.
 */
package com.eltenix.push;

import java.util.HashMap;

/**
 * Receives the results of push registration and the data of pushes that reach the app.
 */
public interface PushListener {

    void onRegisteredForPushNotifications(String id);

    void onFailedToRegisteredForPushNotifications(String error);

    void onPushNotificationsReceived(HashMap<String, Object> pushData);

}
