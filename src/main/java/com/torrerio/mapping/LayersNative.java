/*
 * Declares the JNI entry points for a map's top-level layer collection, addressed by the
 * collection's native handle. Layers are found by name, caption or index; they are added from a
 * dataset, optionally with a theme, inserted, moved by index and removed singly, by range or all
 * at once. Insert and add calls return the new native layer handle as a long.
 */
package com.torrerio.mapping;

class LayersNative {
    public static native int jni_GetCount(long nativeHandle);

    public static native int jni_IndexOf(long nativeHandle, String name);

    public static native int jni_IndexOfByCaption(long nativeHandle, String caption);

    public static native long jni_GetItemByIndex(long nativeHandle, int index);

    public static native long jni_GetItemDatasetByIndex(long nativeHandle, int index);

    public static native void jni_StopRenderMap(long nativeHandle);
    
    public static native long jni_Insert(long layersHandle, long layer, int index);

    public static native long jni_InsertGroup(long layersHandle, String caption, int index);

    public static native long jni_AddLayer(long layersHandle, long datasetHandle, boolean isVisible);

    public static native long jni_AddLayerWithTheme(long layersHandle, long datasetHandle, long themeHandle, boolean isVisible);

    /**
     * Moves a layer that currently sits in a group into this collection at the given index,
     * reporting success as a boolean.
     */
    public static native boolean jni_AddLayerFromGroup(long layersHandle, long layerHandle, int index);

    public static native boolean jni_Contains(long nativeHandle, String name);

    public static native boolean jni_MoveDown(long nativeHandle, int index);

    public static native boolean jni_MoveUp(long nativeHandle, int index);

    public static native boolean jni_MoveBottom(long nativeHandle, int index);

    public static native boolean jni_MoveToTop(long nativeHandle, int index);

    public static native boolean jni_MoveTo(long nativeHandle, int sourceIndex, int targetIndex);

    public static native boolean jni_Remove(long nativeHandle, long layer, boolean dispose);

    /**
     * Unlike jni_Remove, which returns a boolean, the index-based and range removals return an int
     * from the native side.
     */
    public static native int jni_RemoveByIndex(long nativeHandle, int index);

    public static native int jni_RemoveRange(long nativeHandle, int startIndex, int count);

    public static native void jni_Clear(long nativeHandle);
}
