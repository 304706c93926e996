// Stands in for RxJava 2's ObservableSource under its shrunk name.
package a.a;

public interface i_2<T> extends io.reactivex.ObservableSource<T> {
}
