// Stands in for Aria 3.3's entry point (FTP downloads done with commons-net).
package com.arialyy.aria.core;

import android.content.Context;
import com.arialyy.aria.core.download.DownloadReceiver;

public final class Aria {
    private Aria() {
    }

    public static DownloadReceiver download(Object obj) {
        return new DownloadReceiver(obj);
    }

    /**
     * Context is ignored here, unlike Aria.
     */
    public static AriaManager get(Context context) {
        return AriaManager.INSTANCE;
    }
}
