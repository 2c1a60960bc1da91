/* Stand-in for an obfuscated reactive library (outside library that cannot be had): an observable, handed on to io.reactivex.Observable (RxJava 2). */
package e.a;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.Observer;
import io.reactivex.Scheduler;
import io.reactivex.disposables.Disposable;

import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;

/**
 * An observable stream of items: a thin wrapper over io.reactivex.Observable. Scheduler
 * arguments are typed Object and must be io.reactivex.Scheduler values (as e.a.c0.a and
 * e.a.v.b.a give) or Executors.
 */
public class k_2<T> implements n<T> {

    final Observable<T> observable;

    protected k_2(Observable<T> observable) {
        this.observable = observable;
    }

    // ---- creating ----

    /** An observable whose subscriber gets what {@code source} emits (create). */
    public static <T> k_2<T> l(OnSubscribe<T> source) {
        return new k_2<>(Observable.create(emitter -> source.subscribe(new l<T>() {
            @Override
            public void c(T value) {
                emitter.onNext(value);
            }

            @Override
            public void a(Throwable error) {
                emitter.onError(error);
            }

            @Override
            public void onComplete() {
                emitter.onComplete();
            }
        })));
    }

    /** The items of a collection (fromIterable). */
    public static <T> k_2<T> A(Iterable<? extends T> items) {
        return new k_2<>(Observable.<T>fromIterable(items));
    }

    /** One item (just). */
    public static <T> k_2<T> D(T item) {
        return new k_2<>(Observable.just(item));
    }

    /** No item, then the end (empty). */
    public static <T> k_2<T> s() {
        return new k_2<>(Observable.<T>empty());
    }

    // ---- schedulers ----

    /** Subscribes on the scheduler (subscribeOn). */
    public k_2<T> Q(Object scheduler) {
        return new k_2<>(observable.subscribeOn(scheduler(scheduler)));
    }

    /** Subscribes on the scheduler (subscribeOn); a second spelling of Q. */
    public k_2<T> w(Object scheduler) {
        return Q(scheduler);
    }

    /** Subscribes on the scheduler (subscribeOn); a third spelling of Q. */
    public k_2<T> E(Object scheduler) {
        return Q(scheduler);
    }

    /** Delivers the items on the scheduler (observeOn). */
    public k_2<T> F(Object scheduler) {
        return new k_2<>(observable.observeOn(scheduler(scheduler)));
    }

    /** Delivers the items on the scheduler (observeOn); a second spelling of F. */
    public k_2<T> k(Object scheduler) {
        return F(scheduler);
    }

    // ---- operators ----

    /** Only the last item of each burst, after {@code timeout} of quiet (debounce). */
    public k_2<T> m(long timeout, TimeUnit unit) {
        return new k_2<>(observable.debounce(timeout, unit));
    }

    /** Only the items that pass the test (filter). */
    public k_2<T> v(Predicate<? super T> predicate) {
        return new k_2<>(observable.filter(predicate::test));
    }

    /** Each item mapped to a source whose items are merged (flatMap). */
    public <R> k_2<R> w(Function<? super T, ? extends n<? extends R>> mapper) {
        io.reactivex.functions.Function<T, ObservableSource<R>> f = item -> {
            @SuppressWarnings("unchecked")
            ObservableSource<R> source = (ObservableSource<R>) mapper.apply(item);
            return source;
        };
        return new k_2<>(observable.flatMap(f));
    }

    // ---- subscribing ----

    /** Subscribes an observer. */
    public void d(e.a.a0.b<? super T> observer) {
        observable.subscribe(new Observer<T>() {
            @Override
            public void onSubscribe(Disposable d) {
            }

            @Override
            public void onNext(T value) {
                observer.c(value);
            }

            @Override
            public void onError(Throwable error) {
                observer.a(error);
            }

            @Override
            public void onComplete() {
                observer.onComplete();
            }
        });
    }

    /** Subscribes to the items only. */
    public e.a.w.b M(Consumer<? super T> onNext) {
        return wrap(observable.subscribe(onNext::accept));
    }

    /** Subscribes to the items and the error. */
    public e.a.w.b N(Consumer<? super T> onNext, ErrorConsumer onError) {
        return wrap(observable.subscribe(onNext::accept, onError::accept));
    }

    /** Subscribes to the items and the error; a second spelling of N. */
    public e.a.w.b s(Consumer<? super T> onNext, ErrorConsumer onError) {
        return N(onNext, onError);
    }

    /** Subscribes to the items and the error; a third spelling of N. */
    public e.a.w.b subscribe(Consumer<? super T> onNext, ErrorConsumer onError) {
        return N(onNext, onError);
    }

    @Override
    public void subscribe(Observer<? super T> observer) {
        observable.subscribe(observer);
    }

    static e.a.w.b wrap(Disposable disposable) {
        return new e.a.w.b() {
            @Override
            public void dispose() {
                disposable.dispose();
            }

            @Override
            public boolean isDisposed() {
                return disposable.isDisposed();
            }
        };
    }

    static Scheduler scheduler(Object value) {
        if (value instanceof Scheduler) {
            return (Scheduler) value;
        }
        if (value instanceof Executor) {
            return io.reactivex.schedulers.Schedulers.from((Executor) value);
        }
        throw new IllegalArgumentException("Not a scheduler: " + value);
    }

    // ---- functional interfaces ----

    /** Emits the items of an observable made by {@link #l}. */
    public interface OnSubscribe<T> {
        void subscribe(l<T> emitter) throws Exception;
    }

    /** Takes an item. */
    public interface Consumer<T> {
        void accept(T value) throws Exception;
    }

    /**
     * Takes the error that ended a stream. Not generic, so a lambda's parameter stays a Throwable
     * even on a raw k_2 (a flat-map whose function returns a raw n gives one).
     */
    public interface ErrorConsumer {
        void accept(Throwable error) throws Exception;
    }

    /** Maps an item. */
    public interface Function<T, R> {
        R apply(T value) throws Exception;
    }

    /** Tests an item. */
    public interface Predicate<T> {
        boolean test(T value) throws Exception;
    }
}
