// Stands in for RxJava 2's ObservableEmitter under its shrunk name.
package a.a;

public interface g_2<T> {
    void onNext(T value);

    void onError(Throwable error);

    void onComplete();
}
