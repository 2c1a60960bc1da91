package org.belrito.iris;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.belrito.android.umslibrary.server.UmsServer;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.Semaphore;
import java.util.function.BooleanSupplier;

import org.belrito.iris.activity.HomeScreenActivity;
import org.belrito.iris.util.SharedPrefs;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** Starts the app in its host for a test: messaging server on loopback, launcher activity, idling. */
public final class TestSupport {

    private static UmsServer server;

    private TestSupport() {
    }

    /** The messaging-server replacement (one per run), with the app's server setting pointed at it. */
    public static synchronized UmsServer server() {
        if (server == null) {
            server = UmsServer.start();
        }
        SharedPrefs.putString("uServerAdd", server.baseUrl());
        return server;
    }

    /** Launches HomeScreenActivity with the intent (null: a plain launch) and lets start-up finish. */
    public static ActivityController<HomeScreenActivity> launch(Intent intent) {
        server();
        RxJavaPlugins.setIoSchedulerHandler(scheduler -> Schedulers.trampoline());
        RxJavaPlugins.setComputationSchedulerHandler(scheduler -> Schedulers.trampoline());
        ActivityController<HomeScreenActivity> controller = intent == null
                ? Robolectric.buildActivity(HomeScreenActivity.class)
                : Robolectric.buildActivity(HomeScreenActivity.class, intent);
        controller.setup();
        idle();
        return controller;
    }

    /**
     * Launches HomeScreenActivity on the app's own Rx schedulers (no trampoline: start-up work runs on
     * RxJava's io and computation threads) and waits until the home screen's landing pane is set up.
     */
    public static ActivityController<HomeScreenActivity> launchOnAppSchedulers(Intent intent) {
        server();
        RxJavaPlugins.reset();
        ActivityController<HomeScreenActivity> controller = intent == null
                ? Robolectric.buildActivity(HomeScreenActivity.class)
                : Robolectric.buildActivity(HomeScreenActivity.class, intent);
        controller.setup();
        waitFor(() -> controller.get().getSupportFragmentManager().findFragmentById(com.belrito.ucaas.connect.R.id.menu_frame) != null);
        return controller;
    }

    /**
     * Launches HomeScreenActivity (a plain launch) with its work on RxJava's threads held back until
     * the gate is released; the main thread runs on meanwhile.
     */
    public static HomeScreenActivity launchHeld(Semaphore gate) {
        RxJavaPlugins.setScheduleHandler(work -> () -> {
            if (Looper.myLooper() != Looper.getMainLooper()) {
                gate.acquireUninterruptibly();
                gate.release();
            }
            work.run();
        });
        server();
        return Robolectric.buildActivity(HomeScreenActivity.class).setup().get();
    }

    /** Runs what is posted on the main looper, including delayed tasks. */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(Looper.getMainLooper()).runToEndOfTasks();
    }

    /** Idles the main looper until the condition holds (work on other threads may feed it), at most 5 s. */
    public static boolean waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return false;
            }
        }
        return condition.getAsBoolean();
    }
}
