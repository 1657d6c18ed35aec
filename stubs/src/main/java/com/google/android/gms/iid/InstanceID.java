/*
 * Stand-in for Google Play services' InstanceID, the client of the GCM server, which can't be had
 * here. getToken gives a random token for this app instance and sender id, kept so that a second
 * call gives the same one, and refuses a sender id that is not a number as the server would.
 */
package com.google.android.gms.iid;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import java.io.IOException;
import java.util.UUID;

public class InstanceID
{
    private final SharedPreferences store;

    private InstanceID(Context context)
    {
        store = context.getApplicationContext().getSharedPreferences("com.google.android.gms.iid", Context.MODE_PRIVATE);
    }

    public static InstanceID getInstance(Context context)
    {
        return new InstanceID(context);
    }

    /**
     * Ignores extras and makes no network call, unlike InstanceID, whose blocking call asks the
     * GCM server for the token.
     */
    public String getToken(String authorizedEntity, String scope, Bundle extras) throws IOException
    {
        if (!authorizedEntity.matches("[0-9]+"))
            throw new IOException("INVALID_SENDER");
        String key = authorizedEntity + "|" + scope;
        String token = store.getString(key, null);
        if (token == null) {
            token = UUID.randomUUID().toString().replace("-", "");
            store.edit().putString(key, token).commit();
        }
        return token;
    }
}
