package com.torrerio.mapping;

import com.torrerio.data.InternalHandle;

/**
 * The mapping package's name for {@link InternalHandle}: the base of Layers, and GeometryHandles.getHandle(obj) is the
 * inherited InternalHandle.getHandle(obj).
 */
abstract class GeometryHandles extends InternalHandle {
	/**
	 * Protected, so only subclasses such as Layers make instances.
	 */
	protected GeometryHandles() {
	}
}
