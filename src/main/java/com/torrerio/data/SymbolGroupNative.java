package com.torrerio.data;

/**
 * Native entry points for symbol groups and their symbols.
 */
class SymbolGroupNative {
	public static native int jni_GetCount(long handle);

	public static native long jni_GetSymbol(long handle, int index);

	/**
	 * Takes a symbol handle, not a group handle, as jni_DrawSymbol does.
	 */
	public static native String jni_GetSymbolName(long symbolHandle);

	/** Draws the symbol over the bitmap filled with the background colour (ARGB). */
	public static native boolean jni_DrawSymbol(long symbolHandle, android.graphics.Bitmap bitmap, int background);
}
