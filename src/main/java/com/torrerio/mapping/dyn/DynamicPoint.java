package com.torrerio.mapping.dyn;

/** A point drawn as its style's bitmap, or a dot of the style's size, aligned to the point and offset in pixels. */
public class DynamicPoint extends DynamicElement {
	/**
	 * Offsets are in pixels, not map units, and are zero by default.
	 */
	private float offsetX;
	private float offsetY;
	/**
	 * CENTER by default, so an unaligned point is centred on its location.
	 */
	private DynamicAlignment alignment = DynamicAlignment.CENTER;

	public DynamicPoint() {
		super(ElementType.POINT);
	}

	public float getOffsetX() { return offsetX; }
	public float getOffsetY() { return offsetY; }
	public void setOffset(float x, float y) { offsetX = x; offsetY = y; }
	public DynamicAlignment getAlignment() { return alignment; }
	public void setAlignment(DynamicAlignment alignment) { this.alignment = alignment; }
}
