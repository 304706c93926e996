package com.torrerio.mapping;

import android.graphics.Color;

/**
 * The colours of a heat map: colours[i] begins at startPoints[i] (0..1, ascending) of the highest heat; below the
 * first start point the first colour fades to transparent.
 */
public class Gradient {
	final int[] colors;
	final float[] startPoints;

	public Gradient(int[] colors, float[] startPoints) {
		// The lengths must match and be non-zero; ascending order and the 0..1 range are not
		// checked.
		if (colors.length != startPoints.length || colors.length == 0) {
			throw new IllegalArgumentException("colors and startPoints must be of the same, non-zero length");
		}
		// The arrays are kept by reference, so later changes to them alter this gradient.
		this.colors = colors;
		this.startPoints = startPoints;
	}

	/** The colour of heat share t (0..1). */
	int colorAt(float t) {
		if (t <= startPoints[0]) {
			int c = colors[0];
			// Alpha rises linearly up to the first start point: with start 0.2, t 0.1 gives half
			// alpha; a start of 0 keeps full alpha.
			return Color.argb((int) (Color.alpha(c) * (startPoints[0] == 0 ? 1 : t / startPoints[0])), Color.red(c), Color.green(c), Color.blue(c));
		}
		for (int i = 1; i < colors.length; i++) {
			if (t <= startPoints[i]) {
				// With start points 0.2 and 1, t 0.6 gives f 0.5, the midpoint colour. Equal
				// neighbouring start points never divide by zero, since t cannot be above one and
				// at most the other.
				float f = (t - startPoints[i - 1]) / (startPoints[i] - startPoints[i - 1]);
				int a = colors[i - 1];
				int b = colors[i];
				return Color.argb(mix(Color.alpha(a), Color.alpha(b), f), mix(Color.red(a), Color.red(b), f),
						mix(Color.green(a), Color.green(b), f), mix(Color.blue(a), Color.blue(b), f));
			}
		}
		// Above the last start point the last colour holds.
		return colors[colors.length - 1];
	}

	private static int mix(int a, int b, float f) {
		return Math.round(a + (b - a) * f);
	}
}
