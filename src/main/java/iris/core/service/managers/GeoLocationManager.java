/*
 * Stores the geolocation mode in the shared preferences as the enum constant's name and reads it
 * back through one lazily created instance, so setMode and getMode round-trip by that name.
 */
package iris.core.service.managers;

import org.belrito.iris.util.SharedPrefs;

/**
 * The geolocation mode (automatic or manual), kept in the preferences ("geoLocationMode").
 */
public class GeoLocationManager {

    public enum Mode {
        AUTOMATIC_LOCATION,
        MANUAL_LOCATION
    }

    private static GeoLocationManager instance;

    public static synchronized GeoLocationManager getInstance() {
        if (instance == null) {
            instance = new GeoLocationManager();
        }
        return instance;
    }

    public Mode getMode() {
        // With nothing stored the default name gives AUTOMATIC_LOCATION; a stored string that
        // names no constant makes valueOf throw IllegalArgumentException, which also yields
        // AUTOMATIC_LOCATION.
        String stored = SharedPrefs.getString("geoLocationMode", Mode.AUTOMATIC_LOCATION.name());
        try {
            return Mode.valueOf(stored);
        } catch (IllegalArgumentException e) {
            return Mode.AUTOMATIC_LOCATION;
        }
    }

    public void setMode(Mode mode) {
        SharedPrefs.putString("geoLocationMode", mode.name());
    }
}
