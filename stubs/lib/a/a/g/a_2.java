// Stands in for RxJava 2's DisposableObserver under its shrunk name.
package a.a.g;

public abstract class a_2<T> implements a.a.k<T> {
    @Override
    public final void onSubscribe(a.a.b.b_2 d) {
    }
}
