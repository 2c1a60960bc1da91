/* Stand-in for an obfuscated reactive library (outside library that cannot be had): the background schedulers, handed on to io.reactivex's Schedulers. */
package e.a.c0;

import io.reactivex.schedulers.Schedulers;

/**
 * Background schedulers (values are io.reactivex.Scheduler, typed Object for the callers).
 */
public final class a {

    private a() {
    }

    /** The I/O scheduler. */
    public static Object a() {
        return Schedulers.io();
    }

    /** The computation scheduler. */
    public static Object c() {
        return Schedulers.computation();
    }
}
