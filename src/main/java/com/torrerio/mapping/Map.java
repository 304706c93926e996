/*
 * Wraps a native map object held through a handle: nearly every getter and setter first checks
 * that the handle is still live, then forwards to MapNative. A map is either created fresh
 * (optionally bound to a workspace) or wraps a handle owned by a map control or surface view.
 * setWorkspace binds a workspace and registers a save listener, open loads a named map from that
 * workspace, close drops the Java layer wrappers and closes the native map, and dispose deletes
 * the native object. On the Java side the class keeps lazily built wrappers (layers, tracking and
 * screen layers, background style, coordinate system), a modified flag that combines with layer
 * changes to decide whether saving is needed, and a list of view-state operations recorded while a
 * map control is attached. Static callbacks invoked from native code pass events on to the map
 * control or to listeners, and in OpenGL mode open and close run on a worker thread while the
 * caller polls.
 */
package com.torrerio.mapping;

import com.torrerio.data.CoordSysTransMethod;
import com.torrerio.data.CoordSysTransParameter;
import com.torrerio.data.DatasetImage;
import com.torrerio.data.DatasetType;
import com.torrerio.data.Datasource;
import com.torrerio.data.EncodeType;
import com.torrerio.data.Environment;
import com.torrerio.data.GeoStyle;
import com.torrerio.data.InternalHandle;
import com.torrerio.data.InternalHandleDisposable;
import com.torrerio.data.MapSaveListener;
import com.torrerio.data.Maps;
import com.torrerio.data.Point;
import com.torrerio.data.Point2D;
import com.torrerio.data.Point2Ds;
import com.torrerio.data.Point3D;
import com.torrerio.data.PrjCoordSys;
import com.torrerio.data.Rectangle2D;
import com.torrerio.data.Workspace;
import com.torrerio.data.WorkspaceVersion;

import java.util.ArrayList;
import java.util.Vector;

public class Map extends InternalHandleDisposable {
    
    /**
     * Starts at 255 (256 - 1). initNative pushes this size to the native map, but
     * getImageSizeWidth reports it only when a map control is attached; otherwise it reports 256.
     */
    private int imageWidth = 256 - 1;
    
    /**
     * Starts at 255, like imageWidth, and is reported by getImageSizeHeight only when a map
     * control is attached.
     */
    private int imageHeight = 256 - 1;
    
    /**
     * Replaced by a new Legend on every getLegend call rather than reused.
     */
    private Legend legend;
    
    /**
     * Set by setWorkspace. close, dispose and the save methods check that its handle is still
     * non-zero before using it.
     */
    private Workspace workspace = null;

    /**
     * Built lazily by getLayers from the native layers handle. clearLayers sets it back to null,
     * so the next getLayers call builds a fresh wrapper over the current native layers.
     */
    private Layers layers = null;

    /**
     * Cached after the first getTrackingLayer call that gets a non-zero native handle; open and
     * close do not reset it.
     */
    private TrackingLayer trackingLayer = null;

    private ScreenLayer screenLayer = null;

    /**
     * Filled on the first getBackgroundStyle call from the native style handle and returned as is
     * afterwards.
     */
    private GeoStyle backgroundStyle = null;

    /**
     * Filled on the first getPrjCoordSys call that gets a non-zero native handle.
     */
    private PrjCoordSys prjCoordSys = null;

    /**
     * Wrapper over the native transformation parameter, created on the first
     * getDynamicPrjTransParameter call.
     */
    private CoordSysTransParameter dynamicPrjTransParameter = null;

    Layer layer = null;

    boolean hasEditableLayer = false;

    /**
     * Set to true by setWorkspace with a non-null workspace and by openMap, and to false by
     * closeMap; save, save(String) and saveAs throw while it is false.
     */
    boolean opened = false;

    /**
     * Holds no duplicates and no nulls; openMap binds each of these to the freshly built Layers
     * after a successful open.
     */
    private Vector<LayersStateListener> layersStateListeners = new Vector<LayersStateListener>();

    /**
     * The single listener that mapLoadedCallback notifies; setting it again replaces the previous
     * one.
     */
    private MapLoadedListener mapLoadedListener = null;

    boolean busy = false;

    /**
     * Set only by the constructor that wraps a control's handle. Its presence decides the reported
     * image size, the zoom limit passed to coordinate conversions, whether view-state operations
     * are recorded, and how refresh and native callbacks are routed.
     */
    private AbstractMapControl mapControl = null;

    /**
     * Result of registering this map for native events; only the public constructors store it.
     */
    private long registeredEvents = 0;

    /**
     * Each listener is told mapOpened after openMap and mapClosed after closeMap closes a
     * workspace-bound map.
     */
    private Vector<MapOperateListener> mapOperateListeners = new Vector<MapOperateListener>();

    /**
     * setViewBounds, setCenter and setScale notify these listeners before the native value
     * changes, while zoom and viewEntire notify them afterwards with values read back from native
     * code.
     */
    Vector<MapParameterChangedListener> parameterChangedListeners = new Vector<MapParameterChangedListener>();
    

    /**
     * Null until setCachedBounds is first called; getCachedBounds falls back to the live view
     * bounds while it is null.
     */
    private Rectangle2D cacheBounds = null;
    

    /**
     * close sets this to true before closing; open, setWorkspace and dispose set it back to false.
     */
    boolean closed = false;
    

    /**
     * Assigned only with non-null values through setMapView, so once set it cannot be cleared
     * here.
     */
    private MapView mapView = null;

    /**
     * Static, so a single translator listener is shared by every Map instance; the most recent set
     * or remove call on any map decides which listener firePrjCoordSysTranslator uses.
     */
    static transient PrjCoordSysTranslatorListener prjCoordSysTranslatorListener;
    
    /**
     * Filled on the first getOverlapDisplayedOptions call that gets a non-zero native handle.
     */
    private MapOverlapDisplayedOptions overlapDisplayedOptions = null;
    
    /**
     * Created once in setWorkspace and reused across workspaces; when the workspace invokes it, it
     * runs saveMapAndGetName.
     */
    private MapSaveListener mapSaveListener = null;
    
    /**
     * Java-side dirty flag read by needsSave; setModified writes it along with the native flag
     * that isModified reads.
     */
    private boolean modified = false;



    /**
     * 记录地图状态操作
     */
    public class MapStatusOperation {
        /**
         * Each recorded entry sets only mOperation and the one field that belongs to that
         * operation; the other fields keep these defaults (scale 0, centre and bounds at the
         * origin), and VIEWENTIRE entries carry no value at all.
         */
        public Operation mOperation = Operation.NONE;

        public double mScale = 0;

        public Point2D mCenter = new Point2D(0, 0);

        public Rectangle2D mViewBounds = new Rectangle2D(0, 0, 0, 0);

        /**
         * Package-private, so only code in this package creates history entries.
         */
        MapStatusOperation() {
        }
    }

    /**
     * 地图的状态操作
     */
    public enum Operation {

        /**
         * 全幅显示
         */
        VIEWENTIRE,

        /**
         * 移动中心
         */
        SETCENTER,

        /**
         * 设置比例尺
         */
        SETSCALE,

        /**
         * 设置显示范围
         */
        SETVIEWBOUNDS,

        /**
         * 无状态操作
         */
        NONE
    }

    /**
     * 事务回退状态保存
     */
    public Vector<MapStatusOperation> mMapStatusOperation = new Vector<Map.MapStatusOperation>();

    /**
     * Map类的构造方法。
     */
    public Map() {
        // Creates a new native map; unlike the constructor that wraps a control's handle, this
        // passes true to setHandle.
        long handle = MapNative.jni_New();
        setHandle(handle, true);
        // Registers this object as the target of native events such as the angle, refresh, load
        // and timer callbacks below.
        registeredEvents = MapNative.jni_RegisteAllEvents(handle, this);
        // Must follow setHandle, because initNative calls setImageSize, which throws when the
        // handle is still 0.
        initNative();
        // "UntitledMap" is the name that save() treats as unnamed, generating a free name before
        // it saves.
        MapNative.jni_SetName(getHandle() , "UntitledMap");
        // A freshly created map starts with its native modified flag cleared.
        MapNative.jni_SetModified(getHandle(), false);
    }

    /**
     * Wraps a handle that a map control already owns: setHandle gets false, initNative is not
     * called so the native state is kept as is, and the control is stored so history recording and
     * callbacks reach it.
     */
    private Map(long handle, AbstractMapControl control) {
        setHandle(handle, false);
        mapControl = control;
        MapNative.jni_RegisteAllEvents(handle, this);
        MapNative.jni_SetName(getHandle() , "UntitledMap");
        MapNative.jni_SetModified(getHandle(), false);
    }

    /**
     * The control argument is not stored, so mapControl stays null and this map reports the
     * default 256-pixel image size.
     */
    private Map(long handle, MapSurfaceView control) {
        setHandle(handle, true);
        MapNative.jni_RegisteAllEvents(handle, this);
        MapNative.jni_SetName(getHandle() , "UntitledMap");
        MapNative.jni_SetModified(getHandle(), false);
    }
    
    public Map(Workspace currentWorkspace) {
      
        // Both a null workspace and one whose native handle is already 0 are rejected before any
        // native map is created.
        if (null == currentWorkspace) {
            String message = ResourceMessages
                    .getMessage("workspace",
                            "Global_ArgumentNull",
                            "mapping_resources");
            throw new IllegalArgumentException(message);
        }
        if (0 == InternalHandle.getHandle(currentWorkspace)) {
            String message = ResourceMessages
                    .getMessage("workspace",
                            "Global_ArgumentObjectHasBeenDisposed",
                            "mapping_resources");
            throw new IllegalArgumentException(message);
        }

        long handle = MapNative.jni_New();
        setHandle(handle, true);
        registeredEvents = MapNative.jni_RegisteAllEvents(handle, this);
        initNative();
        
        // Because this.workspace is still null, setWorkspace does not return early: it closes the
        // empty map, binds the native workspace, registers the save listener and marks the map
        // opened.
        this.setWorkspace(currentWorkspace);
        this.workspace = currentWorkspace;
        MapNative.jni_SetName(getHandle() , "UntitledMap");
        MapNative.jni_SetModified(getHandle(), false);
        
    }
    /**
     * 为地图对象添加图层状态监听器。
     * 
     * @param listener
     *            要添加的监听器。
     */
    void addLayersStateListener(LayersStateListener listener) {
        // A null listener or one that is already present is ignored, so each listener appears at
        // most once.
        if (null != listener
                && !layersStateListeners.contains(listener)) {
            layersStateListeners.add(listener);
        }
    }

    /**
     * 移除指定的图层的监听器
     * 
     * @param listener
     *            要移除的监听器。
     * @return 指定的监听器移除成功则返回true，否则为false。
     */
    boolean removeLayersStateListener(LayersStateListener listener) {
        if (null != listener) {
            // indexOf compares with equals and only the first match is removed, which is the only
            // one since adds are deduplicated.
            int index = layersStateListeners.indexOf(listener);
            if (index != -1) {
                layersStateListeners.remove(index);
                return true;
            } else {
                return false;
            }
        }
        return false;
    }



    /**
     * 停止当前地图正在渲染的任务
     * 
     * @param isStopTrackingLayerDrawing
     *            是否同时停止跟踪图层渲染
     */
    protected void stopRenderMap(boolean isStopTrackingLayerDrawing) {
        // Called before changes that redraw the map (background style, projection, scale) and at
        // the start of closeMap; the flag says whether tracking-layer drawing stops too.
        if (getHandle() == 0) {
            String message = ResourceMessages.getMessage(
                    "setAddtionalSetting(LayerSetting layerSetting)",
                    "Handle_ObjectHasBeenDisposed", "mapping_resources");
            throw new IllegalStateException(message);
        }
        MapNative.jni_StopRenderMap(getHandle(), isStopTrackingLayerDrawing);
    }

    /**
     * 设置地图操作监听器
     * 
     * @param listener 要添加的监听器
     */
    public void setMapOperateListener(MapOperateListener listener) {
        // Adds to the listener list rather than replacing it; null and duplicate listeners are
        // ignored.
        if (null != listener
                && !mapOperateListeners.contains(listener)) {
            mapOperateListeners.add(listener);
        }
    }

    /**
     * 移除监听器队列中的指定监听器
     * 
     * @param listener
     *            要移除的监听器
     * @return 要移除的监听器是否被成功移除，没有要移除的监听器也为false。
     */
    public boolean removeMapOperateListener(MapOperateListener listener) {
        // Returns false both for a null listener and for one that was never added.
        if (null != listener) {
            int index = mapOperateListeners.indexOf(listener);
            if (index != -1) {
                mapOperateListeners.remove(index);
                return true;
            } else {
                return false;
            }
        }
        return false;
    }

    /**
     * 获取当前地图名称
     * 
     * @return 地图名称。
     */
    public String getName() {
        if (getHandle() == 0) {
            String message = ResourceMessages.getMessage("getName()",
                    "Handle_ObjectHasBeenDisposed", "mapping_resources");
            throw new IllegalStateException(message);
        }
        return MapNative.jni_GetName(getHandle());
    }

    /**
     * 获取地图描述。
     * @return  地图描述。
     */
    public String getDescription() {
        if (getHandle() == 0) {
            String message = ResourceMessages.getMessage("getDescription()",
                    "Handle_ObjectHasBeenDisposed", "mapping_resources");
            throw new IllegalStateException(message);
        }
        return MapNative.jni_GetDescription(getHandle());
    }
    /**
     * 设置地图描述。
     * @param value  新的地图描述信息。
     */
    
    public void setDescription(String value) {
        if (getHandle() == 0) {
            String message = ResourceMessages.getMessage("setDescription(String value)",
                    "Handle_ObjectHasBeenDisposed", "mapping_resources");
            throw new IllegalStateException(message);
        }
        // A null description is stored as an empty string; the Java modified flag is set before
        // the native call.
        String description = value == null ? "" : value;
        modified = true;
        MapNative.jni_SetDescription(getHandle(), description);
    }

    /**
     * 获得地图旋转角度
     * 
     * @return 地图旋转角度(角度制)
     */
    public double getAngle() {
        if (getHandle() == 0) {
            String message = ResourceMessages.getMessage("getAngle()",
                    "Handle_ObjectHasBeenDisposed", "mapping_resources");
            throw new IllegalStateException(message);
        }
        return MapNative.jni_GetAngle(getHandle());
    }

    /**
     * The array is passed to native code as given, with no length or null check here.
     */
    public void setProjectMatrix(float[] src){
        if (getHandle() == 0) {
            String message = ResourceMessages.getMessage("ssetProjectMatrix(float [] src))",
                    "Handle_ObjectHasBeenDisposed", "mapping_resources");
            throw new IllegalStateException(message);
        }
        MapNative.jni_SetProjectionMatrix(getHandle(), src);
    }
    
    /**
     * Same pattern as setProjectMatrix: the array goes straight to native code without checks.
     */
    public void setTransformMatrix(float[] src){
        if (getHandle() == 0) {
            String message = ResourceMessages.getMessage("ssetProjectMatrix(float [] src))",
                    "Handle_ObjectHasBeenDisposed", "mapping_resources");
            throw new IllegalStateException(message);
        }
        MapNative.jni_SetTransformMatrix(getHandle(), src);
    }
    
    /**
     * The integer map type is passed to native code unchanged, with no range check here.
     */
    public void setARMapType(int mapType) {
        if (getHandle() == 0) {
            String message = ResourceMessages.getMessage("ssetProjectMatrix(float [] src))",
                    "Handle_ObjectHasBeenDisposed", "mapping_resources");
            throw new IllegalStateException(message);
        }
    	MapNative.jni_SetARMapType(getHandle(), mapType);
    }
    
    /**
     * Returns whatever integer native code holds for the AR map type.
     */
    public int getARMapType() {
        if (getHandle() == 0) {
            String message = ResourceMessages.getMessage("ssetProjectMatrix(float [] src))",
                    "Handle_ObjectHasBeenDisposed", "mapping_resources");
            throw new IllegalStateException(message);
        }
		return MapNative.jni_GetARMapType(getHandle());
    }
    
    /**
     * 设置地图旋转角度。
     * 
     * @param value
     *            新的旋转角度（角度制）
     */
    public void setAngle(double value) {
        if (getHandle() == 0) {
            String message = ResourceMessages.getMessage("setAngle(double value)",
                    "Handle_ObjectHasBeenDisposed", "mapping_resources");
            throw new IllegalStateException(message);
        }

        // Neither sets the modified flag nor notifies parameter listeners; in this class
        // angleChanged is sent only from angleChangeCallback.
        MapNative.jni_SetAngle(getHandle(), value);
    }
    /**
     * 设置倾斜角度。
     * @param value  新的倾斜角度（角度制）。
     */
	public void SetSlantAngle(double value) {
		if (getHandle() == 0) {
			String message = ResourceMessages.getMessage("setAngle(double value)",
					"Handle_ObjectHasBeenDisposed", "mapping_resources");
			throw new IllegalStateException(message);
		}
		// Forwarded to native code without a range check and without marking the map modified.
		MapNative.jni_SetSlantAngle(getHandle(), value);
    }

    /**
     * 获取倾斜角度。
     * @return  倾斜角度（角度制）。
     */
	public double GetSlantAngle(){
		if (getHandle() == 0) {
			String message = ResourceMessages.getMessage("getSlantAngle()",
					"Handle_ObjectHasBeenDisposed", "mapping_resources");
			throw new IllegalStateException(message);
		}
		// Returns the native slant angle in degrees, as documented above.
		return MapNative.jni_GetSlantAngle(getHandle());
    }
    /**
     * 返回地图背景风格。
     * @return 地图背景风格
     */
    public com.torrerio.data.GeoStyle getBackgroundStyle() {
        if (getHandle() == 0) {
            String message = ResourceMessages.getMessage("getBackgroundStyle()",
                    "Handle_ObjectHasBeenDisposed", "mapping_resources");
            throw new IllegalStateException(message);
        }
        // When native code returns handle 0 nothing is cached and null is returned, so a later
        // call tries again.
        if (null == backgroundStyle) {
            long styleHandle = MapNative.jni_GetBackGroundStyle(getHandle());
            if (styleHandle != 0) {
                backgroundStyle = GeoStyleFactory.createInstance(styleHandle);
            }
        }
        return backgroundStyle;
    }
    /**
     * 获取是否打开动态投影
     * @return	是否打开动态投影
     */
	public boolean isDynamicProjection() {
		if (getHandle() == 0) {
			String message = ResourceMessages.getMessage("getIsDynamicProjection()",
					"Handle_ObjectHasBeenDisposed", "mapping_resources");
			throw new IllegalStateException(message);
		}
		// Reads the flag straight from the native map; nothing is cached on the Java side.
		return MapNative.jni_GetIsDynamicProjection(getHandle());
    }
    /**
     * 设置是否打开动态投影
     * @param value	是否打开动态投影
     */
	public void setDynamicProjection(boolean value) {
		if (getHandle() == 0) {
			String message = ResourceMessages.getMessage("setIsDynamicProjection(boolean value)",
					"Handle_ObjectHasBeenDisposed", "mapping_resources");
			throw new IllegalStateException(message);
		}
		// Marks the Java modified flag, so needsSave reports a pending save.
		modified = true;
		MapNative.jni_SetIsDynamicProjection(getHandle(), value);
    }
    /**
     * 设置地图背景风格。
     * 
     * @param style
     *            地图背景风格。不允许为 null。
     */
    public void setBackgroundStyle(com.torrerio.data.GeoStyle style) {
        if (getHandle() == 0) {
            String message = ResourceMessages.getMessage(
                    "setBackgroundStyle(GeoStyle value)",
                    "Handle_ObjectHasBeenDisposed", "mapping_resources");
            throw new IllegalStateException(message);
        }
        // A null style and a style whose native handle is already 0 are rejected with different
        // messages.
        if (style == null) {
            String message = ResourceMessages.getMessage("style", "Global_ArgumentNull",
                    "mapping_resources");
            throw new IllegalArgumentException(message);

        }
        if (0 == InternalHandle.getHandle(style)) {
            String message = ResourceMessages.getMessage("style",
                    "Handle_ObjectHasBeenDisposed", "mapping_resources");
            throw new IllegalArgumentException(message);
        }
        
        modified = true;
        // Native code receives the handle of a clone rather than of the caller's style object.
        long cloneHandle = InternalHandle.getHandle(style.clone());
        // Rendering, including the tracking layer, is stopped before the new background is
        // applied.
        stopRenderMap(true);
        MapNative.jni_SetBackgroundStyle(getHandle(), cloneHandle);
    }

    /**
     * 获取地图四至范围。
     * @return  地图四至范围。
     */
    public Rectangle2D getBounds() {
        if (getHandle() == 0) {
            String message = ResourceMessages.getMessage("getBounds()",
                    "Handle_ObjectHasBeenDisposed", "mapping_resources");
            throw new IllegalStateException(message);
        }
        // Native code fills the four-element array, which goes in order to the Rectangle2D
        // constructor; a new rectangle is built on each call.
        double[] bounds = new double[4];
        MapNative.jni_GetBounds(getHandle(), bounds);
        return new Rectangle2D(bounds[0], bounds[1], bounds[2], bounds[3]);
    }

    /**
     * 获取地图窗口四至范围。
     * 
     * @return 地图窗口的四至范围。
     */
    public Rectangle2D getViewBounds() {
        if (getHandle() == 0) {
            String message = ResourceMessages.getMessage("getViewBounds()",
                    "Handle_ObjectHasBeenDisposed", "mapping_resources");
            throw new IllegalStateException(message);
        }
        // Reads the current visible extent from native code into a new rectangle on each call.
        double[] bounds = new double[4];
        MapNative.jni_GetViewBounds(getHandle(), bounds);
        return new Rectangle2D(bounds[0], bounds[1], bounds[2], bounds[3]);
    }
    
    Rectangle2D getCachedBounds(){
        if (getHandle() == 0) {
            String message = ResourceMessages.getMessage("getViewBounds()",
                    "Handle_ObjectHasBeenDisposed", "mapping_resources");
            throw new IllegalStateException(message);
        }
        // With no cached bounds the live view bounds are read but not stored; with cached bounds a
        // copy is returned, so callers cannot change the cache through the result.
        if (cacheBounds==null){
            double[] bounds = new double[4];
            MapNative.jni_GetViewBounds(getHandle(), bounds);
            return new Rectangle2D(bounds[0], bounds[1], bounds[2], bounds[3]);
        }else{
            return new Rectangle2D(cacheBounds);
        }
        
       
    }
    
    void setCachedBounds(Rectangle2D bounds){
        
        // The first call stores a copy; later calls overwrite the same instance edge by edge.
        // There is no handle check, and a null argument fails as soon as it is read.
        if (cacheBounds==null){
            cacheBounds = new Rectangle2D(bounds);   
        }else {
            cacheBounds.setLeft(bounds.getLeft());   
            cacheBounds.setBottom(bounds.getBottom());
            cacheBounds.setRight(bounds.getRight());   
            cacheBounds.setTop(bounds.getTop());
        }
    }
    

    void setMapView(MapView mapView){
        // A null argument is ignored, so an existing view cannot be detached this way.
        if (mapView != null){
            this.mapView = mapView;
        }
    }
    public MapView getMapView(){
        return this.mapView;
    }
    
    
    /**
     * Map窗口显示范围是否被锁定
     * @return boolean类型的显示范围是否锁定
     */
    public boolean isViewBoundsLocked() {
        if (getHandle() == 0) {
            String message = ResourceMessages.getMessage("",
                    "Handle_ObjectHasBeenDisposed", "mapping_resources");
            throw new IllegalStateException(message);
        }
        // Reads the lock flag from native code; setLockedViewBounds is the method that sets the
        // locked extent.
        return MapNative.jni_GetIsViewBoundsLocked(getHandle());        
    }

    /**
     * 设置显示范围是否被锁定
     * @param viewLocked boolean类型的显示范围是否锁定
     */
    public void setViewBoundsLocked(boolean viewLocked) {
        if (getHandle() == 0) {
            String message = ResourceMessages.getMessage("",
                    "Handle_ObjectHasBeenDisposed", "mapping_resources");
            throw new IllegalStateException(message);
        }
        // Only toggles the lock; the extent itself is set through setLockedViewBounds.
        MapNative.jni_SetIsViewBoundsLocked(getHandle(), viewLocked);
    }
    
    /**
     * 设置视口的（二维）范围。
     */
    public void setViewBounds(Rectangle2D rect){

        if (getHandle() == 0) {
            String message = ResourceMessages.getMessage(
                    "setViewBounds(Rectangle2D value)",
                    "Handle_ObjectHasBeenDisposed", "mapping_resources");
            throw new IllegalStateException(message);
        }
        if (rect == null) {
            String message = ResourceMessages.getMessage("rect",
                    "Global_ArgumentNull", "mapping_resources");
            throw new IllegalArgumentException(message);
        }
        

        // Only negative sizes are rejected, so a rectangle with zero width or height is accepted
        // here, unlike in setLockedViewBounds.
        if (rect.getHeight() < 0) {
            String message = ResourceMessages.getMessage("rect",
                    "Map_ViewBoundsHeightShouldBePositive", "mapping_resources");
            throw new IllegalArgumentException(message);
        }

        if (rect.getWidth() < 0) {
            String message = ResourceMessages.getMessage("rect",
                    "Map_ViewBoundsWidthShouldBePositive", "mapping_resources");
            throw new IllegalArgumentException(message);
        }
        
        // Listeners receive the rectangle's centre, not the rectangle, and hear of it before the
        // native view changes.
        for(MapParameterChangedListener listener:parameterChangedListeners){
            listener.boundsChanged(rect.getCenter());
        }
        
        // Edges go to native code as left, bottom, right, top. Unlike setCenter, this does not set
        // the modified flag.
        MapNative.jni_SetViewBounds(getHandle(), rect.getLeft(),rect.getBottom(),rect.getRight(), rect.getTop());
        
        // 获取事务前地图各个状态
        if(null != mapControl) {
    		// An entry is recorded only when a map control is attached and its mRestoringStatus is
    		// false. The entry stores the caller's rectangle object itself, so later changes to
    		// that object also change the entry.
    		if(!mapControl.mRestoringStatus){
    			MapStatusOperation o = new MapStatusOperation();
        		o.mViewBounds = rect;
        		o.mOperation = Operation.SETVIEWBOUNDS;
        		mMapStatusOperation.add(o);
        	}
        }
    }
    
    /**
     * 获取地图锁定Viewbounds。
     * @return	地图锁定Viewbounds
     */
	public Rectangle2D getLockedViewBounds() {
		if (getHandle() == 0) {
			String message = ResourceMessages.getMessage("getViewBounds()",
					"Handle_ObjectHasBeenDisposed", "mapping_resources");
			throw new IllegalStateException(message);
		}
		double[] bounds = new double[4];
		// Native code fills the locked extent into a new four-element array, returned as a new
		// rectangle.
		MapNative.jni_GetLockedViewBounds(getHandle(), bounds);
		return new Rectangle2D(bounds[0], bounds[1], bounds[2], bounds[3]);
    }
    
    /**
     * 设置地图锁定Viewbounds。
     * @param rect	地图锁定Viewbounds
     */
	public void setLockedViewBounds(Rectangle2D rect) {
		if (getHandle() == 0) {
			String message = ResourceMessages.getMessage("setViewBounds(Rectangle2D value)",
					"Handle_ObjectHasBeenDisposed", "mapping_resources");
			throw new IllegalStateException(message);
		}
		if (rect == null) {
			String message = ResourceMessages.getMessage("rect",
					"Global_ArgumentNull", "mapping_resources");
			throw new IllegalArgumentException(message);
		}
		

		// Uses <= 0, so a zero-height or zero-width rectangle is rejected here although
		// setViewBounds accepts it.
		if (rect.getHeight() <= 0) {
			String message = ResourceMessages.getMessage("rect",
					"Map_ViewBoundsHeightShouldBePositive", "mapping_resources");
			throw new IllegalArgumentException(message);
		}

		if (rect.getWidth() <= 0) {
			String message = ResourceMessages.getMessage("rect",
					"Map_ViewBoundsWidthShouldBePositive", "mapping_resources");
			throw new IllegalArgumentException(message);
		}
		// Edges go to native code as left, bottom, right, top; nothing is recorded in the history
		// and no listener is notified.
		MapNative.jni_SetLockedViewBounds(getHandle(), rect.getLeft(),rect.getBottom(),rect.getRight(), rect.getTop());
	}
    
    /**
     * 获取图像中心点。
     * 
     * @return 地图的中心点坐标。
     */
    public Point2D getCenter() {
        if (getHandle() == 0) {
            String message = ResourceMessages.getMessage("getCenter()",
                    "Handle_ObjectHasBeenDisposed", "mapping_resources");
            throw new IllegalStateException(message);
        }
        double[] center = new double[2];
        // Native code fills x then y into the two-element array.
        MapNative.jni_GetCenter(getHandle(), center);
        return new Point2D(center[0], center[1]);
    }

    /**
     * 设置图像中心点。
     * 
     * @param point
     *            地图的中心点坐标。
     */
    public void setCenter(Point2D point) {
        if (getHandle() == 0) {
            String message = ResourceMessages.getMessage("setCenter(Point2D point)",
                    "Handle_ObjectHasBeenDisposed", "mapping_resources");
            throw new IllegalStateException(message);
        }
        if (point == null) {
            String message = ResourceMessages.getMessage("point", "Global_ArgumentNull",
                    "mapping_resources");
            throw new IllegalArgumentException(message);
        }

        // Listeners are told the new centre before native code applies it.
        for(MapParameterChangedListener listener:parameterChangedListeners){
            listener.boundsChanged(point);
        }
        
        // Sets the modified flag before moving the map.
        modified = true;
        MapNative.jni_SetCenter(getHandle(), point.getX(), point.getY());

        // 获取事务前地图各个状态
        if (null != mapControl) {
            if (!mapControl.mRestoringStatus) {
                MapStatusOperation o = new MapStatusOperation();
                // The history entry keeps the caller's Point2D object itself, not a copy.
                o.mCenter = point;
                o.mOperation = Operation.SETCENTER;
                mMapStatusOperation.add(o);
            }
        }
    }
    /**
     * 获取当前地图是否启用平滑模式（即抗锯齿）。
     * @return true，如果启用抗锯齿模式。
     */
    public boolean isAntialias() {
        if (getHandle() == 0) {
            String message = ResourceMessages.getMessage("getIsAntialias()",
                    "Handle_ObjectHasBeenDisposed", "mapping_resources");
            throw new IllegalStateException(message);
        }
        // isAntialias and setAntialias map to the native smoothing-mode flag.
        return MapNative.jni_GetIsSmoothingMode(getHandle());
    }
    /**
     * 设置当前地图是否启用抗锯齿特性。
     * @param value  如果为 true 则为启用抗锯齿模式。
     */
    public void setAntialias(boolean value) {
        if (getHandle() == 0) {
            String message = ResourceMessages.getMessage("setIsAntialias(boolean value)",
                    "Handle_ObjectHasBeenDisposed", "mapping_resources");
            throw new IllegalStateException(message);
        }
        // Marks the Java modified flag before forwarding the value.
        modified = true;
        MapNative.jni_SetIsSmoothingMode(getHandle(), value);
    }
    /**
     * 设置当前地图是否适用于AR模式(叠加实景)
     * @param value 是否为AR地图
     */
    public void setIsArmap(boolean value) {
        // Unlike most setters, no disposed-handle check comes before the native call.
        MapNative.jni_setIsArmap(getHandle(), value);
    }

    public boolean IsArmap() {
        // Also skips the disposed-handle check and reads the native flag directly.
        return MapNative.jni_getIsArmap(getHandle());
    }
    
    /**
     * 获取当前地图是否已修改
     * @return 地图是否已修改
     */
	public boolean isModified() {
		if (getHandle() == 0) {
			String message = ResourceMessages.getMessage("getIsModified()",
					"Handle_ObjectHasBeenDisposed", "mapping_resources");
			throw new IllegalStateException(message);
		}
		// Reads only the native flag; needsSave uses the Java flag and layer changes instead.
		return MapNative.jni_GetIsModified(getHandle());
    }
    /**
     * 设置地图修改后的结果
     * @param Modified true表示地图已修改 false表示地图未修改
     */
	public void setModified(boolean Modified) {
		if (getHandle() == 0) {
			String message = ResourceMessages.getMessage("setModified(boolean value)",
					"Handle_ObjectHasBeenDisposed", "mapping_resources");
			throw new IllegalStateException(message);
		}
		// Writes both flags, so isModified and needsSave both reflect the new value right away.
		modified = Modified;
		MapNative.jni_SetIsModified(getHandle(), Modified);
    }
    /**
     * 获取当前地图是否绘制地图背景。
     * @return true，如果地图需要绘制背景色。
     */
    public boolean isPaintBackground() {
        if (getHandle() == 0) {
            String message = ResourceMessages.getMessage("getIsPaintBackground()",
                    "Handle_ObjectHasBeenDisposed", "mapping_resources");
            throw new IllegalStateException(message);
        }
        return MapNative.jni_GetIsPaintBackground(getHandle());
    }
    /**
     * 设置当前地图是否绘制地图背景。
     * @param value  如果为 true 则绘制地图背景。
     */
    public void setPaintBackground(boolean value) {
        if (getHandle() == 0) {
            String message = ResourceMessages.getMessage(
                    "setIsPaintBackground(boolean value)",
                    "Handle_ObjectHasBeenDisposed", "mapping_resources");
            throw new IllegalStateException(message);
        }
        // Does not set the modified flag, unlike setAntialias.
        MapNative.jni_SetIsPaintBackground(getHandle(), value);
    }

    /**
     * 获取跟踪图层
     * 
     * @return 跟踪图层。
     */
    public TrackingLayer getTrackingLayer() {
        if (getHandle() == 0) {
            String message = ResourceMessages.getMessage("getTrackingLayer()",
                    "Handle_ObjectHasBeenDisposed", "mapping_resources");
            throw new IllegalStateException(message);
        }
        // A zero native handle returns null without caching anything, so a later call asks native
        // code again.
        if (null == trackingLayer) {
            long layerHandle = MapNative.jni_GetTrackingLayer(getHandle());
            if (layerHandle == 0) {
                return null;
            }
            trackingLayer = TrackingLayer.createInstance(layerHandle, this);
        }
        return trackingLayer;
    }

    /**
     * 获取装饰图层
     * 
     * @return 装饰图层。
     */
    public ScreenLayer getScreenLayer() {
        if (getHandle() == 0) {
            String message = ResourceMessages.getMessage("getScreenLayer()",
                    "Handle_ObjectHasBeenDisposed", "mapping_resources");
            throw new IllegalStateException(message);
        }
        if (null == screenLayer) {
            long layerHandle = MapNative.jni_GetScreenLayer(getHandle());
            if (layerHandle == 0) {
                return null;
            }
            // Same lazy pattern as getTrackingLayer: cached once a non-zero handle is returned,
            // null otherwise.
            screenLayer = ScreenLayer.createInstance(layerHandle, this);
        }
        return screenLayer;
    }

    /**
     * 获取当前地图的投影坐标系统信息。
     * @return  地图的投影坐标系统信息。
     */
    public PrjCoordSys getPrjCoordSys() {
        if (getHandle() == 0) {
            String message = ResourceMessages.getMessage("getPrjCoordSys()",
                    "Handle_ObjectHasBeenDisposed", "mapping_resources");
            throw new IllegalStateException(message);
        }
        // The wrapper is built with false as its second argument and then kept for later calls.
        if (null == prjCoordSys) {
            long prjHandle = MapNative.jni_GetPrjCoordSys(getHandle());
            if (prjHandle != 0) {
                prjCoordSys = PrjCoordSysFactory.createInstance(prjHandle, false);
            } 
        }
        return prjCoordSys;
    }

    /**
     * 设置地图的投影坐标系统信息。
     * @param  value  新的投影坐标系统信息。
     */
    public void setPrjCoordSys(PrjCoordSys value) {
        if (getHandle() == 0) {
            String message = ResourceMessages.getMessage("setPrjCoordSys(PrjCoordSys value)",
                    "Handle_ObjectHasBeenDisposed", "mapping_resources");
            throw new IllegalStateException(message);
        }
        // A null value and one whose handle is 0 both produce the argument-null message.
        if (value == null || GeometryHandles.getHandle(value) == 0) {
            String message = ResourceMessages.getMessage("value", "Global_ArgumentNull",
                    "mapping_resources");
            throw new IllegalArgumentException(message);
        }
        
        modified = true;
        // Passes the caller's own handle; no clone is made here, unlike setBackgroundStyle.
        long cloneHandle = GeometryHandles.getHandle(value);
        // Rendering is stopped with false, so tracking-layer drawing is not stopped for a
        // projection change.
        stopRenderMap(false);
        MapNative.jni_SetPrjCoordSys(getHandle(), cloneHandle);
    }

    /**
     * 获取地图上的图层集合
     * 
     * @return 返回图层集合对象
     */
    public Layers getLayers() {
        if (getHandle() == 0) {
            String message = ResourceMessages.getMessage("getLayers()",
                    "Handle_ObjectHasBeenDisposed", "mapping_resources");
            throw new IllegalStateException(message);
        }
        // After clearLayers has set the field to null, this builds a new wrapper; a zero native
        // handle returns null and caches nothing.
        if (layers == null) {
            long layersHandle = MapNative.jni_GetLayersHandle(getHandle());
            if (layersHandle == 0) {
                return null;
            }
            layers = Layers.createInstance(layersHandle, this);
        }
        return layers;
    }

    /**
     * 获取当前的工作空间信息。
     * @return   当前的工作空间信息。
     */
    public Workspace getWorkspace() {
        if (getHandle() == 0) {
            String message = ResourceMessages.getMessage("getWorkspace()",
                    "Handle_ObjectHasBeenDisposed", "mapping_resources");
            throw new IllegalStateException(message);
        }
        // Returns only the Java-side reference set by setWorkspace; native code is not queried.
        return workspace;
    }
    
    /**
     * 设置地图所属工作空间。
     * @param workspace Workspace 类型的所属工作空间，如果不关联任何工作空间，则为 null。
     */
    public void setWorkspace(Workspace workspace) {
        long wkspHandle = 0;
        if (getHandle() == 0) {
            String message = ResourceMessages.getMessage(
                    "setWorkspace(Workspace workspace)",
                    "Handle_ObjectHasBeenDisposed", "mapping_resources");
            throw new IllegalStateException(message);
        }
        // Setting the same workspace again (by equals) returns at once, without closing the map or
        // touching the save listener.
        if (getWorkspace() != null && getWorkspace().equals(workspace)) {
            return;
        }
        // When the currently bound workspace has already been disposed, this throws before closing
        // anything.
        if (this.workspace != null && 0 == InternalHandle.getHandle(this.workspace)) {
            String message = ResourceMessages.getMessage("setWorkspace()",
                    "Map_DontDisposeOldWorkspace", "mapping_resources");
            throw new IllegalStateException(message);
        }
        // The current map is always closed before rebinding, even when the argument is null;
        // closed is then reset because close set it to true.
        close();
        closed = false;
        // With null, only the Java side is detached and the save listener removed from the old
        // workspace; jni_SetWorkspace is not called, and opened stays false from close.
        if (workspace == null) {
        	if (null != this.workspace) {
        		this.workspace.removeMapSaveListener(mapSaveListener);
            }
            this.workspace = null;
        } else {
        	// The new workspace is validated before it is bound natively; after binding, the save
        	// listener is moved from the old workspace to the new one.
        	wkspHandle = InternalHandle.getHandle(workspace);
        	if (wkspHandle == 0) {
                String message = ResourceMessages.getMessage("workspace",
                        "Handle_ObjectHasBeenDisposed", "mapping_resources");
                throw new IllegalArgumentException(message);
            }
        	MapNative.jni_SetWorkspace(getHandle(), wkspHandle);
        	if (this.workspace != null) {
        		this.workspace.removeMapSaveListener(mapSaveListener);
			}
            this.workspace = workspace;
  		
            // The listener is created only once, then reused for every later workspace.
            if (mapSaveListener == null) {
            	mapSaveListener = new MapSaveListener() {
					@Override
					public String saveMap() {
						return saveMapAndGetName();
					}
				};
			}
			this.workspace.addMapSaveListener(mapSaveListener);
			
            // Marks the map opened even though no named map has been loaded, so save can run right
            // after binding a workspace.
            opened = true;
        }
    }

    /**
     * 获取当前输出图片的宽度。
     * @return  当前输出图片的宽度。
     */
    public int getImageSizeWidth() {
        if (getHandle() == 0) {
            String message = ResourceMessages.getMessage("getIsModified()",
                    "Handle_ObjectHasBeenDisposed", "mapping_resources");
            throw new IllegalStateException(message);
        }
        // Without a map control the result is 256 whatever imageWidth holds; with a control it is
        // the last value passed to setImageSize, or the initial 255.
        int iWidth = 256;
        if (mapControl != null) {
            iWidth = imageWidth;
        } else if (mapView != null) {
        }
        return iWidth;
    }
    /**
     * 获取当前输出图片的高度。
     * @return  当前输出图片的高度。
     */
    public int getImageSizeHeight() {
        if (getHandle() == 0) {
            String message = ResourceMessages.getMessage("getIsModified()",
                    "Handle_ObjectHasBeenDisposed", "mapping_resources");
            throw new IllegalStateException(message);
        }
        // Same rule as width: 256 without a map control, otherwise imageHeight.
        int iHeight = 256;
        if (mapControl != null) {
            iHeight = imageHeight;
        } else if (mapView != null) {
        }
        return iHeight;
    }
    /**
     * 设置输出图片的宽度和高度。
     * @param width  输出图片的宽度。
     * @param height  输出图片的高度。
     */
    public void setImageSize(int width, int height) {
        if (getHandle() == 0) {
            String message = ResourceMessages.getMessage("getIsModified()",
                    "Handle_ObjectHasBeenDisposed", "mapping_resources");
            throw new IllegalStateException(message);
        }
        // Both dimensions must be at least 1; e.g. (800, 0) throws before either field or the
        // native size changes.
        if (width <= 0) {
            String message = ResourceMessages.getMessage("size",
                    "Map_ImageWidthShouldBePositive", "mapping_resources");
            throw new IllegalArgumentException(message);
        }
        if (height <= 0) {
            String message = ResourceMessages.getMessage("size",
                    "Map_ImageWidthShouldBePositive", "mapping_resources");
            throw new IllegalArgumentException(message);
        }
        // The fields change before the native call, so the getters report the new size even when
        // native code rejects it.
        this.imageWidth = width;
        this.imageHeight = height;
        MapNative.jni_SetImageSize(getHandle(), width, height);
    }

    /**
     * 将地图的像素坐标转换为地图的地理坐标。
     * 
     * @param point
     *            地图上像素坐标。
     * @return Point2D类型的坐标。
     */
    public Point2D pixelToMap(Point point) {
        if (getHandle() == 0) {
            String message = ResourceMessages.getMessage(
                    "pixelToMap(Point point)",
                    "Handle_ObjectHasBeenDisposed", "mapping_resources");
            throw new IllegalStateException(message);
        }
        if (point == null) {
            String message = ResourceMessages.getMessage("point", "Global_ArgumentNull",
                    "mapping_resources");
            throw new IllegalArgumentException(message);
        }
            
        // With a map control its zoom limit is passed to native code, otherwise 0; the OpenGL mode
        // flag goes along, and native code writes the map x and y into coords.
        double dCurrentScale;
        if (null != mapControl){
            dCurrentScale = mapControl.getZoomLimit();
        }else{
            dCurrentScale = 0; 
        }

        boolean isOpenglMode = Environment.isOpenGLMode();
        double[] coords = new double[2];
        MapNative.jni_PixelToMap(getHandle(),point.getX(),point.getY(),dCurrentScale,isOpenglMode,coords);
        double mapX = coords[0];
        double mapY = coords[1];
        return new Point2D(mapX, mapY);
    }

    /**
     * 将地图上的地理坐标转换为地图的像素坐标。
     * 
     * @param point
     *            Point2D 类型的坐标。
     * @return 地图的像素坐标。
     */
    public Point mapToPixel(Point2D point) {
        if (getHandle() == 0) {
            String message = ResourceMessages.getMessage(
                    "mapToPixel(Point2D point)",
                    "Handle_ObjectHasBeenDisposed", "mapping_resources");
            throw new IllegalStateException(message);
        }
        if (point == null) {
            String message = ResourceMessages.getMessage("point", "Global_ArgumentNull",
                    "mapping_resources");
            throw new IllegalArgumentException(message);
        }
        
        // Same inputs as pixelToMap, but native code writes integer pixel coordinates.
        double dCurrentScale;
        if (null != mapControl){
            dCurrentScale = mapControl.getZoomLimit();
        }else{
            dCurrentScale = 0; 
        }
        boolean isOpenglMode = Environment.isOpenGLMode();
        int[] coords = new int[2];
        MapNative.jni_MapToPixel(getHandle(),point.getX(),point.getY(),dCurrentScale,isOpenglMode,coords);
        int x = coords[0];
        int y = coords[1];
        return new Point(x, y);
    }

    /**
     * 打开工作空间中指定名称的地图。
     * 
     * @param name
     *            要打开的地图的名称。
     * @return 是否成功打开地图。
     */
    private boolean openMap(String name) {
        if (getHandle() == 0) {
            String message = ResourceMessages.getMessage("open(String name)",
                    "Handle_ObjectHasBeenDisposed", "mapping_resources");
            throw new IllegalStateException(message);
        }
        // Requires a bound, live workspace and a name that is not blank after trimming.
        if (null == workspace || 0 == InternalHandle.getHandle(workspace)) {
            String message = ResourceMessages.getMessage("open(String name)",
                    "Map_SetTheWorkspaceFirst", "mapping_resources");
            throw new IllegalStateException(message);
        }
        if (name == null || name.trim().length() == 0) {
            String message = ResourceMessages.getMessage("name",
                    "Global_StringIsNullOrEmpty", "mapping_resources");
            throw new IllegalArgumentException(message);
        }

        // The name is looked up in the workspace's map list; an unknown name throws before the
        // native map is touched.
        Maps maps = workspace.getMaps();
        int index = maps.indexOf(name);
        if (index == -1) {
            String message = ResourceMessages.getMessage("name",
                    "Global_SpecifiedNameNotExist", "mapping_resources");
            throw new IllegalArgumentException(message);
        }

        // 打开前记录地图的宽高，打开后重新设置
        int imagewidth = getImageSizeWidth();
        int imageheight = getImageSizeHeight();
        boolean isOpenResult = MapNative
                .jni_Open(getHandle(), maps.get(index));
        setImageSize(imagewidth, imageheight);
        
        // On success the old Java layer wrappers lose their handles and are dropped, then a new
        // Layers is built and every layer-state listener is bound to it; on failure the layer
        // wrappers are kept.
        if (isOpenResult) {
            clearLayers();
            getLayers();
        	
            // 绑定图层事件
            if (layers != null) {
                for (LayersStateListener stateListener : layersStateListeners) {
                        layers.setLayersStateListener(stateListener);
                }
            }
         
        }
        busy = false;

        // Listeners are told mapOpened and opened is set to true even when the native open failed;
        // only the return value reports the failure.
        if (null != mapOperateListeners) {
            // 通知地图被打开
            for (MapOperateListener l : mapOperateListeners) {
                l.mapOpened();
            }
        }
        // Puts back the save listener that closeMap removed; removing it first means it is not
        // registered twice when it is still present.
        if (null != mapSaveListener) {
            workspace.removeMapSaveListener(mapSaveListener);
            workspace.addMapSaveListener(mapSaveListener);
        }
        opened = true;
        return isOpenResult;
    }

    /**
     * 关闭当前地图。
     */
    private void closeMap() {
        if (getHandle() == 0) {
            String message = ResourceMessages.getMessage("close()",
                    "Handle_ObjectHasBeenDisposed", "mapping_resources");
            throw new IllegalStateException(message);
        }
        // Rendering, including the tracking layer, is stopped before anything is closed.
        stopRenderMap(true);
        // Without a workspace the native map is not closed and no listener is told; only opened
        // and modified are reset below.
        if (workspace != null) {
            if (0 == InternalHandle.getHandle(workspace)) {
                String message = ResourceMessages.getMessage("close()",
                        "Map_CloseMapBeforeDisposeWksp",
                        "mapping_resources");
                throw new IllegalStateException(message);
            }
            
            // 关闭前记录地图的宽高，关闭后重新设置
            int imagewidth = getImageSizeWidth();
            int imageheight = getImageSizeHeight();
            
            // Java layer wrappers drop their handles before the native close, and the image size
            // is restored afterwards (256x256 without a map control).
            clearLayers();
            MapNative.jni_Close(getHandle());
            setImageSize(imagewidth,imageheight);
            
            
            
            // With a control attached, its view is updated and a redraw is posted once the map is
            // closed.
            if (mapControl!=null){
                mapControl.updateMapView();
                mapControl.postInvalidate();
            }
            
            if (null != mapOperateListeners) {
                // 通知地图被关闭
                for (MapOperateListener l : mapOperateListeners) {
                    l.mapClosed();
                }
            }
            if (null != mapSaveListener) {
            	// Unregistering here means the workspace stops saving this map after close;
            	// open or setWorkspace registers it again.
            	workspace.removeMapSaveListener(mapSaveListener);
			}
            busy = false;
        }
        // Both flags are cleared on every path that gets here, with or without a workspace.
        opened = false;
        modified = false;
    }

    /**
     * Written by the worker thread and read by the polling caller in open, hence volatile.
     */
    volatile boolean openResult = false;
    volatile boolean opening = false;

    /**
     * 打开地图
     * 
     * @param name
     *            地图名称
     * @return 是否成功打开地图。
     */
    public boolean open(final String name) {
    	// Cleared before opening so that this map no longer counts as closed.
    	closed = false;
        if (!Environment.isOpenGLMode()) {
            // Outside OpenGL mode the open runs on the calling thread and its exceptions reach the
            // caller.
            return openMap(name);
        } else {
            // openResult is reset first, so a worker that throws leaves false to be returned.
            openResult = false;
            opening = true;            
            // In OpenGL mode openMap runs on a worker thread and the caller polls every 50 ms
            // until it finishes. opening and openResult are volatile fields shared across threads,
            // and opening is cleared even when the worker throws.
            new Thread(){
                public void run(){
                    super.run();
                    try {
                        openResult = openMap(name);
                    } finally {
                        opening = false;
                    }
                }
            }.start();
            
            // The caller sleeps in 50 ms steps until the worker finishes; interruptions are
            // swallowed, and an exception thrown by openMap on the worker is not rethrown here.
            while(opening){
                try{
                    Thread.sleep(50);
                }catch (Exception e){
                }
            } 
            return openResult;
        }
        
    }
    private void clearLayers() {
        // Each layer's handle is cleared so the old wrappers stop referring to native layers; the
        // list is emptied and layers set to null so getLayers rebuilds.
        if (layers != null) {
            ArrayList<Layer> list = layers.getLayerList();
            int count = list.size();
            for (int i = 0; i < count; i++) {
                Layer layer = list.get(i);
                layer.clearHandle();
            }
            list.clear();
            layers = null;
        }
    }
        
    /**
     * Written by the worker thread and read by the polling caller in close.
     */
    volatile boolean closing = false;

    /**
     * 关闭地图。
     */
    public void close() {
    	// Set before closing; setWorkspace and dispose reset it after their own close call.
    	closed = true;        
        if (!Environment.isOpenGLMode()) {
            closeMap();
        } else {
            // Same worker-and-poll scheme as open; an exception from closeMap on the worker is not
            // passed to the caller.
            closing = true;            
            // Same worker-and-poll pattern as open; closing is likewise a volatile shared field.
            new Thread(){
                public void run(){
                    super.run();
                    try {
                        closeMap();
                    } finally {
                        closing = false;
                    }
                }
            }.start();
            
            while(closing){
                try{
                    Thread.sleep(50);
                }catch (Exception e){
                }
            } 
        }
        
    
    }

    boolean isOpened() {
        return opened;
    }

    /**
     * 缩放地图，改变地图的显示比例尺。
     * 
     * @param ratio
     *            大于 0 的数值，大于 0 并且小于 1 的数值为缩小相应的倍数，大于 1 的为放大相应的倍数。
     */
    public void zoom(double ratio) {
        if (getHandle() == 0) {
            String message = ResourceMessages
                    .getMessage("zoom(double ratio)",
                            "Handle_ObjectHasBeenDisposed",
                            "mapping_resources");
            throw new IllegalStateException(message);
        }

        // Only positive ratios pass; e.g. 2 or 0.5 reach native code, while 0 or -1 throw.
        if (ratio <= 0) {
            String message = ResourceMessages.getMessage("ratio",
                    "Map_ZoomRatioShouldBePositive", "mapping_resources");
            throw new IllegalArgumentException(message);
        }

        MapNative.jni_Zoom(getHandle(), ratio);
        // Listeners get the scale read back from native code after the zoom. Zoom neither records
        // history nor sets the modified flag.
        for(MapParameterChangedListener listener:parameterChangedListeners){
            listener.scaleChanged(getScale());
        }
    }

    public void pan(double x, double y) {
        if (getHandle() == 0) {
            String message = ResourceMessages.getMessage(
                    "pan(double offsetX, double offsetY)",
                    "Handle_ObjectHasBeenDisposed", "mapping_resources");
            throw new IllegalStateException(message);
        }
        // Offsets go to native code directly; no listener, history entry or modified flag is
        // involved.
        MapNative.jni_Pan(getHandle(), x, y);
    }

    /**
     * 获取地图比例尺。
     * 
     * @return 地图比例尺
     */
    public double getScale() {
        if (getHandle() == 0) {
            String message = ResourceMessages.getMessage("getScale()",
                    "Handle_ObjectHasBeenDisposed", "mapping_resources");
            throw new IllegalStateException(message);
        }
        // Reads the current scale from native code on every call.
        return MapNative.jni_GetScale(getHandle());
    }

    /**
     * 设置地图的比例尺。
     * 
     * @param scale
     *            地图比例尺的值。
     */
    public void setScale(double scale) {
        if (getHandle() == 0) {
            String message = ResourceMessages.getMessage("setScale(double value)",
                    "Handle_ObjectHasBeenDisposed", "mapping_resources");
            throw new IllegalStateException(message);
        }
        // Only negative values are rejected, so a scale of 0 reaches native code.
        if (scale < 0) {
            String message = ResourceMessages.getMessage("value",
                    "MapSacleShouldBePositive", "mapping_resources");
            throw new IllegalArgumentException(message);
        }

        // Listeners receive the requested scale before native code applies it.
        for(MapParameterChangedListener listener:parameterChangedListeners){
            listener.scaleChanged(scale);
        }

        modified = true;
        // Sets the modified flag and stops all rendering, including tracking, before the scale
        // changes.
        stopRenderMap(true);
        MapNative.jni_SetScale(getHandle(), scale);

        if (null != mapControl) {
        	
        	// Recorded only with a map control attached whose mRestoringStatus is false.
        	if(!mapControl.mRestoringStatus){
        		MapStatusOperation o = new MapStatusOperation();
        		o.mScale = scale;
        		o.mOperation = Operation.SETSCALE;
        		mMapStatusOperation.add(o);
        	}
        }
    }

    /**
     * 获取地图最大的比例尺。
     * @return  地图最大比例尺。
     */
    public double getMaxScale() {
        if (getHandle() == 0) {
            String message = ResourceMessages.getMessage("setScale(double value)",
                    "Handle_ObjectHasBeenDisposed", "mapping_resources");
            throw new IllegalStateException(message);
        }
        // Returns the native upper scale limit; setMaxScale is the matching setter.
        return MapNative.jni_GetMaxScale(getHandle());
    }
    /**
     * 获取地图最小的比例尺。
     * @return  地图最小比例尺。
     */
    public double getMinScale() {
        if (getHandle() == 0) {
            String message = ResourceMessages.getMessage("setScale(double value)",
                    "Handle_ObjectHasBeenDisposed", "mapping_resources");
            throw new IllegalStateException(message);
        }

        // Returns the native lower scale limit; setMinScale is the matching setter.
        return MapNative.jni_GetMinScale(getHandle());
    }

    /**
     * 全幅显示整个地图。
     */
    public void viewEntire() {
        if (getHandle() == 0) {
            String message = ResourceMessages.getMessage("viewEntire()",
                    "Handle_ObjectHasBeenDisposed", "mapping_resources");
            throw new IllegalStateException(message);
        }

        // The full extent is fitted to the reported image size, which is 256x256 when no map
        // control is attached.
        int width = getImageSizeWidth();
        int height = getImageSizeHeight();
        MapNative.jni_ViewEntire(getHandle(), width, height);
        // Listeners get the new scale and centre read back from native code, then the map is
        // refreshed before the VIEWENTIRE entry (which carries no values) is recorded.
        for(MapParameterChangedListener listener:parameterChangedListeners){
            listener.scaleChanged(getScale());
            listener.boundsChanged(getCenter());
        }

        refresh();
        if (null != mapControl && !mapControl.mRestoringStatus) {
            MapStatusOperation o = new MapStatusOperation();
            o.mOperation = Operation.VIEWENTIRE;
            mMapStatusOperation.add(o);
        }
    }

    /**
     * 释放非托管对象。
     */
    @Override
    public void dispose() {
        // When getIsDisposable is false, nothing is closed or deleted.
        if (!getIsDisposable()) {
            return;
        }
        // The workspace must still be alive, so a workspace has to outlive the maps bound to it.
        if (workspace != null && 0 == InternalHandle.getHandle(workspace)) {
            String message = ResourceMessages.getMessage("dispose()",
                    "Map_DontDisposeWkspBeforeMap", "mapping_resources");
            throw new IllegalStateException(message);
        }
        
        // The map is closed first, so layer wrappers drop their handles before the native map is
        // deleted.
        close();
        closed = false;

        // After clearHandle, getHandle returns 0, so later calls to the checked methods throw
        // IllegalStateException.
        MapNative.jni_Delete(getHandle());
        clearHandle();

        // The save listener is detached and dropped only when a workspace is bound.
        if(workspace != null)
        {
        	workspace.removeMapSaveListener(mapSaveListener);
        	mapSaveListener = null;
        }
        
    }

    protected static void clearHandle(Map map) {
        map.clearHandle();
    }

    /**
     * Resets the native map and pushes the current Java image size; only the public constructors
     * call it.
     */
    private void initNative() {
        MapNative.jni_Reset(getHandle());
        setImageSize(imageWidth, imageHeight);
    }

    AbstractMapControl getMapControl() {
        return mapControl;
    }

    public void refresh() {
        if (getHandle() == 0) {
            String message = ResourceMessages.getMessage("refresh()",
                    "Handle_ObjectHasBeenDisposed", "mapping_resources");
            throw new IllegalStateException(message);
        }
        // A map control, when present, takes priority over the map view; with neither attached
        // nothing happens.
        if (null != mapControl) {
            mapControl.onMapReset();
        } else {
          if (mapView != null){
              mapView.refresh();
          }
         
        }
    }
    
    /**
     * Wraps a handle owned by the control; the map does not create a native object of its own
     * here.
     */
    protected static Map createInstance(long handle, AbstractMapControl control) {
        return new Map(handle, control);
    }

    protected static Map createInstance(long handle, MapSurfaceView control) {
        return new Map(handle, control);
    }

    /**
     * 把Map对象转成XML字符串
     * 
     * @return 生成的XML字符串
     */
    public String toXML() {
        if (getHandle() == 0) {
            String message = ResourceMessages.getMessage("toXML()",
                    "Handle_ObjectHasBeenDisposed", "mapping_resources");
            throw new IllegalStateException(message);
        }
        // XML export needs a bound workspace whose handle is still live.
        if (!hasWorkspaceHandle()) {
            String message = ResourceMessages.getMessage("toXML()",
                    "Map_WorkspaceIsEmpty", "mapping_resources");
            throw new IllegalStateException(message);
        }
        return MapNative.jni_ToXML(getHandle());
    }

    /**
     * True only when a workspace is bound and its native handle is non-zero.
     */
    private boolean hasWorkspaceHandle() {
        if (workspace == null) {
            return false;
        }
        return InternalHandle.getHandle(workspace) != 0;
    }

    /**
     * Invoked with the map as an argument; a null map is ignored, and each parameter listener gets
     * the new angle.
     */
    protected static void angleChangeCallback(Map map, double angle) {
        if (map != null) {
            if (map.parameterChangedListeners != null) {
                for (MapParameterChangedListener m : map.parameterChangedListeners) {
                    m.angleChanged(angle);
                }
            }
        }
    }

    /**
     * Forwarded only when the map has a map control; otherwise nothing happens.
     */
    protected static void refreshCallBack(Map map) {
        if (map != null && map.mapControl != null) {
            map.mapControl.refreshCallback();
        } else if (map != null) {
        }
    }

    /**
     * Calls the single load listener when one is set.
     */
    protected static void mapLoadedCallback(Map map) {
        if (map != null && map.mapLoadedListener != null) {
            map.mapLoadedListener.onMapLoaded();
        }
    }

    /**
     * Forwarded to the map control when one is attached; otherwise the call has no effect.
     */
    protected static void onTimerStart(Map map, int duration){
        if (map != null && map.mapControl  != null){
            map.mapControl.onTimerStart(duration);
        }else if (map != null){
            MapView mapView = map.getMapView();
        }
    }
    
    /**
     * Same routing as onTimerStart: the control gets the duration, otherwise nothing happens.
     */
    protected static void onTimerEnd(Map map, int duration){
        if (map != null && map.mapControl  != null){
            map.mapControl.onTimerEnd(duration);
        }else if (map != null){
            MapView mapView = map.getMapView();
        }
    }
    
    /**
     * 设置map的DPI。
     */
    public void setMapDPI(double value){
        // Forwards the DPI value to native code without a handle or range check.
        MapNative.jni_SetMapDPI(getHandle(), value);
    }
    
    /**
     * map的DPI值。
     */
    public double getMapDPI(){
        return MapNative.jni_GetMapDPI(getHandle());
    }
    
    /**
     * 设置map的DPI是否使用系统的DPI值。地图中有影像图层时不做设置。
     */
    public void setUseSystemDPI(boolean value){
        // Scans the layers from last to first; if any layer's dataset is an image, it returns
        // without changing anything. E.g. with three layers and an image in the middle, the loop
        // stops at index 1.
        Layers layers = getLayers();
        for(int i = layers.getCount()-1; i >= 0 ;i--){
            if(layers.get(i).getDataset().getType().equals(DatasetType.IMAGE)){
                return;
            }    
        }
        
        MapNative.jni_SetUseSystemDPI(getHandle(),value);
    }
    
    /**
     * map的DPI是否使用系统的DPI值。
     */
    public boolean isUseSystemDPI(){
        return MapNative.jni_IsUseSystemDPI(getHandle());
    }
 
    /**
     * 是否进行全屏绘制
     * @param value  true表示全屏绘制；为false时同时把地图旋转角度重置为0
     */
    public void setFullScreenDrawModel(boolean value){
        // Passing false also writes an angle of 0 straight to native code, bypassing setAngle.
        MapNative.jni_SetFullScreenDrawModel(getHandle(),value);
        if(false == value)
            MapNative.jni_SetAngle(getHandle(),0);
    }

    public boolean isFullScreenDrawModel(){
       return  MapNative.jni_IsFullScreenDrawModel(getHandle());
    }

    /**
     * 是否开启动态绘制
     * @param value  true表示开启动态绘制 false表示关闭动态绘制
     */
    public void setRealTimePaintEnabled(boolean value){
        // Forwards the flag to native code without a handle check.
        MapNative.jni_SetRealTimePaintEnabled(getHandle(),value);
    }


    /**
     * 是否开启动态绘制
     * @return  true表示开启动态绘制 false表示关闭动态绘制
     */

    public boolean isRealTimePaintEnabled(){
        return  MapNative.jni_IsRealTimePaintEnabled(getHandle());
    }

    /**
     * 地图坐标转为屏幕坐标。
     * @param points  地图坐标数组。
     * @return 屏幕坐标数组。
     */
    public ArrayList<com.torrerio.data.Point> convertToPiexl(Point2Ds points) {
        // Note that a null argument raises IllegalStateException here, not
        // IllegalArgumentException.
        if (getHandle() == 0) {
            String message = ResourceMessages.getMessage("toXML()",
                    "Handle_ObjectHasBeenDisposed", "mapping_resources");
            throw new IllegalStateException(message);
        }
        if (points == null){
            String message = ResourceMessages.getMessage("convertToPiexl()", "Global_ArgumentNull", "mapping_resources");
            throw new IllegalStateException(message);
        }
        int count = points.getCount();
        ArrayList<com.torrerio.data.Point> mapPoints = new ArrayList<com.torrerio.data.Point>();
        // Coordinates are copied into parallel x and y arrays, and native code fills the matching
        // pixel arrays; an empty input gives an empty list.
        double[] xarray = new double[count];
        double[] yarray = new double[count];
        int[] xpiexlarray = new int[count];
        int[] ypiexlarray = new int[count]; 
        for ( int i = 0 ; i < count ; i++){
            xarray[i] = points.getItem(i).getX();
            yarray[i] = points.getItem(i).getY();
        }
        // As in mapToPixel, the control's zoom limit is passed when a control is attached,
        // otherwise 0.
        double dCurrentScale = 0;
        if (null != mapControl) {
            dCurrentScale = mapControl.getZoomLimit();
        }else{
            dCurrentScale = 0; 
        }
        MapNative.jni_ConvertToPiexl(getHandle(),xarray,yarray,xpiexlarray,ypiexlarray,count,dCurrentScale);
        // Builds one pixel point per input point, in input order.
        for (int i=0; i<count;i++){
            mapPoints.add(new com.torrerio.data.Point(xpiexlarray[i],ypiexlarray[i]));
        }
        return mapPoints;
    }

    public void setMapLoadedListener(MapLoadedListener listener){
        mapLoadedListener = listener;
    }
    
    public MapLoadedListener getMapLoadedListener(){
        return mapLoadedListener;
    }
    
    double getMapDistanceOfPixels(double dDistance) {
        // Measures a vertical pixel run from the origin: the length is truncated to an int (e.g.
        // 10.7 becomes 10), both ends are converted to map coordinates, and their Euclidean
        // distance is returned, so rotation does not change the result.
        Point point1 = new Point(0, 0);
        Point point2 = new Point(0, (int)dDistance);
        Point2D ponit3 = pixelToMap(point1);
        Point2D ponit4 = pixelToMap(point2);
        double dx = ponit3.getX() - ponit4.getX();
        double dy = ponit3.getY() - ponit4.getY();
        double distance = Math.sqrt(dx * dx + dy * dy);
        return distance;
    }

    public static boolean isMapOpen(Map map) {
        // Reads the package-level opened flag; a null map throws NullPointerException.
        return map.isOpened();
    }

    public static long getNetArithmetic(Map map) {
        return map.getNetArithmeticHandle();
    }

    long getNetArithmeticHandle() {
        return MapNative.jni_GetNetArithmetic(getHandle());
    }

    static boolean prjTranslateCallBack(boolean three, long geoPoint2DsHandle, int count2D, long geoPoint3DsHandle, int count3D) {
        // Native code gives point-collection handles and counts; the points are copied into Java
        // objects so the listener can edit them in place.
        double[] XArray2D = new double[count2D];
        double[] YArray2D = new double[count2D];
        Point2D[] point2DArr = new Point2D[count2D];
        double[] XArray3D = new double[count3D];
        double[] YArray3D = new double[count3D];
        double[] ZArray3D = new double[count3D];
        Point3D[] point3DArr = new Point3D[count3D];
        MapNative.jni_GetPoints(geoPoint2DsHandle, XArray2D, YArray2D, geoPoint3DsHandle, XArray3D, YArray3D, ZArray3D);

        for (int i = 0; i < point2DArr.length; i++) {
            point2DArr[i] = new Point2D(XArray2D[i], YArray2D[i]);
        }
        for (int i = 0; i < point3DArr.length; i++) {
            point3DArr[i] = new Point3D(XArray3D[i], YArray3D[i], ZArray3D[i]);
        }

        // The shared static listener decides; with none registered the result is false.
        boolean isTranslated = firePrjCoordSysTranslator(three, point2DArr, point3DArr);

        // Coordinates are read back and written to native code even when the listener returns
        // false, so any in-place edits always reach native code.
        for (int i = 0; i < point2DArr.length; i++) {
            XArray2D[i] = point2DArr[i].getX();
            YArray2D[i] = point2DArr[i].getY();
        }
        for (int i = 0; i < point3DArr.length; i++) {
            XArray3D[i] = point3DArr[i].getX();
            YArray3D[i] = point3DArr[i].getY();
            ZArray3D[i] = point3DArr[i].getZ();
        }
        MapNative.jni_SetPoints(geoPoint2DsHandle, XArray2D, YArray2D, geoPoint3DsHandle, XArray3D, YArray3D, ZArray3D);
        return  isTranslated;
    }

    /**
     * Native code is bound to this map and to the source and target systems, but the listener is
     * stored in the static field, so it replaces any listener set through another map.
     */
    public synchronized void setPrjCoordSysTransListener(PrjCoordSysTranslatorListener listener,
                                                  PrjCoordSys srcPrjCoordSys,
                                                  PrjCoordSys desPrjCoordSys) {
        if (getHandle() == 0) {
            String message = ResourceMessages.getMessage("setPrjCoordSysTransListener(PrjCoordSysTranslatorListener l, PrjCoordSys srcPrjCoordSys, PrjCoordSys desPrjCoordSys)",
                    "Handle_ObjectHasBeenDisposed", "mapping_resources");
            throw new IllegalStateException(message);
        }

        // Both systems must be non-null with live handles; a failure throws before native code or
        // the static listener changes.
        if (srcPrjCoordSys == null || srcPrjCoordSys.getHandle() == 0) {
            String message = ResourceMessages.getMessage("srcPrjCoordSys", "Global_ArgumentNull", "mapping_resources");
            throw new IllegalArgumentException(message);
        }

        if (desPrjCoordSys == null || desPrjCoordSys.getHandle() == 0) {
            String message = ResourceMessages.getMessage("desPrjCoordSys", "Global_ArgumentNull", "mapping_resources");
            throw new IllegalArgumentException(message);
        }

        MapNative.jni_SetGeoCoordSysTransListener(this, srcPrjCoordSys.getHandle(), desPrjCoordSys.getHandle());
        prjCoordSysTranslatorListener = listener;
    }

    /**
     * The argument is not consulted: whichever listener is currently stored is cleared, for every
     * map.
     */
    public synchronized void removePrjCoordSysTransListener(PrjCoordSysTranslatorListener listener) {
        if (getHandle() == 0) {
            String message = ResourceMessages.getMessage("removePrjCoordSysTransListener(PrjCoordSysTranslatorListener l)",
                    "Handle_ObjectHasBeenDisposed", "mapping_resources");
            throw new IllegalStateException(message);
        }

        MapNative.jni_RemoveGeoCoordSysTransListener(this);
        prjCoordSysTranslatorListener = null;
    }

    /**
     * Called from prjTranslateCallBack; returns false when no listener is set, otherwise the
     * listener's answer.
     */
    protected static boolean firePrjCoordSysTranslator(boolean ddd, Point2D[] args, Point3D[] output) {
        if (prjCoordSysTranslatorListener != null) {
            return prjCoordSysTranslatorListener.translateCoordSys(ddd, args, output);
        }

        return false;
    }
    
    /**
     * 设置是否打开动态投影。
     */
    public void setDynamicProjection(boolean value, PrjCoordSys coordSys){
        if (getHandle() == 0) {
            String message = ResourceMessages.getMessage("setPrjCoordSys(PrjCoordSys value)",
                    "Handle_ObjectHasBeenDisposed", "mapping_resources");
            throw new IllegalStateException(message);
        }
        // Same validation as setPrjCoordSys; the caller's own handle is passed, and the modified
        // flag is set.
        if (coordSys == null || GeometryHandles.getHandle(coordSys) == 0) {
            String message = ResourceMessages.getMessage("value", "Global_ArgumentNull",
                    "mapping_resources");
            throw new IllegalArgumentException(message);
        }
        
        modified = true;
        long cloneHandle = GeometryHandles.getHandle(coordSys);
        MapNative.jni_SetDynamicProjection(getHandle(), value, cloneHandle);
    }
    
    /**
     * 获得动态投影模式。
     */
    public CoordSysTransMethod getDynamicPrjTransMethond(){
      if (getHandle() == 0) {
            String message = ResourceMessages.getMessage("setPrjCoordSys(PrjCoordSys value)",
                    "Handle_ObjectHasBeenDisposed", "mapping_resources");
            throw new IllegalStateException(message);
        } 
        // Converts the native integer into the matching CoordSysTransMethod constant.
        return (CoordSysTransMethod)EnumConverter.parse(CoordSysTransMethod.class, MapNative.jni_GetTransMethod(getHandle()));

    }
    
     /**
     * 设置动态投影模式。
     */
    public void setDynamicPrjTransMethond(CoordSysTransMethod transMethod){
      if (getHandle() == 0) {
            String message = ResourceMessages.getMessage("setPrjCoordSys(PrjCoordSys value)",
                    "Handle_ObjectHasBeenDisposed", "mapping_resources");
            throw new IllegalStateException(message);
        } 
         // Sends the enum's integer value to native code.
         MapNative.jni_SetTransMethod(getHandle(), transMethod.value());    }
    
    /**
     * 获取 CoordSysTransParameter 对象。
     */
    public CoordSysTransParameter getDynamicPrjTransParameter(){
      if (getHandle() == 0) {
            String message = ResourceMessages.getMessage("setPrjCoordSys(PrjCoordSys value)",
                    "Handle_ObjectHasBeenDisposed", "mapping_resources");
            throw new IllegalStateException(message);
        } 
      // Built on first use with false as its second argument; unlike the other caches, it is
      // created even when native code returns 0.
      if (dynamicPrjTransParameter == null) {
            long handle = MapNative.jni_GetTransParameter(getHandle());
            dynamicPrjTransParameter = new CoordSysTransParameter(handle, false);
        }
        return dynamicPrjTransParameter;
    }
    
    /**
     * 设置 CoordSysTransParameter 对象。
     */
    public void setDynamicPrjTransParameter(CoordSysTransParameter transParameter){
        if (getHandle() == 0) {
            String message = ResourceMessages.getMessage("setPrjCoordSys(PrjCoordSys value)",
                    "Handle_ObjectHasBeenDisposed", "mapping_resources");
            throw new IllegalStateException(message);
        } 
        // A null parameter and one with a zero handle are both rejected as null.
        long cloneHandle = transParameter == null? 0 :GeometryHandles.getHandle(transParameter);
        
        if (cloneHandle == 0) {
            String message = ResourceMessages.getMessage("value", "Global_ArgumentNull",
                    "mapping_resources");
            throw new IllegalArgumentException(message);
        }
        MapNative.jni_SetTransParameter(getHandle(), cloneHandle);
    }
    
     /**
     * 设置是否需要进行Alpha通道叠加。
     */
    public void setAlphaOverlay(boolean needAlpha){
      if (getHandle() == 0) {
            String message = ResourceMessages.getMessage("setPrjCoordSys(PrjCoordSys value)",
                    "Handle_ObjectHasBeenDisposed", "mapping_resources");
            throw new IllegalStateException(message);
        }  
       // Forwards the flag to native code; nothing is cached on the Java side.
       MapNative.jni_SetAlphaOverlay(getHandle(), needAlpha);
    }
    
    /**
     * 地图输出填充数据集，把地图绘制在数据源中的影像数据集中。
     * @param datasource 数据源，存储结果数据集
     * @param datasetName 输出数据集名称
     * @param scale 输出的分辨率
     * @param bounds 输出数据集范围
     * @param encodeType 图像编码方式
     * 
     * @return 返回DatasetImage类型的指定的输出结果
     */
    public DatasetImage outputMapToDatasetImage(Datasource datasource,String datasetName,double scale,Rectangle2D bounds,
                                                EncodeType encodeType){
      
        // The datasource must be non-null and live, and the name must be one its datasets accept,
        // before any size is computed.
        if (datasource == null) {
            String message = ResourceMessages.getMessage("datasource",
                    "Global_ArgumentNull", "mapping_resources");
            throw new IllegalArgumentException(message);
        }
        long datasourceHandle = InternalHandle.getHandle(datasource);
        if (datasourceHandle == 0) {
            String message = ResourceMessages.getMessage("datasource",
                    "Global_ArgumentObjectHasBeenDisposed",
                    "mapping_resources");
            throw new IllegalArgumentException(message);
        }

        if (!datasource.getDatasets().isAvailableDatasetName(datasetName)) {
            String message = ResourceMessages.getMessage("datasetName", "Layer_ArgumentOfDatasetNameIsIllegal",
                    "mapping_resources");
            throw new IllegalArgumentException(message);
        }
        
        // Pixel size is extent divided by resolution, truncated. E.g. a 1000-unit-wide extent at
        // scale 50 gives 20 pixels and passes; at scale 200 it gives 5, which is below 10 and
        // throws.
        int width = (int)(bounds.getWidth()/scale);
        int height = (int)(bounds.getHeight()/scale);
        if (width < 10 || height < 10){
            String message = ResourceMessages.getMessage("resolution", "ResolutionIsTooHigh",
                    "mapping_resources");
            throw new IllegalArgumentException(message);
        }
        
        // Edges are passed as left, bottom, right, top.
        double[] boundArray = new double[4];
        boundArray[0]=bounds.getLeft();
        boundArray[1]=bounds.getBottom();
        boundArray[2]=bounds.getRight();
        boundArray[3]=bounds.getTop();
        
        int encodeTypeValue = EnumConverter.getValue(encodeType);
        
      // This map object is passed along with its handle.
      long handle = MapNative.jni_OutputMapToDatasetImage(getHandle(),this,datasourceHandle,datasetName,scale,boundArray,encodeTypeValue);
      
      DatasetImage result = null;
      // A zero handle makes the method return null; otherwise the new image dataset is wrapped and
      // registered with the datasource's datasets.
      if(handle!=0){
        result = (DatasetImage)DatasetFactory.createInstance(handle, DatasetType.IMAGE, datasource);
        // 添加到数据源管理
        DatasetRegistry.add(datasource.getDatasets(), result);
      }
        return result;
    }
    
    /**
     * 获取地图叠加显示选项设置。
     */
    public MapOverlapDisplayedOptions getOverlapDisplayedOptions(){
        if (getHandle() == 0) {
            String message = ResourceMessages.getMessage("getOverlapDisplayedOptions()",
                    "Handle_ObjectHasBeenDisposed", "mapping_resources");
            throw new IllegalStateException(message);
        }
        // Cached only when native code returns a non-zero handle; otherwise null is returned and
        // the next call retries.
        if (null == overlapDisplayedOptions) {
            long overlapDisplayedHandle = MapNative.jni_GetOverlapDisplayedOptionsHandle(getHandle());
            if (overlapDisplayedHandle != 0) {
                MapOverlapDisplayedOptions options = new MapOverlapDisplayedOptions(
                        overlapDisplayedHandle, false);
                this.overlapDisplayedOptions = options;
            }
        }
        return overlapDisplayedOptions;
    }
        
    /**
     * 设置地图叠加显示选项。
     */
    public void setOverlapDisplayedOptions(MapOverlapDisplayedOptions value){
        // 校验合法性
        if (getHandle() == 0) {
            String message = ResourceMessages.getMessage("setOverlapDisplayedOptions(MapOverlapDisplayedOptions value)",
                    "Handle_ObjectHasBeenDisposed", "mapping_resources");
            throw new IllegalStateException(message);
        }
        // A null value and one whose handle is 0 are both rejected; the caller's handle is passed
        // without copying.
        if (value == null || GeometryHandles.getHandle(value) == 0) {
            String message = ResourceMessages.getMessage("value", "Global_ArgumentNull",
                    "mapping_resources");
            throw new IllegalArgumentException(message);
        }
        long overlapDisplayedHandle = GeometryHandles.getHandle(value);
       
        MapNative.jni_SetOverlapDisplayedOptionsHandle(getHandle(), overlapDisplayedHandle);
    }
    
    /**
     * 获取是否开启叠加分析显示。
     */
    public boolean isOverlapDisplayed(){
        if (getHandle() == 0) {
            String message = ResourceMessages.getMessage("isOverlapDisplayed()",
                    "Handle_ObjectHasBeenDisposed", "mapping_resources");
            throw new IllegalStateException(message);
        }
        
        // Reads the overlap display flag from native code on every call.
        return MapNative.jni_GetIsOverlapDisplayed(getHandle());
    }
    
    /**
     * 设置是否开启叠加分析显示。
     */
    public void setOverlapDisplayed(boolean value){
        if (getHandle() == 0) {
            String message = ResourceMessages.getMessage("setOverlapDisplayed(boolean value)",
                    "Handle_ObjectHasBeenDisposed", "mapping_resources");
            throw new IllegalStateException(message);
        }
        
        // Forwards the flag without marking the map modified.
        MapNative.jni_SetIsOverlapDisplayed(getHandle(),value);
    }
    
    /**
     * 设置Overlap叠加分析的格网尺寸。
     */
    public void setGridSize(int value){
        if (getHandle() == 0) {
            String message = ResourceMessages.getMessage("setOverlapDisplayed(boolean value)",
                    "Handle_ObjectHasBeenDisposed", "mapping_resources");
            throw new IllegalStateException(message);
        }        
        // The grid size reaches native code without a range check.
        MapNative.jni_SetGridSize(getHandle(),value);
    }
    
    /**
     * 获取Overlap叠加分析的格网尺寸。
     */
    public int getGridSize(){
        if (getHandle() == 0) {
            String message = ResourceMessages.getMessage("setOverlapDisplayed(boolean value)",
                    "Handle_ObjectHasBeenDisposed", "mapping_resources");
            throw new IllegalStateException(message);
        }
        return MapNative.jni_GetGridSize(getHandle());
    }
    
    /**
     * 根据传入的 XML 字符串中定义的地图模型创建地图，更新当前 Map 为新地图。
     * @param xml  包含地图定义信息的 XML 字符串。
     * @return  如果创建成功，返回 true，否则返回 false。
     */
   public boolean fromXML(String xml) {
       if (getHandle() == 0) {
           String message = ResourceMessages.getMessage("fromXML(String xml, boolean ignoreCaption)",
                   "Handle_ObjectHasBeenDisposed", "mapping_resources");
           throw new IllegalStateException(message);
       }
       // Both fromXML overloads require a live workspace; this one passes version 0.
       if (null == workspace || 0 == InternalHandle.getHandle(workspace)) {
           String message = ResourceMessages.getMessage("fromXML(String xml)",
                   "Map_WorkspaceIsEmpty", "mapping_resources");
           throw new IllegalStateException(message);
       }
       return fromXMLWithVersion(xml, 0);
    }

    /**
     * 根据传入的 XML 字符串中定义的地图模型创建地图，更新当前 Map 为新地图。
     * @param xml  包含地图定义信息的 XML 字符串。
     * @param version 工作空间的版本
     * @return  如果创建成功，返回 true，否则返回 false。
     */
   public boolean fromXML(String xml, WorkspaceVersion version) {
       if (getHandle() == 0) {
           String message = ResourceMessages.getMessage("fromXML(String xml, WorkspaceVersion version)",
                   "Handle_ObjectHasBeenDisposed", "mapping_resources");
           throw new IllegalStateException(message);
       }
       if (null == workspace || 0 == InternalHandle.getHandle(workspace)) {
           String message = ResourceMessages.getMessage("fromXML(String xml)",
                   "Map_WorkspaceIsEmpty", "mapping_resources");
           throw new IllegalStateException(message);
       }
       // Passes the integer value of the given workspace version.
       return fromXMLWithVersion(xml, version.value());
    }

   private boolean fromXMLWithVersion(String xml, int version) {
       boolean res;
       // A null or blank string returns false without a native call.
       if (null == xml || xml.trim().length() == 0) {
           res = false;
       } else {
           // On success the Layers wrapper is made to exist and, when native code still has a
           // layers handle, reloaded, so a wrapper cached before the import reflects the new
           // layers.
           res = MapNative.jni_FromXML2(getHandle(), xml, version);
           if(res) {
        	   getLayers();
               if (0!=MapNative.jni_GetLayersHandle(getHandle())&&layers!=null) {
                  layers.reloadLayers();
               }
           }
       }
       return res;
   }
    protected static Rectangle2D getCacheBounds(Map map){
        // Static access for other classes to the package-level cache; see getCachedBounds.
        return map.getCachedBounds();
    }
    
    public static void setCacheBounds(Map map, Rectangle2D value){
        map.setCachedBounds(value);
    }
    
    
    /**
     * 设置当前地图的限定编辑范围。
     * @param rect  地图编辑范围。
     */
    public void setUserEditBounds(Rectangle2D rect) {
        if (getHandle() == 0) {
            String message = ResourceMessages.getMessage("setUserEditBounds(Rectangle2D rect)",
                    "Handle_ObjectHasBeenDisposed", "mapping_resources");
            throw new IllegalStateException(message);
        }
        if (rect == null) {
            String message = ResourceMessages.getMessage("rect",
                    "Global_ArgumentNull", "mapping_resources");
            throw new IllegalArgumentException(message);
        }
        
        // As in setViewBounds, zero width or height is accepted and only negative sizes throw.
        if (rect.getHeight() < 0) {
            String message = ResourceMessages.getMessage("rect",
                    "Map_ViewBoundsHeightShouldBePositive", "mapping_resources");
            throw new IllegalArgumentException(message);
        }
        
        if (rect.getWidth() < 0) {
            String message = ResourceMessages.getMessage("rect",
                    "Map_ViewBoundsWidthShouldBePositive", "mapping_resources");
            throw new IllegalArgumentException(message);
        }

        MapNative.jni_SetUserEditBounds(getHandle(), rect.getLeft(), rect.getBottom(), rect.getRight(), rect.getTop());
    }

    /**
     * 获取当前设置的限定编辑范围。
     * @return  地图限定编辑范围。
     */
    public Rectangle2D getUserEditBounds() {
        if (getHandle() == 0) {
            String message = ResourceMessages.getMessage("getUserEditBounds()",
                    "Handle_ObjectHasBeenDisposed", "mapping_resources");
            throw new IllegalStateException(message);
        }
        double[] bounds = new double[4];
        // Native code fills the edit extent into a new four-element array, returned as a new
        // rectangle.
        MapNative.jni_GetUserEditBounds(getHandle(), bounds);
        return new Rectangle2D(bounds[0], bounds[1], bounds[2], bounds[3]);
    }
    
    
    /**
     * 设置地图的最小比例尺，并刷新地图。
     * @param minScale  地图的最小比例尺，不能为负数。
     */
    public void setMinScale(double minScale) {
        if (getHandle() == 0) {
            String message = ResourceMessages.getMessage("setScale(double value)",
                    "Handle_ObjectHasBeenDisposed", "mapping_resources");
            throw new IllegalStateException(message);
        }
        // Zero is allowed; the map is refreshed after the native limit changes.
        if (minScale < 0) {
            String message = ResourceMessages.getMessage("value",
                    "Global_ArgumentShouldNotBeNegative", "mapping_resources");
            throw new IllegalArgumentException(message);
        }
        
        MapNative.jni_SetMinScale(getHandle(), minScale);
        refresh();
    }
    
    
    /**
     * 设置地图的最大比例尺，并刷新地图。
     * @param maxScale  地图的最大比例尺，不能为负数。
     */
    public void setMaxScale(double maxScale) {
        if (getHandle() == 0) {
            String message = ResourceMessages.getMessage("setScale(double value)",
                    "Handle_ObjectHasBeenDisposed", "mapping_resources");
            throw new IllegalStateException(message);
        }
        // Same rule as setMinScale: negative values throw, and the map is refreshed afterwards.
        if (maxScale < 0) {
            String message = ResourceMessages.getMessage("value",
                    "Global_ArgumentShouldNotBeNegative", "mapping_resources");
            throw new IllegalArgumentException(message);
        }

        MapNative.jni_SetMaxScale(getHandle(), maxScale);        
        refresh();
    }
    
    
    /**
     * 获取当前地图是否指定了可见比例尺级别。
     * @return  是否指定了地图可见比例尺级别。
     */
    public boolean isVisibleScalesEnabled() {
        if (getHandle() == 0) {
            String message = ResourceMessages.getMessage("isVisibleScalesEnabled()",
                "Handle_ObjectHasBeenDisposed", "mapping_resources");
            throw new IllegalStateException(message);
        }
        // Reads the native flag; setVisibleScales supplies the levels themselves.
        return MapNative.jni_IsVisibleScalesEnabled(getHandle());
    }
    
    /**
     * 设置当前地图是否指定了可见比例尺级别。
     * @param value  如果指定了当前地图的可见比例尺集合，则为 true；否则为 false。
     */
    public void setVisibleScalesEnabled(boolean value) {
        if (getHandle() == 0) {
            String message = ResourceMessages.getMessage("setVisibleScalesEnabled()",
                "Handle_ObjectHasBeenDisposed", "mapping_resources");
            throw new IllegalStateException(message);
        }
        // Forwards the flag; the scale levels are set separately.
        MapNative.jni_SetVisibleScalesEnabled(getHandle(), value);
    }
    
     
    /**
     * 获取地图的可见比例尺级别。
     * @return  地图的可见比例尺级别。
     */
    public double[] getVisibleScales() {
        if (getHandle() == 0) {
            String message = ResourceMessages.getMessage("getVisibleScales()",
                "Handle_ObjectHasBeenDisposed", "mapping_resources");
            throw new IllegalStateException(message);
        }
        // Returns the array native code provides.
        return MapNative.jni_GetVisibleScales(getHandle());
    }
    
    /**
     * 设置地图的可见比例尺级别。
     * @param value  地图的可见比例尺级别。
     */
    public void setVisibleScales(double[] value) {
        if (getHandle() == 0) {
            String message = ResourceMessages.getMessage("setVisibleScales()",
                "Handle_ObjectHasBeenDisposed", "mapping_resources");
            throw new IllegalStateException(message);
        }
        // A null array raises IllegalStateException here, not IllegalArgumentException.
        if (value == null) {
            String message = ResourceMessages.getMessage("setVisibleScales()",
                "Handle_ObjectHasBeenDisposed", "mapping_resources");
            throw new IllegalStateException(message);
        }
        MapNative.jni_SetVisibleScales(getHandle(), value);
    }
    
     /**
     * 获取当前地图的显示模式。
     * @return  当前地图的显示模式。
     */
    public MapColorMode getColorMode() {        
        if (getHandle() == 0) {
            String message = ResourceMessages.getMessage("getColorMode()",
                "Handle_ObjectHasBeenDisposed", "mapping_resources");
            throw new IllegalStateException(message);
        }
        // Converts the native integer into the matching MapColorMode constant.
        return (MapColorMode)EnumConverter.parse(MapColorMode.class,
                MapNative.jni_GetColorMode(getHandle()));
    }

    /**
     * 设置当前地图的显示模式。
     * @param value  地图的显示模式，不允许为 null。
     */
    public void setColorMode(MapColorMode value) {
        if (getHandle() == 0) {
            String message = ResourceMessages.getMessage("setColorMode(MapColorMode value)",
                "Handle_ObjectHasBeenDisposed", "mapping_resources");
            throw new IllegalStateException(message);
        }

        if (value == null) {
            String message = ResourceMessages.getMessage("mapColorMode",
                "Global_ArgumentNull", "mapping_resources");
            throw new IllegalArgumentException(message);
        }
        // A null mode is rejected first; the enum's integer value is then sent to native code.
        int intValue = EnumConverter.getValue(value);
        MapNative.jni_SetColorMode(getHandle(),intValue);
    }
  
	public Legend getLegend() {
		if (getHandle() == 0) {
			String message = ResourceMessages
					.getMessage("getLegend()", "Handle_ObjectHasBeenDisposed",
							"mapping_resources");
			throw new IllegalStateException(message);
		}
		// A new legend is created on every call, and the field keeps only the latest one.
		legend = new Legend(this);
		return legend;
	}
     
  private boolean needsSave() {
  	// A save is needed when the Java flag is set or the layers report changes; the native modified
  	// flag is not consulted.
  	return modified || getLayers().hasChanges();
  }
  
  /**
   * 保存当前地图到所属工作空间中。
   * @return  当前地图保存成功则返回 true，否则返回 false。
   * @throws Exception 地图已关闭或已释放，或工作空间不可用时抛出
   */
  public boolean save() throws Exception {    
      // The opened check comes first, so a disposed map that was closed reports as closed.
      if (!opened) {
          throw new Exception("This map was closed.");
      }
      if (getHandle() == 0) {
          throw new Exception("This map was disposed.");
      }
      if (workspace == null) {
          throw new Exception("No associated workspace, please call setWorkspace() first.");
      }
      if (0 == InternalHandle.getHandle(workspace)) {
          throw new Exception("The associated workspace was disposed.");
      }
      String mapName = getName();
      String mapCaption = mapName;
      int layerCount = getLayers().getCount();
      // 地图未命名时，按规则生成一个未被占用的名字再保存
      if (mapName.isEmpty() || mapName.equals("UntitledMap")) {
          if (layerCount > 0) {
              // 使用最后一个图层的名称
              mapCaption = getLayers().get(layerCount - 1).getName();
          }
          if (mapCaption.equals("UntitledMap")) {
              mapCaption += "_1";
          }
          mapName = getUnoccupiedName(mapCaption);
          // The generated name is applied to the native map before saving, so getName returns it
          // afterwards.
          MapNative.jni_SetName(getHandle() , mapName);
      }
      // save and save(String) pass true as the last argument to jni_SaveAs, while saveAs passes
      // false.
      return MapNative.jni_SaveAs(getHandle(), mapName, true);     
  }
  
  /**
   * 保存当前地图到所属工作空间中。
   * @param mapName 地图的名字
   * @return  当前地图保存成功则返回 true，否则返回 false。
   * @throws Exception 参数无效、名字重复、地图或工作空间不可用时抛出
   */
  public boolean save(String mapName) throws Exception {
      if (!opened) {
          throw new Exception("This map was closed.");
      }
      if (getHandle() == 0) {
          throw new Exception("This map was disposed.");
      }
      if (mapName == null) {
          throw new Exception("The parameter is null");
      }
      if (mapName.equals("")) {
          throw new Exception("The parameter is empty.");
      }
      if (workspace == null) {
          throw new Exception("No associated workspace, please call setWorkspace() first.");
      }
      if (0 == InternalHandle.getHandle(workspace)) {
          throw new Exception("The associated workspace was disposed.");
      }
      String oldMapName = getName();
      // 获取新名字在wksp的map中的索引index
      int nIndex = workspace.getMaps().indexOf(mapName);
      // 名字已被其他地图占用则报错
      if (nIndex >= 0 && !mapName.equals(oldMapName)) {
          String message = "The map , " + mapName + ", is duplicated.";
          throw new Exception(message);
      }
      // 名字不在工作空间中时，先设置地图名
      if (nIndex == -1) {
          MapNative.jni_SetName(getHandle() , mapName);
      }
      return MapNative.jni_SaveAs(getHandle(), mapName, true);
  }
  
  /**
   * 以指定的名称保存地图。
   * @param mapName 另存地图的名字
   * @return  当前地图保存成功则返回 true，否则返回 false。
   * @throws Exception 参数无效、名字重复、地图或工作空间不可用时抛出
   */
  public boolean saveAs(String mapName) throws Exception {
      if (!opened) {
          throw new Exception("This map was closed.");
      }
      if (getHandle() == 0) {
          throw new Exception("This map was disposed.");
      }
      if (mapName == null) {
          throw new Exception("The parameter is null");
      }
      if (mapName.equals("")) {
          throw new Exception("The parameter is empty.");
      }
      if (workspace == null) {
          throw new Exception("No associated workspace, please call setWorkspace() first.");
      }
      if (0 == InternalHandle.getHandle(workspace)) {
          throw new Exception("The associated workspace was disposed.");
      }
      // 另存时名字不允许重复
      if (workspace.getMaps().indexOf(mapName) >= 0) {
          String message = "The map , " + mapName + ", is duplicated.";
          throw new Exception(message);
      }
      return MapNative.jni_SaveAs(getHandle(), mapName, false);
  }
    
    /**
     *  交给负责保存地图的监听者调用的，用于保存当前地图，并返回地图名
     */
    private String saveMapAndGetName() {
    	String mapName = null;
    	// Returns null when nothing needs saving, when save returns false, or when it throws;
    	// exceptions are printed, not passed on.
    	if (!needsSave()) return mapName;
    	boolean saveSucceed = false;
    	try {
        	saveSucceed = save();
		} catch (Exception e) {
			e.printStackTrace();
		}
    	// Only a successful save clears the Java flag and the layer change marks; the native
    	// modified flag is left alone.
    	if (saveSucceed) {
			mapName = getName();
			resetModified();
		}
    	return mapName;
    }
    
    /**
     *   获取未被占用的地图名
     */
    private String getUnoccupiedName(String originName) {
    	// The free name is chosen entirely in native code from the given base name.
    	String algorithmName = MapNative.jni_GetUnoccupiedMapName(getHandle(), originName);
    	return algorithmName;
    }
    
    private void resetModified() {
    	// Clears both sources that needsSave checks, so the next workspace save skips this map
    	// until something changes.
    	this.modified = false;
    	layers.clearModified();
    }
}
