/* Stand-in for an obfuscated reactive library (outside library that cannot be had): an observable source, handed on to io.reactivex. */
package e.a;

import io.reactivex.ObservableSource;

/**
 * A source of items (what flat-mapping functions return).
 */
public interface n<T> extends ObservableSource<T> {
}
