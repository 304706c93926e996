// Stands in for Aria 3.3's DownloadTask: one FTP download, run with commons-net.
package com.arialyy.aria.core.download;

import com.arialyy.aria.core.Aria;
import com.arialyy.aria.core.AriaManager;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPReply;

/**
 * Stands in for Aria 3.3's DownloadTask: one FTP download (URL ftp://host[:port]/path) run with
 * commons-net: USER/PASS, SIZE, binary RETR (with REST when going on), progress events each second.
 */
public class DownloadTask {
    private static final ThreadPoolExecutor POOL = new ThreadPoolExecutor(2, 2, 30, TimeUnit.SECONDS,
            new LinkedBlockingQueue<>(), r -> {
                Thread t = new Thread(r, "aria-ftp");
                t.setDaemon(true);
                return t;
            });

    private final DownloadEntity entity;
    String user, password;
    private volatile boolean stopped, killed, started;
    private Future<?> future;

    DownloadTask(DownloadEntity entity) {
        this.entity = entity;
    }

    public DownloadEntity getEntity() { return entity; }
    public String getKey() { return entity.getKey(); }
    public String getDownloadPath() { return entity.getDownloadPath(); }

    static DownloadTask of(DownloadEntity entity) {
        synchronized (DownloadReceiver.TASKS) {
            DownloadTask task = DownloadReceiver.TASKS.get(entity.getKey());
            return task != null && task.entity == entity ? task : null;
        }
    }

    static void remove(DownloadEntity entity) {
        synchronized (DownloadReceiver.TASKS) {
            if (of(entity) != null) DownloadReceiver.TASKS.remove(entity.getKey());
        }
    }

    static synchronized void start(DownloadEntity entity, String user, String password, final boolean resume) {
        DownloadTask task;
        synchronized (DownloadReceiver.TASKS) {
            task = of(entity);
            if (task == null) {
                task = new DownloadTask(entity);
                DownloadReceiver.TASKS.put(entity.getKey(), task);
            }
        }
        if (task.future != null && !task.future.isDone()) {
            if (!task.stopped) return;
            try {
                task.future.get(5, TimeUnit.SECONDS); // a stopped run is closing its connection
            } catch (Exception e) {
                return;
            }
        }
        if (user != null) {
            task.user = user;
            task.password = password;
        }
        task.stopped = task.killed = task.started = false;
        entity.setState(DownloadEntity.STATE_WAIT);
        int max = Math.max(1, Aria.get(null).getDownloadConfig().getMaxTaskNum());
        if (max > POOL.getMaximumPoolSize()) {
            POOL.setMaximumPoolSize(max);
            POOL.setCorePoolSize(max);
        } else {
            POOL.setCorePoolSize(max);
            POOL.setMaximumPoolSize(max);
        }
        final DownloadTask run = task;
        task.future = POOL.submit(() -> run.run(resume));
    }

    /** Stops; a task still waiting for a thread reports the stop at once. */
    void stop() {
        stopped = true;
        if (!started && future != null && future.cancel(false)) {
            entity.setState(DownloadEntity.STATE_STOP);
            DownloadReceiver.post(DownloadReceiver.STOP, this);
        }
    }

    /** Ends the task without an event (cancel and restart report for themselves). */
    void kill() {
        killed = stopped = true;
        if (future != null) future.cancel(false);
    }

    private void run(boolean resume) {
        started = true;
        if (stopped) return;
        // This stub fetches the whole file over one FTP connection and one data stream, while Aria
        // itself can split a download into blocks fetched by several threads.
        FTPClient ftp = new FTPClient();
        try {
            entity.setState(DownloadEntity.STATE_PRE);
            DownloadReceiver.post(DownloadReceiver.PRE, this);
            String rest = entity.getUrl().substring(entity.getUrl().indexOf("://") + 3);
            int slash = rest.indexOf('/');
            String hostPort = slash < 0 ? rest : rest.substring(0, slash);
            String path = slash < 0 ? "/" : rest.substring(slash);
            int colon = hostPort.lastIndexOf(':');
            ftp.setControlEncoding("UTF-8");
            ftp.connect(colon < 0 ? hostPort : hostPort.substring(0, colon),
                    colon < 0 ? 21 : Integer.parseInt(hostPort.substring(colon + 1)));
            if (!FTPReply.isPositiveCompletion(ftp.getReplyCode()) || !ftp.login(user, password)) {
                throw new IOException("FTP login refused: " + ftp.getReplyString());
            }
            ftp.enterLocalPassiveMode();
            ftp.setFileType(FTP.BINARY_FILE_TYPE);
            String size = ftp.getSize(path);
            if (size == null) throw new IOException("FTP SIZE failed: " + ftp.getReplyString());
            long fileSize = Long.parseLong(size.trim());
            entity.setFileSize(fileSize);
            entity.setState(DownloadEntity.STATE_POST_PRE);
            DownloadReceiver.post(DownloadReceiver.TASK_PRE, this);

            File file = new File(entity.getDownloadPath());
            long done = resume && file.isFile() ? Math.min(file.length(), fileSize) : 0;
            if (done > 0) ftp.setRestartOffset(done);
            if (file.getParentFile() != null) file.getParentFile().mkdirs();
            entity.setComplete(false);
            entity.setCurrentProgress(done);
            entity.setState(DownloadEntity.STATE_RUNNING);
            DownloadReceiver.post(done > 0 ? DownloadReceiver.RESUME : DownloadReceiver.START, this);
            AriaManager.DownloadConfig config = Aria.get(null).getDownloadConfig();
            try (InputStream in = ftp.retrieveFileStream(path); OutputStream out = new FileOutputStream(file, done > 0)) {
                if (in == null) throw new IOException("FTP RETR failed: " + ftp.getReplyString());
                byte[] buffer = new byte[8192];
                long mark = System.currentTimeMillis(), markBytes = done;
                for (int n; !stopped && (n = in.read(buffer)) != -1; ) {
                    out.write(buffer, 0, n);
                    done += n;
                    entity.setCurrentProgress(done);
                    entity.setPercent(fileSize > 0 ? (int) (done * 100 / fileSize) : 0);
                    long now = System.currentTimeMillis();
                    if (now - mark >= 1000) {
                        if (config.isConvertSpeed()) entity.setConvertSpeed(formatSize((done - markBytes) * 1000.0 / (now - mark)) + "/s");
                        mark = now;
                        markBytes = done;
                        DownloadReceiver.post(DownloadReceiver.RUNNING, this);
                    }
                }
            }
            if (stopped) {
                stopped();
                return;
            }
            if (!ftp.completePendingCommand()) throw new IOException("FTP transfer failed: " + ftp.getReplyString());
            entity.setPercent(100);
            entity.setComplete(true);
            entity.setState(DownloadEntity.STATE_COMPLETE);
            DownloadReceiver.post(DownloadReceiver.COMPLETE, this);
        } catch (Exception e) {
            if (stopped) {
                stopped();
            } else {
                entity.setState(DownloadEntity.STATE_FAIL);
                DownloadReceiver.post(DownloadReceiver.FAIL, this);
            }
        } finally {
            try {
                if (ftp.isConnected()) ftp.disconnect();
            } catch (IOException ignored) {
                // the connection is dropped either way
            }
        }
    }

    private void stopped() {
        if (killed) return;
        entity.setState(DownloadEntity.STATE_STOP);
        DownloadReceiver.post(DownloadReceiver.STOP, this);
    }

    /** Aria's size text: b, kb, mb, gb with two decimals. */
    static String formatSize(double size) {
        String[] units = {"b", "kb", "mb", "gb"};
        int unit = 0;
        while (size >= 1024 && unit < units.length - 1) {
            size /= 1024;
            unit++;
        }
        return unit == 0 ? (long) size + units[0] : String.format(java.util.Locale.US, "%.2f%s", size, units[unit]);
    }
}
