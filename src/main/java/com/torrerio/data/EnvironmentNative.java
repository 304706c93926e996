package com.torrerio.data;

/**
 * Native entry points for the engine's environment and licence. A licence status is
 * {exists, valid}.
 */
class EnvironmentNative {
	public static native boolean jni_Initialize(String licensePath, String temporaryPath, String webCacheDirectory);

	/**
	 * Environment treats a null result as no licence.
	 */
	public static native boolean[] jni_GetLicenseStatus(String licensePath);

	/**
	 * This is the DeviceID a verified licence file is named after.
	 */
	public static native String jni_GetDeviceID();

	/** Checks a licence code; a valid one is written under appLicensePath as DeviceID.slm. */
	public static native boolean[] jni_VerifyLicenseCode(String code, int licenseType, String appLicensePath);
}
