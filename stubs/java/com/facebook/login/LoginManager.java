/*
 * Stand-in for com.facebook.login.LoginManager (Facebook SDK). The Facebook SDK is a client of
 * Facebook's app and servers, which this machine lacks, so this plain class of our own starts a
 * login screen for a result (whatever answers ACTION_LOGIN) and reads the profile it returns.
 */
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.CallbackManagerImpl;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Logs in and out. The login screen answers LOGIN_REQUEST_CODE with RESULT_OK and the profile as
 * EXTRA_* string extras, or with RESULT_CANCELED.
 */
public final class LoginManager {

    /** Action of the login screen's intent. */
    public static final String ACTION_LOGIN = "com.facebook.login.LOGIN";
    /** Request code the login screen is started with. */
    public static final int LOGIN_REQUEST_CODE = 4016;
    /** Extra of the login intent with the asked read permissions (String[]). */
    public static final String EXTRA_PERMISSIONS = "permissions";
    /** Result extra with the user's id; a RESULT_OK without it is an error. */
    public static final String EXTRA_ID = "id";
    /** Result extra with the user's name. */
    public static final String EXTRA_NAME = "name";
    /** Result extra with the user's email. */
    public static final String EXTRA_EMAIL = "email";
    /** Result extra with the user's gender. */
    public static final String EXTRA_GENDER = "gender";

    private static final String[] PROFILE_EXTRAS = {EXTRA_ID, EXTRA_NAME, EXTRA_EMAIL, EXTRA_GENDER};
    private static final LoginManager INSTANCE = new LoginManager();

    private LoginManager() {
    }

    public static LoginManager getInstance() {
        return INSTANCE;
    }

    /**
     * Forgets the current access token.
     */
    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
    }

    /**
     * Starts the login screen for a result from activity.
     */
    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        Intent intent = new Intent(ACTION_LOGIN);
        intent.putExtra(EXTRA_PERMISSIONS, permissions.toArray(new String[0]));
        activity.startActivityForResult(intent, LOGIN_REQUEST_CODE);
    }

    /**
     * Has callbackManager hand login results to callback: onSuccess for RESULT_OK with EXTRA_ID,
     * onCancel for RESULT_CANCELED, onError otherwise.
     */
    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<LoginResult> callback) {
        ((CallbackManagerImpl) callbackManager).registerCallback(LOGIN_REQUEST_CODE,
                new CallbackManagerImpl.ResultHandler() {
                    @Override
                    public void onActivityResult(int resultCode, Intent data) {
                        handleResult(resultCode, data, callback);
                    }
                });
    }

    private void handleResult(int resultCode, Intent data, FacebookCallback<LoginResult> callback) {
        if (resultCode == Activity.RESULT_CANCELED) {
            callback.onCancel();
            return;
        }
        if (resultCode != Activity.RESULT_OK || data == null || data.getStringExtra(EXTRA_ID) == null) {
            callback.onError(new FacebookException("Facebook login returned no user"));
            return;
        }
        Map<String, String> profile = new LinkedHashMap<>();
        for (String extra : PROFILE_EXTRAS) {
            String value = data.getStringExtra(extra);
            if (value != null) {
                profile.put(extra, value);
            }
        }
        AccessToken token = new AccessToken("token-" + profile.get(EXTRA_ID), profile);
        AccessToken.setCurrentAccessToken(token);
        callback.onSuccess(new LoginResult(token));
    }
}
