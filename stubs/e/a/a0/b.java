/* Stand-in for an obfuscated reactive library (outside library that cannot be had): an observer, handed on to io.reactivex's Observer. */
package e.a.a0;

/**
 * Receives the items, the error or the end of an observable (subscribe with k_2.d).
 */
public abstract class b<T> {

    public b() {
    }

    /** An item (onNext). */
    public abstract void c(T value);

    /** The error that ended the stream (onError). */
    public abstract void a(Throwable error);

    public abstract void onComplete();
}
