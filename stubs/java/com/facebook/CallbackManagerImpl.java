/*
 * Stand-in for com.facebook.internal.CallbackManagerImpl (Facebook SDK). The Facebook SDK is a
 * client of Facebook's app and servers, which this machine lacks, so this plain class of our own
 * keeps one result handler per request code.
 */
package com.facebook;

import android.content.Intent;

import java.util.HashMap;
import java.util.Map;

/**
 * The CallbackManager made by CallbackManager.Factory.create().
 */
public final class CallbackManagerImpl implements CallbackManager {

    /**
     * Handles the result of one request code.
     */
    public interface ResultHandler {
        void onActivityResult(int resultCode, Intent data);
    }

    private final Map<Integer, ResultHandler> handlers = new HashMap<>();

    CallbackManagerImpl() {
    }

    /**
     * Sends later results for requestCode to handler, replacing any earlier one.
     */
    public void registerCallback(int requestCode, ResultHandler handler) {
        handlers.put(requestCode, handler);
    }

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        ResultHandler handler = handlers.get(requestCode);
        if (handler == null) {
            return false;
        }
        handler.onActivityResult(resultCode, data);
        return true;
    }
}
