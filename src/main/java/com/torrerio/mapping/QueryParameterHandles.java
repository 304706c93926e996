package com.torrerio.mapping;

import com.torrerio.data.QueryParameter;

/** Wraps a query parameter the engine owns (a layer's display filter). */
class QueryParameterHandles {
	static QueryParameter createInstance(long handle) {
		return new QueryParameter(handle, false);
	}
}
