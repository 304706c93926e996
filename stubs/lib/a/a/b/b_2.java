// Stands in for RxJava 2's Disposable under its shrunk name.
package a.a.b;

public interface b_2 extends io.reactivex.disposables.Disposable {
}
