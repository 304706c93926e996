// Stands in for Aria 3.3's AriaManager: holds the download settings.
package com.arialyy.aria.core;

public final class AriaManager {
    static final AriaManager INSTANCE = new AriaManager();
    private final DownloadConfig downloadConfig = new DownloadConfig();

    private AriaManager() {
    }

    public DownloadConfig getDownloadConfig() {
        return downloadConfig;
    }

    public static final class DownloadConfig {
        private volatile boolean convertSpeed;
        private volatile int maxTaskNum = 2;

        public DownloadConfig setConvertSpeed(boolean convertSpeed) {
            this.convertSpeed = convertSpeed;
            return this;
        }

        public boolean isConvertSpeed() {
            return convertSpeed;
        }

        public DownloadConfig setMaxTaskNum(int maxTaskNum) {
            this.maxTaskNum = maxTaskNum;
            return this;
        }

        public int getMaxTaskNum() {
            return maxTaskNum;
        }
    }
}
