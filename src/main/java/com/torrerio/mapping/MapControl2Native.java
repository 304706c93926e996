/*
 * Declares the Java-to-native bridge for the OpenGL map control as static native methods only, so
 * the class holds no state and needs no instance. jni_New is the only method that takes a
 * MapControl2 and returns a long. Most other methods take a long handle as their first argument.
 * Map objects such as layers, snap settings and navigation cross the boundary as long values, and
 * colors cross as ints.
 */
package com.torrerio.mapping;

import android.graphics.Bitmap;
import android.view.Surface;

/**
 * Package-private, so only classes in com.torrerio.mapping can call these natives.
 */
class MapControl2Native {
	
	//构造和析构等基本方法
	public static native long jni_New(MapControl2 mapControl);
	
	public static native void jni_Delete(long handle);
	
	public static native long jni_OnCreate(long handle);

	public static native long jni_OnDestroy(long handle);

	public static native boolean jni_CreateTexture(long handle, Bitmap bitmap);
	
	/**
	 * Unlike its neighbours, this method takes the Surface first and the handle second, so keep
	 * the argument order when calling it.
	 */
	public static native long jni_InitSurface(Surface surface, long handle);

	public static native boolean jni_SetSize(long handle,int width, int height);

	/**
	 * Width and height are passed on every paint call, separately from the size given to
	 * jni_SetSize.
	 */
	public static native void jni_Paint(long handle,int mapWidth, int mapHeight);

	public static native void jni_OnTimer(long handle,int id);
	
	/**
	 * Passes the MapControl2 again alongside its handle, as jni_New does.
	 */
	public static native void jni_SetPaintCostFunc(long handle,MapControl2 mapControl2);

	public static native void jni_RefreshTaskMapControl(long handle,boolean isForcePaint);

	//日常使用方法
	
	public static native void jni_OutputMap(long handle,Bitmap bmp, int offx, int offy, int left,int top,int right, int bottom);
	
	/**
	 * Returns a long rather than a Java Navigation, so the caller must wrap the value itself; the
	 * Ex variant and jni_GetEditHistory below follow the same pattern.
	 */
	public static native long jni_GetNavigation(long handle);
	
	public static native long jni_GetNavigationEx(long handle);
	
	public static native long jni_GetEditHistory(long handle);
	
	/**
	 * The action and its handler type cross as plain ints, so callers must convert their enum
	 * values to ints before the call.
	 */
	public static native void jni_SetAction(long handle,int action, int handlerType);

	public static native int jni_GetUserAction(long handle);
	
	public static native void jni_Refresh(long handle);

	/**
	 * The target center is split into separate x and y doubles instead of a Point2D.
	 */
	public static native boolean jni_PanTo(long handle, double centerX,double centerY, int duration);
	
	public static native boolean jni_ZoomTo(long handle, double scale, int duration);
	
	public static native boolean jni_CancelAnimation(long handle);
	
	public static native long jni_GetCollector(long handle);
	
	public static native long jni_GetMap(long handle);
	
	public static native boolean jni_Submit(long handle);
	
	public static native boolean jni_Cancel(long handle);
	
	public static native void jni_SetSlectMode(long handle,int selectMode);
	
	public static native int jni_GetSelectMode(long handle);
	
	public static native void jni_SetSnapSetting(long handle,long snapSettingPoint);
	
	public static native long jni_GetSnapSetting(long handle);
	
	public static native void jni_SetSelectionTolerance(long handle,double selectionTolerance);
	
	public static native double jni_GetSelectionTolerance(long handle);
	
	public static native boolean jni_OnSelect(long handle,int x, int y);

	/**
	 * The layer is passed as a long value, not as a Layer object.
	 */
	public static native boolean jni_AppointEditGeometry(long handle,int geometryID, long handleLayer);
	
	public static native long jni_GetEditLayer(long handle);
	
	public static native long jni_GetCurrentGeometry(long handle);
	
	public static native boolean jni_DeleteCurrentGeometry(long handle);
	
	/**
	 * Pairs an array of long layer values with an int array of geometry entries, next to the
	 * handle.
	 */
	public static native long jni_GetMultiSelected(long handle,long[] layerSelected,int[] geometrySelected);
	
	/**
	 * Takes an index plus three plot values for pair, line and area, while the Java wrapper's
	 * setPlotSymbol receives only two ids.
	 */
	public static native void jni_SetPlotSymbol(long handle,int nIndex, long nPairPlot, long nLinePlot, long nAreaPlot);
	
	/**
	 * Takes no map handle, only a library path, and returns the library as a long.
	 */
	public static native long jni_AddPlotLibrary(String strPlotLibraryPath);
	
	/**
	 * Takes only the library value returned by jni_AddPlotLibrary, again with no map handle.
	 */
	public static native void jni_RemovePlotLibrary(long nPlotLibrary);
	
	public static native int jni_GetStrokeColor(long handle);
	
	public static native void jni_SetStrokeColor(long handle,int color);
	
	public static native int jni_GetStrokeFillColor(long handle);
	
	public static native void jni_SetStrokeFillColor(long handle,int color);
	
	public static native double jni_GetStrokeWidth(long handle);
	
	public static native void jni_SetStrokeWidth(long handle,double dStrokeWidth);
	
	public static native int jni_GetNodeColor(long handle);
	
	public static native void jni_SetNodeColor(long handle,int color);
	
	public static native double jni_GetNodeSize(long handle);
	
	public static native void jni_SetNodeSize(long handle,double dNodeSize);
	
	public static native int jni_GetObjectColor(long handle);
	
	public static native void jni_SetObjectColor(long handle,int color);
	
	public static native double jni_GetObjectWidth(long handle);
	
	public static native void jni_SetObjectWidth(long handle,double dObjectWidth);
	
	public static native double jni_GetCacheMapAngle(long handle);

	//放大镜相关方法

	public static native void jni_SetMagnifierEnabled(long handle,boolean isEnabled);

	public static native boolean jni_IsMagnifierEnabled(long handle);

	public static native void jni_SetMagnifierRadius(long handle,int radius);

	public static native int jni_GetMagnifierRadius(long handle);

	public static native void jni_SetMagnifierCrossColor(long handle,int color);

	public static native int jni_GetMagnifierCrossColor(long handle);
	
	/**
	 * Touch points arrive as parallel int arrays mx and my together with pointerCount, so any
	 * fractional touch coordinates are dropped to ints before the call.
	 */
	public static native boolean jni_OnTouchEvent(long handle,int action, int pointerCount, int pointerId, int[] mx, int[] my);

	/**
	 * 撤销
	 */
	public static native boolean jni_Undo(long handle);
	
	/**
	 * 重做
	 */
	public static native boolean jni_Redo(long handle);
	
	public static native void jni_EditActionUpEvent(long handle);

	/**
     * 添加标绘符号
     * @param nMapControlRef mapcontrol 的对象句柄
     * @param plotLibrary 标绘库id
     * @param nSymbolID 标绘图形的id
     * @param dXs  标绘图形的x坐标串
     * @param dYs  标绘图形的y坐标串
     */
	public static native void jni_AddPlotObject(long nMapControlRef,long plotLibrary, long nSymbolID,double[] dXs, double[] dYs);

	/**
	 * 添加触摸点
	 * @param nMapControlRef
	 * @param x 触摸点的x坐标
	 * @param y 触摸点的y坐标
	 */
	public static native void jni_AddTouchPoint(long nMapControlRef,int x,int y);

	/**
	 * 设置交互旋转是否可用
	 * @param nMapControlRef
	 * @param isTouchRotateEnable true为可用，false为不可用
	 */
	public static native void jni_EnableRotateTouch(long nMapControlRef,boolean isTouchRotateEnable);

	/**
	 * 设置交互倾斜是否可用
	 * @param nMapControlRef
	 * @param isTouchSlantEnable true为可用，false为不可用
	 */
	public static native void jni_EnableSlantTouch(long nMapControlRef,boolean isTouchSlantEnable);

	/**
	 * This count goes with jni_GetSnappedElements below.
	 */
	public static native int jni_GetSnappedElementCount(long nMapControlRef);

	/**
	 * Takes five parallel arrays: result and layer ints, node index ints, and x and y doubles.
	 */
	public static native void jni_GetSnappedElements(long nMapControlRef, int[] nResultArray, int[] nLayerArray, int[] nNodeIndexArrayArray, double[] dXArray, double[] dYArray);
}
