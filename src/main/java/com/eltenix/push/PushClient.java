/*
 * One eagerly created instance holds the listener; it stays null until set, and the callers shown
 * check for null before using it.
 */
package com.eltenix.push;

/**
 * Holds the listener that push registration and received pushes are handed to.
 */
public class PushClient {

    private static final PushClient instance = new PushClient();

    private PushListener pushListener;

    public static PushClient getInstance() {
        return instance;
    }

    public PushListener getPushListener() {
        return pushListener;
    }

    public void setPushListener(PushListener pushListener) {
        this.pushListener = pushListener;
    }

}
