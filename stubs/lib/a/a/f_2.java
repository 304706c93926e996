// Stands in for RxJava 2's Observable under its shrunk name; hands on to io.reactivex.Observable.
package a.a;

import a.a.b.b_2;
import a.a.d.e;
import a.a.d.f;
import com.trello.rxlifecycle2.c;
import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.Scheduler;
import io.reactivex.disposables.Disposable;

public final class f_2<T> implements i_2<T> {
    final Observable<T> o;

    f_2(Observable<T> o) {
        this.o = o;
    }

    /** create */
    public static <T> f_2<T> a(final h_2<T> source) {
        return new f_2<>(Observable.create(em -> source.a(new g_2<T>() {
            public void onNext(T t) { em.onNext(t); }
            public void onError(Throwable t) { em.onError(t); }
            public void onComplete() { em.onComplete(); }
        })));
    }

    /** just */
    public static <T> f_2<T> a(T item) {
        return new f_2<>(Observable.just(item));
    }

    /** fromIterable: the shrunk code calls it a(List) too; the app's call sites that mean it use this name. */
    public static <T> f_2<T> fromIterable(Iterable<? extends T> items) {
        return new f_2<>(Observable.fromIterable(items));
    }

    /** zip */
    public static <T1, T2, R> f_2<R> b(i_2<? extends T1> s1, i_2<? extends T2> s2,
                                      final a.a.d.b_2<? super T1, ? super T2, ? extends R> zipper) {
        return new f_2<>(Observable.zip(s1, s2, (x, y) -> zipper.a(x, y)));
    }

    /** flatMap */
    public <R> f_2<R> a(final f<? super T, ? extends i_2<? extends R>> mapper) {
        return new f_2<>(o.flatMap(t -> mapper.a(t)));
    }

    /** map */
    public <R> f_2<R> b(final f<? super T, ? extends R> mapper) {
        return new f_2<>(o.map(t -> mapper.a(t)));
    }

    /** compose */
    public f_2<T> a(c<T> transformer) {
        return new f_2<>(o.compose(transformer));
    }

    /** subscribeOn */
    public f_2<T> b(Scheduler scheduler) {
        return new f_2<>(o.subscribeOn(scheduler));
    }

    /** observeOn */
    public f_2<T> a(Scheduler scheduler) {
        return new f_2<>(o.observeOn(scheduler));
    }

    /** doOnNext */
    public f_2<T> a(final e<? super T> onNext) {
        return new f_2<>(o.doOnNext(t -> onNext.a(t)));
    }

    /** doOnSubscribe */
    public f_2<T> b(final e<? super b_2> onSubscribe) {
        return new f_2<>(o.doOnSubscribe(d -> onSubscribe.a(wrap(d))));
    }

    /** subscribe(Observer) */
    public void b(final k<? super T> observer) {
        o.subscribe(new Observer<T>() {
            public void onSubscribe(Disposable d) { observer.onSubscribe(wrap(d)); }
            public void onNext(T t) { observer.onNext(t); }
            public void onError(Throwable t) { observer.onError(t); }
            public void onComplete() { observer.onComplete(); }
        });
    }

    /** subscribe(Consumer) */
    public b_2 c(final e<? super T> onNext) {
        return wrap(o.subscribe(t -> onNext.a(t)));
    }

    @Override
    public void subscribe(Observer<? super T> observer) {
        o.subscribe(observer);
    }

    static b_2 wrap(final Disposable d) {
        return new b_2() {
            public void dispose() { d.dispose(); }
            public boolean isDisposed() { return d.isDisposed(); }
        };
    }
}
