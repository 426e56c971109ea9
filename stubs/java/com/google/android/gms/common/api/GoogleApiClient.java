/*
 * Stand-in for com.google.android.gms.common.api.GoogleApiClient (Google Play services). Play
 * services is a client of Google's apps and servers, which this machine lacks, so this plain class
 * of our own "connects" at once: connect() reports onConnected(null) on the main looper.
 */
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;

import com.google.android.gms.common.ConnectionResult;

import java.util.ArrayList;
import java.util.List;

/**
 * A client for the APIs it was built with. Connecting never fails here, so failure listeners are
 * kept but never called.
 */
public final class GoogleApiClient {

    /**
     * Told when the connection is made or suspended.
     */
    public interface ConnectionCallbacks {
        void onConnected(Bundle connectionHint);

        void onConnectionSuspended(int cause);
    }

    /**
     * Told when a connection attempt fails.
     */
    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }

    private final Context context;
    private final List<ConnectionCallbacks> callbacks;
    private boolean connecting;

    private GoogleApiClient(Context context, List<ConnectionCallbacks> callbacks) {
        this.context = context;
        this.callbacks = callbacks;
    }

    /**
     * The context the client was built with; the stand-in APIs read device state through it.
     */
    public Context getContext() {
        return context;
    }

    /**
     * Posts onConnected(null) to every callback on the main looper; a second call does nothing.
     */
    public void connect() {
        if (connecting) {
            return;
        }
        connecting = true;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                for (ConnectionCallbacks callback : new ArrayList<>(callbacks)) {
                    callback.onConnected(null);
                }
            }
        });
    }

    /**
     * Ends the connection; a later connect() connects again.
     */
    public void disconnect() {
        connecting = false;
    }

    /**
     * Collects the APIs and listeners of a client.
     */
    public static final class Builder {

        private final Context context;
        private final List<ConnectionCallbacks> callbacks = new ArrayList<>();
        private boolean autoManage;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder addApi(Api<?> api) {
            return this;
        }

        public <O> Builder addApi(Api<O> api, O options) {
            return this;
        }

        public Builder addConnectionCallbacks(ConnectionCallbacks callback) {
            callbacks.add(callback);
            return this;
        }

        /**
         * An auto-managed client is connected as soon as it is built, as the activity is alive.
         */
        public Builder enableAutoManage(FragmentActivity activity, OnConnectionFailedListener listener) {
            autoManage = true;
            return this;
        }

        public GoogleApiClient build() {
            GoogleApiClient client = new GoogleApiClient(context, new ArrayList<>(callbacks));
            if (autoManage) {
                client.connect();
            }
            return client;
        }
    }
}
