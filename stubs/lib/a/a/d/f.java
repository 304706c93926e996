// Stands in for RxJava 2's Function under its shrunk name (a = apply).
package a.a.d;

public interface f<T, R> {
    R a(T t) throws Exception;
}
