// Stands in for the native GIS engine behind the EnvironmentNative bridge (a Robolectric shadow).
package com.torrerio.host;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stands in for the native GIS engine's environment and licence check. The stand-in holds no
 * licence and refuses every licence code: the status is always {exists false, valid false}.
 */
@Implements(className = "com.torrerio.data.EnvironmentNative", isInAndroidSdk = false)
public class ShadowEnvironmentNative {

	/** Makes the temporary and web cache folders. */
	@Implementation
	protected static boolean jni_Initialize(String licensePath, String temporaryPath, String webCacheDirectory) {
		new File(temporaryPath).mkdirs();
		new File(webCacheDirectory).mkdirs();
		return true;
	}

	@Implementation
	protected static boolean[] jni_GetLicenseStatus(String licensePath) {
		return new boolean[] { false, false };
	}

	/** A fixed 32-digit id for the simulated device. */
	@Implementation
	protected static String jni_GetDeviceID() {
		return UUID.nameUUIDFromBytes("stand-in device".getBytes(StandardCharsets.UTF_8)).toString().replace("-", "");
	}

	/** Refuses every code and writes no file. */
	@Implementation
	protected static boolean[] jni_VerifyLicenseCode(String code, int licenseType, String appLicensePath) {
		return new boolean[] { false, false };
	}
}
