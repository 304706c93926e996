// Stands in for OkGo 3's AbsCallback (Callback plus Converter), the base of the app's JsonCallback.
package com.lzy.okgo.callback;

import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.GetRequest;

/**
 * Stands in for OkGo 3's AbsCallback (its Callback plus Converter). Every method but convertResponse
 * runs on the main thread.
 */
public abstract class AbsCallback<T> {
    public void onStart(GetRequest<T> request) {
    }

    public abstract void onSuccess(Response<T> response);

    public void onCacheSuccess(Response<T> response) {
    }

    public void onError(Response<T> response) {
    }

    public void onFinish() {
    }

    /** Turns the HTTP response into T; runs on OkHttp's thread. */
    public abstract T convertResponse(okhttp3.Response response) throws Throwable;
}
