// Stands in for blankj utilcode's LogUtils.e: logs at error level, tagged with the caller's class.
package com.blankj.utilcode.util;

import android.util.Log;

public final class LogUtils {
    private LogUtils() {
    }

    /**
     * Always logs here; utilcode's LogUtils can be switched off by its config.
     */
    public static void e(Object... contents) {
        String tag = new Throwable().getStackTrace()[1].getClassName();
        tag = tag.substring(tag.lastIndexOf('.') + 1);
        StringBuilder text = new StringBuilder();
        for (Object content : contents) text.append(text.length() == 0 ? "" : "\n").append(content);
        Log.e(tag, text.toString());
    }
}
