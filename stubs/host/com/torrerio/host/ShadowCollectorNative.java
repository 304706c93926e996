// Stands in for the native GIS engine behind the CollectorNative bridge (a Robolectric shadow).
package com.torrerio.host;

import com.torrerio.data.GeometryType;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stands in for the native GIS engine's GPS collector: per collector handle (from the map control) the dataset, the
 * geometry being collected (a Geo in Handles, rebuilt from the collected points on each change) and undo/redo stacks.
 */
@Implements(className = "com.torrerio.mapping.collector.CollectorNative", isInAndroidSdk = false)
public class ShadowCollectorNative {
	static final class State {
		long dataset;
		long geometry;
		final List<double[]> points = new ArrayList<double[]>();
		final List<double[]> undone = new ArrayList<double[]>();
	}

	private static final Map<Long, State> STATES = new ConcurrentHashMap<Long, State>();

	private static State of(long handle) {
		State s = STATES.get(handle);
		if (s == null) {
			s = new State();
			STATES.put(handle, s);
		}
		return s;
	}

	/** A point keeps the last point; a line or region runs through them all. */
	private static void rebuild(State s) {
		Geo geo = Handles.get(s.geometry, Geo.class);
		if (geo == null) {
			return;
		}
		geo.parts.clear();
		if (s.points.isEmpty()) {
			return;
		}
		List<double[]> used = geo.type == GeometryType.GEOPOINT.value() ? s.points.subList(s.points.size() - 1, s.points.size()) : s.points;
		double[] xy = new double[used.size() * 2];
		for (int i = 0; i < used.size(); i++) {
			xy[2 * i] = used.get(i)[0];
			xy[2 * i + 1] = used.get(i)[1];
		}
		geo.parts.add(xy);
	}

	@Implementation
	protected static void jni_SetDataset(long handle, long dataset) {
		of(handle).dataset = dataset;
	}

	@Implementation
	protected static void jni_CreateGeometry(long handle, int type) {
		State s = of(handle);
		Handles.remove(s.geometry);
		s.geometry = Handles.put(new Geo(type));
		s.points.clear();
		s.undone.clear();
	}

	@Implementation
	protected static long jni_GetCurGeometry(long handle) {
		return of(handle).geometry;
	}

	@Implementation
	protected static void jni_AddGPSPoint(long handle, double x, double y) {
		State s = of(handle);
		if (s.geometry != 0) {
			s.points.add(new double[] { x, y });
			s.undone.clear();
			rebuild(s);
		}
	}

	@Implementation
	protected static void jni_Undo(long handle) {
		State s = of(handle);
		if (!s.points.isEmpty()) {
			s.undone.add(s.points.remove(s.points.size() - 1));
			rebuild(s);
		}
	}

	@Implementation
	protected static void jni_Redo(long handle) {
		State s = of(handle);
		if (!s.undone.isEmpty()) {
			s.points.add(s.undone.remove(s.undone.size() - 1));
			rebuild(s);
		}
	}

	@Implementation
	protected static void jni_DeleteCurGeometry(long handle) {
		State s = of(handle);
		Handles.remove(s.geometry);
		s.geometry = 0;
		s.points.clear();
		s.undone.clear();
	}
}
