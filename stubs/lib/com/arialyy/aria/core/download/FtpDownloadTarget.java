// Stands in for Aria 3.3's FtpDownloadTarget: the commands for one FTP download.
package com.arialyy.aria.core.download;

import java.io.File;

public class FtpDownloadTarget {
    private final DownloadEntity entity;
    private String user, password;

    FtpDownloadTarget(DownloadEntity entity) {
        this.entity = entity;
    }

    public FtpDownloadTarget login(String user, String password) {
        this.user = user;
        this.password = password;
        return this;
    }

    /** A folder (existing, or ending in '/') gets the file name from the URL. */
    public FtpDownloadTarget setDownloadPath(String downloadPath) {
        if (downloadPath.endsWith("/") || new File(downloadPath).isDirectory()) {
            String url = entity.getUrl();
            downloadPath = new File(downloadPath, url.substring(url.lastIndexOf('/') + 1)).getPath();
        }
        entity.setDownloadPath(downloadPath);
        return this;
    }

    /** Starts the task; a known, unfinished task goes on from the bytes already on disk. */
    public void start() {
        DownloadTask.start(entity, user, password, DownloadTask.of(entity) != null && !entity.isComplete());
    }

    public void resume() {
        DownloadTask.start(entity, user, password, true);
    }

    /** Drops what was downloaded and starts again from the first byte. */
    public void reStart() {
        DownloadTask old = DownloadTask.of(entity);
        if (old != null) old.kill();
        DownloadTask.remove(entity);
        if (entity.getDownloadPath() != null) new File(entity.getDownloadPath()).delete();
        entity.setComplete(false);
        entity.setCurrentProgress(0);
        entity.setPercent(0);
        DownloadTask.start(entity, user != null ? user : old != null ? old.user : null,
                user != null ? password : old != null ? old.password : null, false);
    }

    public void stop() {
        DownloadTask task = DownloadTask.of(entity);
        if (task != null) task.stop();
    }

    /** Removes the task (and, with removeFile, its file). */
    public void cancel(boolean removeFile) {
        DownloadTask task = DownloadTask.of(entity);
        if (task == null) task = new DownloadTask(entity);
        task.kill();
        DownloadTask.remove(entity);
        if (removeFile && entity.getDownloadPath() != null) new File(entity.getDownloadPath()).delete();
        entity.setState(DownloadEntity.STATE_CANCEL);
        DownloadReceiver.post(DownloadReceiver.CANCEL, task);
    }
}
