// Stands in for OkGo 3 (OkGo) under its shrunk name; requests go through OkHttp.
package com.a.a;

public final class a_2 {

    private a_2() {
    }

    /** get(url) */
    public static <T> com.a.a.j.a_2<T> a(String url) {
        return new com.a.a.j.a_2<>(url);
    }
}
