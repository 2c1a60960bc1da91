package org.belrito.iris.util;

import java.util.concurrent.atomic.AtomicBoolean;

import common.android.app.logging.Logger;
import messaging.client.core.manager.ContactManager;

/**
 * Runs a contact sync off the main thread; requests made while one runs are folded into it.
 */
public final class ContactSyncHelper {

    private static final String TAG = "ContactSyncHelper";

    private static final AtomicBoolean running = new AtomicBoolean(false);

    private ContactSyncHelper() {
    }

    public static void sync(Object source) {
        execute(source);
    }

    public static void fetch(Object source) {
        execute(source);
    }

    /**
     * A Runnable source is the fetch task itself; any other source means "reload the contacts".
     */
    public static void execute(Object source) {
        if (!running.compareAndSet(false, true)) {
            Logger.d(TAG, "Contact sync already running");
            return;
        }
        Runnable task = source instanceof Runnable
                ? (Runnable) source
                : () -> ContactManager.getInstance().reloadContacts();
        new Thread(() -> {
            try {
                task.run();
            } catch (Exception e) {
                Logger.e(TAG, "Contact sync failed", e);
            } finally {
                running.set(false);
            }
        }, "contact-sync").start();
    }
}
