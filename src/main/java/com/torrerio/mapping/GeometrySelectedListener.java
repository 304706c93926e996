/*
 * One callback serves a single selection, another a list of selections.
 */
package com.torrerio.mapping;

import java.util.ArrayList;

public interface GeometrySelectedListener extends java.util.EventListener {
	void geometrySelected(GeometrySelectedEvent event);
	void geometryMultiSelected(ArrayList<GeometrySelectedEvent> events);
}
