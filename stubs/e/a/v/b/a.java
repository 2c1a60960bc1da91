/* Stand-in for an obfuscated reactive library (outside library that cannot be had): the main-thread scheduler, posting to the main Looper. */
package e.a.v.b;

import android.os.Handler;
import android.os.Looper;

import io.reactivex.Scheduler;
import io.reactivex.schedulers.Schedulers;

/**
 * The Android main-thread scheduler (value is an io.reactivex.Scheduler, typed Object).
 */
public final class a {

    private static final Scheduler MAIN =
            Schedulers.from(runnable -> new Handler(Looper.getMainLooper()).post(runnable));

    private a() {
    }

    /** The scheduler that runs work on the main thread. */
    public static Object c() {
        return MAIN;
    }
}
