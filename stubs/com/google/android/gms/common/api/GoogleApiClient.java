/* Stand-in for Play services (not available under Robolectric): a client that connects at once. */
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;

import java.util.ArrayList;
import java.util.List;

/**
 * Client of the location services. The one Builder.build() returns connects as soon as
 * connect() is called and tells its ConnectionCallbacks.
 */
public abstract class GoogleApiClient {

    public abstract boolean isConnected();

    public abstract void connect();

    /** The context the client was built with. */
    public abstract Context getContext();

    /**
     * Told when the client connects or is suspended.
     */
    public interface ConnectionCallbacks {

        void onConnected(Bundle connectionHint);

        void onConnectionSuspended(int cause);
    }

    /**
     * Told when the client cannot connect.
     */
    public interface OnConnectionFailedListener {

        void onConnectionFailed(ConnectionResult result);
    }

    /**
     * Builds a client for a context.
     */
    public static final class Builder {

        private final Context context;
        private final List<ConnectionCallbacks> callbacks = new ArrayList<>();
        private final List<OnConnectionFailedListener> failedListeners = new ArrayList<>();
        private final List<Api> apis = new ArrayList<>();

        public Builder(Context context) {
            this.context = context;
        }

        public Builder addConnectionCallbacks(ConnectionCallbacks callback) {
            callbacks.add(callback);
            return this;
        }

        public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
            failedListeners.add(listener);
            return this;
        }

        public Builder addApi(Api api) {
            apis.add(api);
            return this;
        }

        public GoogleApiClient build() {
            return new LocalClient(context, callbacks);
        }
    }

    /** The client: connecting needs no outside service, so it always succeeds. */
    private static final class LocalClient extends GoogleApiClient {

        private final Context context;
        private final List<ConnectionCallbacks> callbacks;
        private boolean connected;

        LocalClient(Context context, List<ConnectionCallbacks> callbacks) {
            this.context = context;
            this.callbacks = new ArrayList<>(callbacks);
        }

        @Override
        public synchronized boolean isConnected() {
            return connected;
        }

        @Override
        public void connect() {
            synchronized (this) {
                if (connected) {
                    return;
                }
                connected = true;
            }
            for (ConnectionCallbacks callback : callbacks) {
                callback.onConnected(null);
            }
        }

        @Override
        public Context getContext() {
            return context;
        }
    }
}
