package client.core.services.listeners;

import org.belrito.iris.datamodel.NavigationItem;

/**
 * Callbacks the home screen offers to the call, group-chat and notification managers.
 */
public interface ActivityCallbacks {

    /** A notification item to show (null closes the notification layer). */
    void onDataUpdate(NavigationItem item);

    void onEmptyEvent();

    /** A call has ended. */
    void onCallEnded();

    /** Re-reads the stored contact sort settings. */
    void loadContactSortSettings();
}
