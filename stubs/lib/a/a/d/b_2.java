// Stands in for RxJava 2's BiFunction under its shrunk name (a = apply).
package a.a.d;

public interface b_2<T1, T2, R> {
    R a(T1 t1, T2 t2) throws Exception;
}
