/*
 * Downloads one resource over HTTP into a local file in byte-range slices, with pause, resume and
 * cancel. downLoad runs a background thread that sends a plain GET to learn the content length and
 * presize the target file. It then starts one DownloadThread per slice, and each slice requests
 * its own range and writes it at its offset. Progress, the live-slice count and the pause flag are
 * fields shared by every slice thread. Per-slice resume offsets and the byte total are kept in the
 * "download_file" SharedPreferences, so a later downLoad continues where a cancelled one stopped.
 * Listener callbacks run on these worker threads.
 */
package com.torrerio.onlineservices;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.File;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 描述     ：<br>多线程下载
 * <p/>
 */
public class DownLoadFile {

    /**
     * Number of slices downLoad splits the file into; the constructor sets it to 1, so one slice
     * fetches the whole range.
     */
    private int threadCount = 1;
    /**
     * Content length from the initial GET; it sizes the file and is the denominator of the
     * progress percentage.
     */
    private int fileLength;
    /**
     * Raised in each DownloadThread constructor and lowered when that slice's read loop ends; the
     * unstopped slice that brings it to zero reports completion.
     */
    private volatile int runningThreads;
    /**
     * Bytes written across all slices, restored from "curr_length" at start so the percentage
     * carries on after a resume.
     */
    private volatile int currentLength;
    /**
     * Non-null while a download is set up; cancel, onPause and onStart do nothing while it is
     * null, and it is set to null on completion or by onDestroy.
     */
    private Thread[] threads;
    private String filePath;
    private String url;
    private String cookie;
    private Context context;
    private DownLoadListener listener;
    /**
     * Pause flag read by the slice threads after every buffer: "3" means paused and onStart sets
     * "2" to let them continue; the initial "1" counts as running.
     */
    private String state = "1";

    /**
     * 创建多线程下载
     * @param context
     * @param dataId 数据id
     * @param filePath 保存的文件位置
     * @param cookie 用户cookie
     * @param listener 下载监听器
     */
    public DownLoadFile(Context context, String dataId, String filePath, String cookie, DownLoadListener listener){
        this.context = context;
        this.url = "https://www.dataportal.example/web/mycontent/datas/" + dataId + "/download";
        this.filePath = filePath;
        this.threadCount = 1;
        this.cookie = cookie;
        runningThreads = 0;
        this.listener = listener;
        // Missing parent directories are created up front so RandomAccessFile can create the file
        // at filePath later.
        File file = new File(filePath);
        if (!file.getParentFile().exists()) {
            file.getParentFile().mkdirs();
        }
    }

    /**
     * 设置下载状态监听
     * @param listener DownLoadListener
     */
    public void setOnDownLoadListener(DownLoadListener listener){
        this.listener = listener;
    }

    /**
     * 创建多线程下载不设监听(可通过setOnDownLoadListener设监听)
     * @param context
     * @param dataId 数据id
     * @param filePath 保存的文件位置
     * @param cookie 用户cookie
     */
    public DownLoadFile(Context context, String dataId, String filePath, String cookie){
        this(context, dataId, filePath, cookie, null);
    }

    /**
     * 开始下载
     */
    public void downLoad(){
        // All network work runs on a new thread, so downLoad returns at once and results arrive
        // only through the listener.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // An existing array is reused, so calling downLoad again before completion or
                    // onDestroy overwrites its slots.
                    if (threads == null) threads = new Thread[threadCount];
                    URL murl = new URL(url);
                    HttpURLConnection conn = (HttpURLConnection) murl.openConnection();
                    conn.setConnectTimeout(5000);
                    conn.setRequestMethod("GET");
                    conn.setRequestProperty("Accept",
                            "image/gif, image/jpeg, image/pjpeg, image/pjpeg, application/x-shockwave-flash, application/xaml+xml, application/vnd.ms-xpsdocument, application/x-ms-xbap, application/x-ms-application, application/vnd.ms-excel, application/vnd.ms-powerpoint, application/msword, */*");
                    conn.setRequestProperty("Accept-Language", "zh-CN");
                    conn.setRequestProperty("Referer", url);
                    conn.setRequestProperty("Charset", "UTF-8");
                    conn.setRequestProperty("User-Agent",
                            "Mozilla/4.0 (compatible; MSIE 8.0; Windows NT 5.2; Trident/4.0; .NET CLR 1.1.4322; .NET CLR 2.0.50727; .NET CLR 3.0.04506.30; .NET CLR 3.0.4506.2152; .NET CLR 3.5.30729)");
                    conn.setRequestProperty("Connection", "Keep-Alive");
                    conn.setRequestProperty("Cookie", cookie);
                    // Only a 200 response goes on; this request serves to learn the length, and
                    // its body is not read.
                    if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                        fileLength = conn.getContentLength();
                        RandomAccessFile file = new RandomAccessFile(filePath, "rwd");
                        // Presizing the file lets each slice seek to its own offset and write
                        // independently.
                        file.setLength(fileLength);
                        file.close();
                        // Integer division: for fileLength 1000 and threadCount 1, size is 1000,
                        // so slice 1 starts at 0 and its computed end is 999.
                        int size = fileLength / threadCount;
                        SharedPreferences sp = context.getSharedPreferences("download_file", Context.MODE_PRIVATE);
                        currentLength = sp.getInt("curr_length", 0);
                        for (int i = 0; i < threadCount; i++) {
                            // A saved offset under "download_file" plus the 1-based slice number
                            // replaces the computed start, which is how a cancelled download
                            // resumes partway through a slice.
                            int startPos = sp.getInt("download_file" + (i + 1), i * size);
                            int endPos = (i + 1) * size - 1;
                            if ((i + 1) == threadCount) {
                                endPos *= 2;
                            }
                            // Slice numbers are 1-based to match the preference keys read above.
                            threads[i] = new DownloadThread((i + 1), startPos, endPos);
                            threads[i].start();
                        }
                    }else {
                        // A download started without a listener reports nothing on a non-200
                        // response.
                        if (listener != null) listener.onFailure();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // Any exception during the probe, such as a bad URL or a timeout after 5000
                    // ms, is reported as a failure when a listener is set.
                    if (listener != null) listener.onFailure();
                }
            }
        }).start();
    }

    public interface DownLoadListener {
        void getProgress(int progress);

        void onComplete();

        void onFailure();
    }

    /**
     * Fetches one byte range and writes it from its start offset onward, tracking its position so
     * that a stop can record where to resume.
     */
    class DownloadThread extends Thread {
        private int startPos;
        private int endPos;
        private int currentPos;
        /**
         * Cleared by requestStop; the loop reads a buffer before testing this flag, so on a stop
         * the buffer just read is not written.
         */
        private boolean running = true;
        private int index;

        private DownloadThread(int index, int startPos, int endPos) {
            this.index = index;
            this.startPos = startPos;
            this.currentPos = startPos;
            this.endPos = endPos;
            runningThreads++;
        }

        @Override
        public void run() {
            SharedPreferences sp = context.getSharedPreferences("download_file", Context.MODE_PRIVATE);
            try {
                URL murl = new URL(url);
                HttpURLConnection conn = (HttpURLConnection) murl
                        .openConnection();
                conn.setRequestMethod("GET");
                // Requests only this slice's bytes, inclusive on both ends.
                conn.setRequestProperty("Range", "bytes=" + startPos + "-"
                        + endPos);
                conn.setConnectTimeout(5000);
                conn.setRequestProperty("Accept",
                        "image/gif, image/jpeg, image/pjpeg, image/pjpeg, application/x-shockwave-flash, application/xaml+xml, application/vnd.ms-xpsdocument, application/x-ms-xbap, application/x-ms-application, application/vnd.ms-excel, application/vnd.ms-powerpoint, application/msword, */*");
                conn.setRequestProperty("Accept-Language", "zh-CN");
                conn.setRequestProperty("Referer", url);
                conn.setRequestProperty("Charset", "UTF-8");
                conn.setRequestProperty("User-Agent",
                        "Mozilla/4.0 (compatible; MSIE 8.0; Windows NT 5.2; Trident/4.0; .NET CLR 1.1.4322; .NET CLR 2.0.50727; .NET CLR 3.0.04506.30; .NET CLR 3.0.4506.2152; .NET CLR 3.5.30729)");
                conn.setRequestProperty("Connection", "Keep-Alive");
                conn.setRequestProperty("Cookie", cookie);
                // Any status other than 206 Partial Content, including a 200 with the full body,
                // counts as a failure and clears the saved resume state.
                if (conn.getResponseCode() == HttpURLConnection.HTTP_PARTIAL) {
                    InputStream is = conn.getInputStream();
                    RandomAccessFile file = new RandomAccessFile(filePath, "rwd");
                    file.seek(startPos);
                    byte[] buffer = new byte[1024];
                    int len;
                    while ((len = is.read(buffer)) != -1 && running) {
                        // currentLength and the percentage advance only while a listener is set;
                        // for example, 512 of 2048 bytes gives (int) 25.0 = 25.
                        if(listener != null) {
                            currentLength += len;
                            int progress = (int) ((float) currentLength / fileLength * 100);
                            listener.getProgress(progress);
                        }
                        file.write(buffer, 0, len);
                        currentPos += len;
                        // 暂停状态下等待 onStart 唤醒
                        synchronized ("3") {
                            if (state.equals("3")) "3".wait();
                        }
                    }
                    is.close();
                    file.close();
                    // Lowered before the outcome is chosen, so the last slice to finish sees zero.
                    runningThreads--;
                    if (!running) {
                        // A stopped slice saves its position under its 1-based key, with the
                        // shared byte total, only if it ended short of endPos.
                        if (currentPos < endPos) {
                            sp.edit().putInt("download_file" + index, currentPos).apply();
                            sp.edit().putInt("curr_length", currentLength).apply();
                        }
                    } else {
                        if (runningThreads == 0) {
                            // Clears every saved offset once all slices are done, so the next
                            // download starts from byte zero.
                            sp.edit().clear().apply();
                            if (listener != null) listener.onComplete();
                            threads = null;
                        }
                    }
                } else {
                    // A rejected range clears resume state for all slices, not only this one.
                    sp.edit().clear().apply();
                    if (listener != null) listener.onFailure();
                }
            } catch (Exception e) {
                sp.edit().clear().apply();
                e.printStackTrace();
                if (listener != null) listener.onFailure();
            }
        }
        /**
         * Only sets the flag; the thread stops after its current read, and a slice blocked in the
         * pause wait stays blocked until notified.
         */
        public void requestStop() {
            this.running = false;
        }
    }

    /**
     * 取消下载
     */
    public void cancel(){
        // A paused slice sits in wait and would never test its running flag, so cancel resumes it
        // first and then asks each slice to stop.
        if(threads != null) {
            if(state.equals("3")) {
                onStart();
            }
            for(Thread thread : threads) {
                ((DownloadThread)thread).requestStop();
            }
        }
    }

    /**
     * 暂停下载
     */
    public void onPause(){
        if(threads != null) {
            // Only sets the flag; each slice pauses after writing its current buffer.
            state = "3";
        }
    }

    /**
     * 继续下载(暂停后使用)
     */
    public void onStart(){
        if(threads != null) {
            // Same interned lock as the wait in DownloadThread; notifyAll wakes every paused slice
            // at once.
            synchronized ("3") {
                state = "2";
                "3".notifyAll();
            }
        }
    }

    /**
     * 删除请求队列
     */
    public void onDestroy(){
        // Drops the thread references without stopping the threads; afterwards cancel, onPause and
        // onStart do nothing.
        if(threads != null) threads = null;
    }
}
