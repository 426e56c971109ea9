/*
 * Stand-in for com.facebook.GraphRequest (Facebook SDK). The Facebook SDK is a client of Facebook's
 * app and servers, which this machine lacks, so this plain class of our own answers the "me"
 * request from the profile the access token carries.
 */
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Collections;
import java.util.Map;

/**
 * A Graph request about the logged-in user.
 */
public final class GraphRequest {

    /**
     * Receives the user's JSON object.
     */
    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    private final AccessToken accessToken;
    private final GraphJSONObjectCallback callback;
    private Bundle parameters = new Bundle();

    private GraphRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        this.accessToken = accessToken;
        this.callback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        return new GraphRequest(accessToken, callback);
    }

    public void setParameters(Bundle parameters) {
        this.parameters = parameters;
    }

    /**
     * Posts the answer to the main looper: a JSON object with those of the comma-separated "fields"
     * parameter (default "id,name") that the token's profile has.
     */
    public void executeAsync() {
        final JSONObject object = meObject();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onCompleted(object, new GraphResponse(object));
                }
            }
        });
    }

    private JSONObject meObject() {
        Map<String, String> profile = accessToken == null
                ? Collections.<String, String>emptyMap() : accessToken.getProfile();
        String fields = parameters == null ? null : parameters.getString("fields");
        if (fields == null) {
            fields = "id,name";
        }
        JSONObject object = new JSONObject();
        try {
            for (String field : fields.split(",")) {
                String value = profile.get(field.trim());
                if (value != null) {
                    object.put(field.trim(), value);
                }
            }
        } catch (JSONException e) {
            throw new FacebookException("Could not build the Graph answer: " + e.getMessage());
        }
        return object;
    }
}
