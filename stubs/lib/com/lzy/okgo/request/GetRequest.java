// Stands in for OkGo 3's GetRequest; the call is made by OkHttp.
package com.lzy.okgo.request;

import android.app.ActivityThread;
import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.callback.AbsCallback;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class GetRequest<T> {
    private final String url;
    private Object tag;
    private String cacheKey;
    private CacheMode cacheMode = CacheMode.NO_CACHE;

    public GetRequest(String url) {
        this.url = url;
    }

    public GetRequest<T> tag(Object tag) {
        this.tag = tag;
        return this;
    }

    public GetRequest<T> cacheKey(String cacheKey) {
        this.cacheKey = cacheKey;
        return this;
    }

    public GetRequest<T> cacheMode(CacheMode cacheMode) {
        this.cacheMode = cacheMode;
        return this;
    }

    public void execute(final AbsCallback<T> callback) {
        final Handler main = new Handler(Looper.getMainLooper());
        final Request request = new Request.Builder().url(url).tag(tag).build();
        main.post(() -> callback.onStart(this));
        OkGo.CLIENT.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException ex) {
                failed(callback, request, ex);
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    if (response.code() == 404 || response.code() >= 500) {
                        throw new IOException("HTTP " + response.code());
                    }
                    byte[] bytes = response.body().bytes();
                    T body = callback.convertResponse(withBody(response, bytes));
                    if (cacheMode == CacheMode.REQUEST_FAILED_READ_CACHE && cacheKey != null) {
                        // The cache here is a plain file named by cacheKey under the app's cache
                        // directory, with no expiry time, unlike OkGo's database-backed cache.
                        Files.write(cacheFile().toPath(), bytes);
                    }
                    main.post(() -> {
                        callback.onSuccess(new com.lzy.okgo.model.Response<>(body, null));
                        callback.onFinish();
                    });
                } catch (Throwable t) {
                    failed(callback, request, t);
                }
            }
        });
    }

    private void failed(AbsCallback<T> callback, Request request, Throwable error) {
        T cached = null;
        File file = cacheMode == CacheMode.REQUEST_FAILED_READ_CACHE && cacheKey != null ? cacheFile() : null;
        if (file != null && file.isFile()) {
            try {
                Response stored = new Response.Builder().request(request).protocol(okhttp3.Protocol.HTTP_1_1)
                        .code(200).message("OK").body(ResponseBody.create(null, Files.readAllBytes(file.toPath()))).build();
                cached = callback.convertResponse(stored);
            } catch (Throwable ignored) {
                cached = null;
            }
        }
        final T fromCache = cached;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (fromCache != null) {
                callback.onCacheSuccess(new com.lzy.okgo.model.Response<>(fromCache, null));
            } else {
                callback.onError(new com.lzy.okgo.model.Response<>(null, error));
            }
            callback.onFinish();
        });
    }

    private static Response withBody(Response response, byte[] bytes) {
        MediaType type = response.body() == null ? null : response.body().contentType();
        return response.newBuilder().body(ResponseBody.create(type, bytes)).build();
    }

    private File cacheFile() {
        Application app = ActivityThread.currentApplication();
        File dir = new File(app != null ? app.getCacheDir() : new File(System.getProperty("java.io.tmpdir")), "okgo");
        dir.mkdirs();
        return new File(dir, cacheKey);
    }
}
