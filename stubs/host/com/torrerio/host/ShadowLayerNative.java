// Stands in for the native GIS engine behind the LayerNative bridge (a Robolectric shadow).
package com.torrerio.host;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** Stands in for the native GIS engine's layer properties (see MapEngine). */
@Implements(className = "com.torrerio.mapping.LayerNative", isInAndroidSdk = false)
public class ShadowLayerNative {
	@Implementation
	protected static String jni_GetName(long handle) {
		return MapEngine.layer(handle).name;
	}

	@Implementation
	protected static String jni_GetCaption(long handle) {
		return MapEngine.layer(handle).caption;
	}

	@Implementation
	protected static void jni_SetCaption(long handle, String value) {
		MapEngine.layer(handle).caption = value;
	}

	@Implementation
	protected static String jni_GetDescription(long handle) {
		return MapEngine.layer(handle).description;
	}

	@Implementation
	protected static void jni_SetDescription(long handle, String value) {
		MapEngine.layer(handle).description = value;
	}

	@Implementation
	protected static boolean jni_GetIsVisible(long handle) {
		return MapEngine.layer(handle).visible;
	}

	@Implementation
	protected static void jni_SetIsVisible(long handle, boolean value) {
		MapEngine.layer(handle).visible = value;
	}

	@Implementation
	protected static boolean jni_GetIsSwipe(long handle) {
		return MapEngine.layer(handle).swipe;
	}

	@Implementation
	protected static void jni_SetIsSwipe(long handle, boolean value) {
		MapEngine.layer(handle).swipe = value;
	}

	@Implementation
	protected static boolean jni_GetIsSnapable(long handle) {
		return MapEngine.layer(handle).snapable;
	}

	@Implementation
	protected static void jni_SetIsSnapable(long handle, boolean value) {
		MapEngine.layer(handle).snapable = value;
	}

	@Implementation
	protected static boolean jni_GetSelectable(long handle) {
		return MapEngine.layer(handle).selectable;
	}

	@Implementation
	protected static void jni_SetSelectable(long handle, boolean value) {
		MapEngine.layer(handle).selectable = value;
	}

	@Implementation
	protected static boolean jni_GetIsSymbolScalable(long handle) {
		return MapEngine.layer(handle).symbolScalable;
	}

	@Implementation
	protected static void jni_SetIsSymbolScalable(long handle, boolean value) {
		MapEngine.layer(handle).symbolScalable = value;
	}

	@Implementation
	protected static double jni_GetSymbolScale(long handle) {
		return MapEngine.layer(handle).symbolScale;
	}

	@Implementation
	protected static void jni_SetSymbolScale(long handle, double value) {
		MapEngine.layer(handle).symbolScale = value;
	}

	@Implementation
	protected static double jni_GetMinVisibleScale(long handle) {
		return MapEngine.layer(handle).minVisibleScale;
	}

	@Implementation
	protected static void jni_SetMinVisibleScale(long handle, double value) {
		MapEngine.layer(handle).minVisibleScale = value;
	}

	@Implementation
	protected static double jni_GetMaxVisibleScale(long handle) {
		return MapEngine.layer(handle).maxVisibleScale;
	}

	@Implementation
	protected static void jni_SetMaxVisibleScale(long handle, double value) {
		MapEngine.layer(handle).maxVisibleScale = value;
	}

	@Implementation
	protected static double jni_GetMinVisibleGeometrySize(long handle) {
		return MapEngine.layer(handle).minVisibleGeometrySize;
	}

	@Implementation
	protected static void jni_SetMinVisibleGeometrySize(long handle, double value) {
		MapEngine.layer(handle).minVisibleGeometrySize = value;
	}

	@Implementation
	protected static long jni_GetDataset(long handle) {
		return MapEngine.layer(handle).dataset;
	}

	@Implementation
	protected static void jni_SetDataset(long handle, long value) {
		MapEngine.layer(handle).dataset = value;
	}

	@Implementation
	protected static long jni_GetTheme(long handle) {
		return MapEngine.layer(handle).theme;
	}

	@Implementation
	protected static long jni_GetDisplayFilter(long handle) {
		return MapEngine.layer(handle).displayFilter;
	}

	@Implementation
	protected static void jni_SetDisplayFilter(long handle, long value) {
		MapEngine.layer(handle).displayFilter = value;
	}

	@Implementation
	protected static long jni_GetStyle(long handle) {
		return MapEngine.layer(handle).style;
	}

	@Implementation
	protected static void jni_SetStyle(long handle, long value) {
		MapEngine.layer(handle).style = value;
	}

	@Implementation
	protected static boolean jni_GetRasterIsBackTransparent(long handle) {
		return MapEngine.layer(handle).backTransparent;
	}

	@Implementation
	protected static void jni_SetRasterBackTransparent(long handle, boolean value) {
		MapEngine.layer(handle).backTransparent = value;
	}

	@Implementation
	protected static int jni_GetRasterBackTransparentColor(long handle) {
		return MapEngine.layer(handle).backTransparentColor;
	}

	@Implementation
	protected static void jni_SetRasterBackTransparentColor(long handle, int value) {
		MapEngine.layer(handle).backTransparentColor = value;
	}

	@Implementation
	protected static int jni_GetTransparentColorTolerance(long handle) {
		return MapEngine.layer(handle).transparentColorTolerance;
	}

	@Implementation
	protected static void jni_SetTransparentColorTolerance(long handle, int value) {
		MapEngine.layer(handle).transparentColorTolerance = value;
	}

	@Implementation
	protected static boolean jni_GetSpecialValueTransparent(long handle) {
		return MapEngine.layer(handle).specialValueTransparent;
	}

	@Implementation
	protected static void jni_SetSpecialValueTransparent(long handle, boolean value) {
		MapEngine.layer(handle).specialValueTransparent = value;
	}

	@Implementation
	protected static double jni_GetGridSpecialValue(long handle) {
		return MapEngine.layer(handle).specialValue;
	}

	@Implementation
	protected static void jni_SetGridSpecialValue(long handle, double value) {
		MapEngine.layer(handle).specialValue = value;
	}

	@Implementation
	protected static int jni_GetGridSpecialValueColor(long handle) {
		return MapEngine.layer(handle).specialValueColor;
	}

	@Implementation
	protected static void jni_SetGridSpecialValueColor(long handle, int value) {
		MapEngine.layer(handle).specialValueColor = value;
	}

	@Implementation
	protected static void jni_SetIsEditable(long handle, int status, boolean value) {
		MapEngine.layer(handle).editable = value;
	}

	@Implementation
	protected static boolean jni_GetIsEditable(long handle) {
		return MapEngine.layer(handle).editable;
	}

	@Implementation
	protected static boolean jni_SetOpaqueRate(long handle, int value) {
		MapEngine.layer(handle).opaqueRate = value;
		return true;
	}

	@Implementation
	protected static void jni_Reset(long handle) {
		MapEngine.layer(handle).reset();
	}

	@Implementation
	protected static long jni_GetSelection(long handle) {
		MapEngine.LayerState l = MapEngine.layer(handle);
		if (l.selection == 0) {
			l.selection = Handles.put(new MapEngine.SelectionState());
		}
		return l.selection;
	}

	@Implementation
	protected static boolean jni_IsVisibleScale(long handle, double scale) {
		MapEngine.LayerState l = MapEngine.layer(handle);
		return (l.minVisibleScale == 0 || scale >= l.minVisibleScale) && (l.maxVisibleScale == 0 || scale <= l.maxVisibleScale);
	}
}
