package com.torrerio.mapping;

import android.graphics.Bitmap;
import android.graphics.Color;

import java.util.ArrayList;
import java.util.List;

/**
 * Renders weighted pixel points as a heat map: each point spreads its weight over a Gaussian disc of the radius, the
 * summed heat is divided by its maximum and coloured through the gradient, at the opacity.
 */
public class HeatMapOverlay {
	/** Green rising to red. */
	private static final Gradient DEFAULT_GRADIENT = new Gradient(
			new int[] { Color.rgb(102, 225, 0), Color.rgb(255, 0, 0) }, new float[] { 0.2f, 1f });

	private int radius = 20;
	private Gradient gradient = DEFAULT_GRADIENT;
	private double opacity = 0.7;
	private int width;
	private int height;
	private List<WeightedPoint> points = new ArrayList<WeightedPoint>();

	private HeatMapOverlay() {
	}

	public static class Builder {
		/**
		 * Every build gives the defaults: radius 20, the green-to-red gradient and opacity 0.7.
		 */
		public HeatMapOverlay build() {
			return new HeatMapOverlay();
		}
	}

	public void setRadius(int radius) {
		// A radius below 1 becomes 1, which keeps sigma above zero.
		this.radius = Math.max(1, radius);
	}

	public void setGradient(Gradient gradient) {
		this.gradient = gradient;
	}

	public void setOpacity(double opacity) {
		this.opacity = opacity;
	}

	public void setSize(int width, int height) {
		this.width = width;
		this.height = height;
	}

	/**
	 * The list is kept by reference and read again on each getBitmap.
	 */
	public void setWeightedData(List<WeightedPoint> points) {
		this.points = points;
	}

	/** A new bitmap of the size set (1 x 1 before any) with the heat of the points. */
	public Bitmap getBitmap() {
		// A size of zero or less draws one pixel, since a bitmap needs a positive size.
		int w = Math.max(1, width);
		int h = Math.max(1, height);
		float[] heat = new float[w * h];
		// sigma2 is 2σ² with σ = radius/3: radius 20 gives about 88.9, so a pixel at the disc edge
		// (d2 400) gets e^-4.5, about 1% of the weight.
		double sigma2 = 2 * Math.pow(radius / 3.0, 2);
		float max = 0;
		for (WeightedPoint p : points) {
			// The loops are clipped to the bitmap, so a point near or past the edge adds only its
			// part inside.
			for (int y = Math.max(0, p.y - radius); y <= Math.min(h - 1, p.y + radius); y++) {
				for (int x = Math.max(0, p.x - radius); x <= Math.min(w - 1, p.x + radius); x++) {
					int d2 = (x - p.x) * (x - p.x) + (y - p.y) * (y - p.y);
					// Only pixels within the radius count, which makes a disc rather than a
					// square.
					if (d2 <= radius * radius) {
						// max follows the largest summed heat, so the colours are scaled by it.
						float v = heat[y * w + x] += (float) (p.intensity * Math.exp(-d2 / sigma2));
						max = Math.max(max, v);
					}
				}
			}
		}
		int[] pixels = new int[w * h];
		// With no heat at all (no points, or zero weights) the bitmap stays fully transparent.
		for (int i = 0; max > 0 && i < pixels.length; i++) {
			// Pixels without heat stay transparent rather than taking the lowest colour.
			if (heat[i] > 0) {
				int c = gradient.colorAt(heat[i] / max);
				// Opacity scales the colour's alpha: at 0.7, an alpha of 255 becomes 178.
				pixels[i] = Color.argb((int) (Color.alpha(c) * opacity), Color.red(c), Color.green(c), Color.blue(c));
			}
		}
		return Bitmap.createBitmap(pixels, w, h, Bitmap.Config.ARGB_8888);
	}
}
