package com.torrerio.data;

/**
 * A projected (or lon/lat) coordinate system held by the engine. A new one is lon/lat.
 */
public class PrjCoordSys extends InternalHandleDisposable {

	public PrjCoordSys() {
		this(PrjCoordSysType.PCS_EARTH_LONGITUDE_LATITUDE);
	}

	public PrjCoordSys(PrjCoordSysType type) {
		// Owned: created here and deleted by dispose.
		setHandle(PrjCoordSysNative.jni_New(type.value()), true);
	}

	/** Wraps a native coordinate system; an owned one is deleted by dispose. */
	public PrjCoordSys(long handle, boolean disposable) {
		setHandle(handle, disposable);
	}

	/** Public here: the mapping package passes coordinate systems to its bridges by handle. */
	@Override
	public long getHandle() {
		return super.getHandle();
	}

	public PrjCoordSysType getType() {
		return PrjCoordSysType.fromValue(PrjCoordSysNative.jni_GetType(liveHandle("getType()")));
	}

	public void setType(PrjCoordSysType type) {
		PrjCoordSysNative.jni_SetType(liveHandle("setType(PrjCoordSysType value)"), type.value());
	}

	public GeoCoordSys getGeoCoordSys() {
		// Passes this coordinate system's own handle; no new native object is made here.
		return new GeoCoordSys(liveHandle("getGeoCoordSys()"));
	}

	@Override
	public void dispose() {
		// Not owned: both the native object and the handle are left as they are.
		if (!getIsDisposable()) {
			return;
		}
		if (getHandle() != 0) {
			PrjCoordSysNative.jni_Delete(getHandle());
		}
		clearHandle();
	}
}
