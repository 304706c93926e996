// Stands in for RxJava 2's Observer under its shrunk name.
package a.a;

import a.a.b.b_2;

public interface k<T> {
    void onSubscribe(b_2 d);

    void onNext(T t);

    void onError(Throwable e);

    void onComplete();
}
