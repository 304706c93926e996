// Stands in for blankj utilcode's ResourceUtils.copyFileFromAssets (one asset file).
package com.blankj.utilcode.util;

import java.io.IOException;

public final class ResourceUtils {
    private ResourceUtils() {
    }

    /**
     * Folders fail here; utilcode copies them recursively.
     */
    public static boolean copyFileFromAssets(String assetsFilePath, String destFilePath) {
        try {
            return FileIOUtils.writeFileFromIS(destFilePath, Utils.getApp().getAssets().open(assetsFilePath));
        } catch (IOException e) {
            return false;
        }
    }
}
