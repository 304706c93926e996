package com.torrerio.mapping;

/** Wraps the engine's edit history handle. */
class EditHistoryFactory {
	/**
	 * Each call makes a new wrapper, with no control set on it.
	 */
	static EditHistory createInstance(long handle) {
		return new EditHistory(handle);
	}
}
