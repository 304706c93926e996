package com.torrerio.data;

/**
 * Native entry points for grid datasets.
 */
class DatasetGridNative {
	/**
	 * Takes a grid dataset handle, as only DatasetGrid calls it.
	 */
	public static native double jni_GetNoValue(long handle);
}
