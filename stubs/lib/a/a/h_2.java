// Stands in for RxJava 2's ObservableOnSubscribe under its shrunk name (a = subscribe).
package a.a;

public interface h_2<T> {
    void a(g_2<T> emitter) throws Exception;
}
