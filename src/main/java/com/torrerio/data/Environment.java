/*
 * Keeps engine settings in static fields that the setters fill and that initialization and the
 * licence calls hand to the native layer. The paths must be set before initialization, which reads
 * them once. The licence type defaults to UUID. Licence results come back as boolean pairs, which
 * become LicenseStatus.
 */
package com.torrerio.data;

import android.content.Context;

/**
 * Engine-wide settings and the licence.
 */
public class Environment {
	private static boolean openGLMode = false;
	private static String licensePath;
	private static String temporaryPath;
	private static String webCacheDirectory;
	private static String appLicensePath;
	private static LicenseType licenseType = LicenseType.UUID;

	private Environment() {
	}

	public static void setOpenGLMode(boolean value) {
		openGLMode = value;
	}

	public static boolean isOpenGLMode() {
		return openGLMode;
	}

	public static void setLicensePath(String path) {
		licensePath = path;
	}

	public static void setTemporaryPath(String path) {
		temporaryPath = path;
	}

	public static void setWebCacheDirectory(String path) {
		webCacheDirectory = path;
	}

	public static void setLicenseType(LicenseType type) {
		licenseType = type;
	}

	public static void setAppLicensePath(String path) {
		appLicensePath = path;
	}

	/** Starts the engine with the paths set before; unset temporary paths fall back to the app's cache. */
	public static void initialization(Context context) {
		String cache = context.getCacheDir().getAbsolutePath();
		// A null temporary or web cache path is replaced by the app's cache directory, so with
		// both unset the same path is passed twice. licensePath is passed as is.
		EnvironmentNative.jni_Initialize(licensePath, temporaryPath != null ? temporaryPath : cache,
				webCacheDirectory != null ? webCacheDirectory : cache);
	}

	public static LicenseStatus getLicenseStatus() {
		return toStatus(EnvironmentNative.jni_GetLicenseStatus(licensePath));
	}

	public static String getDeviceID() {
		return EnvironmentNative.jni_GetDeviceID();
	}

	public static LicenseStatus verifyLicenseCode(String code) {
		return toStatus(EnvironmentNative.jni_VerifyLicenseCode(code, licenseType.getUGCValue(), appLicensePath));
	}

	private static LicenseStatus toStatus(boolean[] status) {
		// A null array gives not existing and not valid. Valid is read only when the licence
		// exists, so {false, true} becomes not valid.
		boolean exists = status != null && status[0];
		return new LicenseStatus(exists, exists && status[1]);
	}
}
