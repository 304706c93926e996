// Stands in for OkGo 3's AbsCallback (Callback plus Converter), the base of the app's JsonCallback.
package com.a.a.c;

import com.a.a.i.e;

/**
 * Stands in for OkGo 3's AbsCallback (its Callback plus Converter). Every method but convertResponse
 * runs on the main thread.
 */
public abstract class AbsCallback<T> {
    public void onStart(com.a.a.j.a_2<T> request) {
    }

    /** onSuccess */
    public abstract void c(e<T> response);

    /** onCacheSuccess */
    public void a(e<T> response) {
    }

    /** onError */
    public void b(e<T> response) {
    }

    public void onFinish() {
    }

    /** Turns the HTTP response into T; runs on OkHttp's thread. */
    public abstract T convertResponse(okhttp3.Response response) throws Throwable;
}
