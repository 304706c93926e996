/*
 * Holds one part of a text: its string, its integer rotation and its anchor point, which start as
 * an empty string, 0 and (0, 0). setAnchorPoint stores a copy, so a later change to the caller's
 * point does not move the anchor.
 */
package com.torrerio.data;

public class TextPart {
	private String text = "";
	private int rotation;
	private Point2D anchorPoint = new Point2D();

	public TextPart() {
	}

	public void setText(String text) {
		this.text = text;
	}

	public void setRotation(int rotation) {
		this.rotation = rotation;
	}

	public void setAnchorPoint(Point2D point) {
		anchorPoint = new Point2D(point);
	}

	String getText() {
		return text;
	}

	int getRotation() {
		return rotation;
	}

	Point2D getAnchorPoint() {
		return anchorPoint;
	}

	public void dispose() {
	}
}
