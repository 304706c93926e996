// Stands in for Aria 3.3's DownloadEntity: one file, keyed by its URL.
package com.arialyy.aria.core.download;

import com.arialyy.aria.core.inf.AbsNormalEntity;

public class DownloadEntity extends AbsNormalEntity {
    private String url;
    private volatile String downloadPath;

    public DownloadEntity() {
    }

    DownloadEntity(String url) {
        this.url = url;
    }

    public String getUrl() { return url; }
    @Override public String getKey() { return url; }
    public String getDownloadPath() { return downloadPath; }
    void setDownloadPath(String downloadPath) { this.downloadPath = downloadPath; }
}
