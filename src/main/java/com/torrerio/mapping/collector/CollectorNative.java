/*
 * Native operations of the collector, each taking the collector handle first. They move to a
 * current position over a time in milliseconds, bind a dataset, create, read or delete the
 * geometry being built, add GPS points, undo and redo, and get or set single-tap, edit node width
 * and style.
 */
package com.torrerio.mapping.collector;

/** Native entry points of the GPS collector; the handle comes from the map control. */
class CollectorNative {
	static native void jni_MoveToCurrent(long handle, double x, double y, int milliseconds);

	static native void jni_SetDataset(long handle, long datasetHandle);

	static native void jni_CreateGeometry(long handle, int geometryType);

	/**
	 * Returns a handle that GeometryHandles.fromHandle wraps without owning.
	 */
	static native long jni_GetCurGeometry(long handle);

	static native void jni_AddGPSPoint(long handle, double x, double y);

	static native void jni_Undo(long handle);

	static native void jni_Redo(long handle);

	static native void jni_SetSingleTapEnable(long handle, boolean enable);

	static native boolean jni_IsSingleTapEnable(long handle);

	static native void jni_SetEditNodeWidth(long handle, double width);

	static native double jni_GetEditNodeWidth(long handle);

	static native void jni_SetStyle(long handle, long styleHandle);

	/**
	 * The returned handle is what StyleHandles.fromHandle wraps as a GeoStyle.
	 */
	static native long jni_GetStyle(long handle);

	static native void jni_DeleteCurGeometry(long handle);
}
