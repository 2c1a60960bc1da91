package org.belrito.iris.fragments;

/**
 * Schedulers shared by the fragments' background work. Not final, so tests can swap in another
 * scheduler.
 */
public class WorkerSchedulers {

    /** Runs the debounced contact searches of the new-chat screen (the io scheduler). */
    public static Object searchScheduler = e.a.c0.a.a();

    private WorkerSchedulers() {
    }
}
