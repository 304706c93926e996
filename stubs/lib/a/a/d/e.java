// Stands in for RxJava 2's Consumer under its shrunk name (a = accept).
package a.a.d;

public interface e<T> {
    void a(T t) throws Exception;
}
