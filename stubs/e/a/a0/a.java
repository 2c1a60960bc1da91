/* Stand-in for an obfuscated reactive library (outside library that cannot be had): an untyped observer, handed on to io.reactivex's Observer. */
package e.a.a0;

/**
 * An observer of untyped items (subscribe with k_2.d).
 */
public abstract class a extends b<Object> {

    public a() {
    }

    @Override
    public abstract void c(Object value);

    @Override
    public abstract void a(Throwable error);

    @Override
    public abstract void onComplete();
}
