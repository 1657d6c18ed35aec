/*
 * Turns a received token into a JSON metric for MetricsSender to store.
 */
package com.eltenix.push.data.metrics;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The metric saved when registration received a push token.
 */
public class TokenSend {

    private final String token;

    public TokenSend(String token) {
        this.token = token;
    }

    public JSONObject toJson() throws JSONException {
        // For token abc this gives {"name":"TokenSend","token":"abc"}.
        return new JSONObject().put("name", "TokenSend").put("token", token);
    }

}
