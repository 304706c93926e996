// Stands in for the native GIS engine behind the QueryParameterNative bridge (a Robolectric shadow).
package com.torrerio.host;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** Stands in for the native GIS engine's query parameters (state: Query). */
@Implements(className = "com.torrerio.data.QueryParameterNative", isInAndroidSdk = false)
public class ShadowQueryParameterNative {

	/** cursorType is a CursorType code; fields null or empty means all fields. */
	public static final class Query implements Cloneable {
		public String filter;
		public String[] fields;
		public int cursorType;
		public boolean hasGeometry = true;

		Query copy() {
			try {
				return (Query) clone();
			} catch (CloneNotSupportedException e) {
				throw new AssertionError(e);
			}
		}
	}

	@Implementation
	protected static long jni_New() {
		return Handles.put(new Query());
	}

	@Implementation
	protected static void jni_Delete(long handle) {
		Handles.remove(handle);
	}

	@Implementation
	protected static long jni_Clone(long handle) {
		return Handles.put(Handles.get(handle, Query.class).copy());
	}

	@Implementation
	protected static void jni_SetAttributeFilter(long handle, String filter) {
		Handles.get(handle, Query.class).filter = filter;
	}

	@Implementation
	protected static void jni_SetResultFields(long handle, String[] fields) {
		Handles.get(handle, Query.class).fields = fields == null ? null : fields.clone();
	}

	@Implementation
	protected static void jni_SetCursorType(long handle, int cursorType) {
		Handles.get(handle, Query.class).cursorType = cursorType;
	}

	@Implementation
	protected static void jni_SetHasGeometry(long handle, boolean hasGeometry) {
		Handles.get(handle, Query.class).hasGeometry = hasGeometry;
	}
}
