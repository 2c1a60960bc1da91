package client.core.services.listeners;

/**
 * Told whether the device location service may be used.
 */
public interface LocationCallback {

    void onLocationEnabled(boolean enabled);

    /** Same event as onLocationEnabled, reported after the user answered the settings prompt. */
    default void setEnabled(boolean enabled) {
        onLocationEnabled(enabled);
    }

    /** The user declined to turn the location service on. */
    void disable();
}
