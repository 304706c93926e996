/*
 * Declares what the login presenter calls on its view: the loading state, opening the main page,
 * FTP settings, a download result and a Context.
 */
package com.torrerio.sharingplatformchaoyang.login.contract;

import android.content.Context;

import com.arialyy.aria.core.download.DownloadTask;
import com.torrerio.sharingplatformchaoyang.base.HostProvider;

public interface LoginContract {

    interface LoginView extends HostProvider {

        void setLoading(boolean loading);

        void showMainPage();

        void onComplete2(DownloadTask task, Boolean isSuccess);

        void setFtpConfig(String ip, String port, String userName, String psw, String rootDir);

        Context getContext();
    }
}
