/*
 * Stand-in for com.google.android.gms.common.api.Api (Google Play services). Play services is a
 * client of Google's apps and servers, which this machine lacks, so this plain class of our own
 * only names an API that a GoogleApiClient is built with.
 */
package com.google.android.gms.common.api;

/**
 * Names an API a client can be built with; O is the type of the options it takes.
 */
public final class Api<O> {

    private final String name;

    public Api(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
