package com.torrerio.data;

import android.graphics.Bitmap;

/**
 * A symbol of a symbol library held by the engine.
 */
public class Symbol extends InternalHandle {

	Symbol(long handle) {
		// This wrapper never deletes the native symbol; it has no dispose.
		setHandle(handle);
	}

	public String getName() {
		return SymbolGroupNative.jni_GetSymbolName(liveHandle("getName()"));
	}

	public boolean draw(Bitmap bitmap, Color background) {
		return SymbolGroupNative.jni_DrawSymbol(liveHandle("draw(Bitmap bitmap, Color color)"), bitmap,
				background.getRGBA());
	}
}
