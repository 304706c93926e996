/*
 * Prepares the map SDK and installs downloaded map data. The static helpers copy the license from
 * assets when it is absent, fetch it over FTP with Aria, point Environment at the app's folders
 * and report whether the license is valid. downloadAndExtract takes a finished download, looks up
 * its database rows and unzips the archive on a new thread. It then updates each row and sends
 * progress and an outcome to the listener fields on the main thread. Those listeners are set from
 * the activity when it is a MainActivity, or earlier through the setters.
 */
package com.torrerio.sharingplatformchaoyang.main.ui;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.observers.DefaultObserver;
import io.reactivex.schedulers.Schedulers;

import android.app.Activity;
import android.content.Context;

import com.arialyy.aria.core.Aria;
import com.arialyy.aria.core.download.DownloadTask;
import com.blankj.utilcode.util.FileIOUtils;
import com.blankj.utilcode.util.FileUtils;
import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.torrerio.data.Environment;
import com.torrerio.data.LicenseStatus;
import com.torrerio.sharingplatformchaoyang.base.App;
import com.torrerio.sharingplatformchaoyang.bean.FtpFileInfo;
import com.torrerio.sharingplatformchaoyang.bean.FtpFileInfoDao;
import com.torrerio.sharingplatformchaoyang.config.AppConfig;
import com.torrerio.sharingplatformchaoyang.db.FtpFileDbHelper;
import com.torrerio.sharingplatformchaoyang.main.ui.activity.MainActivity;
import com.trello.rxlifecycle2.LifecycleTransformer;

import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.exception.ZipException;
import net.lingala.zip4j.progress.ProgressMonitor;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

public class MapDataManager {

    private DownloadProgressListener progressListener;
    private DownloadCompleteListener completeListener;

    /**
     * 将授权文件拔出到指定目录
     */
    public static void copyLicenseFromAssets(Context context) {
        // The copy happens only when no license file exists, so an existing file is never replaced
        // here, even an invalid one; an IOException is printed and the method returns without a
        // file.
        if (!FileUtils.isFile(AppConfig.LICENSE_PATH + "SuperMap iMobile Trial.slm")) {
            try {
                InputStream is = context.getResources().getAssets().open("SuperMap iMobile Trial.slm");
                FileIOUtils.writeFileFromIS(AppConfig.LICENSE_PATH + "SuperMap iMobile Trial.slm", is);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 下载授权文件
     */
    public static void downloadLicense(Context context) {
        // Fetches the license over FTP into the same path that copyLicenseFromAssets writes,
        // logging in with credentials from preferences or the given defaults; start() only begins
        // the transfer, so the file may not be there yet when this returns.
        Aria.download(context).loadFtp(AppConfig.FTP_HOST, true)
                .login(App.getPreferences().getString("ftpName", "ftpuser"), App.getPreferences().getString("ftpPsw", "<FTP_PASSWORD>"))
                .setDownloadPath(AppConfig.LICENSE_PATH + "SuperMap iMobile Trial.slm")
                .start();
    }


    /**
     * 初始化 SuperMap iMobile SDK 运行环境
     */
    public static void initEnvironment(Context context) {
        // The paths are set before Environment.initialization so that they are in place when it
        // runs.
        Environment.setOpenGLMode(true);
        Environment.setLicensePath(AppConfig.LICENSE_PATH);
        Environment.setTemporaryPath(AppConfig.TEMP_PATH);
        Environment.setWebCacheDirectory(AppConfig.WEB_CACHE_PATH);
        Environment.initialization(context);
    }


    /**
     * 检验授权文件
     */
    public static boolean checkLicense(Context activity, boolean isDownload2Restart) {
        // Returns true only for a valid license. A missing file and an invalid one both start a
        // download when isDownload2Restart is true, and the method still returns false, so the
        // caller has to check again once the new file is in place.
        LicenseStatus licenseStatus = Environment.getLicenseStatus();
        if (licenseStatus.isLicenseValid()) {
            return true;
        } else {
            if (!licenseStatus.isLicenseExsit()) {
                // 授权文件不存在时，重新下载授权文件
                if (isDownload2Restart) {
                    downloadLicense(activity);
                }
            } else if (!licenseStatus.isLicenseValid()) {
                // 授权文件无效时，重新下载授权文件
                if (isDownload2Restart) {
                    downloadLicense(activity);
                }
            }
            return false;
        }
    }

    /**
     * Picks the folder from the first matching segment, tested in the order map, queryData, theme,
     * and creates it if needed; for example a key ending in "/queryData/parcels.zip" gives
     * QUERY_DATA_PATH. A key with none of these segments returns an empty string and creates
     * nothing.
     */
    public static String resolveStoragePath(String key) {
        if (key.contains("/map/")) {
            FileUtils.createOrExistsDir(AppConfig.MAP_PATH);
            return AppConfig.MAP_PATH;
        } else if (key.contains("/queryData/")) {
            FileUtils.createOrExistsDir(AppConfig.QUERY_DATA_PATH);
            return AppConfig.QUERY_DATA_PATH;
        } else if (key.contains("/theme/")) {
            FileUtils.createOrExistsDir(AppConfig.THEME_PATH);
            return AppConfig.THEME_PATH;
        } else {
            return "";
        }
    }


    /**
     * Looks up the stored rows whose FtpFilePath equals the task key and extracts the downloaded
     * archive for each one. The activity is used as the progress and completion listener only
     * when it is a MainActivity.
     */
    public void downloadAndExtract(final DownloadTask task, Activity activity, LifecycleTransformer<Integer> bindUntilEvent) {
        // Listeners are replaced only for a MainActivity; for any other activity the listeners set
        // earlier are used, and completeListener must already be set because onComplete calls it.
        if (activity instanceof MainActivity) {
            setProgressListener((DownloadProgressListener) activity);
            setCompleteListener((DownloadCompleteListener) activity);
        }
        // The lock covers only building and subscribing the chain; the extraction runs later on a
        // new thread, after the lock is released.
        synchronized (this) {
            // A one-element array lets the observer callbacks, which all run on the main thread,
            // record the outcome that onComplete reports.
            final boolean[] isSuccess = new boolean[1];
            // The chain is bound to the caller's lifecycle through bindUntilEvent. It is
            // subscribed on a new thread so the database query and the polling stay off the main
            // thread, and observed on the main thread so the listeners and the error toast run
            // there.
            Observable.create(
                    new ObservableOnSubscribe<Integer>() {
                        @Override
                        public void subscribe(ObservableEmitter<Integer> e) throws ZipException, CloneNotSupportedException {
                            @SuppressWarnings("unchecked")
                            List<FtpFileInfo> infos = FtpFileDbHelper.queryFiles(FtpFileInfoDao.Properties.FtpFilePath, task.getKey());
                            for (FtpFileInfo info : infos) {
                                // Every matching row extracts the same downloaded archive.
                                String zipPath = task.getDownloadPath();
                                String parentPath = info.getParentPath();
                                String extractedDir = "";
                                String layerName = "";
                                // The parent path picks both the target folder and the suffix of
                                // the layer file recorded after a successful extraction.
                                if (parentPath.equals("map")) {
                                    extractedDir = AppConfig.MAP_PATH;
                                    layerName = ".xml";
                                } else if (parentPath.equals("queryData")) {
                                    extractedDir = AppConfig.QUERY_DATA_PATH;
                                    layerName = ".udb";
                                } else if (parentPath.equals("theme")) {
                                    extractedDir = AppConfig.THEME_PATH;
                                    layerName = ".xml";
                                } else {
                                    // For an unknown parentPath this emits -1 and error, then
                                    // stops without extracting.
                                    Aria.download(activity).loadFtp(task.getEntity()).cancel(true);
                                    ToastUtils.showShort("出现错误，请重新下载");
                                    e.onNext(-1);
                                    e.onError(new Throwable("出现错误，请重新下载"));
                                    return;
                                }

                                // Strips the last extension, so "roads.zip" becomes "roads". A
                                // name without a dot is kept as it is.
                                String fileName = info.getName().lastIndexOf(".") < 0 ? info.getName() : info.getName().substring(0, info.getName().lastIndexOf("."));

                                LogUtils.e(resolveStoragePath(task.getKey()) + fileName);
                                ZipFile zipFile = new ZipFile(zipPath);
                                // With this set, extractAll returns at once and the work proceeds
                                // on a zip4j thread, which is why the progress monitor is polled
                                // below.
                                zipFile.setRunInThread(true);

                                if (zipFile.isEncrypted()) {
                                    zipFile.setPassword("");
                                }

                                // The recorded path assumes the archive holds a folder named after
                                // the file; for example "roads.zip" with parent "map" is recorded
                                // as MAP_PATH + "roads/roads.xml".
                                zipFile.extractAll(extractedDir);

                                ProgressMonitor unzipTask = zipFile.getProgressMonitor();
                                int tempProgress = 0;

                                // 解压在后台线程进行，轮询解压进度
                                while (unzipTask.getState() == ProgressMonitor.STATE_BUSY) {
                                    int progress = unzipTask.getPercentDone();

                                    if (activity instanceof MainActivity) {
                                        // Only even percentages under 100 that differ from the
                                        // last one sent are emitted. For example 3 and 5 are
                                        // dropped, and 4 is sent once however often it is read.
                                        // Values from 100 up stay free for the 101 success signal,
                                        // and a non-MainActivity gets no progress at all.
                                        if (progress % 2 == 0 && tempProgress != progress && progress < 100) {
                                            e.onNext(progress);
                                            tempProgress = progress;
                                        }
                                    }
                                }

                                // A result that is neither error nor success emits nothing here,
                                // so onComplete reports false.
                                if (unzipTask.getResult() != ProgressMonitor.RESULT_ERROR) {
                                    if (unzipTask.getResult() == ProgressMonitor.RESULT_SUCCESS) {
                                        // Copying the FTP time into the local time and clearing
                                        // hasUpdate marks the row as current; the archive is
                                        // deleted only after the row has been saved.
                                        info.setLocalFilePath(extractedDir + fileName + "/" + fileName + layerName);
                                        info.setLocalFileTime(info.getFtpFileTime());
                                        info.setHasUpdate(false);

                                        FtpFileDbHelper.updateFile(info);
                                        LogUtils.e("解压成功" + task.getDownloadPath());
                                        FileUtils.deleteFile(task.getDownloadPath());
                                        e.onNext(101);
                                    }
                                } else {
                                    LogUtils.e("ftpuser   error");
                                    // On error the download is cancelled and the partly extracted
                                    // folder is removed; that folder is the path resolved from the
                                    // task key plus the file name.
                                    Aria.download(activity).loadFtp(task.getEntity()).cancel(true);

                                    FileUtils.deleteDir(resolveStoragePath(task.getKey()) + fileName);

                                    if (unzipTask.getException() != null) {
                                        unzipTask.getException().printStackTrace();
                                    } else {
                                        LogUtils.e("An error occurred without any exception");
                                    }

                                    // -1 goes first so the observer records failure, then onError
                                    // ends the stream.
                                    e.onNext(-1);
                                    e.onError(new Throwable("解压出现错误，请重新下载"));
                                }

                                // After onError the emitter is disposed, so this reaches the
                                // observer only on the non-error paths; completeListener is
                                // therefore called only when no error was raised.
                                e.onComplete();
                            }
                        }
                    })
                    .compose(bindUntilEvent)
                    .subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new DefaultObserver() {
                        @Override
                        public void onNext(Object progress) {
                            handleProgress((Integer) progress);
                        }

                        // 101 表示解压成功，-1 表示失败，其余为解压进度
                        private void handleProgress(Integer progress) {
                            // Any other value is a progress percentage, so progressListener only
                            // receives even values below 100.
                            if (progress == 101) {
                                isSuccess[0] = true;
                            } else if (progress == -1) {
                                isSuccess[0] = false;
                            } else {
                                progressListener.onProgress(task, progress);
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            // An error shows its message and leaves completeListener uncalled.
                            isSuccess[0] = false;
                            ToastUtils.showShort(e.getMessage());
                            LogUtils.e(e.getMessage() + "\n" + e.getCause());
                        }

                        @Override
                        public void onComplete() {
                            // isSuccess[0] is true only if 101 was the last sentinel seen before
                            // completion.
                            completeListener.onComplete2(task, isSuccess[0]);
                        }
                    });
        }
    }

    /**
     * Each setter returns the listener it has just stored.
     */
    public DownloadCompleteListener setCompleteListener(DownloadCompleteListener completeListener) {
        this.completeListener = completeListener;
        return this.completeListener;
    }

    public DownloadProgressListener setProgressListener(DownloadProgressListener progressListener) {
        this.progressListener = progressListener;
        return this.progressListener;
    }

    /**
     * Receives the even percentages emitted during extraction, on the main thread.
     */
    public interface DownloadProgressListener {
        void onProgress(DownloadTask task, int progress);
    }

    /**
     * Called on the main thread once extraction ends without an error, with whether the archive
     * was installed.
     */
    public interface DownloadCompleteListener {
        void onComplete2(DownloadTask task, Boolean isSuccess);
    }
}
