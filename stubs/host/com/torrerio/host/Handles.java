// Stands in for the native GIS engine's handle table: one long per engine object, shared by every shadow.
package com.torrerio.host;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Stands in for the native GIS engine's object table: every engine object the SDK holds is a
 * handle (a long, never 0) to its state here. Shared by all engine shadows.
 */
public final class Handles {
	private static final Map<Long, Object> TABLE = new ConcurrentHashMap<Long, Object>();
	private static final AtomicLong NEXT = new AtomicLong(1);

	private Handles() {
	}

	/** Stores the state under a new handle. */
	public static long put(Object state) {
		long handle = NEXT.getAndIncrement();
		TABLE.put(handle, state);
		return handle;
	}

	/** The state of a handle, or null when the handle is 0, unknown or of another type. */
	public static <T> T get(long handle, Class<T> type) {
		Object state = TABLE.get(handle);
		return type.isInstance(state) ? type.cast(state) : null;
	}

	public static Object remove(long handle) {
		return TABLE.remove(handle);
	}
}
