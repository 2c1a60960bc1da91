package client.app.services.analytics;

import java.util.ArrayList;
import java.util.List;

import common.android.app.logging.Logger;

/**
 * Usage analytics kept in memory (and logged): the current screen and the events in order.
 */
public class AnalyticsTracker {

    private static final String TAG = "Analytics";

    private static AnalyticsTracker instance;

    private final List<String> events = new ArrayList<>();
    private final EventLogger eventLogger = new EventLogger();
    private String lastScreen;

    public static synchronized AnalyticsTracker getInstance() {
        if (instance == null) {
            instance = new AnalyticsTracker();
        }
        return instance;
    }

    public synchronized void trackScreen(String screen) {
        lastScreen = screen;
        record("screen:" + screen);
    }

    public void setScreen(String screen) {
        trackScreen(screen);
    }

    public void trackEvent(String event) {
        record("event:" + event);
    }

    public void trackEvent(String category, String action) {
        record("event:" + category + ":" + action);
    }

    public void trackMessageSent(String type, int groupSize) {
        record("message:" + type + ":" + groupSize);
    }

    /** A call started from a deep link (details may be null). */
    public void trackDeepLinkCall(Object details) {
        record("deeplink-call" + (details == null ? "" : ":" + details));
    }

    /** A call pulled to this device (details may be null). */
    public void trackPullCall(Object details) {
        record("pull-call" + (details == null ? "" : ":" + details));
    }

    public EventLogger getEventLogger() {
        return eventLogger;
    }

    public synchronized String getLastScreen() {
        return lastScreen;
    }

    /** The events tracked so far, oldest first (a copy). */
    public synchronized List<String> getEvents() {
        return new ArrayList<>(events);
    }

    private synchronized void record(String event) {
        events.add(event);
        Logger.debug(TAG, event);
    }

    /** Logs deep-link outcomes into the same event list. */
    public class EventLogger {

        public void logDeepLink(String uri, String status) {
            record("deeplink:" + uri + ":" + status);
        }
    }
}
