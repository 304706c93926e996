package com.torrerio.data;

/**
 * Parameters of a datum transformation; a new one holds no shift, rotation or scale.
 */
public class CoordSysTransParameter extends InternalHandleDisposable {

	public CoordSysTransParameter() {
		setHandle(CoordSysTransParameterNative.jni_New(), true);
	}

	/**
	 * A non-disposable wrapper never deletes the native object; its owner does.
	 */
	public CoordSysTransParameter(long handle, boolean disposable) {
		setHandle(handle, disposable);
	}

	@Override
	public void dispose() {
		if (!getIsDisposable()) {
			return;
		}
		// The native delete runs only for a nonzero handle, yet the handle is cleared either way.
		if (getHandle() != 0) {
			CoordSysTransParameterNative.jni_Delete(getHandle());
		}
		clearHandle();
	}
}
