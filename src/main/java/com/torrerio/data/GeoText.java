/*
 * Text geometry built from one TextPart. The anchor point becomes its part, then the text and
 * rotation are set.
 */
package com.torrerio.data;

public class GeoText extends Geometry {

	public GeoText() {
		super(GeometryType.GEOTEXT);
	}

	public GeoText(TextPart part) {
		this();
		Point2D anchor = part.getAnchorPoint();
		// The anchor part is added before the text is set.
		GeometryNative.jni_AddPart(getHandle(), new double[] { anchor.getX(), anchor.getY() });
		GeometryNative.jni_SetText(getHandle(), part.getText(), part.getRotation());
	}

	GeoText(long handle, boolean disposable) {
		super(handle, disposable);
	}
}
