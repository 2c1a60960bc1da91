/* Stand-in for an obfuscated reactive library (outside library that cannot be had): a subscription, handed on to io.reactivex's Disposable. */
package e.a.w;

/**
 * A subscription that can be cancelled.
 */
public interface b {

    void dispose();

    boolean isDisposed();
}
