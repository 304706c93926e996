package com.torrerio.data;

/**
 * A colour held as an Android ARGB int.
 */
public class Color {
	private final int argb;

	public Color(int argb) {
		this.argb = argb;
	}

	public Color(int r, int g, int b) {
		this(r, g, b, 255);
	}

	public Color(int r, int g, int b, int a) {
		// Each channel is masked to 8 bits, so 256 wraps to 0; e.g. (255, 0, 0, 255) gives
		// 0xffff0000.
		this(((a & 0xff) << 24) | ((r & 0xff) << 16) | ((g & 0xff) << 8) | (b & 0xff));
	}

	public int getR() {
		// The mask drops the alpha byte, which >> would otherwise keep, sign bits included.
		return (argb >> 16) & 0xff;
	}

	public int getG() {
		return (argb >> 8) & 0xff;
	}

	public int getB() {
		return argb & 0xff;
	}

	/** The colour made opaque. */
	public int getRGB() {
		return argb | 0xff000000;
	}

	/** The colour with its alpha, usable as an Android colour int. */
	public int getRGBA() {
		return argb;
	}
}
