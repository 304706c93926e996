/*
 * Plain mutable holder with a default for every setting; each setter stores its argument as given,
 * with no range or null checks, so keeping values sensible is up to the callers.
 */
package com.torrerio.mapping.dyn;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PathEffect;

/** How a dynamic element is drawn: colours (ARGB), alpha, symbol bitmap, size in pixels, angle, scale. */
public class DynamicStyle {
	/**
	 * Starts fully opaque, at 255, the top of the usual 0–255 alpha range.
	 */
	private int alpha = 255;
	/**
	 * Null by default, meaning no symbol bitmap is set.
	 */
	private Bitmap background;
	private float angle = 0;
	private float scale = 1;
	private float size = 10;
	private int pointColor = Color.RED;
	private int lineColor = Color.BLUE;
	/**
	 * The default fill is blue at alpha 128, so it is about half transparent and the map shows
	 * through.
	 */
	private int backColor = Color.argb(128, 0, 0, 255);
	private int textColor = Color.BLACK;
	/**
	 * Null until set, so no path effect is applied by default.
	 */
	private PathEffect pathEffect;

	public int getAlpha() { return alpha; }
	public void setAlpha(int alpha) { this.alpha = alpha; }
	public Bitmap getBackground() { return background; }
	public void setBackground(Bitmap background) { this.background = background; }
	public float getAngle() { return angle; }
	public void setAngle(float angle) { this.angle = angle; }
	public float getScale() { return scale; }
	public void setScale(float scale) { this.scale = scale; }
	public float getSize() { return size; }
	public void setSize(float size) { this.size = size; }
	public int getPointColor() { return pointColor; }
	public void setPointColor(int color) { pointColor = color; }
	public int getLineColor() { return lineColor; }
	public void setLineColor(int color) { lineColor = color; }
	public int getBackColor() { return backColor; }
	public void setBackColor(int color) { backColor = color; }
	public int getTextColor() { return textColor; }
	public void setTextColor(int color) { textColor = color; }
	public PathEffect getPathEffect() { return pathEffect; }
	public void setPathEffect(PathEffect effect) { pathEffect = effect; }
}
