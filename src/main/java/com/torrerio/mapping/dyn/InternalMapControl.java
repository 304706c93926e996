package com.torrerio.mapping.dyn;

import android.graphics.Bitmap;

import com.torrerio.mapping.MapControl;

/** The dynamic views' name for {@link MapControl#setDynBitmap(MapControl, Bitmap, int)}. */
class InternalMapControl {
	static void updateDynBuffer(MapControl mapControl, Bitmap bitmap, int index) {
		// index is passed on unchanged; MapControl.setDynBitmap gives it its meaning.
		MapControl.setDynBitmap(mapControl, bitmap, index);
	}
}
