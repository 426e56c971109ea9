/*
 * Stand-in for com.facebook.CallbackManager (Facebook SDK). The Facebook SDK is a client of
 * Facebook's app and servers, which this machine lacks, so this interface of our own routes the
 * stand-in login screen's result to the callback registered for its request code.
 */
package com.facebook;

import android.content.Intent;

/**
 * Hands activity results to the Facebook callbacks registered with it.
 */
public interface CallbackManager {

    /**
     * Passes the result to the callback registered for requestCode; false when there is none.
     */
    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    /**
     * Makes callback managers.
     */
    final class Factory {

        private Factory() {
        }

        public static CallbackManager create() {
            return new CallbackManagerImpl();
        }
    }
}
