package com.torrerio.mapping;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.GestureDetector;
import android.view.MotionEvent;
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
import com.torrerio.mapping.collector.Collector;
import com.torrerio.mapping.imChart.ChartView;
import com.torrerio.navi.Navigation;
import com.torrerio.navi.Navigation2;
import com.torrerio.navi.Navigation3;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

/**
 * Its state is split between Java fields and the native object behind mTouchWnd. A zero handle
 * means the control was never created or has been disposed, and the guarded methods then throw
 * IllegalStateException.
 */
class MapControl1 extends AbstractMapControl{

	/** True between surfaceCreated and surfaceDestroyed; painting waits for it. */
	private boolean surfaceReady = false;

	static {
		// Runs once when the class is initialized, ahead of every constructor and therefore ahead
		// of the first MapControlNative call made by initialize.
		NativeLoader.load();
	}

	/**
	 * A single static object used as the monitor in onMapClear, so drawing is serialized across
	 * every MapControl1 instance in the process, not just per control. new Integer creates a
	 * distinct object rather than a shared cached one.
	 */
	private static java.lang.Integer drawLock = new java.lang.Integer(0);
	/**
	 * Scale captured at the start of onMultiTouch and compared after the native touch call to
	 * decide whether to send scaleChanged. Being static, it is shared by all instances.
	 */
	private static double			lastScale = 0;
	
	/**
	 * Holder of this view's drawing surface; onMapClear locks and posts its canvas, and its
	 * callbacks set surfaceReady.
	 */
	SurfaceHolder surfaceHolder;
	private Workspace workspace;
	/**
	 * Created lazily by getMap from the native map handle. Some methods read this field directly
	 * and so depend on getMap having run first, which setMapSize already does during construction.
	 */
	private Map map;
	
	/**
	 * The listener vectors for geometry events start null and are created by the matching add
	 * method; each fire and callback method checks for null before iterating.
	 */
	transient Vector geometrySelectedListeners;
	transient Vector geometryDeletingListeners;
	transient Vector geometryDeletedListeners;
	transient Vector geometryAddedListeners;
	transient Vector geometryModifyingListeners;
	transient Vector geometryModifiedListeners;
	transient Vector geometryIsSelectedListeners;
	transient Vector geometrySnappedListeners;
	
	/**
	 * Animation timers keyed by timer id. onTimerEnd stores null under the id instead of removing
	 * it, and onTimerStart treats a null entry as a request for a new Timer.
	 */
	private HashMap<Integer, Timer> 	  timers = new HashMap<Integer, Timer>();			// 定时器
	/**
	 * Both sizes start at 0, so the 255 by 255 setMapSize call in initialize always counts as a
	 * change and allocates the first bitmap.
	 */
	private int mapWidth = 0;				// 地图宽度
	private int mapHeight = 0;				// 地图高度
	/**
	 * ARGB_8888 bitmap, mapWidth by mapHeight, that jni_Paint renders into. onMapClear and
	 * outputMap copy from it, and it is recycled and replaced whenever the size changes.
	 */
	private Bitmap mapBitmap = null;		// 地图
	
	
	/**
	 * Last bitmap passed to setDynBitmap; onMapClear draws the dynBitmaps slots only while this is
	 * non-null.
	 */
	private Bitmap dynBitmap = null;	//动态图层
	/**
	 * Fixed to five slots by initialize and padded with null. setDynBitmap fills slot indices 0 to
	 * 4, and onMapClear draws the non-null slots in index order.
	 */
	private Vector<Bitmap> dynBitmaps = new Vector<Bitmap>();	//动态图层
	
	private float deltaX = 0;
	private float deltaY = 0;
	private float dynScale = 0;
	private float dynDownX = 0;
	private float dynDownY = 0;
	private Matrix dynMatrix = new Matrix();
	/**
	 * Counter behind getDynCount; each call hands out the next index.
	 */
	private int dynCount = 0;

	private Geometry cachedGeometry= null;;
	private Vector<ConfigurationChangedListener> configurationChangedListeners = new Vector<ConfigurationChangedListener>();
	private Vector<ActionChangedListener> actionChangedListeners = new Vector<ActionChangedListener>();
	private Vector<MeasureListener> measureListeners = new Vector<MeasureListener>();
	private Vector<UndoStateChangeListener> undoStateChangeListeners=new Vector<UndoStateChangeListener>();
	private Vector<EditStatusListener> editStatusListeners = new Vector<EditStatusListener>();
	private Vector<MapInertiaListener> mapInertiaListeners = new Vector<MapInertiaListener>();
	private Vector<RefreshListener> refreshListeners = new Vector<RefreshListener>();
	private GestureDetector gestureDetector = null;
	private Navigation navigation = null;
	private Navigation2 navigation2 = null;
	private Navigation3 navigation3 = null;
	private Collector collector = null;
	/**
	 * Java-side copy of the action last passed to setAction. Only setAction changes it, so it can
	 * differ from the native action that getAction reads. onMultiTouch ignores all touches while
	 * it is Action.NULL.
	 */
	private Action userAction = Action.PAN;
	/**
	 * Rebuilt on every getSnappedElements call; null when nothing is snapped.
	 */
	private SnappedElement[] snappedElements = null;
	private SnapSetting snapSetting = null;
	
	private boolean			orientationChanged = true;	//屏幕旋转标志
	
	private Rectangle2D cachedBounds = null;			//缓存地图范围
	/**
	 * Root of external storage with a trailing slash; mediaOpenListener prefixes media file paths
	 * with it.
	 */
	private String mediaDirectory = android.os.Environment.getExternalStorageDirectory().getAbsolutePath()+"/";
	/**
	 * Registered by initialize as the first geometry-selected listener. When the selected
	 * geometry's dataset has a MediaFileName field, it builds a path from the matching record and
	 * asks Android to open that file with an ACTION_VIEW intent. Datasets without that field are
	 * ignored.
	 */
	private GeometrySelectedListener mediaOpenListener=new GeometrySelectedListener(){

		@Override
		public void geometrySelected(final GeometrySelectedEvent event) {
			
			DatasetVector dataSetV = (DatasetVector) event.getLayer().getDataset();
			if (null != dataSetV && null != dataSetV.getFieldInfos().get("MediaFileName")) {
				String filePath ;
				String openPathString;	
				Recordset recordset;
				recordset = dataSetV.getRecordset(false,CursorType.DYNAMIC);
				recordset.seekID(event.getGeometryID());
				// The path is a plain concatenation with no separator added. With a description of
				// "photos/" and a field value of "a.jpg" it becomes the storage root followed by
				// photos/a.jpg, so the description must carry any slash it needs.
				filePath = mediaDirectory + dataSetV.getDescription() + recordset.getFieldValue("MediaFileName");
				recordset.close();
				recordset.dispose();
				// Gets the text after the last dot, or the whole path when there is no usable dot;
				// such a path then lands in the audio branch below.
				openPathString = getExtensionName(filePath);
				
				Intent it = new Intent(Intent.ACTION_VIEW);
				Uri path = Uri.fromFile(new File(filePath));
				// Chosen by extension: jpeg, jpg and png open as images, mp4 as a video, and
				// everything else, including a name without an extension, as audio.
				if(openPathString.equalsIgnoreCase("jpeg") || openPathString.equalsIgnoreCase("jpg")
						|| openPathString.equalsIgnoreCase("png"))
				{
					it.setDataAndType(path, "image/*");
				}
				else if(openPathString.equals("mp4"))
				{
					// Only the image extensions are matched ignoring case. mp4 must be lower case,
					// so a file ending in .MP4 takes the audio branch.
					it.setDataAndType(path, "video/*");
				}
				else
				{
					it.setDataAndType(path, "audio/*");
				}
				// Launched with the context passed to the constructor.
				context.startActivity(it);
			}
		}
		@Override
		public void geometryMultiSelected(ArrayList<GeometrySelectedEvent> events){
			
		}		
	};
	
	/**
	 * Context from the constructor, used to start media intents and to create the navigation and
	 * collector objects.
	 */
	private Context context = null;

	
	/**
	 * 处理地图刷新和选中消息
	 */
	private Handler eventHandler = new Handler(){

		// The handler is bound to the looper of the thread that constructed the control, so
		// refresh and selection messages posted from other threads run there, in order. Code 65281
		// runs the refresh listeners; 65282 carries a GeometrySelectedEvent in msg.obj and
		// dispatches it to the selection listeners.
		public void handleMessage(Message msg) {
			
			switch (msg.what)
			{
			case 65281:	// 更新地图
				notifyMapRefresh();
				break;
			case 65282: // 更新选中集合
				GeometrySelectedEvent event = (GeometrySelectedEvent)msg.obj;
				fireGeometrySelected(event);
			default:
				break;
			}
		}
	};
	
	long lastTimestamp = 0L;

	/**
	 * 构造函数
	 * @param context 当前上下文
	 */
	public MapControl1(Context context)
	{
		// Creates a fresh Workspace, which getMap attaches to the map when the map is first
		// created.
		this(context, new Workspace());
	}
	
	public MapControl1(Context context, Workspace workspace)
	{
		super(context);
		// super must run first. initialize then rejects a null workspace with
		// IllegalArgumentException before any native object is made.
		initialize(context, workspace);
	}
	
	/**
	 * Returns the text after the last dot only when that dot exists and is not the final
	 * character; otherwise the input comes back unchanged. For example, "a.b.jpg" gives "jpg",
	 * while "photo." and "photo" are returned as they are, and null or an empty string is returned
	 * as is.
	 */
	private static String getExtensionName(String filename) {
		if ((filename != null) && (filename.length() > 0)) {
			int dot = filename.lastIndexOf('.');
			if ((dot >-1) && (dot < (filename.length() - 1))) {
				return filename.substring(dot + 1);
			}
		}
		return filename;
	}
	
	
	/**
	 * 触屏控件初始化
	 * @param context
	 */	
	private void initialize(Context context, Workspace workspace)
	{
		// Checked before the native object is created, so a rejected call leaves mTouchWnd unset
		// and nothing to dispose.
		if(workspace == null) {
			String argumentMsg = ErrorMessageLookup.lookup("workspace", "Global_ArgumentNull", "ui_mapping_resources");
			throw new IllegalArgumentException(argumentMsg);
		}

		this.workspace = workspace;
		
		this.context=context;

		// 创建地图底层对象指针
		mTouchWnd = MapControlNative.jni_New(this);

		// 设置地图size
		setMapSize(255, 255);
			
		// Order matters here: setMapSize and setAction both throw on a zero handle, so they must
		// follow jni_New. The 255 by 255 size only holds until onMapClear sees the real view size.
		// Adding mediaOpenListener makes geometrySelectedListeners non-null from construction on.
		this.setAction(Action.PAN);
		//媒体几何对象打开	
		this.addGeometrySelectedListener(mediaOpenListener);
		    
	    // The surface callbacks drive painting. Creation sets surfaceReady, paints and calls
	    // initMapStatus. A size change paints and then asks the native side to refresh.
	    // Destruction clears surfaceReady, so later onMapClear calls return without locking a
	    // canvas.
	    surfaceHolder =this.getHolder();
	    surfaceHolder.addCallback(new SurfaceHolder.Callback(){
			
	    	@Override
			public void surfaceChanged(SurfaceHolder sh, int f, int w, int h) {
	    		onMapClear();
	    		MapControlNative.jni_Refresh(mTouchWnd);
			}

			@Override
			public void surfaceCreated(SurfaceHolder sh) {
				// Set before painting, since onMapClear returns early while the flag is false.
				surfaceReady=true;
		   		onMapClear();
		   		initMapStatus();
			}

			@Override
			public void surfaceDestroyed(SurfaceHolder sh) {
				surfaceReady=false;
			}
	    });	
	    
	    // setSize pads the vector with nulls, giving exactly five slots; setDynBitmap only writes
	    // indices below size().
	    dynBitmaps.setSize(5);
	}
	
	/**
	 * Forwards a tap to every chart view as a one-pointer event with code 4 and action index 0. It
	 * reads this.map directly, so getMap must already have created the map.
	 */
	protected void onSingleTap(int x,int y){
		if(this.map.getMapView()!=null){
			for(int i=0;i<getMap().getMapView().chartViews.size();i++){
				final ChartView chart=getMap().getMapView().chartViews.get(i);
				int[] point_xs = new int[1];
				int[] point_ys = new int[1];
				point_xs[0] = x;
				point_ys[0] = y;
				chart.chartViewTouch(4, 1, 0, point_xs, point_ys);
			}
		}
	}

	/**
	 * 绘制地图到画布
	 */
	@Override
	void onMapClear() {

		// Holds the class-wide drawLock for the whole frame, so the resize, native paint and
		// overlay drawing of one call never interleave with those of another call.
		synchronized (drawLock)
		{
			// Nothing is drawn after dispose or while there is no surface. No canvas is locked on
			// these paths, so none needs posting.
			if(mTouchWnd == 0 || surfaceReady == false) {
				return;
			}
			
			// lockCanvas can return null when the surface is not available; the method then
			// returns without drawing.
			Canvas canvas = surfaceHolder.lockCanvas();
			if (canvas == null){
				return;
			};

			// 更新地图大小
    		if(getHeight() != mapHeight || getWidth() != mapWidth) {
    			// Resizing happens inside the frame, so the bitmap matches the view's current
    			// width and height before it is painted. For a 720 by 1280 view, the first frame
    			// replaces the 255 by 255 bitmap.
    			setMapSize(getWidth(), getHeight());
    			
    			if(this.navigation != null) {
    				// Once getNavigation has created navigation, it is kept in step with the new
    				// view size.
    				this.navigation.setViewSize(getWidth(), mapHeight);
    			}	
    		}   	
		
           
			// 绘制地图数据
			if(this.getMap().getLayers().getCount() > 0){
				// 绘制地图
				
				this.paintMap();
				
				// paintMap has just had the native side render into mapBitmap, which is copied to
				// the canvas at the origin. With no layers, the canvas is only filled white.
				canvas.drawBitmap(mapBitmap, 0, 0, null);
				
			} else {
				// 绘制空白页
				canvas.drawColor(Color.WHITE);
			}	
	   
			// 绘制动态对象
			if (dynBitmap != null) {
				
				// save and restore bracket the overlay drawing, so it starts and ends with the
				// same canvas state for the navigation overlays drawn afterwards.
				canvas.save();

				Rectangle2D mapCacheBounds;
				Rectangle2D mapViewBounds;

				for(int i = 0; i < dynBitmaps.size(); i++) {
					
					
					try{
						
					Bitmap bitmap = dynBitmaps.get(i);
					
					if(bitmap != null)
					{
						mapViewBounds = this.map.getViewBounds();
						mapCacheBounds = this.map.getCachedBounds();
						// A slot is skipped while the view bounds are empty, since their width and
						// height are the divisors in the scales below.
						if (mapViewBounds.isEmpty()) 
						{
							continue;
						}

						// The first scale is pixels per map unit across the cached bounds, and the
						// next four lines locate the view bounds inside the cached extent in
						// pixels, with top measured down from the cache's top edge. Example: a
						// 1000 pixel wide view, cached bounds with left 0 and width 200, and view
						// bounds with left 50 and width 100 give a scale of 5, srcLeft 250 and
						// srcRight 750.
						double scaleNumX = this.getWidth() / mapCacheBounds.getWidth();
						double scaleNumY = this.getHeight() / mapCacheBounds.getHeight();
						
						float srcLeft = (float)((mapViewBounds.getLeft() - mapCacheBounds.getLeft()) * scaleNumX);
						float srcTop = (float)((mapCacheBounds.getTop() - mapViewBounds.getTop()) * scaleNumY);
						float srcRight = (int) srcLeft +(int) (mapViewBounds.getWidth() * scaleNumX);
						float srcBottom = (int) srcTop + (int)(mapViewBounds.getHeight() * scaleNumY);
						
						// The second scale is pixels per map unit across the view bounds, so the
						// destination always spans 0 to the view width and height. In the example
						// above, 1000 divided by 100 gives 10 and a destination from 0 to 1000,
						// stretching the 500 pixel crop to twice its size.
						scaleNumX = this.getWidth() / mapViewBounds.getWidth();
						scaleNumY = this.getHeight() / mapViewBounds.getHeight();
						
						float dstLeft = (float)((mapViewBounds.getLeft() - mapViewBounds.getLeft()) * scaleNumX);
						float dstTop = (float)((mapViewBounds.getTop() - mapViewBounds.getTop()) * scaleNumY);
						float dstRight = (int) (mapViewBounds.getWidth() * scaleNumX) + dstLeft;
						float dstBottom = (int)(mapViewBounds.getHeight() * scaleNumY) + dstTop;
						
						
						
						// The Rect named dst is passed as the source crop of the slot bitmap, and
						// the RectF named src as the destination on the canvas, matching
						// drawBitmap's source-then-destination order.
						android.graphics.Rect dst = new android.graphics.Rect((int)srcLeft,(int) srcTop,(int)srcRight,(int) srcBottom);
						RectF src = new RectF((float)dstLeft,(float) dstTop,(float)dstRight, (float)dstBottom);
						canvas.drawBitmap(bitmap,dst,src , null);
						
					}
					
					}catch(Exception e){
						// An exception from one slot, such as drawing a recycled bitmap, is
						// printed, and the loop goes on with the next slot, so one bad bitmap does
						// not abort the frame.
						System.out.println("tring to use a recycled bitmap");
					}
				}

				canvas.restore();
			}	
			
			// Navigation overlays are drawn last, above the map and the dynamic layers, and only
			// once getNavigation2 or getNavigation3 has created the object. Each one receives the
			// value from getZoomLimit.
			if(navigation2 != null)
			{
				double mapScale = this.getZoomLimit();
				s.draw(this.getNavigation2(), canvas, mapScale);
			}
			if(navigation3!= null)
			{
				double mapScale = this.getZoomLimit();
				t.draw(this.getNavigation3(), canvas, mapScale);
			}
			// Posts the frame so it appears on screen and releases the canvas locked above.
			surfaceHolder.unlockCanvasAndPost(canvas);
		}
	}

	/**
	 * Returns whatever setGestureDetector stored, which is null until one is set or after
	 * deleteGestureDetector; only a disposed control throws.
	 */
	@Override
	public GestureDetector getGestureDetector() {
		if (mTouchWnd == 0) {
			String argumentMsg = ErrorMessageLookup.lookup("getGestureDetector()", "Handle_ObjectHasBeenDisposed", "ui_mapping_resources");
			throw new IllegalStateException(argumentMsg);
		}
		
		 return gestureDetector;
	}

	
	/**
	 * 从地图上得到当前时间点的关于地图的一个位图
	 * @param bitmap 图片
	 * return
	 */
	
	@Override
	public boolean outputMap(Bitmap bitmap,int x,int y) {
		// Copies from the last painted mapBitmap rather than rendering anew. The target is first
		// cleared to transparent, then the map is drawn shifted by -x and -y, so map pixel (x, y)
		// lands at the target's origin. For example, a 200 by 200 bitmap with x 100 and y 50
		// receives map columns 100 to 299 and rows 50 to 249. A null bitmap returns false.
		if(bitmap != null)
		{
			Canvas canvas = new Canvas(bitmap);
			canvas.drawColor(0, PorterDuff.Mode.CLEAR);

			canvas.drawBitmap(mapBitmap, -x, -y, null);
			
			return true;
		}
		return false;
	}
	
	
	
	/**
	 * The result is cached after the first success. On the first call the native navigation handle
	 * is fetched, and then the class named in the string must load; if it fails, the exception is
	 * printed and null is returned without caching, so the next call tries again.
	 */
	@Override
	public Navigation getNavigation() {
		if(navigation != null) {
			return navigation;
		}

		if(mTouchWnd == 0) {
			String argumentMsg = ErrorMessageLookup.lookup("getGestureDetector()", "Handle_ObjectHasBeenDisposed", "ui_mapping_resources");
			throw new IllegalStateException(argumentMsg);
		}

		long navtionHandle = 0;
		
		navtionHandle = MapControlNative.jni_GetNavigation(mTouchWnd);
		
		try {
			Class.forName("com.torrerio.mapping.q");
		} catch (Exception e) {
			System.out.println(e.toString());
			return null;
		}
		
		navigation = q.createNavigation(navtionHandle,this.context);
		
		return navigation;
	}

	/**
	 * Same pattern as getNavigation, using jni_GetNavigationEx, but the factory also receives
	 * mTouchWnd. Once created, onMapClear draws it every frame.
	 */
	@Override
	public Navigation2 getNavigation2() {
		if(navigation2 != null) {
			return navigation2;
		}

		if(mTouchWnd == 0) {
			String argumentMsg = ErrorMessageLookup.lookup("getGestureDetector()", "Handle_ObjectHasBeenDisposed", "ui_mapping_resources");
			throw new IllegalStateException(argumentMsg);
		}

		long navtionHandle = 0;
		
		navtionHandle = MapControlNative.jni_GetNavigationEx(mTouchWnd);
		try {
			Class.forName("com.torrerio.mapping.s");
		} catch (Exception e) {
			System.out.println(e.toString());
			return null;
		}
		navigation2 = s.create(navtionHandle,this.context,mTouchWnd);
		
		return navigation2;
	}
	/**
	 * Same lazy pattern, using jni_GetNavigation3; once it exists, onMapClear draws it after
	 * navigation2.
	 */
	@Override
	public Navigation3 getNavigation3() {
		if(navigation3!= null) {
			return navigation3;
		}

		if(mTouchWnd == 0) {
			String argumentMsg = ErrorMessageLookup.lookup("getGestureDetector()", "Handle_ObjectHasBeenDisposed", "ui_mapping_resources");
			throw new IllegalStateException(argumentMsg);
		}

		long navtionHandle = 0;
		
		navtionHandle = MapControlNative.jni_GetNavigation3(mTouchWnd);
		try {
			Class.forName("com.torrerio.mapping.t");
		} catch (Exception e) {
			System.out.println(e.toString());
			return null;
		}
		navigation3 = t.create(navtionHandle,this.context,mTouchWnd);	
		return navigation3;
	}
	
	/**
	 * Adds rather than replaces, so several inertia listeners can be registered; null and an
	 * already registered listener are ignored. Listeners are told when timer id 1 starts and ends.
	 */
	@Override
	public void setMapInertiaListener(MapInertiaListener listener)
	{
		if (listener == null|| this.mapInertiaListeners.contains(listener)) 
		{
			return;
		}
		mapInertiaListeners.add(listener);
	}
	
	/**
	 * Returns true only when the listener was found and removed. Since the add method refuses
	 * duplicates, there is at most one entry to remove.
	 */
	@Override
	public boolean removeMapInertiaListener(MapInertiaListener listener) 
	{
		boolean result = false;
		if (listener == null) 
		{
			return result;
		}
		
		int index = mapInertiaListeners.indexOf(listener);
		if (index != -1) 
		{
			mapInertiaListeners.remove(index);
			result = true;
		}
		
		return result;
	}
	/**
	 * Listeners added here receive the before and after notifications from
	 * fireBeforeFinishGeometryEdited and fireFinishGeometryEdited; null and duplicates are
	 * ignored.
	 */
	@Override
	public void setEditStatusListener(EditStatusListener listener)
	{
		if (listener == null|| this.editStatusListeners.contains(listener)) 
		{
			return;
		}
		editStatusListeners.add(listener);
	}
	@Override
	public boolean removeEditStatusListener(EditStatusListener listener)
	{
		boolean result = false;
		if (listener == null) 
		{
			return result;
		}
		
		int index = editStatusListeners.indexOf(listener);
		
		if (index != -1) 
		{			
			editStatusListeners.remove(index);
			result = true;
		}
		
		return result;
	}
	/**
	 * These listeners hear from actionChangedCallback, which only calls them when the old and new
	 * values differ; setAction itself does not notify them.
	 */
	@Override
	public void addActionChangedListener(ActionChangedListener listener) {
		if(listener == null)   return;
		if(actionChangedListeners.contains(listener)) return;
		actionChangedListeners.add(listener);
	}

	@Override
	public boolean removeActionChangedListener(ActionChangedListener listener) {
		boolean result = false;
		if (listener == null) {
			return result;
		}
		
		int index = actionChangedListeners.indexOf(listener);
		if (index != -1) {
			actionChangedListeners.remove(index);
			
			result = true;
		}
		
		return result;
	}
	
	/**
	 * Measure listeners are called by measureChangedCallback, which picks the method from the
	 * measuring action.
	 */
	@Override
	public void addMeasureListener(MeasureListener listener) {
		if (listener == null || this.measureListeners.contains(listener)) 
		{
			return;
		}
		
		measureListeners.add(listener);
	}

	@Override
	public boolean removeMeasureListener(MeasureListener listener) {
		boolean result = false;
		if (listener == null) {
			return result;
		}
		
		int index = measureListeners.indexOf(listener);
		if (index != -1) {
			measureListeners.remove(index);
			
			result = true;
		}
		
		return result;
	}
	
	/**
	 * Undo listeners receive the canUndo and canRedo flags passed to undoStateChangeCallback.
	 */
	@Override
	public void addUndoStateChangeListener(UndoStateChangeListener listener) {
		if(listener == null||this.undoStateChangeListeners.contains(listener))
		{
			return;
			
		}
		undoStateChangeListeners.add(listener);		
	}

	@Override
	public boolean removeUndoStateChangeListener(UndoStateChangeListener listener) {
		boolean result = false;
		if(listener == null) {
			return result;
		}
		int index = this.undoStateChangeListeners.indexOf(listener);
		if(index != -1)
		{
			this.undoStateChangeListeners.remove(index);
			
			result = true;
		}
		
		return result;
	}
	
	/**
	 * The list lives on the Map, so this calls getMap and throws on a disposed control. Listeners
	 * get sizeChanged from setMapSize, and boundsChanged and scaleChanged from onMultiTouch.
	 */
	@Override
	public void setMapParamChangedListener(MapParameterChangedListener listener) 
	{
		if (listener == null || this.getMap().parameterChangedListeners.contains(listener)) 
		{
			return;
		}
		
		this.getMap().parameterChangedListeners.add(listener);
	}

	@Override
	public boolean removeMapParamChangedListener(MapParameterChangedListener listener) {
		boolean result = false;
		if (listener == null) {
			return result;
		}
		
		int index = this.getMap().parameterChangedListeners.indexOf(listener);
		if (index != -1) {
			this.getMap().parameterChangedListeners.remove(index);
			
			result = true;
		}
		
		return result;
	}
	
	/**
	 * Listeners are called by onConfigurationChanged on each orientation change.
	 */
	@Override
	public void setConfigurationChangedListener(ConfigurationChangedListener listener) {
		if (listener == null || this.configurationChangedListeners.contains(listener)) 
		{
			return;
		}
		
		configurationChangedListeners.add(listener);
	}
	
	/**
	 * Passes screen pixel coordinates to native selection; the boolean comes from the native side.
	 */
	@Override
	public boolean onSelect(int x, int y) {
		if (mTouchWnd == 0) {
			String argumentMsg = ErrorMessageLookup.lookup("getGestureDetector()", "Handle_ObjectHasBeenDisposed", "ui_mapping_resources");
			throw new IllegalStateException(argumentMsg);
		}
		return MapControlNative.jni_OnSelect(mTouchWnd, x, y);
	}
	
	/**
	 * The layer is identified to the native side by its GeometryHandles handle, together with the
	 * geometry id.
	 */
	@Override
	public boolean appointEditGeometry(int id, Layer layer) {
		if (mTouchWnd == 0) {
			String argumentMsg = ErrorMessageLookup.lookup("getGestureDetector()", "Handle_ObjectHasBeenDisposed", "ui_mapping_resources");
			throw new IllegalStateException(argumentMsg);
		}
		return MapControlNative.jni_AppointEditGeometry(mTouchWnd, id,GeometryHandles.getHandle(layer));
	}
			
	@Override
	public boolean removeConfigurationChangedListener(ConfigurationChangedListener listener) {
		boolean result = false;
		if (listener == null) {
			return result;
		}
		
		int index = configurationChangedListeners.indexOf(listener);
		if (index != -1) {
			configurationChangedListeners.remove(index);
			
			result = true;
		}
		
		return result;
	}

	/**
	 * Unlike the other add methods, this one does not check for duplicates: a listener added twice
	 * has mapRefresh called twice per refresh. Returns false only for null.
	 */
	@Override
	public boolean setRefreshListener(RefreshListener listener) {
		if(listener == null) {
			return false;
		} 
		this.refreshListeners.add(listener);
		return true;
	}
	
	/**
	 * A null detector throws NullPointerException, checked after the disposed check. onMultiTouch
	 * hands each accepted event to the detector before the native side sees it.
	 */
	@Override
	public void setGestureDetector(GestureDetector gsDetector) {
		if(mTouchWnd == 0) {
			String argumentMsg = ErrorMessageLookup.lookup("setGestureDetector(GestureDetector gsDetector)", "Handle_ObjectHasBeenDisposed", "ui_mapping_resources");
			throw new IllegalStateException(argumentMsg);
		} 

		if(gsDetector == null) {
			String argumentMsg = ErrorMessageLookup.lookup("setGestureDetector(GestureDetector gsDetector)", "Global_ArgumentNull", "ui_mapping_resources");
			throw new NullPointerException(argumentMsg);
		}
		gestureDetector = gsDetector;		
	}
	
	@Override
	public void deleteGestureDetector()
	{
		if(gestureDetector != null)
		{
			gestureDetector=null;
		}
		
	}
	/**
	 * Reads the action from the native side on every call rather than using userAction. -1 maps to
	 * Action.NULL, and any other value becomes a new Action, so compare by value, not identity.
	 */
	@Override
	public Action getAction() {
		if(mTouchWnd == 0)
		{
			String argumentMsg = ErrorMessageLookup.lookup("getAction()", "Handle_ObjectHasBeenDisposed", "ui_mapping_resources");
			throw new IllegalStateException(argumentMsg);
		}
		
		int value = MapControlNative.jni_GetUserAction(mTouchWnd);
		Action action1 = Action.NULL;
		if (value==-1){
			return action1;
		}
        action1 = new Action(value,value);
        return action1;
        
	}
	
	/**
	 * Returns the Java-side record of the last setAction call without any native call, so it still
	 * answers after dispose.
	 */
	@Override
	public Action getUserAction() {
		return userAction;
	}

	/**
	 * Commits the current native edit; updateMapView and addPlotObject call it too.
	 */
	@Override
	public boolean submit() {
		if(mTouchWnd == 0)
		{
			String argumentMsg = ErrorMessageLookup.lookup("getAction()", "Handle_ObjectHasBeenDisposed", "ui_mapping_resources");
			throw new IllegalStateException(argumentMsg);
		}
		
		boolean result = MapControlNative.jni_Submit(mTouchWnd);
		return result;
	}

	@Override
	public boolean cancel() {
		if(mTouchWnd == 0)
		{
			String argumentMsg = ErrorMessageLookup.lookup("getAction()", "Handle_ObjectHasBeenDisposed", "ui_mapping_resources");
			throw new IllegalStateException(argumentMsg);
		}
		
		boolean result = MapControlNative.jni_Cancel(mTouchWnd);
		return result;
	}
	
	/**
	 * Only ORIENTATION_LANDSCAPE maps to toHorizontalScreen. Portrait and any other value,
	 * including undefined, go to toVerticalScreen. The listeners run before the superclass
	 * handler.
	 */
	@Override
    protected void onConfigurationChanged(Configuration newConfig) {
		//Checks the orientation of the screen     
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE)
		{      
			if (configurationChangedListeners != null)
			{	
				for (ConfigurationChangedListener listener : configurationChangedListeners) 
				{
					listener.toHorizontalScreen();
				}
			}
		} 
		else
		{
         	if (configurationChangedListeners != null)
         	{          		
 				for (ConfigurationChangedListener listener : configurationChangedListeners) 
 					listener.toVerticalScreen();		
 			}            
	    }   
		
		orientationChanged = true;
		super.onConfigurationChanged(newConfig);
	 }
	
	/**
	 * The native side gets the action's native value twice, and userAction is updated only after
	 * the native call returns. A null action fails at getNativeValue. Action-changed listeners are
	 * not called from here.
	 */
	@Override
	public void setAction(Action action) {
		if(mTouchWnd == 0)
		{
			String argumentMsg = ErrorMessageLookup.lookup("setAction(Action action)", "Handle_ObjectHasBeenDisposed", "ui_mapping_resources");
			throw new IllegalStateException(argumentMsg);
		}

		int value = action.getNativeValue();
		MapControlNative.jni_SetAction(mTouchWnd, value, value);
		this.userAction=action;
			
		
	}
	/**
	 * 地图重绘函数
	 */
	@Override
	void onMapReset() {
		// This is the full redraw path. The native side refreshes, the refresh message is queued
		// for eventHandler, and the frame is painted at once, so when this runs on the handler's
		// thread the refresh listeners run after the paint.
		if(mTouchWnd == 0)
		{
			String argumentMsg = ErrorMessageLookup.lookup("getSelectionTolerance()", "Handle_ObjectHasBeenDisposed", "ui_mapping_resources");
			throw new IllegalStateException(argumentMsg);
		}

		MapControlNative.jni_Refresh(mTouchWnd);
		// 通知地图更新
		eventHandler.obtainMessage(65281).sendToTarget();

		onMapClear();
	}
	
	Workspace getWorkspace() {
		return workspace;
	}

	
	/**
	 * Same notify-then-paint step as onMapReset, but without the disposed check or the native
	 * refresh; onMapClear itself returns early on a zero handle.
	 */
	@Override
	protected void refreshCallback(){
			eventHandler.obtainMessage(65281).sendToTarget();
			onMapClear();
		}

	
	/**
	 * Calls every registered undo listener in order with the flags it is given.
	 */
	protected  void undoStateChangeCallback(boolean canUndo,boolean canRedo){
		for(UndoStateChangeListener listener : undoStateChangeListeners)
		{
			listener.undoStateChange(canUndo, canRedo);
		}
		
	}
	
	/**
	 * The tolerance is kept on the native side only; the getter and setter both pass straight
	 * through.
	 */
	@Override
	public double getSelectionTolerance() {
		if(mTouchWnd == 0)
		{
			String argumentMsg = ErrorMessageLookup.lookup("getSelectionTolerance()", "Handle_ObjectHasBeenDisposed", "ui_mapping_resources");
			throw new IllegalStateException(argumentMsg);
		}


		return MapControlNative.jni_GetSelectionTolerance(mTouchWnd);
	}
	
	@Override
	public void setSelectionTolerance(double tolerance) {
		if(mTouchWnd == 0)
		{
			String argumentMsg = ErrorMessageLookup.lookup("setSelectionTolerance(int value)", "Handle_ObjectHasBeenDisposed", "ui_mapping_resources");
			throw new IllegalStateException(argumentMsg);
		}

		MapControlNative.jni_SetSelectionTolerance(mTouchWnd, tolerance);
	}
	

	@Override
	public SelectionMode getSelectionMode() {
		if(mTouchWnd == 0)
		{
			String argumentMsg = ErrorMessageLookup.lookup("getSelectionMode()", "Handle_ObjectHasBeenDisposed", "ui_mapping_resources");
			throw new IllegalStateException(argumentMsg);
		}

		int value = MapControlNative.jni_GetSelectMode(mTouchWnd);
		return (SelectionMode)EnumConverter.fromValue(SelectionMode.class, value);
	}
	

	@Override
	public void setSelectionMode(SelectionMode selectionMode) {
		if(mTouchWnd == 0)
		{
			String argumentMsg = ErrorMessageLookup.lookup("setSelectionMode(SelectionMode value)", "Handle_ObjectHasBeenDisposed", "ui_mapping_resources");
			throw new IllegalStateException(argumentMsg);
		}

		// After the disposed check, a null mode throws IllegalArgumentException. The mode is
		// converted to its integer value by EnumConverter, and getSelectionMode converts back the
		// same way.
		if(selectionMode == null) {
			String argumentMsg = ErrorMessageLookup.lookup("selectionMode", "Global_ArgumentNull", "ui_mapping_resources");
			throw new IllegalArgumentException(argumentMsg);
		}
		
		int value = EnumConverter.toValue(selectionMode);
		MapControlNative.jni_SetSlectMode(mTouchWnd, value);
	}
	
	
	/**
	 * 取得map对象
	 * @return
	 */
	@Override
	public Map getMap() {
		if(mTouchWnd == 0)
		{
			String argumentMsg = ErrorMessageLookup.lookup("getMap()", "Handle_ObjectHasBeenDisposed", "ui_mapping_resources");
			throw new IllegalStateException(argumentMsg);
		}

		// The map is built from the native handle on first use and attached to the workspace. A
		// zero handle returns null without caching, so the next call retries. Because initialize
		// calls setMapSize, which calls getMap, the map is normally created during construction.
		if(map == null) {
			// 通过c++指针，创建java侧的地图对象
			long handleMap = MapControlNative.jni_GetMap(mTouchWnd);
			if(handleMap == 0) {
				return null;
			}
			map = Map.createInstance(handleMap, this);
			if(map != null && workspace != null) {
				map.setWorkspace(workspace);
			}

		}
		return map;
	}
	
    
    /**
	 * 获得地图高度
	 * @return 地图高度
	 */
	@Override
	public int getMapHeight() {
		// Size last applied by setMapSize: 255 until onMapClear first paints with the real view
		// size.
		return mapHeight;
	}
    
	/**
	 * 获得地图宽度
	 * @return 地图宽度
	 */
	@Override
	public int getMapWidth() {
		return mapWidth;
	}
	
	
	@Override
	public boolean undo()
	{
		if(mTouchWnd == 0)
		{
			String argumentMsg = ErrorMessageLookup.lookup("onPointerTouchMove()", "Handle_ObjectHasBeenDisposed", "ui_mapping_resources");
			throw new IllegalStateException(argumentMsg);
		}

		boolean result = MapControlNative.jni_Undo(mTouchWnd);
		
		return result;
	}
	
	@Override
	public boolean redo()
	{
		if(mTouchWnd == 0)
		{
			String argumentMsg = ErrorMessageLookup.lookup("onPointerTouchMove()", "Handle_ObjectHasBeenDisposed", "ui_mapping_resources");
			throw new IllegalStateException(argumentMsg);
		}

		boolean result = MapControlNative.jni_Redo(mTouchWnd);
		
		return result;
	}
	
	/**
	 * Pans using the Point2D's map coordinates and the given duration in milliseconds; the result
	 * comes from the native side.
	 */
	@Override
	public boolean panTo(Point2D point, int millisecond)
	{
		if(mTouchWnd == 0)
		{
			String argumentMsg = ErrorMessageLookup.lookup("onPointerTouchMove()", "Handle_ObjectHasBeenDisposed", "ui_mapping_resources");
			throw new IllegalStateException(argumentMsg);
		}

		boolean result = MapControlNative.jni_PanTo(mTouchWnd, point.getX(), point.getY(), millisecond);
		
		return result;
	}

	@Override
	public boolean zoomTo(double scale, int millisecond)
	{
		if(mTouchWnd == 0)
		{
			String argumentMsg = ErrorMessageLookup.lookup("onPointerTouchMove()", "Handle_ObjectHasBeenDisposed", "ui_mapping_resources");
			throw new IllegalStateException(argumentMsg);
		}

		boolean result = MapControlNative.jni_ZoomTo(mTouchWnd, scale, millisecond);
		
		return result;
	}

	@Override
	public boolean cancelAnimation()
	{
		if(mTouchWnd == 0)
		{
			String argumentMsg = ErrorMessageLookup.lookup("onPointerTouchMove()", "Handle_ObjectHasBeenDisposed", "ui_mapping_resources");
			throw new IllegalStateException(argumentMsg);
		}

		boolean result = MapControlNative.jni_CancelAnimation(mTouchWnd);
		
		return result;
	}
	
	/**
	 * 修改地图size
	 * @param width
	 * @param height
	 */
	private void setMapSize(int width, int height) {
		if(mTouchWnd == 0)
		{
			String argumentMsg = ErrorMessageLookup.lookup("setSize()", "Handle_ObjectHasBeenDisposed", "ui_mapping_resources");
			throw new IllegalStateException(argumentMsg);
		}
		
		// Negative sizes throw. Zero passes this check, but Bitmap.createBitmap then rejects a
		// zero width or height with IllegalArgumentException.
		if(height < 0 || width < 0)
		{
			throw new IllegalStateException("height or width can not be nagetive");
		}

		// An unchanged size does nothing, so the bitmap is reallocated only on a real change.
		if(height != mapHeight || width != mapWidth) {
			mapHeight = height;
			mapWidth = width;

			// The old bitmap is recycled before the new one is made, so two full-size bitmaps are
			// not held at once.
			if(mapBitmap != null) {
				mapBitmap.recycle();
				mapBitmap = null;
			}
			// Size listeners are told before the new bitmap exists and before the native side
			// learns the size.
			for (MapParameterChangedListener listener : this.getMap().parameterChangedListeners) 
			{
				listener.sizeChanged(width, height);
			}

			// ARGB_8888 uses four bytes per pixel, so a 720 by 1280 view needs 3,686,400 bytes.
			mapBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

			// The native size and then the map's image size are updated, so native, map and bitmap
			// sizes agree before the next paint.
			MapControlNative.jni_SetSize(mTouchWnd, width, height);
			
			if (this.getMap() != null) {
				this.map.setImageSize(width, height);
			}
		}
	}
	
	
	
	
	/**
	 * 绘制整个地图
	 */
	private synchronized void paintMap() {
		// Synchronized on this, a different monitor from drawLock, which onMapClear already holds
		// when it calls here. The native side renders into mapBitmap, with height passed before
		// width.
		if(mTouchWnd == 0)
		{
			String argumentMsg = ErrorMessageLookup.lookup("reset()", "Handle_ObjectHasBeenDisposed", "ui_mapping_resources");
			throw new IllegalStateException(argumentMsg);
		}

		MapControlNative.jni_Paint(mTouchWnd, mapBitmap, mapHeight, mapWidth);
	}
	
	/**
	 * Every event is reported as consumed, even those onMultiTouch filters out.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		onMultiTouch(event);
		return true;
	}
	

	// 析构函数
	@Override
	public void dispose() {
		// Only the first call does native cleanup. Timers are cancelled before the native object
		// is deleted, and the handle is then zeroed, so every guarded method throws from now on.
		// The references below are cleared on every call, including a repeated dispose.
		if (mTouchWnd != 0) {
			for (Timer timer : timers.values()) {
				if (timer != null) {
					timer.cancel();
				}
			}
			timers.clear();
			MapControlNative.jni_Delete(mTouchWnd);
			mTouchWnd = 0;
			
			if(mapBitmap != null) {
				mapBitmap.recycle();
				mapBitmap = null;
			}
		}

		this.workspace = null;
		this.navigation = null;
		this.navigation2 = null;
		this.navigation3 = null;
		
	}

	
	/**
	 * 刷新地图
	 */
	private void notifyMapRefresh() 
	{
		// The count is read once before the loop, and listeners run in registration order,
		// duplicates included.
		if(this.refreshListeners != null)
		{
			int count = this.refreshListeners.size();
			for (int i = 0; i < count; i++)
			{
				RefreshListener listener = this.refreshListeners.elementAt(i);
				listener.mapRefresh();
			}
		}
	}

	/**
	 * Private copy of the last event, made with MotionEvent.obtain because the framework may reuse
	 * the event object it passes in.
	 */
	private MotionEvent previousEvent;

	/**
	 * Two events count as the same when their event time, action index and pointer count all
	 * match; the first event ever seen is never a duplicate. For example, of two events stamped
	 * 1000 ms, both with index 0 and one pointer, the second is dropped. Every event, duplicate or
	 * not, becomes the new reference copy.
	 */
	private boolean isDuplicateEvent(MotionEvent event) {
		if (previousEvent == null) {
			previousEvent = MotionEvent.obtain(event);
			return false;
		}
		boolean isDuplicateEvent = false;
		if (previousEvent.getEventTime() == event.getEventTime()
				&& previousEvent.getActionIndex() == event.getActionIndex()
				&& previousEvent.getPointerCount() == event.getPointerCount()
				) {
			isDuplicateEvent = true;
		}
		previousEvent = MotionEvent.obtain(event);
		return isDuplicateEvent;
	}
	// 通过Action类来切换操作方式
	@Override
	public boolean onMultiTouch(MotionEvent event) {
		// Duplicates are dropped first, before the gesture detector or the chart views see them.
		if (isDuplicateEvent(event)) {
			return true;
		}
		// With Action.NULL nothing is forwarded at all, though the event still counts as handled.
		if (userAction.getNativeValue() == Action.NULL.getNativeValue()){
			return true;
		}
		// Three or more pointers are ignored entirely; the coordinate arrays below hold two
		// pointers.
		if (event.getPointerCount() > 2) {
			return true;
		}
		if(this.gestureDetector != null)
			this.gestureDetector.onTouchEvent( event );
		int actionCode = 0;
		int[] point_xs = new int[2];
		int[] point_ys = new int[2];
		int point_actionIndex = 0;
		point_actionIndex = event.getActionIndex();
		// Scale before the native side handles the event; it is compared at the end to detect a
		// zoom.
		lastScale=this.getMap().getScale();
		// Codes sent onward: DOWN and POINTER_DOWN become 1, MOVE becomes 2, and UP and POINTER_UP
		// become 3. Anything else, such as CANCEL, stays 0 but is still forwarded.
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			actionCode = 1;
			
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			actionCode = 1;
			break;
		case MotionEvent.ACTION_UP:
			actionCode = 3;			
			break;
		case MotionEvent.ACTION_POINTER_UP:
			actionCode = 3;
			break;
		case MotionEvent.ACTION_MOVE:
			actionCode = 2;
			// A one-finger move reports the view centre to map listeners before the native side
			// applies the move, so the centre reported is the one from before this event.
			if(event.getPointerCount()==1){
				for (MapParameterChangedListener listener : this.getMap().parameterChangedListeners) 
				{
					listener.boundsChanged(this.getMap().getViewBounds().getCenter());
				}
			}
			break;
		default:
			break;
		}
		// Coordinates are truncated to whole pixels. For a single pointer only index 0 is filled,
		// and index 1 stays 0.
		int pointerCount = event.getPointerCount();
		for (int i = 0; i < pointerCount; i++) {
			point_xs[i] = (int) event.getX(i);
			point_ys[i] = (int) event.getY(i);
		}
		// Chart views get the same code and coordinates as the native side, and they get them
		// first.
		if(this.map.getMapView()!=null){
			for(int i=0;i<getMap().getMapView().chartViews.size();i++){
				final ChartView chart=getMap().getMapView().chartViews.get(i);
				chart.chartViewTouch(actionCode, pointerCount, point_actionIndex, point_xs, point_ys);
			}
		}
		MapControlNative.jni_OnTouchEvent(mTouchWnd, actionCode, pointerCount,
				point_actionIndex, point_xs, point_ys);
		
		// When one of two fingers lifts, the whole map is refreshed and repainted through
		// onMapReset.
		if ((actionCode == 3)&&(event.getPointerCount()==2))
		{
			onMapReset();
		}
		// A changed scale sends each listener both boundsChanged with the new centre and
		// scaleChanged.
		if( lastScale!=this.getMap().getScale())
		{
			for (MapParameterChangedListener listener : this.getMap().parameterChangedListeners) 
			{
				listener.boundsChanged(this.getMap().getViewBounds().getCenter());
				listener.scaleChanged(this.getMap().getScale());
			}
		}
		return true;
	}
	/**
	 * 定时器触发后,启动线程处理
	 * @param timerId 定时器ID
	 */
	@Override
	protected void onTimerStart(final int timerId) {
		
		// With mapInertiaEnabled false, timers are neither started nor stopped.
		if(!mapInertiaEnabled)
		{
			return;
		}
		// The busy flag is set on the map view's control while a timer runs, and onTimerEnd clears
		// it.
		if(getMap().getMapView()!=null&&getMap().getMapView().getMapControl()!=null)
			getMap().getMapView().getMapControl().busy=true;
		// 定时器启动动画处理
		Timer timer = timers.get(timerId);
		if(timer == null) {

			// A timer is only created when no live timer exists for the id, so repeated starts do
			// not stack timers. It fires at once and then every 50 ms, 20 times a second, calling
			// onTimer on the Timer's own background thread rather than the UI thread.
			timer = new Timer();

			// 立即启动，每50ms触发一次动画
			timer.schedule(new TimerTask() {
				@Override
				public void run() {
					onTimer(timerId);
				}
			}, 0, 50);
			// Only timer id 1 is reported to inertia listeners, once, when its timer is created.
			if (timerId==1){
			for(MapInertiaListener listener : mapInertiaListeners)
			{
				listener.inertiaStart();
			}
		}
		}
		// Stores the timer under its id; for an id that already had one, this puts back the same
		// object.
		timers.put(timerId, timer);
	}
	
	/**
	 * 关闭定时器
	 */
	@Override
	protected void onTimerEnd(final int timerId) 
	{
		if(!mapInertiaEnabled)
		{
			return;
		}
		if(getMap().getMapView()!=null&&getMap().getMapView().getMapControl()!=null)
			getMap().getMapView().getMapControl().busy=false;
		Timer timer = timers.get(timerId);
		if(timer != null)
		{
			// A cancelled java.util.Timer cannot be scheduled again, so null is stored below and
			// the next onTimerStart makes a new one. Timer id 1 also tells the inertia listeners
			// that inertia has finished.
			timer.cancel();
			if (timerId==1){
			for(MapInertiaListener listener : mapInertiaListeners)
			{
				listener.inertiaFinish();
			}
			}
		}
		timers.put(timerId, null);
	}

	/**
	 * 定时器触发时动画处理
	 */
	protected void onTimer(final int timerId) {
		// Runs on the timer thread every 50 ms; each tick passes its id to jni_OnTimer.
		if (mTouchWnd == 0) {
			String argumentMsg = ErrorMessageLookup.lookup("getEditGeometry()", "Handle_ObjectHasBeenDisposed", "ui_mapping_resources");
			throw new IllegalStateException(argumentMsg);
		}

		MapControlNative.jni_OnTimer(mTouchWnd, timerId);		
	}

	@Override
	public Layer getEditLayer()
	{
		if(mTouchWnd == 0)
		{
			String argumentMsg = ErrorMessageLookup.lookup("getEditGeometry()", "Handle_ObjectHasBeenDisposed", "ui_mapping_resources");
			throw new IllegalStateException(argumentMsg);
		}

		long layerhandle = MapControlNative.jni_GetEditLayer(mTouchWnd);
		Layers layers=this.getMap().getLayers();
		int count = layers.getCount();
       	// Searches only the top-level layers, from last to first, for the native edit layer's
       	// handle. Layers inside groups are not searched, and null comes back when nothing matches.
       	for (int i = count - 1; i >= 0; i--)
       	{
       		if(GeometryHandles.getHandle(layers.get(i))==layerhandle){
       			return layers.get(i);
       		}
       	}	
       	return null;
	}
	
	@Override
	public boolean deleteCurrentGeometry() {
		
		if(mTouchWnd == 0)
			{
				String argumentMsg = ErrorMessageLookup.lookup("getEditGeometry()", "Handle_ObjectHasBeenDisposed", "ui_mapping_resources");
				throw new IllegalStateException(argumentMsg);
			}

		boolean result = MapControlNative.jni_DeleteCurrentGeometry(mTouchWnd);

		return result;
	}
		
	@Override
	public Geometry getCurrentGeometry() {

		if(mTouchWnd == 0)
			{
				String argumentMsg = ErrorMessageLookup.lookup("getEditGeometry()", "Handle_ObjectHasBeenDisposed", "ui_mapping_resources");
				throw new IllegalStateException(argumentMsg);
			}
		
		Geometry geometry = null;
		long geoHandle = MapControlNative.jni_GetCurrentGeometry(mTouchWnd);

		// A zero handle means no current geometry and yields null; otherwise a new Java wrapper is
		// built on each call with this control's workspace.
		if(geoHandle != 0) {
			geometry = GeometryFactory.create(geoHandle, getWorkspace());
		}

		return geometry;
	}

	/**
	 * Commits the pending edit and returns to panning; if navigation exists, it also clears the
	 * navigation path and stops guidance.
	 */
	@Override
	void updateMapView() {
		
		this.submit();
		this.setAction(Action.PAN);
		if(navigation != null) {
			this.navigation.cleanPath();
			this.navigation.stopGuide();
		}
	
		
	}
	/**
	 * 当几何对象被选中后，激活事件触发
	 * @param geometrySelectedListener:系统输出的GeometrySelectedListener事件侦听器
	 */
	
	@Override
    public synchronized void addGeometrySelectedListener(
			GeometrySelectedListener geometrySelectedListener) {
		// Duplicates are ignored and listeners are called in registration order, so
		// mediaOpenListener, added in initialize, runs before any listener added later.
		if (this.geometrySelectedListeners == null) {
			this.geometrySelectedListeners = new Vector();
		}
		if (!this.geometrySelectedListeners.contains(geometrySelectedListener)) {
			this.geometrySelectedListeners.add(geometrySelectedListener);
		}
	}

	@Override
	public synchronized void removeGeometrySelectedListener(
			GeometrySelectedListener geometrySelectedListener) {
		if ((this.geometrySelectedListeners != null)
				&& (this.geometrySelectedListeners
						.contains(geometrySelectedListener))) {
			this.geometrySelectedListeners.remove(geometrySelectedListener);
		}
	}

	/**
	 * Not synchronized, unlike add and remove. The count is read once, so a listener added during
	 * dispatch is not called this time.
	 */
	protected void fireGeometrySelected(GeometrySelectedEvent event) {
		if (this.geometrySelectedListeners != null) {
			Vector listeners = this.geometrySelectedListeners;
			int count = listeners.size();
			for (int i = 0; i < count; i++) {
				GeometrySelectedListener listener = (GeometrySelectedListener) listeners
						.elementAt(i);
				listener.geometrySelected(event);
			}
		}
	}
	/**
	 * Static so that callback code can reach a given control's edit listeners. The before and
	 * after variants differ only in the listener method called.
	 */
	protected static void fireBeforeFinishGeometryEdited(MapControl1 mapControl, FinishEditedEvent event) 
	{
		if (mapControl.editStatusListeners != null) {
			Vector<EditStatusListener> listeners = mapControl.editStatusListeners;
			int count = listeners.size();
			for (int i = 0; i < count; i++) {
				EditStatusListener listener = (EditStatusListener) listeners.elementAt(i);
				listener.beforeFinishGeometryEdited(event);
			}
		}

	}
	protected static void fireFinishGeometryEdited(MapControl1 mapControl, FinishEditedEvent event) 
	{
		if (mapControl.editStatusListeners != null) {
			Vector<EditStatusListener> listeners = mapControl.editStatusListeners;
			int count = listeners.size();
			for (int i = 0; i < count; i++) {
				EditStatusListener listener = (EditStatusListener) listeners.elementAt(i);
				listener.finishGeometryEdited(event);
			}
		}

	}
	

	/**
	 * Each listener receives the whole list of events in one geometryMultiSelected call.
	 */
	protected static void fireGeometryMultiSelected(MapControl1 mapControl,
			ArrayList<GeometrySelectedEvent> events) {
		if (mapControl.geometrySelectedListeners != null) {
			Vector listeners = mapControl.geometrySelectedListeners;
			int count = listeners.size();
			for (int i = 0; i < count; i++) {
				GeometrySelectedListener listener = (GeometrySelectedListener) listeners
						.elementAt(i);
				listener.geometryMultiSelected(events);
			}
		}
	}
	
	/**
	 * A callback where the old and new values are equal is dropped; otherwise each listener
	 * receives fresh Action objects built from the raw integers.
	 */
	static void actionChangedCallback(MapControl1 mapControl, int oldAction, int newAction) {
		if(null != mapControl && null != mapControl.actionChangedListeners) {
			if (oldAction != newAction) {
				for(ActionChangedListener listener : mapControl.actionChangedListeners) {
					listener.actionChanged(new Action(oldAction, oldAction), new Action(newAction, newAction));
				}
			}		
		}
	}
	
	/**
	 * Calls isSelfIntersect on each registered measure-state listener; no data comes with the
	 * call.
	 */
	static void measureStateCallback(MapControl1 mapControl) {
		if(null != mapControl && null != mapControl.mMeasureStateListeners ) {
			for(MeasureStateListener listener : mapControl.mMeasureStateListeners) {
				listener.isSelfIntersect();
			}
		}
	}
	
	/**
	 * The action value picks the listener method for length, area or angle measuring; any other
	 * action calls nothing. The pixel position becomes a Point, and measureDis is passed as given.
	 */
	static void measureChangedCallback(MapControl1 mapControl, double measureDis, int x, int y,int action) {
		if(null != mapControl && null != mapControl.measureListeners) {
			for(MeasureListener listener : mapControl.measureListeners) {
				if(action==Action.MEASURELENGTH.getNativeValue()){
					listener.lengthMeasured(measureDis, new Point(x, y));
				}else  if(action==Action.MEASUREAREA.getNativeValue()){
					listener.areaMeasured(measureDis, new Point(x, y));	
				}else if(action==Action.MEASUREANGLE.getNativeValue()){
					listener.angleMeasured(measureDis, new Point(x, y));		
				}
			}
		}
	}
	
	
	static void beforefinishGeometryEditedCallBack(MapControl1 mapControl,int[] geometrysID, long layerhandle,int count)
	{
		 // A zero count or a null control sends nothing. The layer is found recursively through
		 // groups and may be null when no layer matches; the event is still sent.
		 if ((mapControl != null) && (count > 0))
	        {
			 	
	            Layers layers = mapControl.getMap().getLayers();
	            com.torrerio.mapping.Layer layer = checkLayerSelected(layers, layerhandle);
	            
	            FinishEditedEvent arg= new FinishEditedEvent(mapControl, layer, geometrysID, count);

	            fireBeforeFinishGeometryEdited(mapControl, arg);
	        }
	}
	
    /**
     * Same count check and recursive layer lookup as the before-variant, then the listeners'
     * finishGeometryEdited is called.
     */
    static void finishGeometryEditedCallBack(MapControl1 mapControl,int[] geometrysID, long layerhandle,int count)
    {
    	 if ((mapControl != null) && (count > 0))
         {
         	
             Layers layers = mapControl.getMap().getLayers();
             com.torrerio.mapping.Layer layer = checkLayerSelected(layers, layerhandle);
             
             FinishEditedEvent arg= new FinishEditedEvent(mapControl, layer, geometrysID, count);
             fireFinishGeometryEdited(mapControl, arg);
             
         }
    
    }
		
	 /**
	  * All IDs belong to the single given layer. Each becomes its own GeometrySelectedEvent, and
	  * the list goes out in one multi-selected call.
	  */
	 static void geometryMultiSelectedCallBack2(MapControl1 mapControl,com.torrerio.mapping.Layer layer,
			 ArrayList<Integer> geometryIDs) {  
		 ArrayList<GeometrySelectedEvent> events = new ArrayList();
	        for (Iterator iterator = geometryIDs.iterator(); iterator.hasNext();) { 
	        	int geoId; 
	        	geoId = ((Integer)iterator.next()).intValue();
	        	events.add(new GeometrySelectedEvent(mapControl, layer, geoId)); 

	          } 
	        fireGeometryMultiSelected(mapControl, events);
	 } 
	

	/**
	 * A zero count skips the native fetch altogether.
	 */
	static void geometryMultiSelectedCallBack(MapControl1 mapControl, int count) {
		if ((mapControl != null) && (count != 0)) {
			mapControl.collectMultiSelected(mapControl, count);
		}
	}
	
	
	static void geometrySelectedCallBack(MapControl1 mapControl,
			long layerhandle, int geometryID) {
		// Ignored when the layer handle is zero or the id is negative, and below when no layer
		// matches.
		if (mapControl == null || layerhandle == 0 || geometryID < 0)
			return;

		Layers layers = mapControl.getMap().getLayers();
		com.torrerio.mapping.Layer layer = checkLayerSelected(layers,
				layerhandle);
		if (layer == null)
			return;

		GeometrySelectedEvent event = new GeometrySelectedEvent(mapControl,
				layer, geometryID);
		
		// Regular listeners are reached through eventHandler, so they run later on its looper
		// thread; geometrySelectedListener, when set, is called right away on the calling thread.
		mapControl.eventHandler.obtainMessage(65282, event).sendToTarget();
		
		if (geometrySelectedListener != null)
			geometrySelectedListener.geometrySelected(event);
	}

	/**
	 * Depth-first search: a group is searched through the overload below and is never returned
	 * itself, and the first leaf layer whose handle matches wins. With layers [A, G], where G
	 * holds [B, C], the handle of C is found after A and then B have been checked.
	 */
	static Layer checkLayerSelected(Layers layers, long layerhandle) {
		Layer result = null;

		int count = layers.getCount();
		for (int i = 0; i < count; i++) {
			Layer layer = layers.get(i);
			if ((layer instanceof LayerGroup)) {
				result = checkLayerSelected(
						(LayerGroup) layer, layerhandle);
				if (result != null) {
					return result;
				}
			}
			else {
				if (GeometryHandles.getHandle(layer) == layerhandle) {
					return layers.get(i);
				}
			}
		}
		return result;
	}

	/**
	 * Same search inside a group, recursing into nested groups.
	 */
	static Layer checkLayerSelected(LayerGroup layerGroup, long layerhandle) {
		Layer result = null;

		int count = layerGroup.getCount();
		for (int i = 0; i < count; i++) {
			Layer layer = layerGroup.get(i);
			if ((layer instanceof LayerGroup)) {
				result = checkLayerSelected(
						(LayerGroup) layer, layerhandle);
				if (result != null) {
					return result;
				}
			} else {
				if (GeometryHandles.getHandle(layer) == layerhandle) {
					return layerGroup.get(i);
				}
			}
		}
		return result;
	}
	
	@Override
	public synchronized void addGeometryIsSelectedListener(GeometryIsSelectedListener listener) {
		if(this.geometryIsSelectedListeners == null) {
			this.geometryIsSelectedListeners = new Vector();
		}
		if(!this.geometryIsSelectedListeners.contains(listener)) {
			// New listeners go to the front, and fireGeometryIsSelected walks from the back. After
			// adding L1 and then L2, the vector is [L2, L1] and L1 is called first, so calls
			// follow registration order.
			this.geometryIsSelectedListeners.insertElementAt(listener, 0);
		}
	}
	
	@Override
	public synchronized void removeGeometryIsSelectedListener(GeometryIsSelectedListener listener) {
		if(this.geometryIsSelectedListeners != null) {
			if(this.geometryIsSelectedListeners.contains(listener)) {
				this.geometryIsSelectedListeners.remove(listener);
			}
		}
	}
	
	protected void fireGeometryIsSelected(boolean selected) {
		if(this.geometryIsSelectedListeners != null) {
			Vector listeners = this.geometryIsSelectedListeners;
			for(int i = listeners.size() - 1; i >= 0; i--) {
				GeometryIsSelectedListener listener = (GeometryIsSelectedListener) listeners.elementAt(i);
				listener.geometryIsSelected(selected);
			}
		}
	}
	
	/**
	 * The selected flag is read from GeometryDeletingFlag under the geometry handle and passed to
	 * every listener.
	 */
	static void geometryIsSelectedCallBack(MapControl1 mapControl, long geometryhandle) {
		if(mapControl != null) {
			boolean selected = GeometryDeletingFlag.get(geometryhandle);
			mapControl.fireGeometryIsSelected(selected);
		}
	}
	
	@Override
	public synchronized void addGeometryDeletingListener(GeometryDeletingListener geometryDeletingListener)
	{
		if (this.geometryDeletingListeners == null)
        {
            this.geometryDeletingListeners = new Vector();
        }
        if (!this.geometryDeletingListeners.contains(geometryDeletingListener))
        {
            this.geometryDeletingListeners.add(geometryDeletingListener);
        }
	}
	
	@Override
	public synchronized void removeGeometryDeletingListener(GeometryDeletingListener geometryDeletingListener)
	{
		if ((this.geometryDeletingListeners != null)
                && (this.geometryDeletingListeners.contains(geometryDeletingListener)))
        {
            this.geometryDeletingListeners
                    .remove(geometryDeletingListener);
        }
	}
	
	protected void fireGeometryDeleting(GeometryEvent event)
	{
		if (this.geometryDeletingListeners != null) {
            // registered is the same vector as listeners. The count is taken once, so listeners
            // added mid-dispatch wait for the next event.
            Vector listeners; Object registered; int count; listeners = this.geometryDeletingListeners;
            registered = listeners;
            count = listeners.size();
            for (int i = 0; i < count; i++)
            {
                GeometryDeletingListener listener = (GeometryDeletingListener)
                        ((Vector)registered).elementAt(i);
                listener.geometryDeleting(event);
            }
            
        }
		
	}
	
	/**
	 * Only top-level layers are matched; with no match, the event still fires with a null layer.
	 */
	static void geometryDeletingCallBack(MapControl1 mapControl, long geometryhandle, int geoindex,
            long ilayerhandle)
    {
        if (mapControl != null)
        {
            Layer layer = null;
            int count = 0;
            count = mapControl.getMap().getLayers().getCount();
            for (int i = 0; i < count; i++)
            {
                Layer candidate = mapControl.getMap().getLayers().get(i);
                if (GeometryHandles.getHandle(candidate) == ilayerhandle)
                {
                    layer = candidate;
                    break;
                }
                
            }
           // Reads the flag stored under the geometry handle and hands it to the event.
           boolean IsSelected = GeometryDeletingFlag.get(geometryhandle);
           GeometryEvent event = new GeometryEvent(mapControl, geoindex, IsSelected, layer);

        	mapControl.fireGeometryDeleting(event);	
        	// After every listener has run, the event's cancel value is written back under the
        	// same handle, so a listener that cancels changes the stored flag.
        	GeometryDeletingFlag.set(geometryhandle, event.getCancel());	
        }
    }
	
	@Override
	public synchronized void addGeometryDeletedListener(GeometryDeletedListener geometryDeletedListener)
	{
	    if (this.geometryDeletedListeners == null)
	    {
	        this.geometryDeletedListeners = new Vector();
	    }
	    if (!this.geometryDeletedListeners.contains(geometryDeletedListener))
	    {
	        this.geometryDeletedListeners.add(geometryDeletedListener);
	    }
	}

	@Override
	public synchronized void removeGeometryDeletedListener(GeometryDeletedListener geometryDeletedListener)
	{
	    if ((this.geometryDeletedListeners != null)
	            && (this.geometryDeletedListeners.contains(geometryDeletedListener)))
	    {
	        this.geometryDeletedListeners
	                .remove(geometryDeletedListener);
	    }
	}

	protected void fireGeometryDeleted(GeometryEvent event)
    {
        if (this.geometryDeletedListeners != null) {
            Vector listeners; Object registered; int count; listeners = this.geometryDeletedListeners;
            registered = listeners;
            count = listeners.size();
            for (int i = 0; i < count; i++)
            {
                GeometryDeletedListener listener = (GeometryDeletedListener)
                        ((Vector)registered).elementAt(i);
                listener.geometryDeleted(event);
            }
            
        }
    }

	
	/**
	 * Mirrors geometryDeletingCallBack for the deleted event, with the same top-level layer match
	 * and a null layer when none matches.
	 */
	static void geometryDeletedCallBack(MapControl1 mapControl, long geometryhandle, int geoindex,
            long ilayerhandle)
	{
	    if (mapControl != null)
	    {
	        Layer layer = null;
	        int count = 0;
	        count = mapControl.getMap().getLayers().getCount();
	        for (int i = 0; i < count; i++)
	        {
	            Layer candidate = mapControl.getMap().getLayers().get(i);
	            if (GeometryHandles.getHandle(candidate) == ilayerhandle)
	            {
	                layer = candidate;
	                break;
	            }
	            
	        }
	       boolean IsSelected = GeometryDeletingFlag.get(geometryhandle);
	       GeometryEvent event = new GeometryEvent(mapControl, geoindex, IsSelected, layer);
	
	       mapControl.fireGeometryDeleted(event);	
	       // Same write-back as in geometryDeletingCallBack, here after the deleted listeners have
	       // run.
	       GeometryDeletingFlag.set(geometryhandle, event.getCancel());
	    }
	}
	
	@Override
	public synchronized void addGeometryAddedListener(GeometryAddedListener geometryAddedListener)
	{
		if (this.geometryAddedListeners == null)
        {
            this.geometryAddedListeners = new Vector();
        }
        if (!this.geometryAddedListeners.contains(geometryAddedListener))
        {
            this.geometryAddedListeners.add(geometryAddedListener);
        }
	}
	
	@Override
	public synchronized void removeGeometryAddedListener(GeometryAddedListener geometryAddedListener)
	{
		if ((this.geometryAddedListeners != null)
                && (this.geometryAddedListeners.contains(geometryAddedListener)))
        {
            this.geometryAddedListeners
                    .remove(geometryAddedListener);
        }
	}
	
	protected void fireGeometryAdded(GeometryEvent event)
	{
		if (this.geometryAddedListeners != null) {
            Vector listeners; Object registered; int count; listeners = this.geometryAddedListeners;
            registered = listeners;
            count = listeners.size();
            for (int i = 0; i < count; i++)
            {
                GeometryAddedListener listener = (GeometryAddedListener)
                        ((Vector)registered).elementAt(i);
                listener.geometryAdded(event);
            }
            
        }
		
	}
	
	/**
	 * Same top-level layer match as the deleting callback; a missing layer still fires with null.
	 */
	static void geometryAddedCallBack(MapControl1 mapControl, int geoindex,
            long ilayerhandle)
    {
        if (mapControl != null)
        {
            Layer layer = null;
            int count = 0;
            count = mapControl.getMap().getLayers().getCount();
            for (int i = 0; i < count; i++)
            {
                Layer candidate = mapControl.getMap().getLayers().get(i);
                if (GeometryHandles.getHandle(candidate) == ilayerhandle)
                {
                    layer = candidate;
                    break;
                }
                
            }
           // Added events always carry false for the flag, and nothing is written back afterwards.
           GeometryEvent event = new GeometryEvent(mapControl, geoindex, false, layer);

           mapControl.fireGeometryAdded(event);	
        }
    }
	
	@Override
	public synchronized void addGeometryModifyingListener(GeometryModifyingListener geometryModifyingListener)
	{
		if (this.geometryModifyingListeners == null)
        {
            this.geometryModifyingListeners = new Vector();
        }
        if (!this.geometryModifyingListeners.contains(geometryModifyingListener))
        {
            this.geometryModifyingListeners.add(geometryModifyingListener);
        }
	}
	
	/**
	 * The stroke, node and object style accessors below share one pattern: a disposed check, then
	 * a single native get or set with the raw value.
	 */
	@Override
	public void setStrokeWidth(double value) {
		if (mTouchWnd == 0) {
			String argumentMsg = ErrorMessageLookup.lookup("getEditGeometry()", "Handle_ObjectHasBeenDisposed", "ui_mapping_resources");
			throw new IllegalStateException(argumentMsg);
		}
		
		MapControlNative.jni_SetStrokeWidth(mTouchWnd, value);
	}

	@Override
	public double getStrokeWidth() {
		if (mTouchWnd == 0) {
			String argumentMsg = ErrorMessageLookup.lookup("getEditGeometry()", "Handle_ObjectHasBeenDisposed", "ui_mapping_resources");
			throw new IllegalStateException(argumentMsg);
		}
		
		return MapControlNative.jni_GetStrokeWidth(mTouchWnd);
	}
	
	@Override
	public void setStrokeColor(int value) {
		if (mTouchWnd == 0) {
			String argumentMsg = ErrorMessageLookup.lookup("getEditGeometry()", "Handle_ObjectHasBeenDisposed", "ui_mapping_resources");
			throw new IllegalStateException(argumentMsg);
		}
		
		MapControlNative.jni_SetStrokeColor(mTouchWnd, value);
	}

	@Override
	public int getStrokeColor() {
		if (mTouchWnd == 0) {
			String argumentMsg = ErrorMessageLookup.lookup("getEditGeometry()", "Handle_ObjectHasBeenDisposed", "ui_mapping_resources");
			throw new IllegalStateException(argumentMsg);
		}
		
		return MapControlNative.jni_GetStrokeColor(mTouchWnd);
	}

	@Override
	public void setStrokeFillColor(int value) {
		if (mTouchWnd == 0) {
			String argumentMsg = ErrorMessageLookup.lookup("getEditGeometry()", "Handle_ObjectHasBeenDisposed", "ui_mapping_resources");
			throw new IllegalStateException(argumentMsg);
		}
		
		MapControlNative.jni_SetStrokeFillColor(mTouchWnd, value);
	}

	@Override
	public int getStrokeFillColor() {
		if (mTouchWnd == 0) {
			String argumentMsg = ErrorMessageLookup.lookup("getEditGeometry()", "Handle_ObjectHasBeenDisposed", "ui_mapping_resources");
			throw new IllegalStateException(argumentMsg);
		}
		
		return MapControlNative.jni_GetStrokeFillColor(mTouchWnd);
	}

	@Override
	public void setNodeColor(int value) {
		if (mTouchWnd == 0) {
			String argumentMsg = ErrorMessageLookup.lookup("getEditGeometry()", "Handle_ObjectHasBeenDisposed", "ui_mapping_resources");
			throw new IllegalStateException(argumentMsg);
		}
		
		MapControlNative.jni_SetNodeColor(mTouchWnd, value);
	}

	@Override
	public int getNodeColor() {
		if (mTouchWnd == 0) {
			String argumentMsg = ErrorMessageLookup.lookup("getEditGeometry()", "Handle_ObjectHasBeenDisposed", "ui_mapping_resources");
			throw new IllegalStateException(argumentMsg);
		}
		
		return MapControlNative.jni_GetNodeColor(mTouchWnd);
	}
	
	@Override
	public void setNodeSize(double value) {
		if (mTouchWnd == 0) {
			String argumentMsg = ErrorMessageLookup.lookup("getEditGeometry()", "Handle_ObjectHasBeenDisposed", "ui_mapping_resources");
			throw new IllegalStateException(argumentMsg);
		}
		
		MapControlNative.jni_SetNodeSize(mTouchWnd, value);
	}

	@Override
	public double getNodeSize() {
		if (mTouchWnd == 0) {
			String argumentMsg = ErrorMessageLookup.lookup("getEditGeometry()", "Handle_ObjectHasBeenDisposed", "ui_mapping_resources");
			throw new IllegalStateException(argumentMsg);
		}
		
		return MapControlNative.jni_GetNodeSize(mTouchWnd);
	}
		
	@Override
	public void setNodeStyle(GeoStyle style) {
		// A null style is sent to the native side as handle 0.
		if (style == null) {
			MapControlNative.jni_SetNodeStyle(mTouchWnd, 0);
		} 
		else {
			// A style whose handle is already zero is ignored.
			if(GeometryHandles.getHandle(style) == 0) {
				return;
			}

			// The native side receives the handle of a clone, which is disposed right after the
			// call; the caller's style object is never handed over.
			style = style.clone();
			long styleHandle = GeometryHandles.getHandle(style);
			MapControlNative.jni_SetNodeStyle(mTouchWnd, styleHandle);
			style.dispose();
		}
	}

	@Override
	public void setObjectColor(int value) {
		if (mTouchWnd == 0) {
			String argumentMsg = ErrorMessageLookup.lookup("getEditGeometry()", "Handle_ObjectHasBeenDisposed", "ui_mapping_resources");
			throw new IllegalStateException(argumentMsg);
		}
		
		MapControlNative.jni_SetObjectColor(mTouchWnd, value);
	}

	@Override
	public int getObjectColor() {
		if (mTouchWnd == 0) {
			String argumentMsg = ErrorMessageLookup.lookup("getEditGeometry()", "Handle_ObjectHasBeenDisposed", "ui_mapping_resources");
			throw new IllegalStateException(argumentMsg);
		}
		
		return MapControlNative.jni_GetObjectColor(mTouchWnd);
	}

	@Override
	public void setObjectWidth(double width) {
		if (mTouchWnd == 0) {
			String argumentMsg = ErrorMessageLookup.lookup("getEditGeometry()", "Handle_ObjectHasBeenDisposed", "ui_mapping_resources");
			throw new IllegalStateException(argumentMsg);
		}
		
		MapControlNative.jni_SetObjectWidth(mTouchWnd, width);
	}

	@Override
	public double getObjectWidth() {
		if (mTouchWnd == 0) {
			String argumentMsg = ErrorMessageLookup.lookup("getEditGeometry()", "Handle_ObjectHasBeenDisposed", "ui_mapping_resources");
			throw new IllegalStateException(argumentMsg);
		}
		
		return MapControlNative.jni_GetObjectWidth(mTouchWnd);
	}

	@Override
	public synchronized void removeGeometryModifyingListener(GeometryModifyingListener geometryModifyingListener)
	{
		if ((this.geometryModifyingListeners != null)
                && (this.geometryModifyingListeners.contains(geometryModifyingListener)))
        {
            this.geometryModifyingListeners
                    .remove(geometryModifyingListener);
        }
	}
	
	protected void fireGeometryModifying(GeometryEvent event)
	{
		if (this.geometryModifyingListeners != null) {
            Vector listeners; Object registered; int count; listeners = this.geometryModifyingListeners;
            registered = listeners;
            count = listeners.size();
            for (int i = 0; i < count; i++)
            {
                GeometryModifyingListener listener = (GeometryModifyingListener)
                        ((Vector)registered).elementAt(i);
                listener.geometryModifying(event);
            }
            
        }
	}

	static void geometryModifyingCallBack(MapControl1 mapControl, long geometryhandle, int geoindex,
            long ilayerhandle)
	{
		if (mapControl != null)
        {
            Layer layer = null;
            int count = 0;
            count = mapControl.getMap().getLayers().getCount();
            for (int i = 0; i < count; i++)
            {
                Layer candidate = mapControl.getMap().getLayers().get(i);
                if (GeometryHandles.getHandle(candidate) == ilayerhandle)
                {
                    layer = candidate;
                    break;
                }
                else if(i== count -1)
                {
                	// Unlike the added and deleting callbacks, a handle that matches no layer ends
                	// the callback at the last index without firing. With zero layers, the loop
                	// never runs and the event fires with a null layer.
                	return;
                }
            }
           boolean IsSelected = GeometryDeletingFlag.get(geometryhandle);
           GeometryEvent event = new GeometryEvent(mapControl, geoindex, IsSelected, layer);

           mapControl.fireGeometryModifying(event);
           GeometryDeletingFlag.set(geometryhandle, event.getCancel());
        }
	}
	
	@Override
	public synchronized void addGeometryModifiedListener(GeometryModifiedListener geometryModifiedListener)
	{
		if (this.geometryModifiedListeners == null)
        {
            this.geometryModifiedListeners = new Vector();
        }
        if (!this.geometryModifiedListeners.contains(geometryModifiedListener))
        {
            this.geometryModifiedListeners.add(geometryModifiedListener);
        }
	}
	
	
	@Override
	public synchronized void removeGeometryModifiedListener(GeometryModifiedListener geometryModifiedListener)
	{
		if ((this.geometryModifiedListeners != null)
                && (this.geometryModifiedListeners.contains(geometryModifiedListener)))
        {
            this.geometryModifiedListeners
                    .remove(geometryModifiedListener);
        }
	}
	
	protected void fireGeometryModified(GeometryEvent event)
	{
		if (this.geometryModifiedListeners != null) {
            Vector listeners; Object registered; int count; listeners = this.geometryModifiedListeners;
            registered = listeners;
            count = listeners.size();
            for (int i = 0; i < count; i++)
            {
                GeometryModifiedListener listener = (GeometryModifiedListener)
                        ((Vector)registered).elementAt(i);
                listener.geometryModified(event);
            }
            
        }
	}

	static void geometryModifiedCallBack(MapControl1 mapControl, int geoindex,
            long ilayerhandle)
	{
		if (mapControl != null)
        {
            Layer layer = null;
            int count = 0;
            count = mapControl.getMap().getLayers().getCount();
            for (int i = 0; i < count; i++)
            {
                Layer candidate = mapControl.getMap().getLayers().get(i);
                if (GeometryHandles.getHandle(candidate) == ilayerhandle)
                {
                    layer = candidate;
                    break;
                }
                else if(i== count -1)
                {
                	// Same early return as in geometryModifyingCallBack when no layer matches.
                	return;
                }
            }

           GeometryEvent event = new GeometryEvent(mapControl, geoindex, false, layer);

           mapControl.fireGeometryModified(event);
        }
	}	
	
	@Override
	public void setMagnifierEnabled(boolean value) {
		 
		MapControlNative.jni_SetMagnifierEnabled(mTouchWnd,value);
	}

	@Override
	public boolean isMagnifierEnabled() {
		
		return MapControlNative.jni_IsMagnifierEnabled(mTouchWnd);
	}

	@Override
	public void setMagnifierRadius(int value) {
		if(mTouchWnd == 0)
		{
			String argumentMsg = ErrorMessageLookup.lookup("setMagnifierRadius(int radius)", "Handle_ObjectHasBeenDisposed", "ui_mapping_resources");
			throw new IllegalStateException(argumentMsg);
		}

		MapControlNative.jni_SetMagnifierRadius(mTouchWnd, value);
	}

	@Override
	public int getMagnifierRadius() {
		if(mTouchWnd == 0)
		{
			String argumentMsg = ErrorMessageLookup.lookup("getMagnifierRadius()", "Handle_ObjectHasBeenDisposed", "ui_mapping_resources");
			throw new IllegalStateException(argumentMsg);
		}
		return MapControlNative.jni_GetMagnifierRadius(mTouchWnd);
	}

	@Override
	public int getMagnifierCrossColor() {
		if(mTouchWnd == 0)
		{
			String argumentMsg = ErrorMessageLookup.lookup("getMagnifierCrossColor()", "Handle_ObjectHasBeenDisposed", "ui_mapping_resources");
			throw new IllegalStateException(argumentMsg);
		}
		return MapControlNative.jni_GetMagnifierCrossColor(mTouchWnd);
	}

	@Override
	public void setMagnifierCrossColor(int value) {
		if(mTouchWnd == 0)
		{
			String argumentMsg = ErrorMessageLookup.lookup("setMagnifierCrossColor(int color)", "Handle_ObjectHasBeenDisposed", "ui_mapping_resources");
			throw new IllegalStateException(argumentMsg);
		}
		MapControlNative.jni_SetMagnifierCrossColor(mTouchWnd,value);
	}

	/**
	 * The two zero arguments are fixed; only the library handle and the symbol id vary.
	 */
	@Override
	public void setPlotSymbol(long markerLibraryHandle, long symbolID) {
		MapControlNative.jni_SetPlotSymbol(mTouchWnd, 0, markerLibraryHandle, symbolID, 0);
	}

	/**
	 * Static native call that does not use mTouchWnd. The returned library handle is what
	 * setPlotSymbol, addPlotObject and removePlotLibrary take.
	 */
	@Override
	public long addPlotLibrary(String path) {
		return MapControlNative.jni_AddPlotLibrary(path);
	}

	@Override
	public void removePlotLibrary(long markerLibraryHandle) {
		MapControlNative.jni_RemovePlotLibrary(markerLibraryHandle);
	}

	
	/**
	 * Static entry that paints a given control through onMapClear.
	 */
	protected static void draw(MapControl1 mapControl) {
		mapControl.onMapClear();
	}

	
	protected static void setDynBitmap(MapControl1 mapControl, Bitmap bitmap, int DynCount) {
		mapControl.setDynBitmap(bitmap, DynCount);
	}
	
	@Override
	protected void setDynBitmap(Bitmap bitmap, int DynCount) {
		this.dynBitmap = bitmap;
		// dynBitmap is updated even when the index is rejected, and a null bitmap turns off
		// overlay drawing in onMapClear without clearing any slot. Only indices 0 to 4 are stored:
		// DynCount 2 fills slot 2, and DynCount 5 stores nothing.
		if(this.dynBitmaps != null && bitmap != null && DynCount >= 0 && DynCount < this.dynBitmaps.size())
		{
			for(int i = 0; i <this.dynBitmaps.size(); i++)
			{
				this.dynBitmaps.set(DynCount, bitmap);
			}
		}
	}
	
	
	protected static void setDeltaXY(MapControl1 mapControl, float x, float y) {
		mapControl.setDeltaXY(x, y);		
	}
	
	@Override
	protected void setDeltaXY(float x, float y) {
		deltaX = x;
		deltaY = y;
	}
	

	protected static void setDynScale(MapControl1 mapControl, float scale) {
		mapControl.setDynScale(scale);	
	}
	
	@Override
	protected void setDynScale(float scale) {
		dynScale = scale;
	}
	

	protected static void setDynDownXY(MapControl1 mapControl, float x, float y) {
		mapControl.setDynDownXY(x, y);		
	}
	
	@Override
	protected void setDynDownXY(float x, float y) {
		dynDownX = x;
		dynDownY = y;
	}
	
	/**
	 * Post-increment: the first call returns 0 and the fifth returns 4. From the sixth call on,
	 * the index is past the five slots that setDynBitmap accepts.
	 */
	@Override
	public int getDynCount() {
		dynCount++;
		return dynCount - 1;
	}

	
	/**
	 * Returns 0 instead of throwing once the control is disposed.
	 */
	@Override
	double getZoomLimit() {
		if(mTouchWnd == 0) {
			return 0;
		}

		return MapControlNative.jni_GetCacheMapAngle(mTouchWnd);
	}
	
	public SnappedElement[] getSnappedElements() {
		if (mTouchWnd == 0) {
			String argumentMsg = ErrorMessageLookup.lookup("getSnappedElements()", "Handle_ObjectHasBeenDisposed", "ui_mapping_resources");
			throw new IllegalStateException(argumentMsg);
		}
		
		// The count is requested first, to size the arrays that the next native call fills.
		int count = MapControlNative.jni_GetSnappedElementCount(mTouchWnd);
		this.snappedElements = null;
		
		if (count > 0) {
			this.snappedElements = new SnappedElement[count];
			int[] layerIndexs = new int[count];
			int[] geometryIDs = new int[count];
			int[] snapModes = new int[count];
			// Each element owns three position slots, whether it uses one, two or three points, so
			// element i reads indices 3i, 3i+1 and 3i+2.
			int length = 3 * count;
			double[] positionXs = new double[length];
			double[] positionYs = new double[length];
			MapControlNative.jni_GetSnappedElements(mTouchWnd, layerIndexs, geometryIDs, snapModes, positionXs, positionYs);
			Layers mapLayers = this.getMap().getLayers();
			for (int i = 0; i < layerIndexs.length; i++) {
				// layerIndexs are positions among the top-level layers.
				Layer layer = mapLayers.get(layerIndexs[i]);
				int geometryID = geometryIDs[i];
				SnapMode snapMode = (SnapMode) EnumConverter.fromValue(SnapMode.class, snapModes[i]);
				Point2D[] position = null;
				
				// The snap mode's value decides how many points are copied: two for 64, 128, 1024
				// and 2048; one for 1, 2, 32, 256, 512, 4096 and 8192; three for 4, 8 and 16. Any
				// other value leaves position null. For i = 2, a two-point mode reads indices 6
				// and 7.
				switch (snapMode.value()) {
				case 64:
				case 128:
				case 1024:
				case 2048:
					position = new Point2D[] { new Point2D(), new Point2D() };
					position[0].setX(positionXs[(i * 3)]);
					position[0].setY(positionYs[(i * 3)]);
					position[1].setX(positionXs[(i * 3 + 1)]);
					position[1].setY(positionYs[(i * 3 + 1)]);
					break;
				case 1:
				case 2:
				case 32:
				case 256:
				case 512:
				case 4096:
				case 8192:
					position = new Point2D[] { new Point2D() };
					position[0].setX(positionXs[(i * 3)]);
					position[0].setY(positionYs[(i * 3)]);
					break;
				case 4:
				case 8:
				case 16:
					position = new Point2D[] { new Point2D(), new Point2D(), new Point2D() };
					position[0].setX(positionXs[(i * 3)]);
					position[0].setY(positionYs[(i * 3)]);
					position[1].setX(positionXs[(i * 3 + 1)]);
					position[1].setY(positionYs[(i * 3 + 1)]);
					position[2].setX(positionXs[(i * 3 + 2)]);
					position[2].setY(positionYs[(i * 3 + 2)]);
				}
				
				this.snappedElements[i] = new SnappedElement(layer, geometryID, snapMode, position);
			}
		}
		return this.snappedElements;
	}

	@Override
	public SnapSetting getSnapSetting() {
		if (mTouchWnd == 0) {
			String argumentMsg = ErrorMessageLookup.lookup("getSnapSetting()", "Handle_ObjectHasBeenDisposed", "ui_mapping_resources");
			throw new IllegalStateException(argumentMsg);
		}
		// Wrapped once from the native handle and then reused on later calls.
		if (this.snapSetting == null) {
			long handle = MapControlNative.jni_GetSnapSetting(this.mTouchWnd);
			this.snapSetting = SnapSettingFactory.create(handle);
		}
		return this.snapSetting;
	}

	@Override
	public void setSnapSetting(SnapSetting snapSetting) {
		if (this.mTouchWnd == 0) {
			String argumentMsg = ErrorMessageLookup.lookup("setSnapSetting(SnapSetting  value)", "Handle_ObjectHasBeenDisposed", "ui_mapping_resources");
			throw new IllegalStateException(argumentMsg);
		}
		if (snapSetting == null) {
			String argumentMsg = ErrorMessageLookup.lookup("setSnapSetting(SnapSetting  value)", "Global_ArgumentNull", "ui_mapping_resources");
			throw new NullPointerException(argumentMsg);
		}

		// A snap setting whose handle is zero is rejected. Otherwise only its handle is passed to
		// the native side, and the object cached by getSnapSetting is not replaced.
		long handle = GeometryHandles.getHandle(snapSetting);
		if (handle == 0) {
			String argumentMsg = ErrorMessageLookup.lookup("SnapSetting value", "Global_ArgumentObjectHasBeenDisposed", "ui_mapping_resources");
			throw new IllegalArgumentException(argumentMsg);
		}
		MapControlNative.jni_SetSnapSetting(this.mTouchWnd, handle);
	}
	
	private void collectMultiSelected(MapControl1 mapControl, int count) {
		long[] layerhandles = new long[count];
		int[] geometryIDs = new int[count];
		// Fills the parallel arrays of layer handles and geometry ids from the native
		// multi-selection.
		MapControlNative.jni_GetMultiSelected(mTouchWnd, layerhandles, geometryIDs);
		if (count == 0) {
			return;
		}
		Layers layers = this.getMap().getLayers();
		ArrayList<GeometrySelectedEvent> listEvent = new ArrayList();
		for (int i = 0; i < count; i++) {
			Layer layer = checkLayerSelected(layers, layerhandles[i]);
			int geoId = geometryIDs[i];
			// One unknown layer or an id of -1 abandons the whole batch, so no listener is called.
			// With three entries and the second one unmatched, nothing is fired.
			if ((layer == null) || (geoId == -1)) {
				return;
			}
			listEvent.add(new GeometrySelectedEvent(this, layer, geoId));
		}
		fireGeometryMultiSelected(mapControl, listEvent);
	}
	
	@Override
	public void addTouchPoint(Point pntTouch) {
		if(mTouchWnd == 0)
		{
			String argumentMsg = ErrorMessageLookup.lookup("addTouchPoint()", "Handle_ObjectHasBeenDisposed", "ui_mapping_resources");
			throw new IllegalStateException(argumentMsg);
		}
		
		// A null point throws IllegalArgumentException after the disposed check; the point's x and
		// y are passed on as given.
		if(pntTouch == null)
		{
			String argumentMsg = ResourceMessages.lookup("pntTouch", "Global_ArgumentNull", "mapping_resources");
			throw new IllegalArgumentException(argumentMsg);
		}

		MapControlNative.jni_AddTouchPoint(mTouchWnd, pntTouch.getX(), pntTouch.getY());
	}
	
	
	@Override
	public EditHistory getEditHistory() {
		return null;
	}

	@Override
	public boolean getMapOverlay() {
		return false;
	}


	@Override
	public void setMapOverlay(boolean mapOverlay) {
		
	}

	@Override
	public void setPaintProfileListener(PaintProfileListener listener) {
		
	}

	@Override
	public Collector getCollector() {
		if(collector != null) {
			return collector;
		}

		if(mTouchWnd == 0) {
			String argumentMsg = ErrorMessageLookup.lookup("getCollector()", "Handle_ObjectHasBeenDisposed", "ui_mapping_resources");
			throw new IllegalStateException(argumentMsg);
		}

		long collectorHandle = 0;
		
		collectorHandle = MapControlNative.jni_GetCollector(mTouchWnd);
		
		// Same lazy pattern as getNavigation: the result is cached, and if the class named in the
		// string cannot be loaded, the exception is printed and null is returned without caching.
		try {
			Class.forName("com.torrerio.mapping.a");
		} catch (Exception e) {
			System.out.println(e.toString());
			return null;
		}
		
		collector = com.torrerio.mapping.a.createCollector(collectorHandle,this.context,mTouchWnd);
		
		return collector;
	}

	@Override
	public void addPlotObject(long markerLibraryHandle, long symbolHandle, Point2Ds geoPoint2Ds) {
		if(mTouchWnd == 0)
		{
			String argumentMsg = ErrorMessageLookup.lookup("addTouchPoint()", "Handle_ObjectHasBeenDisposed", "ui_mapping_resources");
			throw new IllegalStateException(argumentMsg);
		}
		
		// An empty point list throws IllegalArgumentException.
		int length = geoPoint2Ds.getCount();
		if(length <= 0)
		{
			String argumentMsg = ResourceMessages.lookup("point", "Global_ArgumentNull", "mapping_resources");
			throw new IllegalArgumentException(argumentMsg);
		}

		// Points are copied into parallel x and y arrays, in list order, for the native call.
		double[] point2DsX = new double[length];
		double[] point2DsY = new double[length];
		for (int i = 0; i < length; i++) {
			point2DsX[i] = geoPoint2Ds.getItem(i).getX();
			point2DsY[i] = geoPoint2Ds.getItem(i).getY();
		}
		MapControlNative.jni_AddPlotObject(mTouchWnd, markerLibraryHandle, symbolHandle, point2DsX, point2DsY);
		
		// The new plot object is committed right away through submit.
		this.submit();
	}
	
	@Override
	public synchronized void addGeometrySnappedListener(GeometrySnappedListener geometrySnappedListener) {
		if(this.geometrySnappedListeners == null) {
			this.geometrySnappedListeners = new Vector();
		}
		if(!this.geometrySnappedListeners.contains(geometrySnappedListener)) {
			// New snapped listeners go to the front, and geometrySnappedCallBack walks from index
			// 0, so the listener added last is called first.
			this.geometrySnappedListeners.insertElementAt(geometrySnappedListener, 0);
		}
	}

	@Override
	public synchronized void removeGeometrySnappedListener(GeometrySnappedListener geometrySnappedListener) {
		if(this.geometrySnappedListeners != null) {
			if(this.geometrySnappedListeners.contains(geometrySnappedListener)) {
				this.geometrySnappedListeners.remove(geometrySnappedListener);
			}
		}
	}
	
	static void geometrySnappedCallBack(MapControl1 mapControl, double position_X, double position_Y) {
		if(mapControl == null) {
			return;
		}
		if(mapControl.geometrySnappedListeners == null) {
			return;
		}
		Vector listeners = mapControl.geometrySnappedListeners;
		int count = listeners.size();
		for(int i = 0; i < count; i++) {
			GeometrySnappedListener listener = (GeometrySnappedListener) listeners.elementAt(i);
			// Each listener gets its own Point2D, so one listener changing it does not affect the
			// next.
			Point2D position = new Point2D(position_X, position_Y);
			listener.geometrySnapped(position);
		}
	}

}
