/*
 * Stand-in for com.google.android.gms.common.api.ResultCallback (Google Play services). Play
 * services is a client of Google's apps and servers, which this machine lacks, so this interface
 * of our own is what a PendingResult reports to.
 */
package com.google.android.gms.common.api;

/**
 * Receives the result of a PendingResult.
 */
public interface ResultCallback<R> {
    void onResult(R result);
}
