// Stands in for blankj utilcode's KeyboardUtils show/hide, over InputMethodManager.
package com.blankj.utilcode.util;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public final class KeyboardUtils {
    private KeyboardUtils() {
    }

    public static void showSoftInput(Activity activity) {
        View view = activity.getCurrentFocus();
        if (view == null) {
            view = new View(activity);
            view.setFocusable(true);
            view.setFocusableInTouchMode(true);
            view.requestFocus();
        }
        imm().showSoftInput(view, InputMethodManager.SHOW_FORCED);
    }

    public static void hideSoftInput(Activity activity) {
        View view = activity.getCurrentFocus();
        hideSoftInput(view != null ? view : new View(activity));
    }

    /** With no focused view (as Robolectric's activities report) there is no keyboard to hide. */
    public static void hideSoftInput(View view) {
        if (view != null) {
            imm().hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    private static InputMethodManager imm() {
        return (InputMethodManager) Utils.getApp().getSystemService(Context.INPUT_METHOD_SERVICE);
    }
}
