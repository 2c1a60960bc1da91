package org.belrito.iris.fragments;

import io.reactivex.Scheduler;
import io.reactivex.schedulers.Schedulers;

/**
 * Schedulers shared by the fragments' background work. Not final, so tests can swap in another
 * scheduler.
 */
public class WorkerSchedulers {

    /** Runs the debounced contact searches of the new-chat screen (the io scheduler). */
    public static Scheduler searchScheduler = Schedulers.io();

    private WorkerSchedulers() {
    }
}
