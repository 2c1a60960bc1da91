/* Stand-in for an obfuscated reactive library (outside library that cannot be had): a subject, handed on to io.reactivex's PublishSubject. */
package e.a.d0;

import io.reactivex.subjects.PublishSubject;

/**
 * An observable that items are pushed into (a publish subject): subscribers get the items pushed
 * after they subscribed.
 */
public class a<T> extends e.a.k_2<T> {

    private final PublishSubject<T> subject;

    private a(PublishSubject<T> subject) {
        super(subject);
        this.subject = subject;
    }

    /** A new subject. */
    public static <T> a<T> X() {
        return new a<>(PublishSubject.<T>create());
    }

    /** Pushes an item to the current subscribers (onNext). */
    public void c(T value) {
        subject.onNext(value);
    }
}
