/*
 * Stand-in for com.google.android.gms.common.ConnectionResult (Google Play services). Play
 * services is a client of Google's apps and servers, which this machine lacks; the stand-in client
 * never fails to connect, so this class of our own is only the listener's parameter type.
 */
package com.google.android.gms.common;

/**
 * Describes a failed connection attempt.
 */
public final class ConnectionResult {
}
