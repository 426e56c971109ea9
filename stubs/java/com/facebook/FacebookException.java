/*
 * Stand-in for com.facebook.FacebookException (Facebook SDK). The Facebook SDK is a client of
 * Facebook's app and servers, which this machine lacks, so this plain exception of our own is
 * what the stand-in login reports on failure.
 */
package com.facebook;

/**
 * A failed Facebook operation.
 */
public class FacebookException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public FacebookException(String message) {
        super(message);
    }
}
