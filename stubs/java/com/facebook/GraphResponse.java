/*
 * Stand-in for com.facebook.GraphResponse (Facebook SDK). The Facebook SDK is a client of
 * Facebook's app and servers, which this machine lacks, so this plain class of our own only holds
 * the JSON object a stand-in GraphRequest answered with.
 */
package com.facebook;

import org.json.JSONObject;

/**
 * The answer to a GraphRequest.
 */
public final class GraphResponse {

    private final JSONObject object;

    GraphResponse(JSONObject object) {
        this.object = object;
    }

    public JSONObject getJSONObject() {
        return object;
    }
}
