// Stands in for OkGo 3 (OkGo) under its shrunk name; requests go through OkHttp.
package com.a.a;

import okhttp3.OkHttpClient;

public final class a_2 {
    public static final OkHttpClient CLIENT = new OkHttpClient();

    private a_2() {
    }

    /** get(url) */
    public static <T> com.a.a.j.a_2<T> a(String url) {
        return new com.a.a.j.a_2<>(url);
    }
}
