package com.torrerio.mapping;

import android.content.Context;
import android.graphics.Canvas;

import com.torrerio.navi.Navigation2;

/** The name the map controls look up by Class.forName to make a {@link Navigation2} from the engine's handle. */
class s extends Navigation2 {
	/**
	 * The control handle is kept along with the engine handle and the context.
	 */
	static Navigation2 create(long handle, Context context, long controlHandle) {
		return Navigation2.createInstance(handle, context, controlHandle);
	}

	/**
	 * Delegates to create, so both names give the same kind of object.
	 */
	static Navigation2 createNavigation(long handle, Context context, long controlHandle) {
		return create(handle, context, controlHandle);
	}

	/** The engine draws the route into the map image itself; the control's canvas gets nothing more. */
	static void draw(Navigation2 navigation, Canvas canvas, double scale) {
	}
}
