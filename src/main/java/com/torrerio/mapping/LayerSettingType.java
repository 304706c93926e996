/*
 * Tells which LayerSetting subclass a setting is, by the kind of its dataset.
 */
package com.torrerio.mapping;

public enum LayerSettingType {
	VECTOR, GRID, IMAGE
}
