package com.torrerio.sharingplatformchaoyang.main.ui.activity;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.view.GestureDetector;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.torrerio.host.FtpStandIn;
import com.torrerio.host.Start;
import com.torrerio.mapping.MapControl;
import com.torrerio.sharingplatformchaoyang.base.App;
import com.torrerio.sharingplatformchaoyang.bean.FtpFileInfo;
import com.torrerio.sharingplatformchaoyang.bean.FtpFileInfoDao;
import com.torrerio.sharingplatformchaoyang.config.AppConfig;
import com.torrerio.sharingplatformchaoyang.db.FtpFileDbHelper;
import com.torrerio.sharingplatformchaoyang.login.ui.LoginActivity;
import com.torrerio.sharingplatformchaoyang.main.map.measure.MeasureMapPresenter;
import com.torrerio.sharingplatformchaoyang.util.WorkspaceHolder;

import net.lingala.zip4j.core.ZipFile;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * The main screen for the tests of its jobs. The map jobs sit behind the licence check, which the
 * engine stand-in never passes, so {@link #withMap} begins behind it: it does what the licensed
 * start does (map control, workspace, gestures, views), not the check.
 */
public final class MainScreen {

	private MainScreen() {}

	/** The main screen as the splash opens it, after the FTP sync; the licence check has failed. */
	public static MainActivity launch() throws Exception {
		FtpStandIn.start();
		FtpStandIn.fill();
		// Location is granted too, so the location request made in withMap is granted.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
				Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_FINE_LOCATION);
		// The splash run supplies the Intent the main screen is built with.
		Intent next = Start.nextActivity(Robolectric.buildActivity(LoginActivity.class).setup().get());
		return Robolectric.buildActivity(MainActivity.class, next).setup().get();
	}

	/** The launched main screen with its map control set up as the licensed start sets it up. */
	@SuppressWarnings("unchecked")
	public static MainActivity withMap() throws Exception {
		MainActivity main = launch();
		// The control comes from the laid-out map view and goes into mapControl by reflection,
		// where the licensed start would put it.
		MapControl control = main.mapView.getMapControl();
		set(main, "mapControl", control);
		// The host creates and sizes the map's surface (Robolectric never does).
		SurfaceView surface = (SurfaceView) control.getChildAt(0);
		// Every registered callback gets created and then changed with the map view's size, so the
		// surface matches the view.
		for (SurfaceHolder.Callback callback : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
			callback.surfaceCreated(surface.getHolder());
			callback.surfaceChanged(surface.getHolder(), PixelFormat.RGBA_8888, main.mapView.getWidth(), main.mapView.getHeight());
		}
		// The map shares the app's workspace, which a map load opens into.
		control.getMap().setWorkspace(WorkspaceHolder.getWorkspace());
		// GestureListener is a private inner class, and its only constructor shown takes the
		// enclosing activity.
		Constructor<?> listener = Class.forName(MainActivity.class.getName() + "$GestureListener").getDeclaredConstructor(MainActivity.class);
		listener.setAccessible(true);
		control.setGestureDetector(new GestureDetector(main, (GestureDetector.OnGestureListener) listener.newInstance(main)));
		// The base-map rows of the switcher, then the location permission request, as initMap has them.
		((java.util.List<FtpFileInfo>) get(main, "ftpFiles")).addAll(FtpFileDbHelper.queryFtpFilesOrdered(FtpFileInfoDao.Properties.IsOffLine,
				App.useLocalMap, FtpFileInfoDao.Properties.ParentPath, "map", FtpFileInfoDao.Properties.LocalFilePath));
		com.yanzhenjie.permission.AndPermission.with(main).requestCode(101).permission(Manifest.permission.ACCESS_FINE_LOCATION).callback(main).rationale(main).start();
		// The order follows initMap, with the views first and then the orientation listener.
		call(main, "setupViews");
		call(main, "bindOrientationListener");
		return main;
	}

	/** Unpacks an archive of the FTP stand-in as the download manager does, and records it on its row. */
	public static FtpFileInfo unpack(String folder, String base, String suffix, String storage) throws Exception {
		// Each archive holds a base/ folder, so the main file lands at storage + base/base +
		// suffix, for example MAP_PATH + "chaoyang/chaoyang.xml".
		new ZipFile(new File(FtpStandIn.start(), folder + "/" + base + ".zip")).extractAll(storage);
		FtpFileInfo row = FtpFileDbHelper.queryFiles(FtpFileInfoDao.Properties.Alias, folder + "/" + base + ".zip").get(0);
		row.setLocalFilePath(storage + base + "/" + base + suffix);
		// Copying the server time marks the local copy as current.
		row.setLocalFileTime(row.getFtpFileTime());
		FtpFileDbHelper.save(row);
		return row;
	}

	/** The base map chaoyang, downloaded. */
	public static FtpFileInfo unpackBaseMap() throws Exception {
		return unpack("map", "chaoyang", ".xml", AppConfig.MAP_PATH);
	}

	/**
	 * These look only at the target's own class, not its superclasses. An inherited field needs
	 * its declaring class, as presenter shows.
	 */
	static void set(Object target, String field, Object value) throws ReflectiveOperationException {
		Field f = target.getClass().getDeclaredField(field);
		f.setAccessible(true);
		f.set(target, value);
	}

	static Object get(Object target, String field) throws ReflectiveOperationException {
		Field f = target.getClass().getDeclaredField(field);
		f.setAccessible(true);
		return f.get(target);
	}

	static Object call(Object target, String method) throws ReflectiveOperationException {
		Method m = target.getClass().getDeclaredMethod(method);
		m.setAccessible(true);
		return m.invoke(target);
	}

	/** The screen's presenter, which the map jobs go through. */
	public static MeasureMapPresenter presenter(MainActivity main) throws ReflectiveOperationException {
		// presenter is declared on BaseActivity, so getDeclaredField on MainActivity would not
		// find it.
		Field f = com.torrerio.sharingplatformchaoyang.base.BaseActivity.class.getDeclaredField("presenter");
		f.setAccessible(true);
		return (MeasureMapPresenter) f.get(main);
	}

	/** The app's database session, for the rows a test reads back. */
	public static FtpFileInfoDao rows() {
		return App.getDaoSession().getFtpFileInfoDao();
	}
}
