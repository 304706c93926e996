package com.torrerio.sharingplatformchaoyang.login.presenter;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.observers.DefaultObserver;
import io.reactivex.schedulers.Schedulers;

import android.content.SharedPreferences;

import com.blankj.utilcode.util.FileUtils;
import com.blankj.utilcode.util.LogUtils;
import com.torrerio.sharingplatformchaoyang.base.App;
import com.torrerio.sharingplatformchaoyang.base.BasePresenter;
import com.torrerio.sharingplatformchaoyang.bean.FtpFileInfo;
import com.torrerio.sharingplatformchaoyang.bean.FtpFileInfoDao;
import com.torrerio.sharingplatformchaoyang.config.AppConfig;
import com.torrerio.sharingplatformchaoyang.db.FtpFileDbHelper;
import com.torrerio.sharingplatformchaoyang.login.contract.LoginContract;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPFile;

import java.util.List;


/**
 * The splash's work: clears the temporary files, reads the FTP settings, and lists the offline data
 * on the FTP server into FTP_FILE_INFO before the main screen opens.
 */
public class LoginPresenter extends BasePresenter<LoginContract.LoginView, Object> {

    /** The FTP folders of the offline data, as FtpFileInfo.parentPath names them. */
    private static final String[] DATA_FOLDERS = {"map", "queryData", "theme"};

    public void clearOldCache() {
        FileUtils.deleteDir(AppConfig.TEMP_PATH);
    }

    public void loadFtpConfig() {
        // Always passes the AppConfig defaults. syncMapFiles instead reads the saved preferences
        // and falls back to these.
        viewRef.setFtpConfig(AppConfig.FTP_IP, AppConfig.FTP_PORT, AppConfig.FTP_USER, AppConfig.FTP_PSW, AppConfig.FTP_ROOT);
        viewRef.setLoading(false);
    }

    /**
     * Lists the data folders and the licence folder of the FTP server on a worker thread, then
     * opens the main page whether or not the server answered.
     */
    public void syncMapFiles() {
        final SharedPreferences preferences = App.getPreferences();
        // Network and database work runs on the io scheduler. The view calls run on the main
        // thread.
        Observable.create(new ObservableOnSubscribe<Boolean>() {
            @Override
            public void subscribe(ObservableEmitter<Boolean> emitter) throws Exception {
                FTPClient ftp = new FTPClient();
                try {
                    // A saved port that is not a number throws NumberFormatException here. It ends
                    // in onError, which still opens the main page.
                    ftp.connect(preferences.getString("ftpIP", AppConfig.FTP_IP), Integer.parseInt(preferences.getString("ftpPort", AppConfig.FTP_PORT)));
                    ftp.login(preferences.getString("ftpName", AppConfig.FTP_USER), preferences.getString("ftpPsw", AppConfig.FTP_PSW));
                    // Set before any listing: each listFiles opens its own data connection, and
                    // passive mode has the client open it.
                    ftp.enterLocalPassiveMode();
                    ftp.setFileType(FTP.BINARY_FILE_TYPE);
                    String root = "ftp://" + ftp.getRemoteAddress().getHostAddress() + ":" + ftp.getRemotePort() + AppConfig.FTP_ROOT;
                    for (String folder : DATA_FOLDERS) {
                        for (FTPFile file : ftp.listFiles(AppConfig.FTP_ROOT + folder)) {
                            // Subfolders are skipped; only plain files get rows.
                            if (file.isFile()) {
                                saveRow(root, folder, file);
                            }
                        }
                    }
                    for (FTPFile file : ftp.listFiles(AppConfig.FTP_ROOT + "License")) {
                        if (file.isFile()) {
                            // With several files, the last one listed wins. With none, FTP_HOST
                            // keeps its earlier value.
                            AppConfig.FTP_HOST = root + "License/" + file.getName();
                        }
                    }
                    ftp.logout();
                    // The observer ignores this value; the main page opens from onComplete.
                    emitter.onNext(true);
                } finally {
                    // Disconnects on success and on failure alike; a thrown exception still goes
                    // on to onError.
                    if (ftp.isConnected()) {
                        ftp.disconnect();
                    }
                }
                // Reached only when nothing above threw, so the main page opens exactly once, from
                // onComplete or onError.
                emitter.onComplete();
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new DefaultObserver() {
            @Override
            public void onNext(Object synced) {
            }

            @Override
            public void onError(Throwable e) {
                LogUtils.e("ftp sync failed", e);
                // Rows saved before the failure stay, since each one is saved on its own.
                viewRef.showMainPage();
            }

            @Override
            public void onComplete() {
                viewRef.showMainPage();
            }
        });
    }

    /**
     * Adds a row for a file that is new on the server, or updates the row it already has; a
     * downloaded file that is older than the server's copy is marked as having an update.
     */
    private static void saveRow(String root, String folder, FTPFile file) {
        // The lookup key, e.g. "map/base.dat". The same name in another folder gets its own row.
        String alias = folder + "/" + file.getName();
        List<FtpFileInfo> rows = FtpFileDbHelper.queryFiles(FtpFileInfoDao.Properties.Alias, alias);
        // With several matching rows only the first is updated. An existing row keeps its local
        // path and local time, which this method never sets.
        FtpFileInfo info = rows.isEmpty() ? new FtpFileInfo() : rows.get(0);
        // A listing without a timestamp stores 0.
        long ftpTime = file.getTimestamp() == null ? 0 : file.getTimestamp().getTimeInMillis();
        info.setRootPath(root);
        info.setParentPath(folder);
        info.setName(file.getName());
        info.setAlias(alias);
        info.setFileSize(file.getSize());
        info.setFtpFileTime(ftpTime);
        info.setFtpFilePath(root + folder + "/" + file.getName());
        // The base map grid shows this drawable for the row.
        info.setImageUrl("map_thumbnail");
        // Only a downloaded row (local path set) can be flagged: local 1000 against server 2000
        // gives true. It is recomputed on every sync, so the flag clears once the local time
        // reaches the server's.
        info.setHasUpdate(info.getLocalFilePath() != null && info.getLocalFileTime() < ftpTime);
        info.setIsOffLine(true);
        FtpFileDbHelper.save(info);
    }
}
