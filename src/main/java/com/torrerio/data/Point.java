/*
 * Holds a pair of integer pixel coordinates, which are read-only from outside, and the no-argument
 * constructor gives (0, 0).
 */
package com.torrerio.data;

/**
 * A point in screen pixels.
 */
public class Point {
	private int x;
	private int y;

	public Point() {
	}

	public Point(int x, int y) {
		this.x = x;
		this.y = y;
	}

	public int getX() {
		return x;
	}

	public int getY() {
		return y;
	}
}
