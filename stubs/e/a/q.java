/* Stand-in for an obfuscated reactive library (outside library that cannot be had): a single-value stream, handed on to io.reactivex.Single (RxJava 2). */
package e.a;

import io.reactivex.Single;

/**
 * A stream of exactly one value or an error: a thin wrapper over io.reactivex.Single.
 */
public class q<T> {

    private final Single<T> single;

    private q(Single<T> single) {
        this.single = single;
    }

    /** A single whose value {@code source} emits (create). */
    public static <T> q<T> d(OnSubscribe<T> source) {
        return new q<>(Single.create(emitter -> source.subscribe(emitter::onSuccess)));
    }

    /** Subscribes on the scheduler (subscribeOn). */
    public q<T> j(Object scheduler) {
        return new q<>(single.subscribeOn(k_2.scheduler(scheduler)));
    }

    /** Delivers the value on the scheduler (observeOn). */
    public q<T> f(Object scheduler) {
        return new q<>(single.observeOn(k_2.scheduler(scheduler)));
    }

    /** Subscribes to the value. */
    public e.a.w.b g(k_2.Consumer<? super T> onSuccess) {
        return k_2.wrap(single.subscribe(onSuccess::accept));
    }

    /** Subscribes to the value and the error. */
    public e.a.w.b g(k_2.Consumer<? super T> onSuccess, k_2.ErrorConsumer onError) {
        return k_2.wrap(single.subscribe(onSuccess::accept, onError::accept));
    }

    /** Emits the value of a single made by {@link #d}. */
    public interface OnSubscribe<T> {
        void subscribe(Emitter<T> emitter) throws Exception;
    }

    /** Hands the value to the subscriber. */
    public interface Emitter<T> {
        void onSuccess(T value);
    }
}
