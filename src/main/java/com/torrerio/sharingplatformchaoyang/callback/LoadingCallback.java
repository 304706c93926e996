/*
 * Wraps a GET request's JsonCallback in a progress dialog that is shown from onStart until
 * onFinish. Parsing of the response comes unchanged from JsonCallback.
 */
package com.torrerio.sharingplatformchaoyang.callback;

import android.app.Activity;
import android.app.ProgressDialog;

import com.lzy.okgo.request.GetRequest;

/**
 * A JsonCallback that shows a progress dialog while the request runs.
 */
public abstract class LoadingCallback<T> extends JsonCallback<T> {

    /**
     * Each callback owns one dialog, made in the constructor from the given Activity, so a
     * callback serves one request.
     */
    private final ProgressDialog dialog;

    public LoadingCallback(Activity activity) {
        dialog = new ProgressDialog(activity);
        dialog.setMessage("加载中...");
    }

    @Override
    public void onStart(GetRequest<T> request) {
        dialog.show();
    }

    @Override
    public void onFinish() {
        dialog.dismiss();
    }
}
