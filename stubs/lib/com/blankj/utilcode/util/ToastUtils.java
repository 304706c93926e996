// Stands in for blankj utilcode's ToastUtils.showShort: a short Toast, shown on the main thread.
package com.blankj.utilcode.util;

import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

public final class ToastUtils {
    private ToastUtils() {
    }

    public static void showShort(final CharSequence text) {
        Runnable show = () -> Toast.makeText(Utils.getApp(), text == null ? "null" : text, Toast.LENGTH_SHORT).show();
        if (Looper.myLooper() == Looper.getMainLooper()) show.run();
        else new Handler(Looper.getMainLooper()).post(show);
    }

    public static void showShort(int resId) {
        showShort(Utils.getApp().getResources().getText(resId));
    }
}
