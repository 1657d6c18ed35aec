/*
 * Stand-in for the Adobe AIR runtime's FREContext: AIR is the host program and can't run here.
 * Only what the extension calls, plus the host's side: setActivity hands the context its
 * activity, and setStatusEventListener reads the status events it dispatches.
 */
package com.adobe.fre;

import android.app.Activity;

import java.util.Map;

public abstract class FREContext
{
    /** The host's reader of dispatched status events. */
    public interface StatusEventListener
    {
        void onStatusEvent(String code, String level);
    }

    private Activity activity;
    private StatusEventListener statusEventListener;

    public abstract Map<String, FREFunction> getFunctions();

    public abstract void dispose();

    public Activity getActivity()
    {
        return activity;
    }

    public void setActivity(Activity activity)
    {
        this.activity = activity;
    }

    public void setStatusEventListener(StatusEventListener statusEventListener)
    {
        this.statusEventListener = statusEventListener;
    }

    /**
     * Runs the listener at once on the calling thread, unlike AIR, which queues the event for
     * ActionScript.
     */
    public void dispatchStatusEventAsync(String code, String level)
    {
        if (statusEventListener != null)
            statusEventListener.onStatusEvent(code, level);
    }
}
