package com.torrerio.data;

/**
 * What a query asks for: an attribute filter, result fields, cursor type, geometry or not.
 */
public class QueryParameter extends InternalHandleDisposable {

	/**
	 * Owned: a new native query parameter, deleted by dispose.
	 */
	public QueryParameter() {
		setHandle(QueryParameterNative.jni_New(), true);
	}

	public QueryParameter(QueryParameter other) {
		// A new native copy that this object owns; the source must still be live and stays
		// independent.
		setHandle(QueryParameterNative.jni_Clone(other.liveHandle("QueryParameter(QueryParameter queryParameter)")),
				true);
	}

	/** Wraps a native query parameter; an owned one is deleted by dispose. */
	public QueryParameter(long handle, boolean disposable) {
		setHandle(handle, disposable);
	}

	public void setAttributeFilter(String filter) {
		QueryParameterNative.jni_SetAttributeFilter(liveHandle("setAttributeFilter(String value)"), filter);
	}

	public void setResultFields(String[] fields) {
		QueryParameterNative.jni_SetResultFields(liveHandle("setResultFields(String[] value)"), fields);
	}

	public void setCursorType(CursorType cursorType) {
		// A null cursor type throws NullPointerException before the native call.
		QueryParameterNative.jni_SetCursorType(liveHandle("setCursorType(CursorType value)"), cursorType.value());
	}

	public void setHasGeometry(boolean hasGeometry) {
		QueryParameterNative.jni_SetHasGeometry(liveHandle("setHasGeometry(boolean value)"), hasGeometry);
	}

	@Override
	public void dispose() {
		// Not owned: both the native object and the handle are kept.
		if (!getIsDisposable()) {
			return;
		}
		if (getHandle() != 0) {
			QueryParameterNative.jni_Delete(getHandle());
		}
		clearHandle();
	}
}
