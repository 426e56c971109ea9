/*
 * Stand-in for com.facebook.FacebookCallback (Facebook SDK). The Facebook SDK is a client of
 * Facebook's app and servers, which this machine lacks, so this interface of our own is what the
 * stand-in login reports to.
 */
package com.facebook;

/**
 * Told how a Facebook operation ended.
 */
public interface FacebookCallback<T> {
    void onSuccess(T result);

    void onCancel();

    void onError(FacebookException error);
}
