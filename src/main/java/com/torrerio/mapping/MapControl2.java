/*
 * Wraps a native map window in a surface-backed Android view and routes painting, touch input and
 * native callbacks through it. The constructor creates the native window, registers surface
 * callbacks and starts a 100 ms timer. Each timer tick posts a message to the handler, which
 * repaints only while refreshCallback has recorded pending work. Touch events are filtered, turned
 * into a mode plus up to two pointer positions, and sent to chart views and the native side;
 * map-parameter listeners then hear of centre and scale changes. Static callbacks that take the
 * control as argument turn native layer pointers back into Layer objects and pass selection, edit,
 * measure and snap events to listeners. Most public methods first check that mTouchWnd is
 * non-zero, because dispose sets it to zero.
 */
package com.torrerio.mapping;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceHolder;

import com.torrerio.data.CursorType;
import com.torrerio.data.DatasetVector;
import com.torrerio.data.GeoStyle;
import com.torrerio.data.Geometry;
import com.torrerio.data.Point;
import com.torrerio.data.Point2D;
import com.torrerio.data.Point2Ds;
import com.torrerio.data.Recordset;
import com.torrerio.data.Rectangle2D;
import com.torrerio.data.Workspace;
import com.torrerio.data.vectorcache.OnlineTileServer;
import com.torrerio.mapping.collector.Collector;
import com.torrerio.mapping.dyn.DynamicView;
import com.torrerio.mapping.imChart.ChartView;
import com.torrerio.navi.Navigation;
import com.torrerio.navi.Navigation2;
import com.torrerio.navi.Navigation3;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

class MapControl2 extends AbstractMapControl {

	/**
	 * Created lazily by addGeometrySelectedListener, so it is null until the first registration.
	 * init registers the media-opening listener, so after construction it holds at least that
	 * entry until it is removed.
	 */
	transient Vector geometrySelectedListeners;// 用来注册多个事件接收者

	/**
	 * Maps a native timer id to the java.util.Timer that drives it. onTimerEnd stores null rather
	 * than removing the key, so a later onTimerStart for the same id sees null and schedules a
	 * fresh timer.
	 */
	private HashMap<Integer, Timer> timers = new HashMap<Integer, Timer>();

	/**
	 * This vector and the other listener vectors below stay null until their add method first
	 * runs. Each fire method checks for null before iterating.
	 */
	transient Vector geometryDeletingListeners;

	transient Vector geometryDeletedListeners;

	transient Vector geometryAddedListeners;

	transient Vector geometryModifyingListeners;

	transient Vector geometryModifiedListeners;

	transient Vector geometryIsSelectedListeners;

	transient Vector geometrySnappedListeners;

	/**
	 * Holds the map scale sampled at the start of each handled touch event and is compared after
	 * the native call to detect a zoom. Being static, it is shared by all instances.
	 */
	private static double lastScale;

	static {
		// Runs once when the class is loaded, before any instance creates its native window.
		MappingEnvironment.initialize();
		lastScale = 0.0;
	}

	Surface surface;

	SurfaceHolder surfaceHolder;

	private EditHistory editHistory;

	/**
	 * This field and mapHeight hold the last surface size pushed by setSize2. Both are zero until
	 * the first surfaceChanged, and both are passed to jni_OutputMap and jni_Paint.
	 */
	private int mapWidth = 0;

	private int mapHeight = 0;

	private Workspace workspace;

	/**
	 * Holds the bitmap most recently passed to setDynBitmap, null included. drawDynBitmaps draws
	 * nothing while it is null.
	 */
	private Bitmap dynBitmap = null;
	/**
	 * Given five null slots by init. Slots stay null until setDynBitmap fills them, and
	 * drawDynBitmaps skips the null ones.
	 */
	private Vector<Bitmap> dynBitmaps = new Vector<Bitmap>();
	private float deltaX = 0;
	private float deltaY = 0;
	private float dynScale = 0;
	private float dynDownX = 0;
	private float dynDownY = 0;
	private Matrix matrix = new Matrix();

	/**
	 * Counter handed out by getDynCount. It starts at 0.
	 */
	private int dynCount = 0;

	/**
	 * Set by dispose. onMapClear checks it so that painting stops once the native window is gone.
	 */
	boolean disposed = false;

	private Map map;

	private Vector<ConfigurationChangedListener> configurationChangedListeners = new Vector<ConfigurationChangedListener>();

	private Vector<ActionChangedListener> actionChangedListeners = new Vector<ActionChangedListener>();

	private Vector<MeasureListener> measureListeners = new Vector<MeasureListener>();

	private Vector<UndoStateChangeListener> undoStateChangeListeners = new Vector<UndoStateChangeListener>();

	private Vector<EditStatusListener> editStatusListeners = new Vector<EditStatusListener>();

	private Vector<MapInertiaListener> mapInertiaListeners = new Vector<MapInertiaListener>();

	private Vector<PaintProfileListener> paintProfileListeners = new Vector<PaintProfileListener>();

	private Vector<RefreshListener> refreshListeners = new Vector<RefreshListener>();

	private GestureDetector gestureDetector = null;

	private Navigation navigation = null;

	private Navigation2 navigation2 = null;

	private Navigation3 navigation3 = null;

	private Collector collector = null;

	/**
	 * Java-side copy of the last action given to setAction. onMultiTouch and paintSurface read it,
	 * and getUserAction returns it without a native call.
	 */
	private Action userAction = Action.PAN;

	/**
	 * Holds the array built by the last getSnappedElements call. It is reset to null at the start
	 * of each call.
	 */
	private SnappedElement snappedElements[] = null;

	private SnapSetting snapSetting = null;

	/**
	 * 媒体文件的播放
	 */
	private String mediaDirectory = Environment.getExternalStorageDirectory()
			.getAbsolutePath()
			+ "/";

	/**
	 * init registers this listener. When the selected geometry's dataset has a MediaFileName
	 * field, it builds the path as mediaDirectory plus the dataset description plus the field
	 * value, then opens the file with an ACTION_VIEW intent.
	 */
	private GeometrySelectedListener mediaOpenListener = new GeometrySelectedListener() {

		@Override
		public void geometrySelected(GeometrySelectedEvent event) {
			// The layer's dataset is cast to DatasetVector; the null check below skips layers that
			// have no dataset.
			DatasetVector datasetVector = (DatasetVector) event.getLayer()
					.getDataset();
			if (datasetVector != null
					&& datasetVector.getFieldInfos().get("MediaFileName") != null) {
				// The recordset is opened only to read one field of the selected record, and it is
				// disposed before the intent is built.
				Recordset recordset = datasetVector.getRecordset(false,
						CursorType.DYNAMIC);
				recordset.seekID(event.getGeometryID());
				String filePath = mediaDirectory + datasetVector.getDescription() 
						+ recordset.getFieldValue("MediaFileName");
				recordset.dispose();
				// For a file name ending in "photo.JPG" the extension is "JPG", which matches the
				// image case because that test ignores case.
				String extension = getExtensionName(filePath);

				Intent intent = new Intent(Intent.ACTION_VIEW);
				Uri photoUri = Uri.fromFile(new File(filePath));
				// "jpeg", "jpg" and "png" open as images and "mp4" as video. Every other
				// extension is opened as audio.
				if (extension.equalsIgnoreCase("jpeg") || extension.equalsIgnoreCase("jpg")
						|| extension.equalsIgnoreCase("png")) {
					intent.setDataAndType(photoUri, "image/*");
				} else if (extension.equals("mp4")) {
					intent.setDataAndType(photoUri, "video/*");
				} else {
					intent.setDataAndType(photoUri, "audio/*");
				}
				// This listener is called from fireGeometrySelected, which
				// geometrySelectedCallBack reaches by posting message 0xFF02. The activity is
				// therefore started on the handler's thread.
				context.startActivity(intent);

			}

		}

		// A multi-selection opens no media.
		@Override
		public void geometryMultiSelected(
				ArrayList<GeometrySelectedEvent> events) {

		}
	};

	/**
	 * Returns the text after the last dot. If there is no dot, or the dot is the last character,
	 * the input comes back unchanged: "x." gives "x." and "readme" gives "readme". Null and empty
	 * strings are returned as they are.
	 */
	private static String getExtensionName(String filename) {
		if ((filename != null) && (filename.length() > 0)) {
			int dot = filename.lastIndexOf('.');
			if ((dot > -1) && (dot < (filename.length() - 1))) {
				return filename.substring(dot + 1);
			}
		}
		return filename;
	}

	private Context context = null;

	/**
	 * Guards the repaint in the 0xFF01 handler. It is false only while that repaint runs.
	 */
	private boolean paintEnabled = true;

	/**
	 * new Handler() binds to the looper of the thread that constructs the control, so all three
	 * message kinds below are handled on that thread.
	 */
	private Handler eventHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Posted every 100 ms by the paint timer. A repaint happens only when refreshCallback
			// has raised pendingRefreshCount, and each repaint uses up one. Because the count is
			// capped at 2, a count of 2 gives repaints on the next two ticks and none on the
			// third.
			case 0xFF01:
				if (pendingRefreshCount > 0 && paintEnabled) {
					paintEnabled = false;
					// Refresh listeners are told first; onMapClear then paints the native frame
					// and the dynamic-layer bitmaps.
					notifyMapRefresh();
					onMapClear();
					paintEnabled = true;
					pendingRefreshCount--;
				}

				break;
			// Posted by geometrySelectedCallBack, so selection listeners run here rather than on
			// the thread that reported the selection.
			case 0xFF02:
				GeometrySelectedEvent geometrySelectedEvent = (GeometrySelectedEvent) msg.obj;
				fireGeometrySelected(geometrySelectedEvent);
				break;

			// Posted by onMapReset after a surface size change; asks the native side to refresh
			// the window.
			case 0xFF05:
				MapControl2Native.jni_Refresh(mTouchWnd);
				break;

			default:
				break;
			}
		}
	};

	/**
	 * Number of repaints still owed. refreshCallback raises it up to a cap of 2, and the 0xFF01
	 * handler lowers it.
	 */
	int pendingRefreshCount = 0;

	boolean isEditing = false;

	/**
	 * Background timer that only posts messages. stopPaintTimer cancels it and sets the field to
	 * null.
	 */
	Timer paintTimer = new Timer();

	long timestamp = 0;

	/**
	 * 带全局参数的构造方法
	 */
	public MapControl2(Context context, Workspace workspace) 
	{
		// Creates the native window and the surface callbacks first, then starts the repaint
		// timer.
		super(context);
		init(context, workspace);
		strartPaintTimer();
	}

	public MapControl2(Context context) 
	{
		// A fresh Workspace is supplied, so init's null check never fails on this path.
		this(context, new Workspace());
		strartPaintTimer();
	}

	/**
	 * 初始化触摸控件
	 * 
	 * @param context
	 * @param workspace
	 */
	private void init(Context context, Workspace workspace) 
	{
		// A null workspace is rejected before jni_New runs, so no native window is created on this
		// failure.
		if (workspace == null) 
		{
			String resourceInfo = ErrorMessageLookup.getMessage("workspace",
					"Global_ArgumentNull", "ui_mapping_resources");
			throw new IllegalArgumentException(resourceInfo);
		}

		this.workspace = workspace;
		this.context = context;
		// mTouchWnd is the native window handle. It is the first argument of almost every native
		// call below, and dispose resets it to 0.
		mTouchWnd = MapControl2Native.jni_New(this);
		disposed = false;

		// setAction checks mTouchWnd, so it has to come after jni_New.
		setAction(Action.PAN);
		// Registering the media-opening listener creates the geometrySelectedListeners vector.
		addGeometrySelectedListener(mediaOpenListener);
		surfaceHolder = getHolder();

		//设置地图为透明的
		if (mFlagC)
		{
			// Runs only when mFlagC is already set. A transparent pixel format plus top z-order
			// lets the content beneath show through the map.
			surfaceHolder.setFormat(PixelFormat.TRANSPARENT);
			this.setZOrderOnTop(true);
			this.setZOrderMediaOverlay(true);
		}
	
		// Surface lifecycle drives painting: mFlagB follows the surface's existence, and each size
		// change resizes the native window and queues a refresh.
		surfaceHolder.addCallback(new SurfaceHolder.Callback() {
			public void surfaceChanged(SurfaceHolder holder, int format,
					int width, int height) {
				// Sends an edit action-up to the native side before the resize, then pushes the
				// new size and queues a 0xFF05 refresh through onMapReset.
				MapControl2Native.jni_EditActionUpEvent(mTouchWnd);
				setSize2(width, height);
				onMapReset();
			}

			public void surfaceCreated(SurfaceHolder holder) {
				// mFlagB marks that the surface exists; onMapClear paints only while it is true.
				mFlagB = true;
				surface = holder.getSurface();
				// Map status is initialised before the native side receives the surface and its
				// create notification.
				initMapStatus();
				MapControl2Native.jni_InitSurface(surface, mTouchWnd);
				MapControl2Native.jni_OnCreate(mTouchWnd);

			}

			public void surfaceDestroyed(SurfaceHolder holder) {
				// Cleared before jni_OnDestroy, so the repaint path stops drawing to a surface
				// that is being torn down.
				mFlagB = false;
				MapControl2Native.jni_OnDestroy(mTouchWnd);
			}
		});
		// Five slots exist after this, so setDynBitmap can fill indexes 0 to 4.
		dynBitmaps.setSize(5);

	}

	/**
	 * Repaints only while the surface exists and the control is not disposed. The native frame is
	 * painted first, then the dynamic bitmaps go onto the first dynamic view's own surface.
	 */
	@Override
	void onMapClear() 
	{
		if (mFlagB) 
		{
			if (disposed)
				return;
			paintSurface();
			drawDynBitmaps();
		}
	}

	/**
	 * Draws every non-null slot of dynBitmaps onto the first dynamic view's surface. Each bitmap
	 * is cropped to the part of the cached extent now in view and stretched to fill the control.
	 * Returns early when there is no dynamic view or no current dynamic bitmap.
	 */
	private void drawDynBitmaps() 
	{
		Vector<DynamicView> dynamicViews = map.getMapView().dynamicViews;
		if (dynamicViews.size() == 0) {
			return;
		}
		if (dynBitmap == null) {
			return;
		}

		SurfaceHolder holder = dynamicViews.get(0).holder;
		// lockCanvas returns null when that surface is not ready; nothing is drawn on this tick in
		// that case.
		Canvas can = holder.lockCanvas();
		if (can == null) {
			return;
		}
		// Clears to transparent, so the map surface beneath shows wherever no bitmap pixel lands.
		can.drawColor(android.graphics.Color.TRANSPARENT, PorterDuff.Mode.CLEAR);

		can.save();
		for (int i = 0; i < dynBitmaps.size(); i++) {
			try {
				Bitmap dynBitmaptemp = dynBitmaps.get(i);
				if (dynBitmaptemp == null) {
					continue;
				} else {
					// mViewBounds：视图范围，即移动后，显示中View的范围
					// mCacheBounds：缓存范围
					Rectangle2D mViewBounds = map.getViewBounds();
					Rectangle2D mCacheBounds = map.getCachedBounds();
					// A slot is skipped when the view extent is empty.
					if (!mViewBounds.isEmpty()) {
						// Pixels per map unit, taking the control's size as the size of the cached
						// extent. The int width is promoted to double, so the division keeps its
						// fraction.
						double ratio = getWidth() / mCacheBounds.getWidth();
						double ratio1 = getHeight() / mCacheBounds.getHeight();

						// Example: control 1000 px wide, cache from 0 to 2000 map units, view
						// starting at 500 gives ratio 0.5 and left = 0.5 × (500 − 0) = 250 px. Top
						// subtracts the other way because a view lower on the map has a smaller
						// top value but a larger pixel offset.
						float left = (float) (ratio * (mViewBounds.getLeft() - mCacheBounds
								.getLeft()));
						float top = (float) (ratio1 * (mCacheBounds.getTop() - mViewBounds
								.getTop()));
						// Continuing the example, a view 1000 units wide gives 500 px, so the
						// source crop spans pixels 250 to 750.
						int width = (int) (ratio * mViewBounds.getWidth());
						int height = (int) (ratio1 * mViewBounds.getHeight());

						// The destination uses the view extent for both terms, so mleft and mtop
						// are always 0 and mwidth and mheight equal the control size, up to
						// rounding. The crop is therefore stretched over the whole control.
						double ratiow1 = getWidth() / mViewBounds.getWidth();
						double ratioh1 = getHeight() / mViewBounds.getHeight();
						float mleft = (float) (ratiow1 * (mViewBounds.getLeft() - mViewBounds
								.getLeft()));
						float mtop = (float) (ratioh1 * (mViewBounds.getTop() - mViewBounds
								.getTop()));
						int mwidth = (int) (ratiow1 * mViewBounds.getWidth());
						int mheight = (int) (ratioh1 * mViewBounds.getHeight());

						// 源区域取自缓存范围，目标区域为视图范围
						can.drawBitmap(
				                dynBitmaptemp, 
				                new Rect((int)left,(int)top,width + (int)left,height + (int)top),
				                new RectF(mleft, mtop, mwidth + mleft, mheight + mtop),
				                null
				        ); 
					}

				}
			} catch (Exception e) {
				// Any exception while drawing one slot, such as drawing a recycled bitmap, skips
				// that slot only. The loop continues and the canvas is still posted.
				System.out.println("tring to use a recycled bitmap");
			}
		}
		can.restore();

		// Every path after a successful lock reaches this post, because per-slot errors are caught
		// inside the loop.
		holder.unlockCanvasAndPost(can); // 解锁并重新显示canvas
	}

	/**
	 * Returns the detector stored by setGestureDetector, or null if none was set or it was
	 * deleted. Throws once the control is disposed.
	 */
	public GestureDetector getGestureDetector() 
	{
		if (mTouchWnd == 0)
		{
			String resourceInfo = ErrorMessageLookup.getMessage(
					"getGestureDetector()", "Handle_ObjectHasBeenDisposed",
					"ui_mapping_resources");
			throw new IllegalStateException(resourceInfo);
		}
		return this.gestureDetector;
	}

	/**
	 * 输出地图
	 * 
	 * @param bitmap
	 * @param width
	 * @param height
	 * @return
	 */
	public boolean outputMap(Bitmap bitmap, int width, int height) 
	{
		// Returns false only for a null bitmap. Otherwise it returns true whatever the native call
		// does, after passing the requested size, the bitmap's size and the current surface size.
		if (bitmap != null) 
		{
			int bitmapwidth = bitmap.getWidth();
			int bitmapheight = bitmap.getHeight();
			MapControl2Native.jni_OutputMap(mTouchWnd, bitmap, width,
					height, bitmapwidth, bitmapheight, this.mapWidth, this.mapHeight);
			return true;
		}
		return false;
	}

	@Override
	/**
	 * 获取导航对象的方法
	 */
	public Navigation getNavigation() 
	{

		// Cached after the first success. dispose clears this cache and zeroes the handle, so a
		// later call throws.
		if (this.navigation != null) 
		{
			return navigation;
		}

		if (mTouchWnd == 0) {
			String resourceInfo = ErrorMessageLookup.getMessage(
					"getGestureDetector()", "Handle_ObjectHasBeenDisposed",
					"ui_mapping_resources");
			throw new IllegalStateException(resourceInfo);
		}

		// 获取底层引擎的导航对象的句柄
		long nativeHandle = MapControl2Native.jni_GetNavigation(mTouchWnd);

		// 判断是否已经加载了上层包装类的包装方法，如果加载了就创建对象
		try {
			// If this class cannot be loaded, null is returned without wrapping the handle just
			// fetched. Because the cache stays null, the next call asks again.
			Class.forName("com.torrerio.mapping.q");
		} catch (Exception e) {
			System.out.println(e.toString());
			return null;
		}
		this.navigation = q.createNavigation(nativeHandle, this.context);
		// The route style is applied once, when the object is first created: line width 1.5 and
		// color (82, 198, 223).
		GeoStyle style = new GeoStyle();
		style.setLineWidth(1.5);
		style.setLineColor(new com.torrerio.data.Color(82, 198, 223));
		navigation.setRouteStyle(style);
		return this.navigation;
	}

	@Override
	/**
	 * 获取导航对象的方法
	 */
	public Navigation2 getNavigation2() 
	{

		// Follows the same caching and lookup pattern as getNavigation, but the factory also
		// receives mTouchWnd. dispose clears this cache too.
		if (this.navigation2 != null) 
		{
			return navigation2;
		}

		if (mTouchWnd == 0) 
		{
			String resourceInfo = ErrorMessageLookup.getMessage(
					"getGestureDetector()", "Handle_ObjectHasBeenDisposed",
					"ui_mapping_resources");
			throw new IllegalStateException(resourceInfo);
		}

		// 获取底层引擎的导航对象的句柄
		long nativeHandle = MapControl2Native.jni_GetNavigationEx(mTouchWnd);

		// 判断是否已经加载了上层包装类的包装方法，如果加载了就创建对象
		try {
			Class.forName("com.torrerio.mapping.s");
		} catch (Exception e) {
			System.out.println(e.toString());
			return null;
		}

		this.navigation2 = s.createNavigation(nativeHandle, this.context,mTouchWnd);
		GeoStyle style = new GeoStyle();
		style.setLineWidth(1.5);
		style.setLineColor(new com.torrerio.data.Color(82, 198, 223));
		navigation2.setRouteStyle(style);
		return this.navigation2;
	}
	
	@Override
	/**
	 * 获取导航3对象的方法
	 */
	public Navigation3 getNavigation3() 
	{

		// Unlike the other two navigation getters, the handle comes from MapControlNative and no
		// route style is applied.
		if (this.navigation3 != null) 
		{
			return navigation3;
		}

		if (mTouchWnd == 0) 
		{
			String resourceInfo = ErrorMessageLookup.getMessage(
					"getGestureDetector()", "Handle_ObjectHasBeenDisposed",
					"ui_mapping_resources");
			throw new IllegalStateException(resourceInfo);
		}

		// 获取底层引擎的导航对象的句柄
		long nativeHandle = MapControlNative.jni_GetNavigation3(mTouchWnd);

		// 判断是否已经加载了上层包装类的包装方法，如果加载了就创建对象
		try {
			Class.forName("com.torrerio.mapping.t");
		} catch (Exception e) {
			System.out.println(e.toString());
			return null;
		}

		this.navigation3 = t.createNavigation(nativeHandle, this.context,mTouchWnd);
		return this.navigation3;
	}

	/**
	 * Adds to a list rather than replacing; a duplicate or null listener is ignored. onTimerStart
	 * and onTimerEnd tell these listeners when timer 1 starts and finishes.
	 */
	@Override
	public void setMapInertiaListener(MapInertiaListener listener) 
	{
		if (listener != null) 
		{
			if (!mapInertiaListeners.contains(listener)) 
			{
				mapInertiaListeners.add(listener);
			}
		}

	}

	/**
	 * Returns true only when the listener was present; a null listener gives false.
	 */
	@Override
	public boolean removeMapInertiaListener(MapInertiaListener listener) 
	{
		if (listener != null) 
		{
			int index = mapInertiaListeners.indexOf(listener);
			if (index != -1) 
			{
				mapInertiaListeners.remove(index);
				return true;
			}
			return false;
		}
		return false;
	}

	/**
	 * Appends the listener, duplicates included, then registers this control with
	 * jni_SetPaintCostFunc. Listeners receive paint costs through firePaintCost.
	 */
	@Override
	public void setPaintProfileListener(PaintProfileListener listener) 
	{
		if (listener != null) 
		{
			paintProfileListeners.add(listener);

			if (mTouchWnd == 0) 
			{
				String resourceInfo = ErrorMessageLookup.getMessage(
						"setAction(Action action)",
						"Handle_ObjectHasBeenDisposed", "ui_mapping_resources");
				throw new IllegalStateException(resourceInfo);
			}
			MapControl2Native.jni_SetPaintCostFunc(mTouchWnd, this);
		}
	}
	
	
	/**
	 * Adds without duplicates. Listeners receive edit events from fireBeforeFinishGeometryEdited
	 * and fireFinishGeometryEdited.
	 */
	@Override
	public void setEditStatusListener(EditStatusListener listener) {
		if (listener != null) {
			if (!editStatusListeners.contains(listener)) {
				editStatusListeners.add(listener);
			}
		}
	}

	@Override
	public boolean removeEditStatusListener(
			com.torrerio.mapping.EditStatusListener listener) {
		if (listener != null) {
			int index = editStatusListeners.indexOf(listener);
			if (index != -1) {
				editStatusListeners.remove(index);
				return true;
			}
			return false;
		}
		return false;
	}

	/**
	 * actionChangedCallback calls these listeners only when the old and new action codes differ.
	 */
	@Override
	public void addActionChangedListener(ActionChangedListener listener) 
	{
		if (listener != null) 
		{
			if (!actionChangedListeners.contains(listener)) 
			{
				actionChangedListeners.add(listener);
			}
		}

	}

	@Override
	public boolean removeActionChangedListener(ActionChangedListener listener) 
	{
		if (listener != null) 
		{
			int index = actionChangedListeners.indexOf(listener);
			if (index != -1) 
			{
				actionChangedListeners.remove(index);
				return true;
			}
			return false;
		}
		return false;
	}

	@Override
	/**
	 * 添加量测监听器。
	 * 
	 * @param listener
	 *            量测监听器。
	 */
	public void addMeasureListener(MeasureListener listener) 
	{
		// measureChangedCallback dispatches to these listeners, choosing the length, area or angle
		// method by action code.
		if (listener != null) 
		{
			if (!measureListeners.contains(listener)) 
			{
				measureListeners.add(listener);
			}
		}
	}

	@Override
	/**
	 * 移除量测监听器。
	 * 
	 * @param listener
	 *            量测监听器。
	 */
	public boolean removeMeasureListener(MeasureListener listener) 
	{
		if (listener != null) 
		{
			int index = measureListeners.indexOf(listener);
			if (index != -1) 
			{
				measureListeners.remove(index);
				return true;
			}
			return false;
		}
		return false;
	}

	@Override
	/**
	 * 添加撤销/重做状态改变监听器。
	 * 
	 * @param undoStateChangeListener
	 *            待添加的撤销/重做状态改变监听器。
	 */
	public void addUndoStateChangeListener(
			UndoStateChangeListener undoStateChangeListener) {
		// undoStateChangeCallback calls these listeners with the current undo and redo
		// availability.
		if (undoStateChangeListener != null) {
			if (!this.undoStateChangeListeners
					.contains(undoStateChangeListener)) {
				this.undoStateChangeListeners.add(undoStateChangeListener);
			}
		}
	}

	@Override
	/**
	 * 移除撤销/重做状态改变监听器。
	 * 
	 * @param undoStateChangeListener
	 *            待移除的撤销/重做状态改变监听器。
	 */
	public boolean removeUndoStateChangeListener(
			UndoStateChangeListener undoStateChangeListener) {
		if (undoStateChangeListener != null) {
			int index = this.undoStateChangeListeners
					.indexOf(undoStateChangeListener);
			if (index != -1) {
				this.undoStateChangeListeners.remove(index);
				return true;
			}
			return false;
		}
		return false;
	}

	@Override
	public void setMapParamChangedListener(MapParameterChangedListener listener) 
	{
		// Stores into the map's own list, so getMap must return non-null here. These listeners
		// hear size changes from setSize2, and centre and scale changes from onMultiTouch.
		if (listener != null) 
		{
			if (!this.getMap().parameterChangedListeners.contains(listener)) 
			{
				this.getMap().parameterChangedListeners.add(listener);
			}
		}

	}

	@Override
	public boolean removeMapParamChangedListener(
			MapParameterChangedListener listener) {
		if (listener != null) {
			int index = this.getMap().parameterChangedListeners
					.indexOf(listener);
			if (index != -1) {
				this.getMap().parameterChangedListeners.remove(index);
				return true;
			}
			return false;
		}
		return false;
	}

	@Override
	public void setConfigurationChangedListener(
			ConfigurationChangedListener listener) {
		// onConfigurationChanged calls toHorizontalScreen for landscape and toVerticalScreen for
		// any other orientation.
		if (listener != null) {
			if (!configurationChangedListeners.contains(listener))
				configurationChangedListeners.add(listener);
		}
	}

	@Override
	public boolean onSelect(int x, int y) {
		// Passes screen coordinates to native selection and returns the native result.
		if (mTouchWnd == 0) {
			String resourceInfo = ErrorMessageLookup.getMessage(
					"getGestureDetector()", "Handle_ObjectHasBeenDisposed",
					"ui_mapping_resources");
			throw new IllegalStateException(resourceInfo);
		}

		return MapControl2Native.jni_OnSelect(mTouchWnd, x, y);

	}

	@Override
	public boolean appointEditGeometry(int id, Layer layer) {
		if (mTouchWnd == 0) {
			String resourceInfo = ErrorMessageLookup.getMessage(
					"getGestureDetector()", "Handle_ObjectHasBeenDisposed",
					"ui_mapping_resources");
			throw new IllegalStateException(resourceInfo);
		}

		// The Layer is identified to the native side by its handle.
		long handle = GeometryHandles.getHandle(layer);

		return MapControl2Native.jni_AppointEditGeometry(mTouchWnd, id, handle);
	}

	@Override
	public boolean removeConfigurationChangedListener(
			ConfigurationChangedListener listener) {
		if (listener != null) {
			int index = configurationChangedListeners.indexOf(listener);
			if (index != -1) {
				configurationChangedListeners.remove(index);
				return true;
			}
			return false;
		}
		return false;
	}

	@Override
	public boolean setRefreshListener(RefreshListener refreshListener) {
		// Appends without a duplicate check, so a listener added twice hears each refresh twice.
		// notifyMapRefresh calls these listeners before each repaint.
		if (refreshListener != null) {
			this.refreshListeners.add(refreshListener);
			return true;
		} else {
			return false;
		}
	}

	@Override
	/**
	 * 为 MapControl 设置 GestureDetector 以完成一些触屏操作。
	 * <p>
	 * <b>说明：</b>MapControl 里面的一些触屏操作和 GestureDetector 设置的监听器结合在一起此方 法参数 GestureDetector 才会工作。
	 * </p>
	 * 
	 * @param gestureDetector
	 *            需要设置给 MapControl 的 GestureDetector 对象。
	 */
	public void setGestureDetector(GestureDetector gestureDetector) {
		// The detector is fed every touch event that passes onMultiTouch's filters, before the
		// native side sees the event.
		if (mTouchWnd == 0) {
			String resourceInfo = ErrorMessageLookup.getMessage(
					"setGestureDetector(GestureDetector gsDetector)",
					"Handle_ObjectHasBeenDisposed", "ui_mapping_resources");
			throw new IllegalStateException(resourceInfo);
		}

		if (gestureDetector == null) {
			String resourceInfo = ErrorMessageLookup.getMessage(
					"setGestureDetector(GestureDetector gsDetector)",
					"Global_ArgumentNull", "ui_mapping_resources");
			throw new NullPointerException(resourceInfo);
		}

		this.gestureDetector = gestureDetector;
	}

	@Override
	/**
	 * 删除 MapControl 中设置的 GestureDetector 对象。
	 * <p>
	 * <b>说明：</b>这里设置的 GestureDetector 对象用于完成一些触屏操作。
	 * </p>
	 */
	public void deleteGestureDetector() {
		if (this.gestureDetector != null) {
			this.gestureDetector = null;
		}
	}

	@Override
	/**
	 * 返回 MapControl 的当前操作。
	 * <p>
	 * <b>说明：</b>Action 提供了 MapControl 中可以使用的一些操作。底层返回 -1 时返回 Action.NULL。
	 * </p>
	 * 
	 * @return Action 返回当前操作。
	 */
	public Action getAction() {
		// Asks the native side on every call. A code of -1 becomes Action.NULL; any other code
		// becomes a new Action object, which is never the same reference as constants such as
		// Action.PAN.
		if (mTouchWnd == 0) {
			String resourceInfo = ErrorMessageLookup.getMessage(
					"getAction()",
					"Handle_ObjectHasBeenDisposed", "ui_mapping_resources");
			throw new IllegalStateException(resourceInfo);
		}

		int action = MapControl2Native.jni_GetUserAction(mTouchWnd);
		Action actionName = Action.NULL;
		if(action != -1){
			actionName = new Action(action,action);
		}
		
		return actionName;
	}
	
	@Override
	public Action getUserAction() {
		// Returns the value kept by setAction without a native call.
		return this.userAction;
	}

	@Override
	/**
	 * 提交编辑操作的结果。<br>
	 * <p>
	 * <b>说明：</b>MapControl 中不仅可以对地图进 行缩放、平移还可以进行地图上的对象编辑等 操作，然后可以使用此方法对编辑操作进行提 交，使编辑的结果保存到数据集中。
	 * </p>
	 */
	public boolean submit() {
		// Commits the current edit through the native side. updateMapView and addPlotObject also
		// call this.
		if (mTouchWnd == 0) {
			String resourceInfo = ErrorMessageLookup.getMessage(
					"getAction()",
					"Handle_ObjectHasBeenDisposed", "ui_mapping_resources");
			throw new IllegalStateException(resourceInfo);
		}
		return MapControl2Native.jni_Submit(mTouchWnd);
	}

	@Override
	/**
	 * 取消当前的编辑操作。
	 */
	public boolean cancel() {
		if (mTouchWnd == 0) {
			String resourceInfo = ErrorMessageLookup.getMessage(
					"getAction()",
					"Handle_ObjectHasBeenDisposed", "ui_mapping_resources");
			throw new IllegalStateException(resourceInfo);
		}
		return MapControl2Native.jni_Cancel(mTouchWnd);

	}

	protected void onConfigurationChanged(Configuration newConfig) 
	{
		// Listeners are notified before the superclass handles the change.
		if (newConfig.orientation == newConfig.ORIENTATION_LANDSCAPE) 
		{
			if (configurationChangedListeners != null) 
			{
				for (Iterator<ConfigurationChangedListener> i = configurationChangedListeners.iterator();i.hasNext();) 
				{
					ConfigurationChangedListener c = (ConfigurationChangedListener) i.next();
					c.toHorizontalScreen();
				}
			}
		} else {
			if (configurationChangedListeners != null) {
				for (Iterator<ConfigurationChangedListener> i = configurationChangedListeners.iterator(); i
						.hasNext();) {
					ConfigurationChangedListener c = (ConfigurationChangedListener) i
							.next();
					c.toVerticalScreen();
				}
			}
		}
		super.onConfigurationChanged(newConfig);
	}

	@Override
	/**
	 * 设置 MapControl 当前操作。<br>
	 * <p>
	 * <b>说明：</b>Action 提供 MapControl 中可以使用的一些操作。
	 * <p>
	 * 
	 * @param action
	 *            设置当前操作。
	 */
	public void setAction(Action action) 
	{
		// The same code is sent in both action arguments, and userAction is updated only after the
		// native call returns. A null action throws NullPointerException at getCode, after the
		// handle check.
		if (mTouchWnd == 0) 
		{
			String resourceInfo = ErrorMessageLookup.getMessage(
					"setAction(Action action)",
					"Handle_ObjectHasBeenDisposed", "ui_mapping_resources");
			throw new IllegalStateException(resourceInfo);
		}
		int actioncode = action.getCode();
		MapControl2Native.jni_SetAction(mTouchWnd,actioncode,actioncode);

		this.userAction = action;
	}

	@Override
	void onMapReset() {
		// Does not refresh directly. It posts 0xFF05, so the native refresh runs later on the
		// handler's thread.
		if (mTouchWnd == 0) {
			String resourceInfo = ErrorMessageLookup.getMessage(
					"getSelectionTolerance()", "Handle_ObjectHasBeenDisposed",
					"ui_mapping_resources");
			throw new IllegalStateException(resourceInfo);
		}

		Message msg = eventHandler.obtainMessage(0xFF05);
		msg.sendToTarget();
	}

	Workspace getWorkspace2() 
	{
		return workspace;
	}

	protected void refreshCallback() 
	{
		// Raises the number of pending repaints by one, capped at 2: from 0 a call gives 1, and
		// from 2 it stays 2. Any number of calls between two timer ticks therefore causes at most
		// two repaints.
		pendingRefreshCount = pendingRefreshCount + 1;
		pendingRefreshCount = pendingRefreshCount <= 2 ? pendingRefreshCount
				: 2;
	}

	protected void undoStateChangeCallback(boolean canUndo, boolean canRedo) {
		for (UndoStateChangeListener listener : this.undoStateChangeListeners) {
			listener.undoStateChange(canUndo, canRedo);
		}
	}

	/**
	 * 获取地图选择容限。
	 * 
	 * @return 地图上选择对象时的容限。
	 */
	public double getSelectionTolerance() 
	{
		if (mTouchWnd == 0) {
			String resourceInfo = ErrorMessageLookup.getMessage(
					"getSelectionTolerance()", "Handle_ObjectHasBeenDisposed",
					"ui_mapping_resources");
			throw new IllegalStateException(resourceInfo);
		}
		return MapControl2Native.jni_GetSelectionTolerance(mTouchWnd);
	}

	/**
	 * 设置地图选择容限。
	 * 
	 * @param selectionTolerance
	 *            地图上选择对象时的容限。
	 */
	public void setSelectionTolerance(double selectionTolerance) 
	{

		if (mTouchWnd == 0) {
			String resourceInfo = ErrorMessageLookup.getMessage(
					"setSelectionTolerance(int value)",
					"Handle_ObjectHasBeenDisposed", "ui_mapping_resources");
			throw new IllegalStateException(resourceInfo);
		}

		MapControl2Native.jni_SetSelectionTolerance(mTouchWnd,
				selectionTolerance);

	}

	/**
	 * 获取地图选择模式。
	 * 
	 * @return 设置地图对象选择时的选择方式。
	 */
	public SelectionMode getSelectionMode() 
	{

		if (mTouchWnd == 0) {
			String resourceInfo = ErrorMessageLookup.getMessage(
					"getSelectionMode()", "Handle_ObjectHasBeenDisposed",
					"ui_mapping_resources");
			throw new IllegalStateException(resourceInfo);
		}
		// EnumConverter turns the native integer into the enum; setSelectionMode does the reverse.
		int inputValue = MapControl2Native.jni_GetSelectMode(mTouchWnd);
		return (SelectionMode) EnumConverter.fromValue(SelectionMode.class, inputValue);
	}

	/**
	 * 设置地图选择模式。
	 * 
	 * @param selectionMode
	 *            设置地图对象选择时的选择方式。
	 */
	public void setSelectionMode(SelectionMode selectionMode) {

		if (mTouchWnd == 0) {
			String resourceInfo = ErrorMessageLookup.getMessage(
					"setSelectionMode(SelectionMode value)",
					"Handle_ObjectHasBeenDisposed", "ui_mapping_resources");
			throw new IllegalStateException(resourceInfo);
		}
		// A null mode is rejected after the handle check.
		if (selectionMode == null) {
			String resourceInfo = ErrorMessageLookup.getMessage("selectionMode",
					"Global_ArgumentNull", "ui_mapping_resources");
			throw new IllegalArgumentException(resourceInfo);
		}
		
		int inputValue = EnumConverter.toValue(selectionMode);
		MapControl2Native.jni_SetSlectMode(mTouchWnd, inputValue);
	}

	/**
	 * 获取指定的 Map 对象。
	 * 
	 * @return 当前 MapControl 显示的 Map 对象。
	 */

	public Map getMap() 
	{
		if (mTouchWnd == 0) {
			String resourceInfo = ErrorMessageLookup.getMessage("getMap()",
					"Handle_ObjectHasBeenDisposed", "ui_mapping_resources");
			throw new IllegalStateException(resourceInfo);
		}
		// Created lazily and cached. While the native side has no map (handle 0) this returns null
		// and asks again on the next call. The workspace is attached only when the wrapper is
		// first made.
		if (map == null) {
			long mapHandle = MapControl2Native.jni_GetMap(mTouchWnd);
			if (mapHandle == 0) {
				return null;
			} else {
				map = Map.createInstance(mapHandle,this);
				if (map != null && this.workspace != null) {
					map.setWorkspace(this.workspace);
				}
			}
		}
		return map;
	}

	public int getMapHeight() {
		return this.mapHeight;
	}

	public int getMapWidth() {
		return this.mapWidth;
	}

	/**
	 * Called from surfaceChanged. Negative sizes throw, and an unchanged size does nothing.
	 * Otherwise the fields are updated, size listeners are told, and then the native window and
	 * the map image are resized, in that order.
	 */
	private void setSize2(int width, int height) 
	{

		if (mTouchWnd == 0) 
		{
			String resourceInfo = ErrorMessageLookup.getMessage("setSize()",
					"Handle_ObjectHasBeenDisposed", "ui_mapping_resources");
			throw new IllegalStateException(resourceInfo);
		}
		if (height < 0 || width < 0) 
		{
			throw new IllegalStateException(
					"height or width can not be nagetive");
		}

		if (height != this.mapHeight || width != this.mapWidth) 
		{
			this.mapHeight = height;
			this.mapWidth = width;
			// getMap can be null before the native map exists; in that case the listeners and the
			// image resize are skipped.
			if (this.getMap() != null) {
				for (Iterator<MapParameterChangedListener> i = this.getMap().parameterChangedListeners
						.iterator(); i.hasNext();) 
				{
					MapParameterChangedListener temp = (MapParameterChangedListener) i.next();
					temp.sizeChanged(width, height);
				}
			}
			MapControl2Native.jni_SetSize(mTouchWnd, width, height);
			if (this.getMap() != null) {
				map.setImageSize(width, height);
			}

		}
	}

	protected void strartPaintTimer() 
	{
		// Schedules a task with no initial delay that repeats every 100 ms. The task runs on the
		// timer's own thread and only posts 0xFF01, so painting itself happens on the handler's
		// thread.
		paintTimer.schedule(new TimerTask() 
		{
			public void run() 
			{
				Message msg = eventHandler.obtainMessage(0xFF01);
				msg.sendToTarget();
			}
		}, 0, 100);
	}

	/**
	 * A cancelled Timer accepts no new tasks. Nulling the field makes a second call do nothing.
	 */
	private void stopPaintTimer() 
	{
		if (paintTimer != null) {
			paintTimer.cancel();
			paintTimer = null;
		}
	}

	/**
	 * Holds this control's monitor while painting, so it never overlaps another paintSurface call
	 * or the synchronized listener methods.
	 */
	private synchronized void paintSurface() 
	{
		if (mTouchWnd == 0) {
			String resourceInfo = ErrorMessageLookup.getMessage("reset()",
					"Handle_ObjectHasBeenDisposed", "ui_mapping_resources");
			throw new IllegalStateException(resourceInfo);

		}

		// The reference comparison matches only when setAction was given the Action.SWIPE constant
		// itself. In that mode jni_CreateTexture is first tried without a bitmap. Only if that
		// reports failure is res/swipe.png decoded from the assets and passed in, and this check
		// runs on every repaint.
		if (userAction == Action.SWIPE) {
			boolean created = MapControl2Native.jni_CreateTexture(mTouchWnd, null);
			if (!created) {
				Bitmap swipeBitmap = loadAsset("res/swipe.png");
				MapControl2Native.jni_CreateTexture(mTouchWnd, swipeBitmap);
			}
		}

		// Height is passed before width.
		MapControl2Native.jni_Paint(mTouchWnd, this.mapHeight, this.mapWidth);
	}

	/**
	 * Always returns true, so the view consumes every touch sequence and keeps receiving its move
	 * and up events.
	 */
	public boolean onTouchEvent(MotionEvent event) 
	{
		onMultiTouch(event);
		return true;

	}

	/**
	 * Cancels the animation timers and deletes the native window, then zeroes mTouchWnd so that
	 * later calls throw IllegalStateException. A second call skips the native part. It also clears
	 * the workspace and the first two navigation caches, stops the repaint timer and disposes the
	 * edit history wrapper.
	 */
	public void dispose() 
	{
		disposed = true;

		if (mTouchWnd != 0) {
			for (Timer timer : timers.values()) {
				if (timer != null) {
					timer.cancel();
				}
			}
			timers.clear();
			MapControl2Native.jni_Delete(mTouchWnd);
			mTouchWnd = 0;
		}
		this.workspace = null;
		navigation = null;
		navigation2 = null;
		stopPaintTimer();

		if (editHistory != null) {
			editHistory.dispose();
		}
	}

	/**
	 * Returns null when the asset cannot be opened, after printing the exception, or when
	 * BitmapFactory cannot decode it.
	 */
	private Bitmap loadAsset(String fileName) 
	{
		AssetManager assets = context.getAssets();
		Bitmap bitmap = null;
		try {
			InputStream is = assets.open(fileName);
			bitmap = BitmapFactory.decodeStream(is);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return bitmap;
	}

	/**
	 * The size is read once, and listeners are called in the order they were added.
	 */
	private void notifyMapRefresh() {
		if (this.refreshListeners != null) {
			int size = this.refreshListeners.size();
			int index = 0;
			while (index < size) {
				this.refreshListeners.elementAt(index).mapRefresh();
				index++;
			}
		}
	}

	private MotionEvent lastMotionEvent;

	/**
	 * An event counts as a duplicate when its event time, action index and pointer count all match
	 * the previous event; the very first event is never a duplicate. For example, a one-pointer
	 * move delivered twice at the same event time is dropped the second time. A copy is kept
	 * through MotionEvent.obtain because the framework may reuse the original after dispatch.
	 */
	private boolean isDuplicateEvent(MotionEvent event) {
		if (lastMotionEvent == null) {
			lastMotionEvent = MotionEvent.obtain(event);
			return false;
		}

		if (lastMotionEvent.getEventTime() == event.getEventTime()
				&& lastMotionEvent.getActionIndex() == event.getActionIndex()
				&& lastMotionEvent.getPointerCount() == event.getPointerCount()) {
			lastMotionEvent = MotionEvent.obtain(event);
			return true;
		} else {
			lastMotionEvent = MotionEvent.obtain(event);
			return false;
		}
	}

	/**
	 * Handles a touch in this order. Duplicates are dropped, and so is everything while the action
	 * is NULL or more than two pointers are down. The gesture detector is fed, and the action is
	 * mapped to a touch mode. Up to two positions are copied and sent to chart views and then the
	 * native side, after which centre and scale changes are reported.
	 */
	public boolean onMultiTouch(MotionEvent event) {
		if (isDuplicateEvent(event)) {
			return true;
		}
		// The xs and ys arrays below hold two entries, so events with three or more pointers have
		// to be stopped here.
		if (userAction.getCode() == Action.NULL.getCode() || event.getPointerCount() > 2) {
			return true;
		}
		if (gestureDetector != null) {
			gestureDetector.onTouchEvent(event);
		}
		// Action kinds not listed below, such as cancel, keep mode 0 and are still forwarded.
		int touchMode = 0;
		int pointerCount = 0;
		int[] xs = new int[2];
		int[] ys = new int[2];
		int changeIndex = event.getActionIndex();
		// The scale is sampled before the native side handles the event, so a zoom caused by this
		// event shows up at the end.
		lastScale = getMap().getScale();

		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_POINTER_DOWN: {
			touchMode = 1;
			break;
		}

		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_POINTER_UP: {
			touchMode = 3;
			break;
		}
		case MotionEvent.ACTION_MOVE: {
			touchMode = 2;
			// A one-finger move notifies map-parameter listeners with the view centre. This
			// happens before the native side applies the move, so they see the centre as it was
			// before this event.
			if (event.getPointerCount() == 1) {
				/* 当地图中心点改变时通知 */
				for (Iterator<MapParameterChangedListener> i = this.getMap().parameterChangedListeners
						.iterator(); i.hasNext();) {
					MapParameterChangedListener temp = (MapParameterChangedListener) i
							.next();
					temp.boundsChanged(this.getMap().getViewBounds().getCenter());
				}
			}

			break;
		}
		}

		pointerCount = event.getPointerCount();
		// Pointer positions are truncated to whole pixels.
		for (int i = 0; i < pointerCount; i++) {
			xs[i] = (int) event.getX(i);
			ys[i] = (int) event.getY(i);
		}

		if (getMap().getMapView() != null) {
			// Chart views get the same touch data before the native side does.
			for (int i = 0; i < getMap().getMapView().chartViews.size(); i++) {
				ChartView chartView = getMap().getMapView().chartViews.get(i);
				chartView.chartViewTouch(touchMode, pointerCount, changeIndex,
						xs, ys);

			}

		}

		MapControl2Native.jni_OnTouchEvent(mTouchWnd, touchMode, pointerCount,
				changeIndex, xs, ys);

		// For a pointer-up the lifting pointer is still counted. This branch therefore fires when
		// one of two fingers lifts, and it requests a repaint through refreshCallback.
		if (touchMode == 3 && event.getPointerCount() == 2) {
			refreshCallback();
		}
		// 如果地图的比例尺发生改变，通知中心点和比例尺的变化
		if (lastScale != getMap().getScale()) {
			// Runs only when the scale differs from the one sampled at the start. Each listener
			// then gets the new view centre followed by the new scale.
			for (Iterator<MapParameterChangedListener> i = this.getMap().parameterChangedListeners
					.iterator(); i.hasNext();) {
				MapParameterChangedListener temp = (MapParameterChangedListener) i
						.next();

				temp.boundsChanged(this.getMap().getViewBounds().getCenter());
				temp.scaleChanged(getMap().getScale());

			}
		}
		return true;
	}

	/**
	 * 撤销编辑操作。
	 * 
	 * @return true 表示撤销操作成功，false 表示撤销操作失败。
	 */
	public boolean undo() 
	{
		if (mTouchWnd == 0) 
		{
			String resourceInfo = ErrorMessageLookup.getMessage(
					"onPointerTouchMove()", "Handle_ObjectHasBeenDisposed",
					"ui_mapping_resources");
			throw new IllegalStateException(resourceInfo);
		}
		return MapControl2Native.jni_Undo(mTouchWnd);
	}

	/**
	 * 重做在撤销分组中记录的操作。
	 * 
	 * @return true 表示重做操作成功，false 表示重做操作失败。
	 */
	public boolean redo() {
		if (mTouchWnd == 0) {
			String resourceInfo = ErrorMessageLookup.getMessage(
					"onPointerTouchMove()", "Handle_ObjectHasBeenDisposed",
					"ui_mapping_resources");
			throw new IllegalStateException(resourceInfo);
		}
		return MapControl2Native.jni_Redo(mTouchWnd);
	}

	@Override
	/**
	 * 将地图平移到指定的位置。
	 * 
	 * @param point
	 *            指定的平移位置。
	 * @param duration
	 *            动画时长。
	 * @return 如果地图平移成功返回 true，否则，返回false。
	 */
	public boolean panTo(Point2D point,int duration) 
	{
		if (mTouchWnd == 0) {
			String resourceInfo = ErrorMessageLookup.getMessage(
					"onPointerTouchMove()", "Handle_ObjectHasBeenDisposed",
					"ui_mapping_resources");
			throw new IllegalStateException(resourceInfo);
		}
		// A null point throws NullPointerException after the handle check; the duration is handed
		// unchanged to the native animation.
		return MapControl2Native.jni_PanTo(mTouchWnd, point.getX(),
				point.getY(),duration);

	}

	@Override
	/**
	 * 将地图缩放到指定的比例尺或设置地图显示范围的缩放值。
	 * 
	 * @param scale
	 *            指定的缩放比例尺或缩放值。
	 * @param duration
	 *            动画时长。
	 * @return 如果地图缩放成功返回 true，否则，返回 false。
	 */
	public boolean zoomTo(double scale,int duration) 
	{
		if (mTouchWnd == 0) {
			String resourceInfo = ErrorMessageLookup.getMessage(
					"onPointerTouchMove()", "Handle_ObjectHasBeenDisposed",
					"ui_mapping_resources");
			throw new IllegalStateException(resourceInfo);
		}
		return MapControl2Native.jni_ZoomTo(mTouchWnd, scale,duration);
	}

	@Override
	/**
	 * 取消动画操作。
	 * 
	 * @return 处理结果如果为 true 表示成功，为 false 表示失败。
	 */
	public boolean cancelAnimation() {
		if (mTouchWnd == 0) {
			String resourceInfo = ErrorMessageLookup.getMessage(
					"onPointerTouchMove()", "Handle_ObjectHasBeenDisposed",
					"ui_mapping_resources");
			throw new IllegalStateException(resourceInfo);
		}
		return MapControl2Native.jni_CancelAnimation(mTouchWnd);
	}

	/**
	 * Marks the map view's control as animating, then starts a 100 ms repeating timer for this id
	 * unless one is already stored. inertiaStart is sent only when timer 1 is newly created here.
	 */
	protected void onTimerStart(final int timerID) {
		if (getMap().getMapView() != null) {
			if (getMap().getMapView().getMapControl() != null) {
				getMap().getMapView().getMapControl().animating = true;
			}
		}
		Timer timer = timers.get(timerID);

		if (timer == null) {
			timer = new Timer();
			timer.schedule(new TimerTask() {
				@Override
				public void run() {
					// The map chain is checked again on every tick because the map or its view can
					// be gone by then. A dynamic-layer task is queued before the native tick.
					if (MapControl2.this.getMap() != null
							&& MapControl2.this.getMap().getMapView() != null
							&& MapControl2.this.getMap().getMapView()
									.getDynParams() != null) {

						MapControl2.this.getMap().getMapView().getDynParams()
								.addTask();
					}
					MapControl2.this.onTimer(timerID);
				}

			}, 0, 100);
			if (timerID == 1) {
				for (Iterator<MapInertiaListener> i = this.mapInertiaListeners
						.iterator(); i.hasNext();) {
					((MapInertiaListener) i.next()).inertiaStart();
				}
			}
		}
		// Stores the timer even when it already existed, which leaves the map unchanged in that
		// case.
		timers.put(timerID, timer);
	}

	/**
	 * Forwards a tap to every chart view as touch mode 4, with one pointer at index 0.
	 */
	protected void onSingleTap(int xpos, int ypos) {
		if (map.getMapView() != null) {
			for (int i = 0; i < getMap().getMapView().chartViews.size(); i++) {
				ChartView chartView = getMap().getMapView().chartViews.get(i);
				chartView.chartViewTouch(4, 1, 0, new int[] { xpos },
						new int[] { ypos });
			}
		}

	}

	/**
	 * Clears animating, cancels the timer for this id and stores null for it. inertiaFinish is
	 * sent only when timer 1 was actually stored.
	 */
	protected void onTimerEnd(int timerID) {
		if (getMap().getMapView() != null) {
			if (getMap().getMapView().getMapControl() != null) {
				getMap().getMapView().getMapControl().animating = false;
			}
		}
		Timer timer = timers.get(timerID);
		if (timer != null) {
			timer.cancel();
			if (timerID == 1) {
				for (Iterator<MapInertiaListener> i = this.mapInertiaListeners
						.iterator(); i.hasNext();) {
					((MapInertiaListener) i.next()).inertiaFinish();
				}

			}
		}
		timers.put(timerID, null);
	}

	protected void onTimer(int timerID) {
		if (mTouchWnd == 0) {
			String resourceInfo = ErrorMessageLookup.getMessage(
					"getEditGeometry()", "Handle_ObjectHasBeenDisposed",
					"ui_mapping_resources");
			throw new IllegalStateException(resourceInfo);
		}
		MapControl2Native.jni_OnTimer(mTouchWnd, timerID);
	}

	/**
	 * 获取当前编辑图层
	 */
	public Layer getEditLayer() {
		// Finds the layer whose handle equals the native edit-layer handle, scanning from the last
		// top-level layer down. Layers inside groups are not searched, and null is returned when
		// nothing matches.
		if (mTouchWnd == 0) {
			String resourceInfo = ErrorMessageLookup.getMessage(
					"getEditGeometry()", "Handle_ObjectHasBeenDisposed",
					"ui_mapping_resources");
			throw new IllegalStateException(resourceInfo);
		}
		long handle;
		handle = MapControl2Native.jni_GetEditLayer(mTouchWnd);
		Layers layers = this.getMap().getLayers();
		for (int i = layers.getCount() - 1; i >= 0; i--) {
			if (GeometryHandles.getHandle(layers.get(i)) == handle) {
				return layers.get(i);

			}
		}
		return null;
	}

	/**
	 * 删除用户选择的对象
	 */
	public boolean deleteCurrentGeometry() {
		if (mTouchWnd == 0) {
			String resourceInfo = ErrorMessageLookup.getMessage(
					"getEditGeometry()", "Handle_ObjectHasBeenDisposed",
					"ui_mapping_resources");
			throw new IllegalStateException(resourceInfo);
		}
		return MapControl2Native.jni_DeleteCurrentGeometry(mTouchWnd);
	}

	/**
	 * 获取用户选择对象
	 */
	public Geometry getCurrentGeometry() {
		if (mTouchWnd == 0) {
			String resourceInfo = ErrorMessageLookup.getMessage(
					"getEditGeometry()", "Handle_ObjectHasBeenDisposed",
					"ui_mapping_resources");
			throw new IllegalStateException(resourceInfo);
		}
		long handle;
		handle = MapControl2Native.jni_GetCurrentGeometry(mTouchWnd);
		// A zero handle gives null; otherwise a new Geometry wrapper is created on each call.
		if (handle != 0) {
			return GeometryFactory.createGeometry(handle, getWorkspace2());
		}
		return null;
	}
	
	/**
	 * 提交编辑、恢复平移操作，并清除导航路径、停止引导
	 */
	@Override
	void updateMapView(){
		// submit comes first, so the pending edit is committed before setAction switches to PAN.
		// Only the first navigation object's path and guidance are cleared.
		this.submit();
		this.setAction(Action.PAN);
		if(this.navigation != null){
			this.navigation.cleanPath();
			this.navigation.stopGuide();
		}
	}

	//
	// 鼠标选择对象事件
	//

	/**
	 * 设置选择对象事件接收者。
	 * 
	 * @param listener
	 */
	public synchronized void addGeometrySelectedListener(
			GeometrySelectedListener listener) {
		// Synchronized together with the other add and remove methods on this control.
		if (this.geometrySelectedListeners == null) {
			this.geometrySelectedListeners = new Vector();
		}
		if (!this.geometrySelectedListeners.contains(listener)) {
			this.geometrySelectedListeners.add(listener);
		}
	}

	/**
	 * 删除选择对象事件接收者。
	 * 
	 * @param listener
	 */
	public synchronized void removeGeometrySelectedListener(
			GeometrySelectedListener listener) {
		if (this.geometrySelectedListeners != null
				&& this.geometrySelectedListeners.contains(listener)) {
			this.geometrySelectedListeners.remove(listener);
		}
	}

	/**
	 * 触发事件。
	 * 
	 * @param event 事件参数
	 */
	protected void fireGeometrySelected(

	GeometrySelectedEvent event) {
		// Listeners run in registration order, so the media-opening listener from init runs first
		// unless it was removed.
		if (this.geometrySelectedListeners != null) 
		{
			Vector listeners = this.geometrySelectedListeners;
			int count = listeners.size();
			for (int i = 0; i < count; i++) {
				((GeometrySelectedListener) listeners.elementAt(i))
						.geometrySelected(event);
			}
		}
	}

	/**
	 * Static form used by fireMultiSelected and geometryMultiSelectedCallBack2; every
	 * selected-geometry listener receives the whole list in one call.
	 */
	protected static void fireGeometryMultiSelected(MapControl2 mapControl2,
			ArrayList<GeometrySelectedEvent> list) {
		if (mapControl2.geometrySelectedListeners != null) {
			Vector listeners = mapControl2.geometrySelectedListeners;
			int count = listeners.size();
			for (int i = 0; i < count; i++) {
				((GeometrySelectedListener) listeners.elementAt(i))
						.geometryMultiSelected(list);
			}
		}
	}

	/**
	 * Reaches listeners added through setPaintProfileListener, in the order they were added.
	 */
	protected static void firePaintCost(MapControl2 mapControl2, int cost) {
		if (mapControl2.paintProfileListeners != null) {
			int count = mapControl2.paintProfileListeners.size();
			for (int i = 0; i < count; i++) {
				mapControl2.paintProfileListeners.elementAt(i).paintCost(cost);
			}
		}
	}

	protected static void fireBeforeFinishGeometryEdited(
			MapControl2 mapControl2, FinishEditedEvent event) {
		if (mapControl2.editStatusListeners != null) {
			Vector<EditStatusListener> listeners = mapControl2.editStatusListeners;
			int count = listeners.size();
			for (int i = 0; i < count; i++) {
				listeners.elementAt(i).beforeFinishGeometryEdited(event);
			}
		}
	}

	protected static void fireFinishGeometryEdited(MapControl2 mapControl2,
			FinishEditedEvent event) {
		if (mapControl2.editStatusListeners != null) {
			Vector<EditStatusListener> listeners = mapControl2.editStatusListeners;
			int count = listeners.size();
			for (int i = 0; i < count; i++) {
				listeners.elementAt(i).finishGeometryEdited(event);
			}
		}
	}

	/**
	 * Nothing is sent when the old and new codes are equal. Otherwise each listener gets new
	 * Action objects built from the raw codes: a change from 3 to 5 yields Action(3,3) and
	 * Action(5,5).
	 */
	static void actionChangedCallback(MapControl2 mapControl, int oldAction,
			int newAction) {
		if (mapControl != null && mapControl.actionChangedListeners != null) {
			Action oldValue = null;
			Action newValue = null;
			if (oldAction != newAction) {
				oldValue = new Action(oldAction,oldAction);
				newValue = new Action(newAction,newAction);
				for (ActionChangedListener actionChangedListener : mapControl.actionChangedListeners) {
					actionChangedListener.actionChanged(oldValue, newValue);
				}
			}

		}
	}

	/**
	 * mMeasureStateListeners is an inherited list; each listener's isSelfIntersect is called with
	 * no arguments.
	 */
	static void measureStateCallback(MapControl2 mapControl) {
		if (mapControl != null && mapControl.mMeasureStateListeners != null) {

			for (MeasureStateListener measureStateListener : mapControl.mMeasureStateListeners) {
				measureStateListener.isSelfIntersect();
			}
		}
	}

	/**
	 * Chooses the listener method by comparing the action code with the three measure actions; any
	 * other code calls nothing. The screen position x, y is wrapped in a Point.
	 */
	static void measureChangedCallback(MapControl2 mapControl, double current,
			int x, int y, int action) {
		if (mapControl != null && mapControl.measureListeners != null) {
			for (MeasureListener measureListener : mapControl.measureListeners) {
				if (action == Action.MEASURELENGTH.getCode()) {
					measureListener.lengthMeasured(current, new Point(x, y));
				} else if (action == Action.MEASUREAREA.getCode()) {
					measureListener.areaMeasured(current, new Point(x, y));
				} else if (action == Action.MEASUREANGLE.getCode()) {
					measureListener.angleMeasured(current, new Point(x, y));
				}
			}
		}
	}

	/**
	 * 在地图绘制之前对配图进行刷新及金字塔的下载
	 * 
	 * @param zoom
	 *            当前地图的Zoom级别
	 * @param minXIndex
	 *            视图左上角的瓦片X坐标
	 * @param maxXIndex
	 *            屏幕视图右下角的瓦片X坐标
	 * @param minYIndex
	 *            屏幕视图左上角的瓦片Y坐标
	 * @param maxYIndex
	 *            屏幕视图右下角的瓦片Y坐标
	 */
	protected void beforMapDrawCallback(int zoom, int minXIndex, int maxXIndex,
			int minYIndex, int maxYIndex) 
	{

		// The user hook runs first with the raw tile range. Then, when the workspace has a tile
		// server, a download listener is installed that refreshes the map after each successful
		// download.
		if (mBeforMapDrawListener != null) 
		{
			mBeforMapDrawListener.beforMapDrawCallback(zoom, minXIndex,
					maxXIndex, minYIndex, maxYIndex);
		}

		if (this.getMap().getWorkspace().getDatasources().getTileServer() != null) 
		{
			this.getMap().getWorkspace().getDatasources().getTileServer()
					.setDownLoadListener(new OnlineTileServer.DownLoadListener() {

						@Override
						public void success() {
							map.refresh();
						}

					});
		}
		// 加载远程配图时下载
		if (this.getMap().getWorkspace().getDatasources().getIsmvt().equals("gl")) 
		{
			// In "gl" mode every tile in the inclusive range is requested without clamping, with
			// the column index passed first.
			for (int i = minXIndex; i <= maxXIndex; i++) 
			{
				for (int j = minYIndex; j <= maxYIndex; j++) 
				{
					this.getMap().getWorkspace().getDatasources().getTileServer().getDownloadTile()
							.downloadTile(i, j, zoom);
				}
			}

			this.getMap().getWorkspace().getDatasources().getTileServer().setDownLoadListener(new OnlineTileServer.DownLoadListener() 
			{
				@Override
				public void success() {
					map.refresh();

				}
			});

		} 
		else if (this.getMap().getWorkspace().getDatasources().getIsmvt().equals("mvt")) {
			// Clamps the range to the grid of 2^zoom tiles per side. At zoom 3 the size is 8, so
			// columns -1 to 9 become 0 to 7.
			int size = (int) Math.pow(2, zoom);
			int endCol = maxXIndex;
			int endRow = maxYIndex;
			if (endCol >= size) {
				endCol = size - 1;
			}
			if (endRow >= size) {
				endRow = size - 1;
			}
			int startRow = minYIndex;
			int startCol = minXIndex;
			if (startRow < 0) {
				startRow = 0;
			}
			if (startCol < 0) {
				startCol = 0;
			}
			for (int i = startRow; i <= endRow; i++) {
				for (int j = startCol; j <= endCol; j++) {
					// downloadMVTTile receives the row index first, then the column.
					this.getMap().getWorkspace().getDatasources().getTileServer().getDownloadTile().downloadMVTTile(i, j, zoom);
				}
			}
		}

		return;
	}

	static void beforefinishGeometryEditedCallBack(MapControl2 mapControl,
			int[] geoIDs, long layerPointer, int action) {
		if (mapControl != null) {
			// An action code of zero or below sends nothing. The layer is looked up by handle with
			// groups included, and it may be null when no layer matches.
			if (action <= 0) {
				return;
			}
			Layers layers = mapControl.getMap().getLayers();
			Layer src = checkLayerSelected(layers, layerPointer);

			FinishEditedEvent event = new FinishEditedEvent(mapControl, src,
					geoIDs, action);
			fireBeforeFinishGeometryEdited(mapControl, event);
		}
	}

	static void finishGeometryEditedCallBack(MapControl2 mapControl, int[] geoIDs,
			long layerPointer, int action) {
		if (mapControl != null) {
			// Same filtering and layer lookup as the before-finish callback, but it fires the
			// finish event.
			if (action <= 0) {
				return;
			}
			Layers layers = mapControl.getMap().getLayers();
			Layer src = checkLayerSelected(layers, layerPointer);

			FinishEditedEvent event = new FinishEditedEvent(mapControl, src,
					geoIDs, action);
			fireFinishGeometryEdited(mapControl, event);
		}
	}

	/**
	 * 圈选多个对象后，产生的回调
	 * 
	 * @param mapControl
	 * @param layer
	 * @param arraylistGeoIds2
	 */
	static void geometryMultiSelectedCallBack2(MapControl2 mapControl,
			com.torrerio.mapping.Layer layer,
			ArrayList<Integer> arraylistGeoIds2) {
		// Builds one event per id, all on the same layer. An empty id list still fires, with an
		// empty event list.
		ArrayList<GeometrySelectedEvent> events = new ArrayList<GeometrySelectedEvent>();
		for (Integer geoId : arraylistGeoIds2) {
			events.add(new GeometrySelectedEvent(mapControl, layer, geoId));
		}
		fireGeometryMultiSelected(mapControl, events);
	}

	/**
	 * 多个对象被选中时的回调
	 * 
	 * @param mapControl
	 * @param size
	 */
	static void geometryMultiSelectedCallBack(MapControl2 mapControl, int size) {
		// A size of zero fires nothing; otherwise fireMultiSelected fetches the pointers and ids
		// from the native side.
		if (mapControl != null) {
			if (size == 0) {
				return;
			}
			mapControl.fireMultiSelected(mapControl, size);
		}
	}

	static void mapPaintCostCallBack(MapControl2 mapControl, int cost) {
		if (mapControl != null) {
			// A cost of 0 is not reported.
			if (cost == 0) {
				return;
			}
			firePaintCost(mapControl, cost);
		}
	}

	/**
	 * 选中对象事件回调
	 * 
	 * @param mapControl
	 *            地图控件
	 * @param layerPointer
	 *            对象所在图层
	 * @param geoID
	 *            选择的对象ID
	 */
	static void geometrySelectedCallBack(MapControl2 mapControl,
			long layerPointer, int geoID) {
		if (mapControl != null) {
			// A zero layer pointer, a negative id or a pointer that matches no layer is ignored.
			if (layerPointer == 0 || geoID < 0) {
				return;
			}
			Layers layers = mapControl.getMap().getLayers();
			Layer layer = checkLayerSelected(layers, layerPointer);
			if (layer == null) {
				return;
			}
			GeometrySelectedEvent event = new GeometrySelectedEvent(mapControl,
					layer, geoID);
			// Listeners in the vector are reached through message 0xFF02, so they run later on the
			// handler's thread. The static geometrySelectedListener is called at once on the
			// calling thread.
			mapControl.eventHandler.obtainMessage(0xff02, event).sendToTarget();
			if (geometrySelectedListener != null) {
				geometrySelectedListener.geometrySelected(event);
			}
		}
	}

	/**
	 * Depth-first search by native handle. Each group is searched recursively before moving to its
	 * next sibling, and the first match wins. Group layers themselves are never compared, and null
	 * means no match.
	 */
	static Layer checkLayerSelected(Layers layers, long layerPointer) {
		Layer layer = null;
		int count = layers.getCount();
		for (int i = 0; i < count; i++) {
			Layer src = layers.get(i);
			if (src instanceof LayerGroup) {
				LayerGroup group = (LayerGroup) src;
				layer = checkLayerSelected(group, layerPointer);
				if (layer != null) {
					return layer;
				}
			} else {
				long ptrtemp = GeometryHandles.getHandle(src);
				if (ptrtemp == layerPointer) {
					return layers.get(i);
				}
			}
		}
		return layer;
	}

	/**
	 * Same search inside a group. Nested groups recurse here because the overload is chosen by the
	 * argument's LayerGroup type.
	 */
	static Layer checkLayerSelected(LayerGroup layerGrp, long layerPointer) {
		Layer layer = null;
		int count = layerGrp.getCount();
		for (int i = 0; i < count; i++) {
			Layer src = layerGrp.get(i);
			if (src instanceof LayerGroup) {
				LayerGroup group = (LayerGroup) src;
				layer = checkLayerSelected(group, layerPointer);
				if (layer != null) {
					return layer;
				}
			} else {
				long ptrtemp = GeometryHandles.getHandle(src);
				if (ptrtemp == layerPointer) {
					return layerGrp.get(i);
				}
			}
		}
		return layer;
	}

	//
	// 对象选取状态改变事件
	//

	/**
	 * 设置对象选取状态事件接收者。
	 * 
	 * @param listener
	 */
	public synchronized void addGeometryIsSelectedListener(
			GeometryIsSelectedListener listener) {
		if (this.geometryIsSelectedListeners == null) {
			this.geometryIsSelectedListeners = new Vector();
		}
		// New listeners go to the front and fireGeometryIsSelected iterates from the back, so
		// listeners are called in registration order. Registering A then B stores [B, A] and calls
		// A, then B.
		if (!this.geometryIsSelectedListeners.contains(listener)) {
			// 将其插入到最前面
			this.geometryIsSelectedListeners.insertElementAt(listener, 0);
		}
	}

	/**
	 * 删除对象选取状态事件接收者。
	 * 
	 * @param listener
	 */
	public synchronized void removeGeometryIsSelectedListener(
			GeometryIsSelectedListener listener) {
		if (this.geometryIsSelectedListeners != null
				&& this.geometryIsSelectedListeners.contains(listener)) {
			this.geometryIsSelectedListeners.remove(listener);
		}
	}

	/**
	 * 触发事件。
	 * 
	 * @param isSelected 事件参数
	 */
	protected void fireGeometryIsSelected(boolean isSelected) {
		if (this.geometryIsSelectedListeners != null) {
			Vector listeners = this.geometryIsSelectedListeners;
			int count = listeners.size();
			// Walks from the end so that front insertion still yields registration order.
			for (int i = count - 1; i >= 0; i--) {
				((GeometryIsSelectedListener) listeners.elementAt(i))
						.geometryIsSelected(isSelected);
			}
		}
	}

	/**
	 * The selection state is read from the native event object through
	 * GeometryDeletingFlag.getFlag.
	 */
	static void geometryIsSelectedCallBack2(MapControl2 mapControl, long event) {
		if (mapControl != null) {
			mapControl.fireGeometryIsSelected(GeometryDeletingFlag.getFlag(event));
		}
	}

	//
	// 对象删除前触发事件
	//

	/**
	 * 设置对象删除前事件接收者。
	 * 
	 * @param listener
	 */
	public synchronized void addGeometryDeletingListener(
			GeometryDeletingListener listener) {
		if (this.geometryDeletingListeners == null) {
			this.geometryDeletingListeners = new Vector();
		}
		if (!this.geometryDeletingListeners.contains(listener)) {
			this.geometryDeletingListeners.add(listener);
		}
	}

	/**
	 * 删除对象删除前事件接收者。
	 * 
	 * @param listener
	 */
	public synchronized void removeGeometryDeletingListener(
			GeometryDeletingListener listener) {
		if (this.geometryDeletingListeners != null
				&& this.geometryDeletingListeners.contains(listener)) {
			this.geometryDeletingListeners.remove(listener);
		}
	}

	/**
	 * 触发事件。
	 * 
	 * @param event 事件参数
	 */
	protected void fireGeometryDeleting(GeometryEvent event) {
		if (this.geometryDeletingListeners != null) {
			Vector listeners = this.geometryDeletingListeners;
			int count = listeners.size();
			for (int i = 0; i < count; i++) {
				((GeometryDeletingListener) listeners.elementAt(i))
						.geometryDeleting(event);
			}
		}
	}

	/** 删除前 **/
	static void geometryDeletingCallBack(MapControl2 mapControl, long event,
			int geometryID, long layerID) {
		if (mapControl != null) {

			// Searches top-level layers only; currentLayer stays null when none matches, and the
			// event still fires.
			Layer currentLayer = null;
			int layerCount = mapControl.getMap().getLayers().getCount();
			for (int i = 0; i < layerCount; i++) {
				Layer layer = mapControl.getMap().getLayers().get(i);
				long layerID_temp = GeometryHandles.getHandle(layer);
				if (layerID_temp == layerID) {
					currentLayer = layer;
					break;
				}
			}
			boolean bRecord = GeometryDeletingFlag.getFlag(event);
			GeometryEvent geometryEvent = new GeometryEvent(mapControl,
					geometryID, bRecord, currentLayer);
			mapControl.fireGeometryDeleting(geometryEvent);

			// After all listeners run, the event's cancel flag is written back into the native
			// event. This is how a listener's cancel request reaches the native side.
			boolean bCancel = geometryEvent.getCancel();
			GeometryDeletingFlag.setFlag(event, bCancel);
		}
	}

	//
	// 对象删除后触发事件
	//

	/**
	 * 设置对象删除后事件接收者。
	 * 
	 * @param listener
	 */
	public synchronized void addGeometryDeletedListener(
			GeometryDeletedListener listener) {
		if (this.geometryDeletedListeners == null) {
			this.geometryDeletedListeners = new Vector();
		}
		if (!this.geometryDeletedListeners.contains(listener)) {
			this.geometryDeletedListeners.add(listener);
		}
	}

	/**
	 * 删除对象删除后事件接收者。
	 * 
	 * @param listener
	 */
	public synchronized void removeGeometryDeletedListener(
			GeometryDeletedListener listener) {
		if (this.geometryDeletedListeners != null
				&& this.geometryDeletedListeners.contains(listener)) {
			this.geometryDeletedListeners.remove(listener);
		}
	}

	/**
	 * 触发事件。
	 * 
	 * @param event 事件参数
	 */
	protected void fireGeometryDeleted(GeometryEvent event) {
		if (this.geometryDeletedListeners != null) {
			Vector listeners = this.geometryDeletedListeners;
			int count = listeners.size();
			for (int i = 0; i < count; i++) {
				((GeometryDeletedListener) listeners.elementAt(i))
						.geometryDeleted(event);
			}
		}
	}

	/** 删除后 **/
	static void geometryDeletedCallBack(MapControl2 mapControl, long event,
			int geometryID, long layerID) {
		if (mapControl != null) {

			Layer currentLayer = null;
			// Same top-level lookup and cancel write-back as the deleting callback.
			int layerCount = mapControl.getMap().getLayers().getCount();
			for (int i = 0; i < layerCount; i++) {
				Layer layer = mapControl.getMap().getLayers().get(i);
				long layerID_temp = GeometryHandles.getHandle(layer);
				if (layerID_temp == layerID) {
					currentLayer = layer;
					break;
				}
			}

			boolean bRecord = GeometryDeletingFlag.getFlag(event);
			GeometryEvent geometryEvent = new GeometryEvent(mapControl,
					geometryID, bRecord, currentLayer);
			mapControl.fireGeometryDeleted(geometryEvent);

			boolean bCancel = geometryEvent.getCancel();
			GeometryDeletingFlag.setFlag(event, bCancel);
		}
	}

	//
	// 对象添加后触发事件
	//

	/**
	 * 设置对象添加事件接收者。
	 * 
	 * @param listener
	 */
	public synchronized void addGeometryAddedListener(
			GeometryAddedListener listener) {
		if (this.geometryAddedListeners == null) {
			this.geometryAddedListeners = new Vector();
		}
		if (!this.geometryAddedListeners.contains(listener)) {
			this.geometryAddedListeners.add(listener);
		}
	}

	/**
	 * 删除对象添加事件接收者。
	 * 
	 * @param listener
	 */
	public synchronized void removeGeometryAddedListener(
			GeometryAddedListener listener) {
		if (this.geometryAddedListeners != null
				&& this.geometryAddedListeners.contains(listener)) {
			this.geometryAddedListeners.remove(listener);
		}
	}

	/**
	 * 触发事件。
	 * 
	 * @param event 事件参数
	 */
	protected void fireGeometryAdded(GeometryEvent event) {
		if (this.geometryAddedListeners != null) {
			Vector listeners = this.geometryAddedListeners;
			int count = listeners.size();
			for (int i = 0; i < count; i++) {
				((GeometryAddedListener) listeners.elementAt(i))
						.geometryAdded(event);
			}
		}
	}

	/** 新增对象 **/
	static void geometryAddedCallBack(MapControl2 mapControl, int geometryID,
			long layerID) {
		if (mapControl != null) {

			Layer currentLayer = null;
			int layerCount = mapControl.getMap().getLayers().getCount();
			for (int i = 0; i < layerCount; i++) {
				Layer layer = mapControl.getMap().getLayers().get(i);
				long layerID_temp = GeometryHandles.getHandle(layer);
				if (layerID_temp == layerID) {
					currentLayer = layer;
					break;
				}
			}

			// No native flag is read or written for additions, so the record flag is always false.
			boolean bRecord = false;
			GeometryEvent geometryEvent = new GeometryEvent(mapControl,
					geometryID, bRecord, currentLayer);
			mapControl.fireGeometryAdded(geometryEvent);
		}
	}

	public synchronized void addGeometryModifyingListener(
			GeometryModifyingListener listener) {
		if (this.geometryModifyingListeners == null) {
			this.geometryModifyingListeners = new Vector();
		}
		if (!this.geometryModifyingListeners.contains(listener)) {
			this.geometryModifyingListeners.add(listener);
		}
	}

	/**
	 * The stroke and node setters and getters below pass values straight to the native side after
	 * the handle check; color ints go through unchanged.
	 */
	public void setStrokeWidth(double width) {
		if (mTouchWnd == 0) {
			String resourceInfo = ErrorMessageLookup.getMessage(
					"getEditGeometry()", "Handle_ObjectHasBeenDisposed",
					"ui_mapping_resources");
			throw new IllegalStateException(resourceInfo);
		}
		MapControl2Native.jni_SetStrokeWidth(mTouchWnd, width);
	}

	public double getStrokeWidth() {
		if (mTouchWnd == 0) {
			String resourceInfo = ErrorMessageLookup.getMessage(
					"getEditGeometry()", "Handle_ObjectHasBeenDisposed",
					"ui_mapping_resources");
			throw new IllegalStateException(resourceInfo);
		}
		return MapControl2Native.jni_GetStrokeWidth(mTouchWnd);
	}

	public void setStrokeColor(int color) {
		if (mTouchWnd == 0) {
			String resourceInfo = ErrorMessageLookup.getMessage(
					"getEditGeometry()", "Handle_ObjectHasBeenDisposed",
					"ui_mapping_resources");
			throw new IllegalStateException(resourceInfo);
		}
		MapControl2Native.jni_SetStrokeColor(mTouchWnd, color);
	}

	public int getStrokeColor() {
		if (mTouchWnd == 0) {
			String resourceInfo = ErrorMessageLookup.getMessage(
					"getEditGeometry()", "Handle_ObjectHasBeenDisposed",
					"ui_mapping_resources");
			throw new IllegalStateException(resourceInfo);
		}
		return MapControl2Native.jni_GetStrokeColor(mTouchWnd);
	}

	public void setStrokeFillColor(int color) {
		if (mTouchWnd == 0) {
			String resourceInfo = ErrorMessageLookup.getMessage(
					"getEditGeometry()", "Handle_ObjectHasBeenDisposed",
					"ui_mapping_resources");
			throw new IllegalStateException(resourceInfo);
		}
		MapControl2Native.jni_SetStrokeFillColor(mTouchWnd, color);
	}

	public int getStrokeFillColor() {
		if (mTouchWnd == 0) {
			String resourceInfo = ErrorMessageLookup.getMessage(
					"getEditGeometry()", "Handle_ObjectHasBeenDisposed",
					"ui_mapping_resources");
			throw new IllegalStateException(resourceInfo);
		}
		return MapControl2Native.jni_GetStrokeFillColor(mTouchWnd);
	}

	public void setNodeColor(int color) {
		if (mTouchWnd == 0) {
			String resourceInfo = ErrorMessageLookup.getMessage(
					"getEditGeometry()", "Handle_ObjectHasBeenDisposed",
					"ui_mapping_resources");
			throw new IllegalStateException(resourceInfo);
		}
		MapControl2Native.jni_SetNodeColor(mTouchWnd, color);

	}

	public int getNodeColor() {
		if (mTouchWnd == 0) {
			String resourceInfo = ErrorMessageLookup.getMessage(
					"getEditGeometry()", "Handle_ObjectHasBeenDisposed",
					"ui_mapping_resources");
			throw new IllegalStateException(resourceInfo);
		}
		return MapControl2Native.jni_GetNodeColor(mTouchWnd);

	}

	public void setNodeSize(double size) {
		if (mTouchWnd == 0) {
			String resourceInfo = ErrorMessageLookup.getMessage(
					"getEditGeometry()", "Handle_ObjectHasBeenDisposed",
					"ui_mapping_resources");
			throw new IllegalStateException(resourceInfo);
		}
		MapControl2Native.jni_SetNodeSize(mTouchWnd, size);

	}

	public double getNodeSize() {

		if (mTouchWnd == 0) {
			String resourceInfo = ErrorMessageLookup.getMessage(
					"getEditGeometry()", "Handle_ObjectHasBeenDisposed",
					"ui_mapping_resources");
			throw new IllegalStateException(resourceInfo);
		}

		return MapControl2Native.jni_GetNodeSize(mTouchWnd);
	}

	/**
	 * No handle check is made here. A null style sends handle 0, and a style whose handle is 0 is
	 * ignored. Otherwise a clone is sent and disposed right after, so the caller's own style
	 * handle is never passed to the native side.
	 */
	@Override
	public void setNodeStyle(GeoStyle geostyle) {
		if (geostyle == null) {
			MapControlNative.jni_SetNodeStyle(mTouchWnd, 0);
		} else {
			if (GeometryHandles.getHandle(geostyle) == 0) {
				return;
			} else {
				GeoStyle geostyle1 = geostyle.clone();
				long handle = GeometryHandles.getHandle(geostyle1);
				MapControlNative.jni_SetNodeStyle(mTouchWnd, handle);
				geostyle1.dispose();
			}
		}

	}

	public synchronized void removeGeometryModifyingListener(
			GeometryModifyingListener listener) {
		if (this.geometryModifyingListeners != null
				&& this.geometryModifyingListeners.contains(listener)) {
			this.geometryModifyingListeners.remove(listener);
		}
	}

	/**
	 * 触发事件。
	 * 
	 * @param event 事件参数
	 */
	protected void fireGeometryModifying(GeometryEvent event) {
		if (this.geometryModifyingListeners != null) {
			Vector listeners = this.geometryModifyingListeners;
			int count = listeners.size();
			for (int i = 0; i < count; i++) {
				((GeometryModifyingListener) listeners.elementAt(i))
						.geometryModifying(event);
			}
		}
	}

	/** 修改之前 **/
	static void geometryModifyingCallBack(MapControl2 mapControl, long event,
			int geometryID, long layerID) {
		if (mapControl != null) {

			// No event fires when no top-level layer matches, because the loop returns on the last
			// layer. With zero layers the loop does not run and the event fires with a null layer.
			Layer currentLayer = null;
			int layerCount = mapControl.getMap().getLayers().getCount();
			for (int i = 0; i < layerCount; i++) {
				Layer layer = mapControl.getMap().getLayers().get(i);
				long layerID_temp = GeometryHandles.getHandle(layer);
				if (layerID_temp == layerID) {
					currentLayer = layer;
					break;
				} else if (i == layerCount - 1) {
					// 最后一个图层都未检测到此图层
					return;
				}
			}
			boolean bRecord = GeometryDeletingFlag.getFlag(event);
			GeometryEvent geometryEvent = new GeometryEvent(mapControl,
					geometryID, bRecord, currentLayer);
			mapControl.fireGeometryModifying(geometryEvent);

			boolean bCancel = geometryEvent.getCancel();
			GeometryDeletingFlag.setFlag(event, bCancel);
		}
	}

	//
	// 对象修改后触发事件
	//

	/**
	 * 设置对象修改后事件接收者。
	 * 
	 * @param listener
	 */
	public synchronized void addGeometryModifiedListener(
			GeometryModifiedListener listener) {
		if (this.geometryModifiedListeners == null) {
			this.geometryModifiedListeners = new Vector();
		}

		if (!this.geometryModifiedListeners.contains(listener)) {
			this.geometryModifiedListeners.add(listener);
		}
	}

	/**
	 * 删除对象修改后事件接收者。
	 * 
	 * @param listener
	 */
	public synchronized void removeGeometryModifiedListener(
			GeometryModifiedListener listener) {
		if (this.geometryModifiedListeners != null
				&& this.geometryModifiedListeners.contains(listener)) {
			this.geometryModifiedListeners.remove(listener);
		}
	}

	/**
	 * 触发事件。
	 * 
	 * @param event 事件参数
	 */
	protected void fireGeometryModified(GeometryEvent event) {
		if (this.geometryModifiedListeners != null) {
			Vector listeners = this.geometryModifiedListeners;
			int count = listeners.size();
			for (int i = 0; i < count; i++) {
				((GeometryModifiedListener) listeners.elementAt(i))
						.geometryModified(event);
			}
		}
	}

	/** 对象修改后触发 **/
	static void geometryModifiedCallBack(MapControl2 mapControl,
			int geometryID, long layerID) {
		if (mapControl != null) {

			Layer currentLayer = null;
			int layerCount = mapControl.getMap().getLayers().getCount();
			for (int i = 0; i < layerCount; i++) {
				Layer layer = mapControl.getMap().getLayers().get(i);
				long layerID_temp = GeometryHandles.getHandle(layer);
				if (layerID_temp == layerID) {
					currentLayer = layer;
					break;
				} else if (i == layerCount - 1) {
					// 最后一个图层都未检测到此图层
					return;
				}
			}

			boolean bRecord = false;
			GeometryEvent geometryEvent = new GeometryEvent(mapControl,
					geometryID, bRecord, currentLayer);
			mapControl.fireGeometryModified(geometryEvent);
		}
	}

	/** 实现撤销，重做的方法回调 **/

	/** 实现撤销后的回调 **/
	static void afterEditHistoryUndoCallBack(MapControl2 mapControl, int step) {
		// getEditHistory throws once disposed and returns null while the native side has no
		// history; only a non-null history receives the step.
		if (mapControl != null) {
			EditHistory editHistory = mapControl.getEditHistory();
			if (editHistory != null) {
				editHistory.afterUndoCallBack(mapControl, step);
			}
		}
	}

	/** 实现重做后的回调 **/
	static void afterEditHistoryRedoCallBack(MapControl2 mapControl, int step) {
		if (mapControl != null) {
			EditHistory editHistory = mapControl.getEditHistory();
			if (editHistory != null) {
				editHistory.afterRedoCallBack(mapControl, step);
			}
		}
	}

	@Override
	public EditHistory getEditHistory() {
		if (mTouchWnd == 0) {
			String resourceInfo = ErrorMessageLookup.getMessage(
					"getEditHistory()",
					"Handle_ObjectHasBeenDisposed", "ui_mapping_resources");
			throw new IllegalStateException(resourceInfo);
		}
		// Created on first use and cached. A zero native handle returns null and is retried on the
		// next call.
		if (editHistory == null) {
			long editHistoryHandle = MapControl2Native
					.jni_GetEditHistory(mTouchWnd);
			if (editHistoryHandle == 0) {
				return null;
			}
			editHistory = EditHistoryFactory.createInstance(editHistoryHandle);
		}
		return editHistory;
	}

	/**
	 * The magnifier methods make no handle check before the native call, unlike most methods here.
	 */
	public void setMagnifierEnabled(boolean enabled) {
		MapControl2Native.jni_SetMagnifierEnabled(mTouchWnd, enabled);

	}

	public boolean isMagnifierEnabled() {
		return MapControl2Native.jni_IsMagnifierEnabled(mTouchWnd);

	}

	public void setMagnifierRadius(int radius) {
		MapControl2Native.jni_SetMagnifierRadius(mTouchWnd, radius);
	}

	public int getMagnifierRadius() {
		return MapControl2Native.jni_GetMagnifierRadius(mTouchWnd);
	}

	@Override
	public int getMagnifierCrossColor() {
		if (mTouchWnd == 0) {
			String resourceInfo = ErrorMessageLookup.getMessage(
					"getMagnifierCrossColor()",
					"Handle_ObjectHasBeenDisposed", "ui_mapping_resources");
			throw new IllegalStateException(resourceInfo);
		}

		return MapControl2Native.jni_GetMagnifierCrossColor(mTouchWnd);
	}

	@Override
	public void setMagnifierCrossColor(int color) {
		if (mTouchWnd == 0) {
			String resourceInfo = ErrorMessageLookup.getMessage(
					"setMagnifierCrossColor(int color)",
					"Handle_ObjectHasBeenDisposed", "ui_mapping_resources");
			throw new IllegalStateException(resourceInfo);
		}
		MapControl2Native.jni_SetMagnifierCrossColor(mTouchWnd, color);
	}

	/**
	 * Only library and symbol vary; the other two native arguments are fixed at 0.
	 */
	public void setPlotSymbol(long library, long symbol) {
		MapControl2Native.jni_SetPlotSymbol(mTouchWnd, 0, library, symbol, 0);
	}

	/**
	 * The plot-library calls are static native calls and do not use this control's window.
	 */
	public long addPlotLibrary(String librarypath) {
		return MapControl2Native.jni_AddPlotLibrary(librarypath);
	}

	public void removePlotLibrary(long library) {
		MapControl2Native.jni_RemovePlotLibrary(library);
	}

	protected static void setDynBitmap(MapControl2 mapControl2, Bitmap newBitmap, int i) {
		mapControl2.setDynBitmap(newBitmap, i);
	}

	protected void setDynBitmap(Bitmap newBitmap, int i) 
	{
		// dynBitmap always takes the new value, null included, and drawDynBitmaps draws nothing
		// while it is null. A non-null bitmap is stored in slot i.
		this.dynBitmap = newBitmap;
		if (this.dynBitmaps != null && newBitmap != null) 
		{
			if (i >= 0 && i <= this.dynBitmaps.size()) 
			{
				for (int j = 0; j < this.dynBitmaps.size(); j++) 
				{
					this.dynBitmaps.set(i, newBitmap);
				}
			}
		}
	}

	protected static void setDeltaXY(MapControl2 mapControl2, float deltaX, float deltaY) {
		mapControl2.setDeltaXY(deltaX, deltaY);
	}

	protected void setDeltaXY(float deltaX, float deltaY) {
		this.deltaX = deltaX;
		this.deltaY = deltaY;
	}

	protected static void setDynScale(MapControl2 mapControl2, float newScale) {
		mapControl2.setDynScale(newScale);
	}

	protected void setDynScale(float newScale) {
		this.dynScale = newScale;
	}

	protected static void setDynDownXY(MapControl2 mapControl2, float DownX, float DownY) {
		mapControl2.setDynDownXY(DownX, DownY);
	}

	protected void setDynDownXY(float DownX, float DownY) {
		this.dynDownX = DownX;
		this.dynDownY = DownY;
	}

	/**
	 * Post-increment: successive calls return 0, 1, 2 and so on.
	 */
	public int getDynCount() {
		this.dynCount = this.dynCount + 1;
		return this.dynCount - 1;
	}

	@Override
	double getZoomLimit() {
		return MapControl2Native.jni_GetCacheMapAngle(mTouchWnd);
	}

	protected void taskRefreshCallBack(final boolean ispainting) {

		((Activity) context).runOnUiThread(new Runnable() {

			@Override
			public void run() {
				// The handle is checked inside the runnable because dispose may run before the UI
				// thread gets to it. context must be an Activity, or the cast above throws
				// ClassCastException.
				if (mTouchWnd != 0) {
					MapControl2Native.jni_RefreshTaskMapControl(mTouchWnd,
							ispainting);
				}
			}
		});

	}

	public SnappedElement[] getSnappedElements() {
		if (mTouchWnd == 0) {
			String resourceInfo = ErrorMessageLookup.getMessage(
					"getSnappedElements()", "Handle_ObjectHasBeenDisposed",
					"ui_mapping_resources");
			throw new IllegalStateException(resourceInfo);
		}

		// Returns null when nothing is snapped. Otherwise the native side fills parallel arrays,
		// and each element's point array is built from its snap mode.
		int snapElementsCount = MapControl2Native
				.jni_GetSnappedElementCount(mTouchWnd);
		SnappedElement snappedElements[] = null;
		this.snappedElements = snappedElements;

		if (snapElementsCount > 0) {
			snappedElements = new SnappedElement[snapElementsCount];
			this.snappedElements = snappedElements;
			int[] layerIndexs = new int[snapElementsCount];
			int[] linkIDs = new int[snapElementsCount];
			int[] snapModes = new int[snapElementsCount];
			// Three coordinate slots per element fit the largest case; element i starts at slot
			// i*3.
			double[] xs = new double[3 * snapElementsCount];
			double[] ys = new double[3 * snapElementsCount];
			MapControl2Native.jni_GetSnappedElements(mTouchWnd, layerIndexs,
					linkIDs, snapModes, xs, ys);
			com.torrerio.mapping.Layers layers = getMap().getLayers();
			for (int i = 0; i < layerIndexs.length; i++) {
				// The native indexes refer to the top-level layers.
				Layer layer = layers.get(layerIndexs[i]);
				SnapMode snapMode = (SnapMode) EnumConverter.fromValue(
						SnapMode.class, snapModes[i]);
				Point2D[] points = null;
				// Each mode reads one, three or two points from slots i*3 onward. For element 1 in
				// a three-point mode that means xs[3], xs[4] and xs[5]. Any other mode leaves
				// points null.
				switch (snapMode.value()) {
				case 1:
				case 2:
				case 32:
				case 256:
				case 512:
				case 4096:
				case 8192:
					points = new Point2D[1];
					points[0] = new Point2D();
					points[0].setX(xs[i * 3]);
					points[0].setY(ys[i * 3]);
					break;
				case 4:
				case 8:
				case 16:
					points = new Point2D[3];
					points[0] = new Point2D();
					points[0].setX(xs[i * 3]);
					points[0].setY(ys[i * 3]);
					points[1] = new Point2D();
					points[1].setX(xs[i * 3 + 1]);
					points[1].setY(ys[i * 3 + 1]);
					points[2] = new Point2D();
					points[2].setX(xs[i * 3 + 2]);
					points[2].setY(ys[i * 3 + 2]);
					break;
				case 64:
				case 128:
				case 1024:
				case 2048:
					points = new Point2D[2];
					points[0] = new Point2D();
					points[0].setX(xs[i * 3]);
					points[0].setY(ys[i * 3]);
					points[1] = new Point2D();
					points[1].setX(xs[i * 3 + 1]);
					points[1].setY(ys[i * 3 + 1]);
					break;
				default:
					break;
				}
				snappedElements[i] = new SnappedElement(layer, linkIDs[i],
						snapMode, points);
			}
		}
		return this.snappedElements;

	}

	@Override
	public SnapSetting getSnapSetting() {
		if (mTouchWnd == 0) {
			String resourceInfo = ErrorMessageLookup.getMessage(
					"getSnapSetting()", "Handle_ObjectHasBeenDisposed",
					"ui_mapping_resources");
			throw new IllegalStateException(resourceInfo);
		}

		// Wrapped on first use and cached for later calls.
		if (this.snapSetting == null) {
			long handle = MapControl2Native.jni_GetSnapSetting(mTouchWnd);
			this.snapSetting = SnapSettingFactory.createInstance(handle);
		}
		return this.snapSetting;
	}

	@Override
	public void setSnapSetting(SnapSetting snapSetting) {
		if (mTouchWnd == 0) {
			String resourceInfo = ErrorMessageLookup.getMessage(
					"setSnapSetting(SnapSetting  value)",
					"Handle_ObjectHasBeenDisposed", "ui_mapping_resources");
			throw new IllegalStateException(resourceInfo);
		}
		if (snapSetting == null) {
			String resourceInfo = ErrorMessageLookup.getMessage(
					"setSnapSetting(SnapSetting  value)",
					"Global_ArgumentNull", "ui_mapping_resources");
			throw new NullPointerException(resourceInfo);
		}

		// A setting whose handle is 0 is treated as disposed and rejected before the native call.
		long handle = GeometryHandles.getHandle(snapSetting);
		if (handle == 0) {
			String resourceInfo = ErrorMessageLookup.getMessage(
					"SnapSetting value",
					"Global_ArgumentObjectHasBeenDisposed",
					"ui_mapping_resources");
			throw new IllegalArgumentException(resourceInfo);
		}
		MapControl2Native.jni_SetSnapSetting(mTouchWnd, handle);
	}

	/**
	 * The arrays are sized from the callback's count and then filled by the native side.
	 */
	private void fireMultiSelected(MapControl2 mapControl2, int size) {
		long[] layerPointers = new long[size];
		int[] geoIDs = new int[size];
		MapControl2Native.jni_GetMultiSelected(mTouchWnd, layerPointers,
				geoIDs);
		if (size != 0) {
			Layers layers = getMap().getLayers();

			ArrayList<GeometrySelectedEvent> list = new ArrayList<GeometrySelectedEvent>();
			for (int i = 0; i < size; i++) {
				long layerPointer = layerPointers[i];
				Layer layer = checkLayerSelected(layers, layerPointer);
				int geoID = geoIDs[i];
				// A pair with no matching layer or an id of -1 stops the method, and nothing is
				// fired even for earlier valid pairs.
				if (layer == null || geoID == -1) {
					return;
				}
				list.add(new GeometrySelectedEvent(this, layer, geoID));
			}
			fireGeometryMultiSelected(mapControl2, list);

		}
	}

	@Override
	public void addTouchPoint(Point point) {
		// Checks the handle first, then rejects a null point; the coordinates are forwarded
		// unchanged.
		if (mTouchWnd == 0) {
			String resourceInfo = ErrorMessageLookup.getMessage(
					"addTouchPoint()", "Handle_ObjectHasBeenDisposed",
					"ui_mapping_resources");
			throw new IllegalStateException(resourceInfo);
		}
		if (point == null) {
			String resourceInfo = ResourceMessages.getMessage("point",
					"Global_ArgumentNull", "mapping_resources");
			throw new IllegalArgumentException(resourceInfo);
		}
		MapControl2Native.jni_AddTouchPoint(mTouchWnd, point.getX(),
				point.getY());
	}
	@Override
	public Collector getCollector() {
		// Cached like the navigation objects. If the class lookup below fails, null is returned
		// and the next call tries again.
		if (this.collector != null) {
			return collector;
		}

		if (mTouchWnd == 0) {
			String resourceInfo = ErrorMessageLookup.getMessage(
					"getCollector()",
					"Handle_ObjectHasBeenDisposed", "ui_mapping_resources");
			throw new IllegalStateException(resourceInfo);
		}

		// 获取底层引擎的采集器对象的句柄
		long nativeHandle = MapControl2Native.jni_GetCollector(mTouchWnd);

		// 判断是否已经加载了上层包装类的包装方法，如果加载了就创建对象
		try {
			Class.forName("com.torrerio.mapping.a");
		} catch (Exception e) {
			System.out.println(e.toString());
			return null;
		}

		this.collector = com.torrerio.mapping.a.createCollector(nativeHandle, this.context,
				mTouchWnd);
		return this.collector;
	}
	
	@Override
	public void setObjectColor(int color) {
		if (mTouchWnd == 0) {
			String resourceInfo = ErrorMessageLookup.getMessage(
					"getEditGeometry()", "Handle_ObjectHasBeenDisposed",
					"ui_mapping_resources");
			throw new IllegalStateException(resourceInfo);
		}
		MapControl2Native.jni_SetObjectColor(mTouchWnd, color);
	}

	@Override
	public int getObjectColor() {
		if (mTouchWnd == 0) {
			String resourceInfo = ErrorMessageLookup.getMessage(
					"getEditGeometry()", "Handle_ObjectHasBeenDisposed",
					"ui_mapping_resources");
			throw new IllegalStateException(resourceInfo);
		}
		return MapControl2Native.jni_GetObjectColor(mTouchWnd);
	}


	@Override
	public void setObjectWidth(double width) {
		if (mTouchWnd == 0) {
			String resourceInfo = ErrorMessageLookup.getMessage(
					"getEditGeometry()", "Handle_ObjectHasBeenDisposed",
					"ui_mapping_resources");
			throw new IllegalStateException(resourceInfo);
		}
		MapControl2Native.jni_SetObjectWidth(mTouchWnd, width);
	}

	@Override
	public double getObjectWidth() {
		if (mTouchWnd == 0) {
			String resourceInfo = ErrorMessageLookup.getMessage(
					"getEditGeometry()", "Handle_ObjectHasBeenDisposed",
					"ui_mapping_resources");
			throw new IllegalStateException(resourceInfo);
		}

		return MapControl2Native.jni_GetObjectWidth(mTouchWnd);
	}
	
	/**
	 * Turning the overlay on repeats init's transparent setup. Turning it off only clears the flag
	 * and leaves the format and z-order as they were.
	 */
	public void setMapOverlay(boolean b) {
		this.mFlagC = b;
		if(mFlagC){
			surfaceHolder.setFormat(PixelFormat.TRANSPARENT);
			this.setZOrderOnTop(true);
			this.setZOrderMediaOverlay(true);
		}
	}
	
	public boolean getMapOverlay() {
		return this.mFlagC;
	}

	@Override
	public void addPlotObject(long plotsymbol, long geostyle, Point2Ds points2d) {
		if (mTouchWnd == 0) {
			String resourceInfo = ErrorMessageLookup.getMessage(
					"addTouchPoint()", "Handle_ObjectHasBeenDisposed",
					"ui_mapping_resources");
			throw new IllegalStateException(resourceInfo);
		}
		// An empty point list is rejected. The coordinates are split into parallel x and y arrays
		// in list order.
		int pointCount =points2d.getCount();
		if (pointCount<=0) {
			String resourceInfo = ResourceMessages.getMessage("point",
					"Global_ArgumentNull", "mapping_resources");
			throw new IllegalArgumentException(resourceInfo);
		}
		double[] xs = new double[pointCount];
		double[] ys = new double[pointCount];
		for (int i = 0; i < xs.length; i++) {
			xs[i] = points2d.getItem(i).getX();
			ys[i] = points2d.getItem(i).getY();
		}
		
		// The new plot object is committed at once through submit.
		MapControl2Native.jni_AddPlotObject(mTouchWnd , plotsymbol, geostyle, xs, ys);
		this.submit();
	}
	
	@Override
	public synchronized void addGeometrySnappedListener(
			GeometrySnappedListener listener) {
		if (this.geometrySnappedListeners == null) {
			this.geometrySnappedListeners = new Vector();
		}
		// New listeners go to the front and geometrySnappedCallBack2 iterates from the front, so
		// the latest registration is told first: after A then B, B hears first.
		if (!this.geometrySnappedListeners.contains(listener)) {
			// 将其插入到最前面
			this.geometrySnappedListeners.insertElementAt(listener, 0);

		}

	}

	@Override
	public synchronized void removeGeometrySnappedListener(
			GeometrySnappedListener listener) {
		if (this.geometrySnappedListeners != null
				&& this.geometrySnappedListeners.contains(listener)) {
			this.geometrySnappedListeners.remove(listener);
		}

	}

	static void geometrySnappedCallBack2(MapControl2 mapcontrol, double x,
			double y) {
		if (mapcontrol == null || mapcontrol.geometrySnappedListeners == null) {
			return;
		}
			// Each listener gets its own new Point2D, so a change one listener makes to the point
			// does not reach the next.
			Vector listeners = mapcontrol.geometrySnappedListeners;
			int count = listeners.size();
			for (int i = 0; i < count; i++) {
				((GeometrySnappedListener) listeners.elementAt(i))
						.geometrySnapped(new Point2D(x,y));
			}


	}

}
