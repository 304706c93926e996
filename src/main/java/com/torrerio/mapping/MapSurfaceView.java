package com.torrerio.mapping;

import android.content.Context;
import android.view.SurfaceView;

/** A surface a map may be drawn on; no part of the program creates one. */
public class MapSurfaceView extends SurfaceView {
	public MapSurfaceView(Context context) {
		super(context);
	}
}
