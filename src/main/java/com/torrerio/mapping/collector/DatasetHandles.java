package com.torrerio.mapping.collector;

import com.torrerio.data.InternalHandle;

/** The collector's name for {@link InternalHandle#getHandle(InternalHandle)}. */
class DatasetHandles {
	static long getHandle(InternalHandle obj) {
		return InternalHandle.getHandle(obj);
	}
}
