package com.torrerio.mapping;

import android.content.Context;

import com.torrerio.mapping.collector.Collector;

/** The name the map controls look up by Class.forName for {@link Collector#createInstance}. */
class a {
	static Collector createCollector(long handle, Context context, long controlHandle) {
		return Collector.createInstance(handle, context, controlHandle);
	}
}
