/*
 * Keeps the most recently connected Google API client in one shared instance so other code can
 * fetch it through getClient; both methods lock on that instance.
 */
package client.core.services.managers;

import com.google.android.gms.common.api.GoogleApiClient;

import common.android.app.logging.Logger;

/**
 * Holds the connected Google API client that location updates go through.
 */
public class LocationTracker {

    private static LocationTracker instance;

    private GoogleApiClient client;

    public static synchronized LocationTracker getInstance() {
        if (instance == null) {
            instance = new LocationTracker();
        }
        return instance;
    }

    public synchronized void onClientConnected(GoogleApiClient connectedClient) {
        client = connectedClient;
        Logger.debug("LocationTracker", "Google API client connected");
    }

    public synchronized GoogleApiClient getClient() {
        // Null until onClientConnected has been called; a later call replaces the stored client.
        return client;
    }
}
