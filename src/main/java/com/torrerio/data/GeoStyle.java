/*
 * Wraps a native style that the setters change in place. Colours go down as ARGB ints from
 * Color.getRGBA, so alpha is kept. dispose deletes owned styles, and clone makes a new owned
 * native copy.
 */
package com.torrerio.data;

/**
 * Line and fill style of a geometry, held by the engine.
 */
public class GeoStyle extends InternalHandleDisposable {

	public GeoStyle() {
		setHandle(GeoStyleNative.jni_New(), true);
	}

	/** Wraps a native style; an owned one is deleted by dispose. */
	public GeoStyle(long handle, boolean disposable) {
		setHandle(handle, disposable);
	}

	public void setLineColor(Color color) {
		GeoStyleNative.jni_SetLineColor(liveHandle("setLineColor(Color value)"), color.getRGBA());
	}

	public void setFillForeColor(Color color) {
		GeoStyleNative.jni_SetFillForeColor(liveHandle("setFillForeColor(Color value)"), color.getRGBA());
	}

	public void setLineWidth(double width) {
		GeoStyleNative.jni_SetLineWidth(liveHandle("setLineWidth(double value)"), width);
	}

	public void setLineSymbolID(int id) {
		GeoStyleNative.jni_SetLineSymbolID(liveHandle("setLineSymbolID(int value)"), id);
	}

	public void setFillOpaqueRate(int rate) {
		GeoStyleNative.jni_SetFillOpaqueRate(liveHandle("setFillOpaqueRate(int value)"), rate);
	}

	@Override
	public GeoStyle clone() {
		// The copy is owned even when this style is not, so the caller must dispose it.
		return new GeoStyle(GeoStyleNative.jni_Clone(liveHandle("clone()")), true);
	}

	@Override
	public void dispose() {
		// A borrowed handle is neither deleted nor cleared, so the style stays usable after
		// dispose.
		if (!getIsDisposable()) {
			return;
		}
		if (getHandle() != 0) {
			GeoStyleNative.jni_Delete(getHandle());
		}
		clearHandle();
	}
}
