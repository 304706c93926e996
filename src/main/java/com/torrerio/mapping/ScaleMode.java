package com.torrerio.mapping;

/** What the scale bar shows: a rounded ground distance, the map's ratio, or the measured ground length of 1 cm. */
public enum ScaleMode {
	Level, MapScale, RealLength
}
