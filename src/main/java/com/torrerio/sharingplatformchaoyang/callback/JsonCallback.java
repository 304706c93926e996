package com.torrerio.sharingplatformchaoyang.callback;

import com.lzy.okgo.callback.AbsCallback;
import com.google.gson.Gson;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

/**
 * Parses a response body with Gson into the type the subclass names, as in new
 * JsonCallback&lt;Weather&gt;() { ... }.
 */
public abstract class JsonCallback<T> extends AbsCallback<T> {

    @Override
    public T convertResponse(okhttp3.Response response) throws Throwable {
        // Only a direct parameterized subclass works, such as new JsonCallback<Weather>() {} or
        // new LoadingCallback<Weather>(activity) {}; other shapes fail this cast.
        Type type = ((ParameterizedType) getClass().getGenericSuperclass()).getActualTypeArguments()[0];
        // string() reads the whole body into memory and can be read only once.
        return new Gson().fromJson(response.body().string(), type);
    }
}
