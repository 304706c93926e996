/*
 * Startup screen that asks for storage and phone-state permissions before doing anything else.
 * Once both are granted it unpacks a bundled tile archive into the WMTS folder under
 * AppConfig.rootPath, if that folder is not already extracted, and then has the presenter clear
 * old cache and load the FTP settings. The LoginView callbacks finish the flow: setFtpConfig
 * writes the FTP settings into shared preferences, and setLoading or showMainPage set App.loggedIn
 * and open MainActivity, closing this screen. If a permission is refused for good, a settings
 * dialog is shown, and cancelling it or returning from it closes the activity.
 */
package com.torrerio.sharingplatformchaoyang.login.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;

import com.arialyy.aria.core.download.DownloadTask;
import com.blankj.utilcode.util.FileUtils;
import com.blankj.utilcode.util.ResourceUtils;
import com.blankj.utilcode.util.ZipUtils;
import com.torrerio.sharingplatformchaoyang.R;
import com.torrerio.sharingplatformchaoyang.base.App;
import com.torrerio.sharingplatformchaoyang.base.BaseActivity;
import com.torrerio.sharingplatformchaoyang.base.BaseFragment;
import com.torrerio.sharingplatformchaoyang.config.AppConfig;
import com.torrerio.sharingplatformchaoyang.login.contract.LoginContract;
import com.torrerio.sharingplatformchaoyang.login.presenter.LoginPresenter;
import com.torrerio.sharingplatformchaoyang.main.ui.activity.MainActivity;
import com.torrerio.sharingplatformchaoyang.util.DisplayUtils;
import com.wang.avi.AVLoadingIndicatorView;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.PermissionListener;
import com.yanzhenjie.permission.Rationale;
import com.yanzhenjie.permission.RationaleListener;

import java.util.List;

public class LoginActivity extends BaseActivity<LoginPresenter> implements LoginContract.LoginView {

    @BindView(R.id.name)
    TextView tvName;

    @BindView(R.id.tv_text)
    TextView tvToast;

    @BindView(R.id.loading_view)
    AVLoadingIndicatorView loadingView;

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Everything else in startup waits on the permission result, so onCreate does nothing more
        // than start the request.
        requestPermissions();

    }

    /**
     * 获取权限
     */
    public void requestPermissions() {
        // Request code 100 tags this request. onSucceed runs when all listed permissions are
        // granted, onFailed when any is denied, and the rationale listener runs when the system
        // wants an explanation first.
        AndPermission.with(this)
                .requestCode(100)
                .permission("android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_PHONE_STATE")
                .callback(new PermissionListener() {
                    @Override
                    public void onSucceed(int requestCode, @NonNull List<String> grantedPermissions) {

                        // The extracted folder acts as the marker, so the asset is copied,
                        // unzipped into WMTS and the zip deleted only when that folder is missing.
                        // After one good run later launches skip this block.
                        if (!FileUtils.isFileExists(AppConfig.rootPath + "WMTS/t0.tianditu.com")) {
                            FileUtils.createOrExistsDir(AppConfig.rootPath + "WMTS");
                            // If the copy from assets fails, nothing is unzipped, and the
                            // presenter calls below still run.
                            if (ResourceUtils.copyFileFromAssets("t0.tianditu.com.zip", AppConfig.rootPath + "WMTS/t0.tianditu.com.zip")) {
                                ZipUtils.unzipFile(AppConfig.rootPath + "WMTS/t0.tianditu.com.zip/", AppConfig.rootPath + "WMTS");
                                FileUtils.deleteFile(AppConfig.rootPath + "WMTS/t0.tianditu.com.zip/");
                            }
                        }

                        // These run on every granted start, whether or not the tiles were just
                        // extracted.
                        presenter.clearOldCache();
                        presenter.loadFtpConfig();
                    }

                    @Override
                    public void onFailed(int requestCode, @NonNull List<String> deniedPermissions) {

                        // Only a permanent "don't ask again" denial opens the settings dialog. A
                        // plain denial shows nothing and the screen stays as it is without calling
                        // the presenter.
                        if (AndPermission.hasAlwaysDeniedPermission(LoginActivity.this, deniedPermissions)) {
                            // 用自定义的提示语。
                            AndPermission.defaultSettingDialog(LoginActivity.this, 200)
                                    .setTitle(DisplayUtils.getStringById(R.string.permission_title))
                                    .setMessage(DisplayUtils.getStringById(R.string.read_permission_title))
                                    .setPositiveButton(DisplayUtils.getStringById(R.string.permission_positive))
                                    .setNegativeButton(DisplayUtils.getStringById(R.string.permission_cancel), new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {

                                            // Without the permissions the app cannot go on, so
                                            // cancelling closes the login screen.
                                            finish();
                                        }
                                    })
                                    .show();

                        }
                    }
                })
                .rationale(new RationaleListener() {
                    @Override
                    public void showRequestPermissionRationale(int requestCode, Rationale rationale) {
                        // The library's default dialog lets the user either resume the request or
                        // cancel it.
                        AndPermission.rationaleDialog(LoginActivity.this, rationale).show();
                    }
                }).start();
    }

    @Override
    public void setLoading(boolean loading) {
        loadingView.setVisibility(View.GONE);
        tvToast.setVisibility(View.GONE);
        App.loggedIn = loading;
        if (loading) {
            startActivity(new Intent(this, MainActivity.class));
            finish();
        } else {
            presenter.syncMapFiles();
        }
    }

    @Override
    public void showMainPage() {
        // Unlike setLoading(true), this opens MainActivity with App.loggedIn set to false.
        App.loggedIn = false;

        startActivity(new Intent(this, MainActivity.class));
        finish();
    }

    @Override
    public void onComplete2(DownloadTask task, Boolean isspuccess) {

    }

    @Override
    public void setFtpConfig(String ip, String port, String userName, String psw, String rootDir) {
        // Each value is stored as a string under its own key (ftpIP, ftpPort, ftpName, ftpPsw).
        App.getSpUtils().put("ftpIP", ip);
        App.getSpUtils().put("ftpPort", port);
        App.getSpUtils().put("ftpName", userName);
        App.getSpUtils().put("ftpPsw", psw);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 200 is the request code given to the settings dialog, so coming back from settings
        // closes this screen whatever resultCode is.
        if (requestCode == 200) {
            finish();
        }
    }

    @Override
    public Context getContext() {
        return this;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_login;
    }

    @Override
    public BaseFragment getFragment() {
        return null;
    }

    @Override
    public BaseActivity getActivity2() {
        return this;
    }
}
