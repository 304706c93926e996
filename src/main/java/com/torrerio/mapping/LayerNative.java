/*
 * Declares the JNI entry points for a single map layer. Each one takes the native layer handle as
 * its first argument, and the bodies live in a native library rather than in Java. They form get
 * and set pairs for raster display (stretch, brightness, contrast, transparency, band indexes,
 * grid special values), caching, sub-layers, visible-scale range and symbol scaling, and the
 * layer's visible, swipe, editable, snappable and selectable flags. Related native objects such as
 * the dataset, style, theme, selection and display filter are passed and returned as long handles,
 * not Java objects.
 */
package com.torrerio.mapping;

class LayerNative {
	/**
	 * Takes the layer's native handle and acts on the native event handle attached to it.
	 */
	public static native void jni_DeleteSelfEventHandle(long handle);

   public static native void jni_StopRenderMap(long handle);
   
    public static native void jni_SetImageStretchType(long layerHandle, int type);

    public static native int jni_GetImageStretchType(long handle);

    public static native boolean jni_GetRasterIsBackTransparent(long handle);

    public static native void jni_SetRasterBackTransparent(long handle, boolean rasterIsBackTransparent);

    public static native int jni_GetRasterBackTransparentColor(long handle);

    public static native void jni_SetRasterBackTransparentColor(long handle, int rasterBackTransparentColor);

    public static native void jni_Reset(long handle);

    public static native int jni_GetBrightness(long handle);

    /**
     * Unlike jni_SetContrast, this setter returns an int from the native side.
     */
    public static native int jni_SetBrightness(long handle, int brightness);

    public static native int jni_GetContrast(long handle);

    public static native void jni_SetContrast(long handle, int contrast);

    public static native void jni_RemoveCache(long handle);

    public static native int jni_getCacheMaxSize(long handle);

    public static native void jni_setCacheMaxSize(long handle, int cacheMaxSize);

    /**
     * Visible sub-layers are exchanged as a single String, not a list; the all-sub-layers and
     * title getters below also return one String each.
     */
    public static native String jni_getVisibleSubLayers(long handle);

    public static native void jni_setVisibleSubLayers(long handle, String visibleSubLayers);

    public static native String jni_getAllSubLayers(long handle);
    
    public static native String jni_getAllSubLayersTitle(long handle);
    
    public static native String jni_getMapLayersID(long handle);

    public static native void jni_setMapLayersID(long handle, String mapLayersID);

    public static native int jni_GetDispalayColorSpaceType(long handle);

    public static native void jni_SetDispalayColorSpaceType(long handle,int value);

    /**
     * Display band indexes are passed as an int array and read back the same way.
     */
    public static native void jni_SetDisplayBandIndexes(long handle,int[] band);
    
    public static native int[] jni_GetDisplayBandIndexes(long handle );

    public static native void jni_SetTransparentColorTolerance(long handle,int tolerance);
    
    public static native int jni_GetTransparentColorTolerance(long handle); 

    public static native boolean jni_GetSpecialValueTransparent(long handle);

    public static native void jni_SetSpecialValueTransparent(long handle, boolean isSpecialValueTransparent);

    public static native double jni_GetGridSpecialValue(long handle);

    public static native void jni_SetGridSpecialValue(long handle, double gridSpecialValue);

    public static native int jni_GetGridSpecialValueColor(long handle);

    public static native void jni_SetGridSpecialValueColor(long handle, int gridSpecialValueColor);

    public static native int jni_GridGetOpaqueRate(long handle);

    /**
     * Returns an int, while jni_SetOpaqueRate below returns a boolean.
     */
    public static native int jni_SetGridOpaqueRate(long handle, int opaqueRate);

    /**
     * Returns the native handle of the display filter; jni_SetDisplayFilter takes such a handle
     * back.
     */
    public static native long jni_GetDisplayFilter(long handle);

    public static native void jni_SetDisplayFilter(long handle, long displayFilterHandle);
    
    public static native int jni_GetImageDisplayMode(long handle);

    public static native void jni_SetImageDisplayMode(long handle, int imageDisplayMode);
    
    /**
     * Takes map coordinates, a tolerance and a recordset handle, and returns its result as a
     * native handle.
     */
    public static native long jni_HitTest(long handle, double x, double y, double tolerance, long recordset);

    public static native boolean jni_GetGaussianStretchIsMidFactor(long handle);

    public static native void jni_SetGaussianStretchIsMidFactor(long handle, boolean IsMidFactor);

    public static native boolean jni_SetOpaqueRate(long handle, int opaqueRate);

    public static native double jni_GetSymbolScale(long handle);
    
    public static native double jni_GetGaussianStretchRatioFactor(long handle);

    public static native void jni_SetGaussianStretchRatioFactor(long handle, double gaussianStretchRatioFactor);

    public static native double jni_GetStandardDeviationStretchFactor(long handle);

    public static native void jni_SetStandardDeviationStretchFactor(long handle, double standardDeviationStretchFactor);

    /**
     * Gets and sets the layer's dataset as a native handle; jni_SetDataset takes the dataset
     * handle rather than a Java object.
     */
    public static native long jni_GetDataset(long handle);

    public static native void jni_SetDataset(long handle, long datasetHandle);

    public static native long jni_GetStyle(long handle);

    public static native void jni_SetStyle(long handle, long styleHandle);

    public static native String jni_GetName(long handle);

    public static native boolean jni_GetIsVisible(long handle);

    public static native void jni_SetIsVisible(long handle, boolean isVisible);

    public static native boolean jni_GetIsSwipe(long handle);

    public static native void jni_SetIsSwipe(long handle, boolean isSwipe);

    public static native boolean jni_GetIsEditable(long nativeHandle);

    /**
     * Besides the flag, the editable setter takes an extra int status argument that the getter
     * does not return.
     */
    public static native void jni_SetIsEditable(long nativeHandle, int status,boolean isEditable);

    public static native boolean jni_GetIsSnapable(long nativeHandle);

    public static native void jni_SetIsSnapable(long nativeHandle, boolean isSnapable);

    public static native boolean jni_GetSelectable(long nativeHandle);

    public static native void jni_SetSelectable(long nativeHandle, boolean Selectable);

    public static native String jni_GetCaption(long handle);

    public static native void jni_SetCaption(long handle, String caption);

    public static native String jni_GetDescription(long handle);

    public static native void jni_SetDescription(long handle, String Description);

    /**
     * The theme and selection getters below both return native handles that the caller must wrap
     * on the Java side.
     */
    public static native long jni_GetTheme(long handle);

    public static native long jni_GetSelection(long handle);

    /**
     * The minimum and maximum visible scales are separate setters; jni_IsVisibleScale asks the
     * native side whether a given scale falls within them.
     */
    public static native double jni_GetMinVisibleScale(long handle);

    public static native void jni_SetMinVisibleScale(long handle, double minVisibleScale);

    public static native double jni_GetMaxVisibleScale(long handle);

    public static native void jni_SetMaxVisibleScale(long handle, double maxVisibleScale);

    public static native double jni_GetMinVisibleGeometrySize(long handle);

    public static native void jni_SetMinVisibleGeometrySize(long handle, double Size);

    public static native boolean jni_IsVisibleScale(long handle, double scale);

    public static native boolean jni_GetIsSymbolScalable(long handle);

    public static native void jni_SetIsSymbolScalable(long handle, boolean isSymbolScalable);
       
    public static native void jni_SetSymbolScale(long handle, double symbolScale);

    public static native int jni_GetStandardHistSize(long handle);

    public static native void jni_SetStandardHistSize(long handle, int standardHistSize);

    /**
     * The histogram size is passed next to the count array, and the getter needs the same size to
     * know how many counts to return.
     */
    public static native void jni_SetStandardHistCount(long handle,int standardHistSize, int[] standardHistCount);

    public static native int[] jni_GetStandardHistCount(long handle, int standardHistSize);
}
