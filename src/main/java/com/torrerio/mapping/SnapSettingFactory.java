package com.torrerio.mapping;

/** Wraps the engine's snap settings handle. */
class SnapSettingFactory {
	static SnapSetting createInstance(long handle) {
		// A zero handle means there are no settings, so callers get null rather than a wrapper of
		// 0.
		return handle == 0 ? null : new SnapSetting(handle);
	}

	static SnapSetting create(long handle) {
		return createInstance(handle);
	}
}
