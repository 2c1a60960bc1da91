/* Stand-in for an obfuscated reactive library (outside library that cannot be had): the emitter handed to k_2.l, handed on to io.reactivex. */
package e.a;

/**
 * Emits items to the subscriber of an observable made by k_2.l.
 */
public interface l<T> {

    /** Emits an item (onNext). */
    void c(T value);

    /** Ends with an error (onError). */
    void a(Throwable error);

    void onComplete();
}
