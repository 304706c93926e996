/*
 * Holds an axis-aligned rectangle as left, bottom, right and top, with width and height taken from
 * these edges and no ordering enforced.
 */
package com.torrerio.data;

/**
 * A rectangle in map units. The four-value constructor takes left, bottom, right, top.
 */
public class Rectangle2D {
	private double left;
	private double bottom;
	private double right;
	private double top;

	public Rectangle2D() {
	}

	public Rectangle2D(Point2D leftBottom, Point2D rightTop) {
		this(leftBottom.getX(), leftBottom.getY(), rightTop.getX(), rightTop.getY());
	}

	public Rectangle2D(Rectangle2D other) {
		this(other.left, other.bottom, other.right, other.top);
	}

	public Rectangle2D(double left, double bottom, double right, double top) {
		this.left = left;
		this.bottom = bottom;
		this.right = right;
		this.top = top;
	}

	public double getLeft() {
		return left;
	}

	public double getBottom() {
		return bottom;
	}

	public double getRight() {
		return right;
	}

	public double getTop() {
		return top;
	}

	public void setLeft(double value) {
		left = value;
	}

	public void setBottom(double value) {
		bottom = value;
	}

	public void setRight(double value) {
		right = value;
	}

	public void setTop(double value) {
		top = value;
	}

	public double getWidth() {
		return right - left;
	}

	public double getHeight() {
		return top - bottom;
	}

	public Point2D getCenter() {
		return new Point2D((left + right) / 2, (bottom + top) / 2);
	}

	/** True when the rectangle encloses no area. */
	public boolean isEmpty() {
		// A rectangle is empty when it has zero or negative size: (0,0,2,0) has height 0, and
		// (3,0,1,2) has width −2.
		return getWidth() <= 0 || getHeight() <= 0;
	}

	public void union(Rectangle2D other) {
		// Grows this rectangle in place to cover both: (0,0,2,2) joined with (1,−1,3,1) gives
		// (0,−1,3,2). A rectangle from the no-argument constructor spans the origin, so a union
		// started from it always includes (0,0).
		left = Math.min(left, other.left);
		bottom = Math.min(bottom, other.bottom);
		right = Math.max(right, other.right);
		top = Math.max(top, other.top);
	}

	public String toJson() {
		// Writes the leftBottom and rightTop corners: (0,1,2,3) becomes
		// {"leftBottom":{"x":0.0,"y":1.0},"rightTop":{"x":2.0,"y":3.0}}.
		return "{\"leftBottom\":{\"x\":" + left + ",\"y\":" + bottom + "},\"rightTop\":{\"x\":" + right
				+ ",\"y\":" + top + "}}";
	}

	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof Rectangle2D)) {
			return false;
		}
		Rectangle2D r = (Rectangle2D) obj;
		// Compares the edges with exact double equality, with no tolerance.
		return left == r.left && bottom == r.bottom && right == r.right && top == r.top;
	}

	@Override
	public int hashCode() {
		return java.util.Arrays.hashCode(new double[] { left, bottom, right, top });
	}
}
