/*
 * Stand-in for com.google.android.gms.common.api.Status (Google Play services). Play services is a
 * client of Google's apps and servers, which this machine lacks, so this plain class of our own
 * only carries a status code.
 */
package com.google.android.gms.common.api;

/**
 * The outcome of a call: 0 is success, 6 means the user must act to resolve it.
 */
public final class Status {

    private final int statusCode;

    public Status(int statusCode) {
        this.statusCode = statusCode;
    }

    public int getStatusCode() {
        return statusCode;
    }
}
