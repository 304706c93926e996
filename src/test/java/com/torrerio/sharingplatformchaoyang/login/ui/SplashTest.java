/*
 * Checks the splash LoginActivity. With storage and phone-state permissions granted, it unpacks
 * the bundled tile pack, syncs the file list from the FTP server into the database, stores the FTP
 * address and licence location, and starts MainActivity. Without permissions it ends at the
 * permission dialog.
 */
package com.torrerio.sharingplatformchaoyang.login.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;

import com.torrerio.host.FtpStandIn;
import com.torrerio.host.Start;
import com.torrerio.sharingplatformchaoyang.base.App;
import com.torrerio.sharingplatformchaoyang.bean.FtpFileInfo;
import com.torrerio.sharingplatformchaoyang.config.AppConfig;
import com.torrerio.sharingplatformchaoyang.main.ui.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SplashTest {

	@Test
	public void grantedSplashUnpacksTilesSyncsTheFtpListAndOpensTheMainScreen() throws Exception {
		FtpStandIn.start();
		// The server must hold its files before the splash syncs the list.
		FtpStandIn.fill();
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
		LoginActivity splash = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// The intent the splash started once its work was done.
		Intent next = Start.nextActivity(splash);

		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(new File(AppConfig.rootPath + "WMTS/t0.tianditu.com/10/843/387.png").isFile());
		// The tile pack is unpacked under rootPath and its zip removed.
		assertFalse(new File(AppConfig.rootPath + "WMTS/t0.tianditu.com.zip").exists());
		assertEquals("127.0.0.1", App.getPreferences().getString("ftpIP", null));
		List<FtpFileInfo> rows = App.getDaoSession().getFtpFileInfoDao().loadAll();
		// Three files synced; each row's FTP path is the host, port and alias joined, as
		// chaoyang's shows.
		assertEquals(3, rows.size());
		assertEquals("map/chaoyang.zip", rows.get(0).getAlias());
		assertEquals("ftp://127.0.0.1:2121/map/chaoyang.zip", rows.get(0).getFtpFilePath());
		assertTrue(AppConfig.FTP_HOST.matches("ftp://127\\.0\\.0\\.1:2121/License/.+"));
	}

	@Test
	public void permissionDeniedForGoodShowsTheSettingsDialog() {
		// No permission is granted here, so the splash shows the "权限申请" dialog instead of moving
		// on.
		Robolectric.buildActivity(LoginActivity.class).setup();

		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("权限申请", shadowOf(dialog).getTitle().toString());
	}
}
