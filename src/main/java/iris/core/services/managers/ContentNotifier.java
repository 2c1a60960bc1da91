package iris.core.services.managers;

import java.util.ArrayList;
import java.util.List;

import android.database.ContentObserver;
import android.net.Uri;

/**
 * Registry of the app's own content observers; a change notice reaches every registered one.
 */
public class ContentNotifier {

    private static ContentNotifier instance;

    private final List<ContentObserver> observers = new ArrayList<>();

    public static synchronized ContentNotifier getInstance() {
        if (instance == null) {
            instance = new ContentNotifier();
        }
        return instance;
    }

    public synchronized void registerObserver(ContentObserver observer) {
        if (observer != null && !observers.contains(observer)) {
            observers.add(observer);
        }
    }

    public synchronized void unregisterObserver(ContentObserver observer) {
        observers.remove(observer);
    }

    /** Tells every registered observer that the content at uri changed. */
    public void notifyChange(Uri uri) {
        List<ContentObserver> targets;
        synchronized (this) {
            targets = new ArrayList<>(observers);
        }
        for (ContentObserver observer : targets) {
            observer.dispatchChange(false, uri);
        }
    }
}
