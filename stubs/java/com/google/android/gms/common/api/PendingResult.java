/*
 * Stand-in for com.google.android.gms.common.api.PendingResult (Google Play services). Play
 * services is a client of Google's apps and servers, which this machine lacks, so this plain class
 * of our own holds a result that is already known and hands it over on the main looper.
 */
package com.google.android.gms.common.api;

import android.os.Handler;
import android.os.Looper;

/**
 * A result of type R, delivered to a callback on the main looper.
 */
public class PendingResult<R> {

    private final R result;

    public PendingResult(R result) {
        this.result = result;
    }

    /**
     * Posts callback.onResult with the result to the main looper.
     */
    public void setResultCallback(final ResultCallback<? super R> callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onResult(result);
            }
        });
    }
}
