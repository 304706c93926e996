package com.torrerio.data;

/**
 * Base of every object that stands for a native engine object. The handle is 0 once the object
 * has been disposed or was never bound.
 */
public abstract class InternalHandle {
	private long handle = 0;

	protected InternalHandle() {
	}

	protected long getHandle() {
		return handle;
	}

	protected void setHandle(long handle) {
		this.handle = handle;
	}

	protected void clearHandle() {
		handle = 0;
	}

	/** The handle of any SDK object, 0 for null. */
	public static long getHandle(InternalHandle obj) {
		// null maps to 0, so an optional object can go straight to a native call.
		return obj == null ? 0 : obj.getHandle();
	}

	/** The handle for a call on this object; throws when the object has been disposed. */
	final long liveHandle(String method) {
		long h = getHandle();
		// 0 means disposed or never bound; the call fails here instead of passing 0 to native
		// code.
		if (h == 0) {
			throw new IllegalStateException(
					InternalResource.loadString(method, "Handle_ObjectHasBeenDisposed", "data_resources"));
		}
		return h;
	}
}
