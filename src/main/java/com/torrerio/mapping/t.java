package com.torrerio.mapping;

import android.content.Context;
import android.graphics.Canvas;

import com.torrerio.navi.Navigation3;

/** The name the map controls look up by Class.forName to make a {@link Navigation3} from the engine's handle. */
class t extends Navigation3 {
	/**
	 * The control handle is kept along with the engine handle and the context.
	 */
	static Navigation3 create(long handle, Context context, long controlHandle) {
		return Navigation3.createInstance(handle, context, controlHandle);
	}

	/**
	 * Delegates to create, so both names give the same kind of object.
	 */
	static Navigation3 createNavigation(long handle, Context context, long controlHandle) {
		return create(handle, context, controlHandle);
	}

	/** The engine draws the route into the map image itself; the control's canvas gets nothing more. */
	static void draw(Navigation3 navigation, Canvas canvas, double scale) {
	}
}
