/*
 * Draws a layer of user-added elements (points, lines, polygons, text and charts) over a map,
 * either onto its own transparent surface or into shared buffers held in the map's dynamic
 * parameters. Elements stay in a StorageData store until the count reaches elementThreshold. Past
 * that, elements without an animator go into an on-disk vector dataset, whose extra fields hold
 * style values and hash keys into in-memory maps of bitmaps, user data and listeners. A frame
 * starts at refresh or scheduleDraw, goes through a single-thread executor or the shared task
 * queue, and reaches RenderManger.drawAll, which queries visible elements, may cluster them
 * through PolymerAdapter, orders them and hands them to Drawing. Touches pass through handleTouch,
 * which handles down and up itself and feeds the gesture detectors that report taps and long
 * presses to the element hit.
 */
package com.torrerio.mapping.dyn;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.text.TextPaint;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.torrerio.data.CursorType;
import com.torrerio.data.Dataset;
import com.torrerio.data.DatasetType;
import com.torrerio.data.DatasetVector;
import com.torrerio.data.DatasetVectorInfo;
import com.torrerio.data.Datasource;
import com.torrerio.data.DatasourceConnectionInfo;
import com.torrerio.data.Datasources;
import com.torrerio.data.EngineType;
import com.torrerio.data.FieldInfo;
import com.torrerio.data.FieldInfos;
import com.torrerio.data.FieldType;
import com.torrerio.data.GeoLine;
import com.torrerio.data.GeoPoint;
import com.torrerio.data.GeoRegion;
import com.torrerio.data.GeoText;
import com.torrerio.data.Geometrist;
import com.torrerio.data.Geometry;
import com.torrerio.data.GeometryType;
import com.torrerio.data.Point;
import com.torrerio.data.Point2D;
import com.torrerio.data.Point2Ds;
import com.torrerio.data.QueryParameter;
import com.torrerio.data.Recordset;
import com.torrerio.data.Rectangle2D;
import com.torrerio.data.TextPart;
import com.torrerio.data.Workspace;
import com.torrerio.mapping.MapControl;
import com.torrerio.mapping.MapDynParams;
import com.torrerio.mapping.MapLoadedListener;
import com.torrerio.mapping.MapView;
import com.torrerio.mapping.dyn.DynamicElement.ElementType;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadPoolExecutor;

/**
 * The view is itself the Runnable submitted to the executor, so each queued job runs drawToSurface
 * once.
 */
public class DynamicView extends SurfaceView implements SurfaceHolder.Callback,
		Runnable {

	/**
	 * Keeps the last view bounds and the current visible list between frames, so a frame
	 * re-queries storage only when the view moved or a redraw was requested.
	 */
	class RenderManger {

		private final double bufferDistance = 35;
		private double lastScale = 0.0;
		/**
		 * Compared with the freshly computed bounds on every frame; any difference triggers a new
		 * visibility query.
		 */
		private Rectangle2D lastBounds = new Rectangle2D();
		/**
		 * Replaced, not just refilled, by storage queries and by the clustering step, so a
		 * reference kept from an earlier frame goes stale.
		 */
		private List<DynamicElement> visibleElements = new ArrayList<DynamicElement>();
		
		private int lastCount = 0;
		
		private int maxElements = 1000;
		private boolean firstRun = true;
		private boolean sortByArea = true;
		/**
		 * Set during drawAll when any drawn element reports it is animating; it decides whether
		 * another frame is scheduled.
		 */
		private boolean animating = false;

		private RenderManger() {
		}

		/**
		 * Called from dispose, which then drops the manager itself.
		 */
		private void release() {
			if (visibleElements != null) {
				visibleElements.clear();
				visibleElements = null;
			}

			if (lastBounds != null) {
				lastBounds = null;
			}
		}

		/**
		 * Converts all four view corners to map coordinates and unions them, so the box covers the
		 * whole view even when the pixel-to-map transform is not axis-aligned. Only when the
		 * result differs from the last bounds, or needsRedraw is set, does it store the new paint
		 * bounds in dynParams, re-query storage for elements visible at this scale and set
		 * elementsChanged for the clustering step.
		 */
		private void updateViewBounds(double scale) {
			// Pixel y grows downward, so the bottom-left pixel is (0, viewHeight) and the
			// top-right pixel is (viewWidth, 0).
			Point leftBottom = new Point(0, viewHeight);
			Point2D mapLeftBottom = map.pixelToMap(leftBottom);
			Point rightTop = new Point(viewWidth, 0);
			Point2D mapRightTop = map.pixelToMap(rightTop);

			Rectangle2D viewBounds = new Rectangle2D(mapLeftBottom, mapRightTop);

			// 得到视图四个角在地图坐标下的坐标
			Point2D mapRightBottom = map.pixelToMap(new Point(viewWidth,
					viewHeight));
			Point2D mapLeftTop = map.pixelToMap(new Point(0, 0));

			Rectangle2D rectLeftBottom = new Rectangle2D(mapLeftBottom,
					mapLeftBottom);
			Rectangle2D rectRightTop = new Rectangle2D(mapRightTop, mapRightTop);
			Rectangle2D rectRightBottom = new Rectangle2D(mapRightBottom,
					mapRightBottom);
			Rectangle2D rectLeftTop = new Rectangle2D(mapLeftTop, mapLeftTop);

			viewBounds.union(rectLeftBottom);
			viewBounds.union(rectRightTop);
			viewBounds.union(rectRightBottom);
			viewBounds.union(rectLeftTop);

			// drawToSurface and paint set needsRedraw before drawing, and only drawDatasetElements
			// clears it, so the query runs on every frame those methods start.
			if (!lastBounds.equals(viewBounds) || needsRedraw) {
				lastBounds = viewBounds;

				dynParams.mCurPaintBounds = new Rectangle2D(lastBounds);

				visibleElements.clear();
				visibleElements = storage.queryVisible(viewBounds, scale);
				// 标记可见元素已经变化
				elementsChanged = true;
			}
		}

		/**
		 * Used once per cluster bound in drawAll; the empty list allocated first is replaced by
		 * the storage result.
		 */
		private List<DynamicElement> queryVisibleElements(Rectangle2D bounds,
				double scale) {
			List<DynamicElement> result = new ArrayList<DynamicElement>();
			result = storage.queryVisible(bounds, scale);
			return result;
		}

		/**
		 * Refreshes an element's pixel points from its map points. Text, point and chart elements
		 * are placed by their first map point, so only pixel slot 0 is written. Every other type
		 * converts all its points; for example, a line of 3 points fills slots 0 to 2.
		 */
		private void updateScreenPoints(DynamicElement element) {
			Point2Ds mapPoints = new Point2Ds();
			int size = 0;
			ElementType type = element.getType();
			switch (type) {
			case TEXT:
			case POINT:
			case LineChar:
			case PieChart:
			case BarChart:
				mapPoints.add(element.getGeoPoints().getItem(0));
				size = 1;
				break;
			default:
				size = element.getGeoPoints().getCount();
				for (int i = 0; i < size; i++) {
					mapPoints.add(element.getGeoPoints().getItem(i));
				}
				break;
			}

			ArrayList<Point> screenPoints = map.convertToPiexl(mapPoints);

			// i and j move together, so pixel slot i takes the i-th converted point.
			for (int i = 0, j = 0; i < size; i++, j++) {
				element.getPixelPoints().setPoint(i, screenPoints.get(j));
			}
		}

		/**
		 * Draws the overflow dataset elements that fall inside the view. Each record's geometry
		 * becomes an element, gets its stored style, is projected to pixels and drawn at once. The
		 * geometry is disposed before the cursor moves on. Names are drawn after all shapes so
		 * they sit on top. Every path returns true, and the method clears needsRedraw whenever it
		 * queries.
		 */
		private boolean drawDatasetElements(Canvas canvas) {

			Point2D mapLeftBottom = map.pixelToMap(new Point(0, viewHeight));
			Point2D mapRightTop = map.pixelToMap(new Point(viewWidth, 0));

			Rectangle2D viewBounds = new Rectangle2D(mapLeftBottom, mapRightTop);

			// lastBounds here holds the value updateViewBounds set earlier in the same drawAll.
			if (!lastBounds.equals(viewBounds) || needsRedraw) {

				Recordset recordset = dataset.query(viewBounds,
						CursorType.STATIC);

				// An empty result still releases the recordset and clears needsRedraw, so the
				// query is not repeated until the view changes or a redraw is requested.
				if (recordset.getRecordCount() < 1) {
					recordset.close();
					recordset.dispose();
					needsRedraw = false;
					return true;
				}

				List<DynamicElement> elements = new ArrayList<DynamicElement>();

				// The loop bound is the record count read on each pass; moveNext advances the
				// cursor after each record is used.
				for (int i = 0; i < recordset.getRecordCount(); i++) {
					Geometry geometry = recordset.getGeometry();
					DynamicElement element = toElement(geometry);
					loadStyle(recordset, element);
					updateScreenPoints(element);
					drawer.drawElement(canvas, element);

					geometry.dispose();
					recordset.moveNext();

					elements.add(element);
				}

				drawer.drawNames(canvas, elements, allNamesVisible);

				recordset.close();
				recordset.dispose();
				needsRedraw = false;
			}

			return true;
		}

		/**
		 * Produces one frame and is skipped when storage is empty. It updates the visible
		 * elements, then clusters them if clustering is on, the set changed and painting is
		 * allowed. When painting is forbidden it strips the clustered result back to non-point
		 * elements. It then orders the list, converts points to pixels and draws each element,
		 * draws dataset elements when clustering is off, and finally draws names. If any element
		 * is animating, another frame is scheduled; otherwise mIsDoAnimating is cleared.
		 */
		public void drawAll(Canvas canvas) {

			if (storage.getCount() < 1) {
				return;
			}

			// Reset on every frame; it is set again below only if a drawn element is animating.
			animating = false;

			double scale = map.getScale();

			updateViewBounds(scale);

			// Clustering runs only when the visible set changed since the last clustering, so an
			// unchanged view reuses the clustered list already held in visibleElements.
			if (isPolymerize() && elementsChanged && !dynParams.isForbidPaint) {

				polymerAdapter.beginPolymerize(scale);

				// Above the threshold some elements live in the dataset, so those inside the
				// two-corner view box are fed to the adapter first, followed by the in-memory
				// visible elements.
				if (storage.getCount() > elementThreshold) {

					Point2D mapLeftBottom = map.pixelToMap(new Point(0,
							viewHeight));
					Point2D mapRightTop = map.pixelToMap(new Point(viewWidth, 0));
					Rectangle2D viewBounds = new Rectangle2D(mapLeftBottom,
							mapRightTop);

					polymerizeDataset(dataset, viewBounds, polymerAdapter);
				}

				for (DynamicElement element : visibleElements) {
					polymerAdapter.addElement(element);
				}

				// The adapter's output for this scale replaces the raw visible elements.
				visibleElements = polymerAdapter.getPolymerizedElements(scale);
				elementsChanged = false;

				// For each cluster bound, the first POINT element found there in storage is
				// appended, so each bound adds at most one raw point to the drawn list.
				List<Rectangle2D> bounds = polymerAdapter.getPolymerBounds(scale);

				for (Rectangle2D bound : bounds) {
					List<DynamicElement> elements = queryVisibleElements(bound,
							scale);
					for (DynamicElement element : elements) {
						if (element.mType == ElementType.POINT) {
							visibleElements.add(element);
							break;
						}
					}
				}
			}
			if (isPolymerize() && dynParams.isForbidPaint)
			// 如果暂停动画的同时上一刻是聚合状态下，进行消点处理
			{
				// Walking from the end gives temp the non-point elements in reverse order; the
				// sort below then sets the draw order.
				List<DynamicElement> temp = new ArrayList<DynamicElement>();
				for (int i = visibleElements.size() - 1; i >= 0; i--) {
					if (visibleElements.get(i).getType() != ElementType.POINT) {
						temp.add(visibleElements.get(i));
					}
				}
				visibleElements.clear();
				visibleElements = temp;
			}

			// Taken before sorting; both sorts only reorder, so the count still matches the list
			// drawn below.
			int size = visibleElements.size();

			// 确定绘制的先后顺序
			sortById(visibleElements);

			// Together with sortById above, exactly one ordering applies: ascending ID when auto
			// sort is off, grouping by type when it is on.
			sortElements(visibleElements);

			// Pixel positions for the whole list are computed in one call before any element is
			// drawn.
			drawer.convertElementPoints(visibleElements);

			for (int i = 0; i < size; i++) {
				DynamicElement element = visibleElements.get(i);
				drawer.drawElement(canvas, element);
				if (element.isAnimating()) {
					animating = true;
					dynParams.mIsDoAnimating = true;
				}
			}

			// Dataset elements are drawn directly only when clustering is off; with clustering on
			// they were fed to the adapter above.
			if (storage.getCount() > elementThreshold && !polymerizeEnabled) {
				drawDatasetElements(canvas);
			}

			// Each frame with motion queues the next, so animation keeps running until no drawn
			// element reports animating.
			if (animating) {
				scheduleDraw();
			} else {
				dynParams.mIsDoAnimating = false;
			}

			// Names come last so no element shape covers them.
			drawer.drawNames(canvas, visibleElements, allNamesVisible);
		}

		/**
		 * Runs only when auto sort is on. It puts elements into buckets by type, then refills the
		 * same list object, so the caller's visibleElements sees the new order without being
		 * reassigned. Types other than the four named ones, such as charts, go right after the
		 * polygons. Each bucket keeps its input order, except that polygons are reordered by area.
		 */
		private void sortElements(List<DynamicElement> elements) {
			if (!autoSortEnabled) {
				return;
			}

			int outerIndex = 0;
			int innerIndex = 0;

			int size = elements.size();

			// 按类型分组
			List<DynamicElement> pointElements = new ArrayList<DynamicElement>();
			List<DynamicElement> lineElements = new ArrayList<DynamicElement>();
			List<DynamicElement> polygonElements = new ArrayList<DynamicElement>();
			List<DynamicElement> textElements = new ArrayList<DynamicElement>();
			List<DynamicElement> others = new ArrayList<DynamicElement>();

			DynamicElement element = null;
			for (int i = 0; i < size; i++) {
				element = elements.get(i);
				ElementType type = element.getType();
				if (type == ElementType.POINT) {
					pointElements.add(element);
				} else if (type == ElementType.LINE) {
					lineElements.add(element);
				} else if (type == ElementType.POLYGON) {
					polygonElements.add(element);
				} else if (type == ElementType.TEXT) {
					textElements.add(element);
				} else {
					others.add(element);
				}
			}

			// 大面在前，小面在后
			// 避免线和大面被小面覆盖，始终可以选中
			size = polygonElements.size();
			Rectangle2D rect1;
			Rectangle2D rect2;
			DynamicElement e1 = null;
			DynamicElement e2 = null;
			// A bubble sort on bounding-box area that always runs size minus 1 full passes.
			// Elements swap only when the left area is strictly smaller, so equal areas keep their
			// order. For example, areas 4, 9, 1 become 9, 4, 1 after the first pass.
			for (outerIndex = 0; outerIndex < size - 1; outerIndex++) {
				for (innerIndex = 0; innerIndex < size - 1; innerIndex++) {
					e1 = polygonElements.get(innerIndex);
					e2 = polygonElements.get(innerIndex + 1);
					rect1 = e1.getBounds();
					rect2 = e2.getBounds();
					if (rect1.getWidth() * rect1.getHeight() < rect2.getWidth()
							* rect2.getHeight()) {
						polygonElements.set(innerIndex, e2);
						polygonElements.set(innerIndex + 1, e1);
					}
				}
			}

			// The buckets hold every element, so clearing the caller's list first loses nothing.
			elements.clear();
			List<DynamicElement> elem;
			elem = elements;
			size = polygonElements.size();
			for (int i = 0; i < size; i++) {
				elem.add(polygonElements.get(i));
			}
			size = others.size();
			for (int i = 0; i < size; i++) {
				elem.add(others.get(i));
			}

			// 先画线再画点
			size = lineElements.size();
			for (int i = 0; i < size; i++) {
				elem.add(lineElements.get(i));
			}

			size = pointElements.size();
			for (int i = 0; i < size; i++) {
				elem.add(pointElements.get(i));
			}

			// 文本放到最顶层，以便显示出来，不被其他要素覆盖
			size = textElements.size();
			for (int i = 0; i < size; i++) {
				elem.add(textElements.get(i));
			}
		}

		/**
		 * Runs only when auto sort is off. A full bubble sort of size minus 1 passes puts elements
		 * in ascending ID order, and equal IDs never swap. For IDs 5, 2, 7 the first pass yields
		 * 2, 5, 7.
		 */
		private void sortById(List<DynamicElement> elems) {
			if (autoSortEnabled) {
				return;
			}

			// 采用冒泡排序，按ID对元素进行排序
			int size = elems.size();
			DynamicElement temp = null;
			DynamicElement previous = null;
			for (int k = 0; k < size - 1; k++) {
				for (int i = 0; i < size - 1; i++) {
					previous = elems.get(i);
					temp = elems.get(i + 1);
					int j = previous.getID();
					if (temp.getID() < j) {
						elems.set(i, temp);
						elems.set(i + 1, previous);
					}
				}
			}
		}
	}

	/**
	 * Style floats whose magnitude is at or below this are treated as unset, so they are neither
	 * stored nor restored.
	 */
	static double tolerance = 1.0E-7;

	public SurfaceHolder holder = null;
	Paint paint = null;

	int mode = 0;

	private MapView mapView = null;

	private com.torrerio.mapping.Map map;
	private MapDynParams dynParams = null;
	private boolean mapLoaded = false;
	/**
	 * Forces RenderManger to re-query visible elements even when the view bounds are unchanged.
	 */
	private boolean needsRedraw = false;
	private boolean pendingDraw = false;
	/**
	 * True from a down event that hit an element until the next up event; while it is set, later
	 * down events are not hit-tested.
	 */
	private boolean elementGrabbed = false;
	/**
	 * Turns on clustering in drawAll and turns off direct drawing of dataset elements.
	 */
	private boolean polymerizeEnabled = false;
	/**
	 * Set when the visible set is re-queried and cleared after clustering, so clustering reruns
	 * only after a change.
	 */
	private boolean elementsChanged = false;
	/**
	 * When false, drawToSurface clears the surface and drawFrame draws nothing.
	 */
	private boolean visible = true;
	private boolean configChanged = true;

	/**
	 * Display density read in the map constructor; the hit test accepts a point or line within 20
	 * times this many pixels.
	 */
	private float density = 0.0f;

	/**
	 * Copy of the previous touch event, used to drop an event delivered twice.
	 */
	private MotionEvent lastEvent = null;

	/**
	 * Kept in step with the view size by setViewSize before each draw and used to map the view
	 * corners to map coordinates.
	 */
	private int viewHeight = 0;
	private int viewWidth = 0;
	private PointF origin = new PointF(0, 0);

	/**
	 * In-memory element store. Its count also includes elements written to the dataset, since
	 * insertElement raises it and deleteElement lowers it.
	 */
	private StorageData storage;
	private Drawing drawer;
	private Context context = null;
	private GestureDetector gestureDetector = null;
	/**
	 * A single worker thread, so queued surface draws run one at a time in submit order.
	 */
	private ThreadPoolExecutor executor;

	/**
	 * The element that received onDown and will receive onUp.
	 */
	private DynamicElement pressedElement = null;

	private PolymerAdapter polymerAdapter;

	private RenderManger renderManager = null;

	/**
	 * Guards the futures list, which scheduleDraw, clear and dispose all touch.
	 */
	private Object lock = new Object();

	// 超出数量上限的元素存放在此数据集中
	private DatasetVector dataset = null;

	/**
	 * Records cannot hold objects, so each record stores a hashCode, and these maps turn that key
	 * back into the bitmap, user data or listener when the record is loaded.
	 */
	private Map<Long, Bitmap> bitmapRefs = new HashMap<Long, Bitmap>();
	private Map<Long, Object> userDataRefs = new HashMap<Long, Object>();
	private Map<Long, DynamicElement.OnClickListener> listenerRefs = new HashMap<Long, DynamicElement.OnClickListener>();

	/**
	 * File of the overflow datasource; createDynamicDataset deletes an existing file here, and its
	 * companion with the .udd extension, before creating a new one.
	 */
	private String dataPath = "sdcard/SuperMap/DynamicLyn.udb";

	/**
	 * Pending surface-draw jobs. Finished ones are pruned on each submit, and clear cancels the
	 * rest.
	 */
	private List<Future<?>> futures = new ArrayList<Future<?>>();

	/**
	 * Set through addMapControl. The buffer paths read the map's view bounds from it and push
	 * finished buffers to it.
	 */
	private MapControl mapControl = null;

	/**
	 * One Timer per id, for the pan-offset decay that onTimerStart starts.
	 */
	private HashMap<Integer, Timer> timers = new HashMap<Integer, Timer>();

	/**
	 * Sets up only the surface callback and paint. No map, storage, drawer, executor or dynParams
	 * is created here, so drawing, touch and element methods need the map constructor.
	 */
	public DynamicView(Context context) {
		super(context);

		holder = getHolder();
		holder.addCallback(this);
		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(Color.BLUE);

		setFocusable(true);
	}
	
	/**
	 * Copied from the map control in bindMapControl.
	 */
	int dynCount =0;
	
	boolean autoRefresh = true;
	
	boolean drawEnabled = true;

	/**
	 * Requires an opened map and throws IllegalArgumentException otherwise. Storage, drawer and
	 * render manager are built before the surface callback is registered, so callbacks find them
	 * ready. The surface is made transparent and set as a media overlay above the map. dynParams
	 * comes from the map's MapView when one exists; otherwise it stays null until addMapView, and
	 * scheduleDraw does nothing while it is null.
	 */
	public DynamicView(Context context, com.torrerio.mapping.Map map) {
		super(context);

		if (!InternalMap.isMapOpened(map)) {
			throw new IllegalArgumentException("Please open map firstly!");
		}

		this.context = context;
		this.map = map;

		initialize(this.map);
		initGestureDetector();

		holder = getHolder();
		holder.addCallback(this);

		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(Color.BLUE);
		setZOrderMediaOverlay(true);
		getHolder().setFormat(PixelFormat.TRANSPARENT);

		setFocusable(true);

		// The cast gives access to purge, which clear uses to drop cancelled jobs from the queue.
		executor = (ThreadPoolExecutor) Executors.newFixedThreadPool(1);

		polymerAdapter = new PolymerAdapter(map);

		density = this.context.getResources().getDisplayMetrics().density;
		
		if(map.getMapView() != null)
			dynParams = map.getMapView().getDynParams();
		
	}

	private Matrix matrix = new Matrix();

	/**
	 * Static entry for forwarding touch events from outside; it always returns false because
	 * handleTouch does.
	 */
	public static boolean onMultiTouch(DynamicView dynamicView,
			MotionEvent event) {
		boolean result = false;

		result = dynamicView.handleTouch(event);

		return result;
	}

	/**
	 * Static hook that binds the control used by the buffered drawing paths.
	 */
	public static void addMapControl(DynamicView dynamicView, MapControl mapControl) {
		dynamicView.bindMapControl(mapControl);
	}
	
	private void bindMapControl(MapControl mapControl){
		this.mapControl = mapControl;
		dynCount = this.mapControl.getDynCount();
	}

	/**
	 * Half-size, in dp, of the square box that dispatchTouch queries around a touch; dpToPx
	 * converts it to pixels.
	 */
	private float hitTestTolerance = 10.0f;

	public void setHitTestTolerance(float value) {
		hitTestTolerance = value;
	}

	public float GetHitTestTolerance() {
		return hitTestTolerance;
	}

	/**
	 * The store is bounded by the map's full bounds at construction.
	 */
	private void initialize(com.torrerio.mapping.Map map) {
		storage = new StorageData(map.getBounds());
		drawer = new Drawing(this.map);
		renderManager = new RenderManger();
	}

	/**
	 * Stops the draw thread when the view is collected, provided the executor is still referenced.
	 */
	@Override
	protected void finalize() {
		if (executor != null) {
			executor.shutdown();
		}
	}

	/**
	 * Any size or format change schedules a fresh draw.
	 */
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
		refresh();
	}

	/**
	 * Registers a load listener that draws and marks the map as loaded. If an earlier surface
	 * already saw the map load, it draws at once.
	 */
	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		map.setMapLoadedListener(new MapLoadedListener() {
			@Override
			public void onMapLoaded() {
				refresh();
				mapLoaded = true;
			}
		});

		if (mapLoaded) {
			refresh();
		}

	}

	/**
	 * Static, so every DynamicView shares it. addElement sends non-animated elements to the
	 * dataset once the count is at or above it, while query and removeElement look in the dataset
	 * only when the count is strictly greater. Each animated element accepted past the limit
	 * raises it by one, which keeps that element in memory.
	 */
	static int elementThreshold = 100000;

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
	}

	/**
	 * Runs on the executor thread. It forces a re-query, syncs the view size, then clears the
	 * locked canvas to transparent and draws on it. A null canvas, as when the surface is not
	 * ready, schedules another attempt instead of drawing. The canvas is posted back on the normal
	 * path, the invisible path and when drawAll throws an Exception.
	 */
	private void drawToSurface() {
		needsRedraw = true;
		int height = getHeight();
		setViewSize(getWidth(), height);

		Canvas canvas = holder.lockCanvas();
		if (canvas == null) {
			refresh();
			return;
		}
		if (!visible) {
			canvas.drawColor(0, PorterDuff.Mode.CLEAR);
			holder.unlockCanvasAndPost(canvas);
			return;
		}

		canvas.drawColor(0, PorterDuff.Mode.CLEAR);

		try {
			renderManager.drawAll(canvas);
		} catch (Exception ex) {
			
			holder.unlockCanvasAndPost(canvas);
			return;
		}

		holder.unlockCanvasAndPost(canvas);
	}
	
	/**
	 * Draws a frame onto the caller's canvas without clearing it first.
	 */
	private void renderTo(Canvas canvas)
	{
		renderManager.drawAll(canvas);
	}
	
	/**
	 * Alternates between two buffers. When the finger was lifted or a redraw is flagged, it clears
	 * one buffer canvas, copies mShowingBmp into it and hands the matching buffer bitmap to the
	 * map control. It then flips mIsDrawingBmpLeft so the next call fills the other buffer. It
	 * returns early if any of the three bitmaps or canvases is missing; the can parameter is never
	 * drawn on.
	 */
	public void drawBuf(Canvas can) {
		if(dynParams.mShowingCanvasBuf == null || dynParams.mShowingCanvasBuf2 == null
				|| dynParams.mShowingBmp == null)
			return;

		if (dynParams.isActionUp || dynParams.bReDraw) {
			if (dynParams.mIsDrawingBmpLeft) {
				dynParams.mShowingCanvasBuf.drawColor(Color.TRANSPARENT,
						PorterDuff.Mode.CLEAR);
				dynParams.mShowingCanvasBuf
						.drawBitmap(dynParams.mShowingBmp, 0, 0, paint);

				InternalMapControl.updateDynBuffer(mapControl, dynParams.mShowingBmpBuf, 0);

				dynParams.mIsDrawingBmpLeft = false;
			} else {
				dynParams.mShowingCanvasBuf2.drawColor(Color.TRANSPARENT,
						PorterDuff.Mode.CLEAR);
				dynParams.mShowingCanvasBuf2
						.drawBitmap(dynParams.mShowingBmp, 0, 0, paint);

				InternalMapControl.updateDynBuffer(mapControl, dynParams.mShowingBmpBuf2, 0);

				dynParams.mIsDrawingBmpLeft = true;
			}
		}

	}
	
	/**
	 * Needs a bound map control and a shared canvas. It renders straight into mShowingCannvas,
	 * then sets bReDraw so drawBuf copies the result into the next buffer without waiting for a
	 * finger lift.
	 */
	void redrawBuffer(){
		if (mapControl == null || dynParams.mShowingCannvas == null) return;
		renderTo(dynParams.mShowingCannvas);
		dynParams.bReDraw = true;
		drawBuf(dynParams.mShowingCannvas);
	}
	
	void pauseBufferAnimation(){
		dynParams.m_bPauseAnimation = true;
	}
	
	void resumeBufferAnimation(){
		dynParams.m_bPauseAnimation = false;
	}
	
	/**
	 * Ignored until a map control is bound.
	 */
	void setAnimating(boolean isDoAnimating){
		if (mapControl != null)
			dynParams.mIsDoAnimating = isDoAnimating;
	}
	
	public boolean isCacheEnabled(){
		return dynParams.mCacheEnabled;
	}
	
	/**
	 * Also flags a buffer redraw, so cached frames drop or restore the layer.
	 */
	public void setVisible(boolean visible) {
		this.visible = visible;
		dynParams.bReDraw = true;
		refresh();
	}

	public boolean isVisible() {
		return this.visible;
	}

	/**
	 * Values outside 0 to 255 are ignored without error. A valid alpha goes to the drawer and
	 * flags a buffer redraw but does not schedule a surface draw.
	 */
	public void setViewAlpha(int alpha) {
		if (alpha < 0 || alpha > 255) {
			return;
		}

		drawer.setAlpha(alpha);

		dynParams.bReDraw = true;
	}

	public int getViewAlpha() {
		int result = 0;
		result = drawer.getAlpha();
		return result;
	}

	/**
	 * Clears only the view's own surface; elements stay in storage and come back on the next draw.
	 */
	public void clearLocalCanvas() {
		if(holder == null)
			return;
		
		Canvas canvas = holder.lockCanvas();
		if (canvas == null) {
			return;
		}

		canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);

		holder.unlockCanvasAndPost(canvas);

		invalidate();
	}

	@Override
	public void run() {
		drawToSurface();
	}

	/**
	 * Requests one more frame. With caching on, the request goes to the shared task queue in
	 * dynParams; otherwise this view is submitted to the executor and its future is recorded.
	 * Finished futures are removed first, walking backwards so index shifts skip nothing. Nothing
	 * happens while dynParams is null.
	 */
	private void scheduleDraw() {

	    if(dynParams == null)
	        return;
	    
		if (dynParams.mCacheEnabled) {

			if (dynParams != null) {
				dynParams.addTask();
			}

		} else {
			Future<?> future = executor
					.submit(this);
			synchronized (lock) {
				// futures is null after dispose; the job then still runs but is not tracked.
				if (futures != null) {
					for (int i = futures.size() - 1; i >= 0; i--) {
						if (futures.get(i).isDone()) {
							futures.remove(i);
						}
					}
					futures.add(future);
				}
			}
		}
	}
	
	/**
	 * Draws the layer into the caller's canvas when asked to, when the map's view bounds differ
	 * from those recorded by processBuf_DrawBuf, or while an element is animating. Needs both
	 * dynParams and a bound map control.
	 */
	public void paint(Canvas canvas ,boolean needDraw){
		boolean _needDraw = needDraw;
		
		needsRedraw = true;
		int height = getHeight();
		setViewSize(getWidth(), height);

		if (!dynParams.mCurDrawBounds.equals(mapControl.getMap().getViewBounds())) {
			_needDraw = true;
		}
		if (dynParams.mIsDoAnimating) {
			_needDraw = true;
		}

		if (_needDraw)
			drawFrame(canvas);
	}
	
	/**
	 * Uses the same trigger rules as paint, but the draw step copies the frame into the
	 * alternating buffers instead of rendering elements.
	 */
	public void paintBuf(Canvas canvas ,boolean needDraw){
		boolean _needDraw = needDraw;

		needsRedraw = true;
		int height = getHeight();
		setViewSize(getWidth(), height);

		if (!dynParams.mCurDrawBounds.equals(mapControl.getMap()
				.getViewBounds())) {
			_needDraw = true;
		}
		if (dynParams.mIsDoAnimating) {
			_needDraw = true;
		}

		if (_needDraw)
			processBuf_DrawBuf(canvas);
	}
	
	/**
	 * Skipped while painting is forbidden, as after pauseAnimation. After the copy it records the
	 * current view bounds, so paint and paintBuf can skip unchanged views, and passes the bounds
	 * last used for querying to the map.
	 */
	public void processBuf_DrawBuf(Canvas canvas){
		if(dynParams.mShowingCanvasBuf == null || dynParams.mShowingCanvasBuf2 == null
				|| dynParams.mShowingBmp == null)
			return;
		if(!dynParams.isForbidPaint){
			drawBuf(canvas);
			dynParams.mCurDrawBounds = mapControl.getMap().getViewBounds();
			InternalMap.setDynPaintBounds(map, dynParams.mCurPaintBounds);
		}
	}

	/**
	 * Renders into the given canvas only when the buffers exist, the layer is visible and painting
	 * is allowed; the canvas is not cleared here.
	 */
	private void drawFrame(Canvas canvas) {
		if(dynParams.mShowingCanvasBuf == null || dynParams.mShowingCanvasBuf2 == null
				|| dynParams.mShowingBmp == null)
			return;
		
		if (!visible) {
			return;
		}

		if(!dynParams.isForbidPaint)
			renderTo(canvas);
	}

	/**
	 * Builds the internal detector that turns raw touches into taps and long presses. onDown
	 * returns true so the detector keeps tracking the gesture and can report them.
	 */
	private void initGestureDetector() {
		internalGestureDetector = new GestureDetector(context,
				new GestureDetector.SimpleOnGestureListener() {

					// Looks for a chart in a 200-pixel square centred on the touch and returns the
					// first chart in query order, or null. The corners use y plus and minus 100 in
					// the same order as the other hit boxes here.
					private DynamicChart findChartAt(MotionEvent e) {
						float x = e.getX();
						float y = e.getY();

						int left = (int) (x - 100);
						int top = (int) (y + 100);
						int right = (int) (x + 100);
						int bottom = (int) (y - 100);

						Point leftTop = new Point(left, top);
						Point rightBottom = new Point(right, bottom);

						Point2D leftPoint2D = map.pixelToMap(leftTop);
						Point2D rightPoint2D = map.pixelToMap(rightBottom);

						Rectangle2D rect = new Rectangle2D(leftPoint2D,
								rightPoint2D);

						List<DynamicElement> results = query(rect);

						if (results == null) {
							return null;
						}

						for (DynamicElement element : results) {
							if (element instanceof DynamicChart) {
								return (DynamicChart) element;
							}
						}
						return null;
					}

					// A chart under the finger takes the tap; otherwise the tap goes to the normal
					// hit test as a click. The tap is always reported as consumed.
					@Override
					public boolean onSingleTapUp(MotionEvent e) {

						DynamicChart chart = findChartAt(e);
						if (chart != null) {
							chart.onClick(e.getX(), e.getY());
							return true;
						}

						dispatchTouch(e, 1);
						
						return true;
					}

					// Long presses skip the chart check and go straight to the hit test as type 2.
					@Override
					public void onLongPress(MotionEvent e) {
						
						dispatchTouch(e, 2);
						
						super.onLongPress(e);
					}

					@Override
					public boolean onDown(MotionEvent e) {		
						return true;
					}

				});
	}

	@Override
	protected void onConfigurationChanged(Configuration newConfig) {
		configChanged = true;
		super.onConfigurationChanged(newConfig);
	}

	/**
	 * A null argument is ignored, so the current dataset cannot be cleared this way.
	 */
	public void setDatasetVector(DatasetVector vector) {
		if (vector == null) {
			return;
		}

		dataset = vector;
	}

	// 放入一个配置好的矢量对象

	private Recordset recordset = null;

	/**
	 * Appends one element to the overflow dataset. The dynamic recordset is opened once and reused
	 * for every insert; createDynamicDataset also sets it. The geometry is added and committed,
	 * disposed, then the element's style is written to the new record. Only a successful add
	 * raises the storage count. An element with no geometry, such as a chart, is not stored and
	 * returns false.
	 */
	private boolean insertElement(DatasetVector vector, DynamicElement element) {
		if (vector == null) {
			return false;
		}

		if (element == null) {
			return false;
		}

		if (recordset == null) {
			recordset = vector.getRecordset(false, CursorType.DYNAMIC);
		}

		if (recordset == null) {
			return false;
		}

		Geometry geometry = toGeometry(element);
		if (geometry == null) {
			return false;
		}
		boolean result = recordset.addNew(geometry);
		recordset.update();

		geometry.dispose();

		saveStyle(element, recordset);

		dynParams.bReDraw = true;

		if (result) {
			storage.increaseCount();
			return true;
		}

		return false;
	}

	/**
	 * Maps an element's ID to the dataset's SmID by subtracting elementThreshold and adding one;
	 * for example, ID 100004 with the default threshold becomes SmID 5. It then deletes the
	 * matching record. A successful delete lowers the storage count and returns before the redraw
	 * flag line, which removeElement has already set.
	 */
	private boolean deleteElement(DatasetVector vector, DynamicElement element) {
		if (vector == null) {
			return false;
		}

		if (element == null) {
			return false;
		}

		int id = element.getID() - elementThreshold + 1;

		QueryParameter parameter = new QueryParameter();
		parameter.setAttributeFilter("SmID=" + String.valueOf(id));
		parameter.setCursorType(CursorType.DYNAMIC);

		Recordset result = vector.query(parameter);
		if (result != null) {
			result.edit();

			if (result.delete()) {
				storage.decreaseCount();
				return true;
			}
		}
		dynParams.bReDraw = true;

		return false;
	}

	/**
	 * Builds fresh elements, with their stored styles, from every dataset record in the bounds.
	 * Returns null for empty bounds and an empty list when no record matches.
	 */
	private List<DynamicElement> queryDatasetElements(DatasetVector vector,
			Rectangle2D bounds) {
		List<DynamicElement> result = new ArrayList<DynamicElement>();

		if (bounds.isEmpty()) {
			return null;
		}

		Recordset recordset = vector.query(bounds, CursorType.STATIC);

		if (recordset.getRecordCount() < 1) {
			return result;
		}

		for (int i = 0; i < recordset.getRecordCount(); i++) {
			Geometry geometry = recordset.getGeometry();
			DynamicElement element = toElement(geometry);

			loadStyle(recordset, element);

			result.add(element);

			geometry.dispose();
			recordset.moveNext();
		}

		recordset.close();
		recordset.dispose();

		return result;
	}

	/**
	 * Feeds every dataset record inside the bounds to the polymerAdapter field as a plain element,
	 * without loading its style. Returns false for empty bounds or no records and true otherwise;
	 * drawAll passes that same field as the adapter.
	 */
	private boolean polymerizeDataset(DatasetVector vector, Rectangle2D bounds,
			PolymerAdapter adapter) {
		if (bounds.isEmpty()) {
			return false;
		}

		Recordset recordset = vector.query(bounds, CursorType.STATIC);

		if (recordset.getRecordCount() < 1) {
			return false;
		}

		for (int i = 0; i < recordset.getRecordCount(); i++) {
			Geometry geometry = recordset.getGeometry();
			DynamicElement element = toElement(geometry);

			polymerAdapter.addElement(element);

			geometry.dispose();
			recordset.moveNext();
		}

		recordset.close();
		recordset.dispose();

		return true;
	}

	/**
	 * Converts an element to a storable geometry according to its type. A point uses its first map
	 * point, a line uses all points, and a region uses all points with the first repeated at the
	 * end. Text becomes a single unrotated part at the first point. Chart types build no geometry,
	 * so they, like any unlisted type, return null.
	 */
	private Geometry toGeometry(DynamicElement element) {
		GeoPoint point;
		GeoLine line;
		GeoRegion region;
		GeoText text;
		Geometry geometry = null;

		ElementType elementType = element.getType();

		if (elementType == ElementType.POINT) {
			DynamicPoint pointArrayList = (DynamicPoint) element;
			Point2D point2D = pointArrayList.getGeoPoints().getItem(0);
			point = new GeoPoint(point2D);
			geometry = point;
		} else if (elementType == ElementType.LINE) {
			DynamicLine lineArrayList = (DynamicLine) element;
			Point2Ds geoLinePoint2Ds = new Point2Ds();
			for (int i = 0; i < lineArrayList.getGeoPoints().getCount(); i++) {
				geoLinePoint2Ds.add(lineArrayList.getGeoPoints().getItem(i));
			}
			line = new GeoLine(geoLinePoint2Ds);
			geometry = line;
		} else if (elementType == ElementType.POLYGON) {
			DynamicPolygon regionArrayList = (DynamicPolygon) element;
			Point2Ds geoLinePoint2Ds = new Point2Ds();
			for (int i = 0; i < regionArrayList.getGeoPoints().getCount(); i++) {
				geoLinePoint2Ds.add(regionArrayList.getGeoPoints().getItem(i));
			}

			// 将首点添加到末尾以闭合面
			geoLinePoint2Ds.add(regionArrayList.getGeoPoints().getItem(0));
			region = new GeoRegion(geoLinePoint2Ds);
			geometry = region;
		} else if (elementType == ElementType.TEXT) {
			DynamicText dynamicText = (DynamicText) element;
			Point2D anchorPoint = dynamicText.getGeoPoints().getItem(0);
			String textStr = dynamicText.getText();
			TextPart part = new TextPart();
			part.setText(textStr);
			part.setRotation(0);
			part.setAnchorPoint(anchorPoint);

			text = new GeoText(part);
			part.dispose();

			geometry = text;
		} else if (elementType == ElementType.LineChar) {
			DynLineChart chart = (DynLineChart) element;

		} else if (elementType == ElementType.BarChart) {
			DynBarChart chart = (DynBarChart) element;

		} else if (elementType == ElementType.PieChart) {
			DynPieChart chart = (DynPieChart) element;

		}
		return geometry;
	}

	/**
	 * Reverses toGeometry for the four stored geometry kinds; any other geometry type gives null,
	 * which loadStyle ignores.
	 */
	private DynamicElement toElement(Geometry geometry) {

		GeometryType type = geometry.getType();
		DynamicElement element = null;

		if (type == GeometryType.GEOPOINT) {
			GeoPoint point = (GeoPoint) geometry;
			element = new DynamicPoint();
			element.fromGeometry(point);
		} else if (type == GeometryType.GEOLINE) {
			GeoLine line = (GeoLine) geometry;
			element = new DynamicLine();
			element.fromGeometry(line);
		} else if (type == GeometryType.GEOREGION) {
			GeoRegion region = (GeoRegion) geometry;
			element = new DynamicPolygon();
			element.fromGeometry(region);
		} else if (type == GeometryType.GEOTEXT) {
			GeoText text = (GeoText) geometry;
			element = new DynamicText();
			element.fromGeometry(text);
		}

		return element;
	}

	/**
	 * Writes the element's style into the current record, one edit and update per field. Bitmaps,
	 * user data and listeners are stored as their hashCode and kept in the matching map so
	 * loadStyle can find the object again. Numbers are written only when set: floats above
	 * tolerance, and colors or alpha other than 0. A real 0 therefore stays at the field default
	 * of 0 and reads back as unset.
	 */
	private void saveStyle(DynamicElement element, Recordset recordset) {
		if (element == null) {
			return;
		}

		if (recordset == null) {
			return;
		}

		DynamicStyle style = element.getStyle();
		if (style == null)
			return;
		Bitmap bitmap = style.getBackground();
		if (bitmap != null) {
			setInt64Value(recordset, "BitmapPtrValue", bitmap.hashCode());

			if (!bitmapRefs.containsKey(bitmap.hashCode())) {
				bitmapRefs.put((long) bitmap.hashCode(), bitmap);
			}
		}

		Object userData = element.getUserData();

		if (userData != null) {
			setInt64Value(recordset, "UserDataPtrValue", userData.hashCode());

			if (!userDataRefs.containsKey(userData.hashCode())) {
				userDataRefs.put((long) userData.hashCode(), userData);
			}
		}

		DynamicElement.OnClickListener listenner = element
				.getOnClickListenner();

		if (listenner != null) {
			setInt64Value(recordset, "ListenerValue", listenner.hashCode());

			if (!listenerRefs.containsKey(listenner.hashCode())) {
				listenerRefs.put((long) listenner.hashCode(), listenner);
			}
		}

		float size = style.getSize();
		if (Math.abs(size) > tolerance) {
			setDoubleValue(recordset, "LineWidth", size);
		}

		float angle = style.getAngle();
		if (Math.abs(angle) > tolerance) {
			setDoubleValue(recordset, "Angle", angle);
		}

		float scale = style.getScale();
		if (Math.abs(scale) > tolerance) {
			setDoubleValue(recordset, "Scale", scale);
		}

		int color = style.getLineColor();
		if (color != 0) {
			setInt64Value(recordset, "LineColor", color);
		}

		color = style.getBackColor();
		if (color != 0) {
			setInt64Value(recordset, "BackColor", color);
		}

		color = style.getTextColor();
		if (color != 0) {
			setInt64Value(recordset, "TextColor", color);
		}

		int alpha = style.getAlpha();
		if (alpha != 0) {
			setInt64Value(recordset, "Alpha", alpha);
		}
	}

	/**
	 * Builds a new style from the current record, mirroring saveStyle. Zero or near-zero values
	 * leave the style default in place, and hash keys are looked up in the reference maps, so a
	 * key with no entry leaves that part unset. The angle is truncated to an int, so 12.7 becomes
	 * 12. The new style replaces any style the element had.
	 */
	private void loadStyle(Recordset recordset, DynamicElement element) {
		if (recordset == null) {
			return;
		}

		if (element == null) {
			return;
		}

		DynamicStyle style = new DynamicStyle();

		long bitmapRef = recordset.getInt64("BitmapPtrValue");
		long userRef = recordset.getInt64("UserDataPtrValue");
		long listenerRef = recordset.getInt64("ListenerValue");
		long lineColorValue = recordset.getInt64("LineColor");
		long backColorValue = recordset.getInt64("BackColor");
		long textColorValue = recordset.getInt64("TextColor");
		long alpha = recordset.getInt64("Alpha");
		double lineWidth = recordset.getDouble("LineWidth");
		double angle = recordset.getDouble("Angle");
		double scale = recordset.getDouble("Scale");

		if (bitmapRef != 0 && bitmapRefs.containsKey(bitmapRef)) {
			style.setBackground(bitmapRefs.get(bitmapRef));
		}

		if (userRef != 0 && userDataRefs.containsKey(userRef)) {
			element.setUserData(userDataRefs.get(userRef));
		}

		if (listenerRef != 0 && listenerRefs.containsKey(listenerRef)) {
			element.setOnClickListenner(listenerRefs.get(listenerRef));
		}

		if (lineColorValue != 0) {
			style.setLineColor((int) lineColorValue);
		}

		if (backColorValue != 0) {
			style.setBackColor((int) backColorValue);
		}

		if (textColorValue != 0) {
			style.setTextColor((int) textColorValue);
		}

		if (alpha != 0) {
			style.setAlpha((int) alpha);
		}

		if (Math.abs(lineWidth) > tolerance) {
			style.setSize((float) lineWidth);
		}

		if (Math.abs(angle) > tolerance) {
			style.setAngle((int) angle);
		}

		if (Math.abs(scale) > tolerance) {
			style.setScale((float) scale);
		}

		element.setStyle(style);
	}

	/**
	 * Adds a required INT64 field with default 0 and reports whether the field list accepted it,
	 * that is, returned an index other than -1.
	 */
	private boolean addInt64Field(DatasetVector vector, String name) {
		if (vector == null) {
			return false;
		}

		long value = 0;

		FieldInfos infos = vector.getFieldInfos();

		FieldInfo info = new FieldInfo();
		info.setCaption("INT64");
		info.setName(name);
		info.setDefaultValue(String.valueOf(value));
		info.setRequired(true);
		info.setType(FieldType.INT64);
		int index = infos.add(info);
		info.dispose();

		if (index != -1) {

			return true;
		}

		return false;
	}

	/**
	 * Double counterpart of addInt64Field, with default "0".
	 */
	private boolean addDoubleField(DatasetVector vector, String name) {
		if (vector == null) {
			return false;
		}

		FieldInfos infos = vector.getFieldInfos();

		FieldInfo info = new FieldInfo();
		info.setCaption("Double");
		info.setName(name);
		info.setDefaultValue("0");
		info.setRequired(true);
		info.setType(FieldType.DOUBLE);
		int index = infos.add(info);
		info.dispose();

		if (index != -1) {

			return true;
		}

		return false;
	}

	/**
	 * Wraps one field write in edit and update on the current record. The result reflects only
	 * setFieldValue.
	 */
	private boolean setInt64Value(Recordset recordset, String name, long value) {
		if (recordset == null) {
			return false;
		}

		recordset.edit();
		boolean result = recordset.setFieldValue(name, value);
		recordset.update();

		if (result) {
			return true;
		}

		return false;
	}

	private boolean setDoubleValue(Recordset recordset, String name,
			double value) {
		if (recordset == null) {
			return false;
		}

		recordset.edit();
		boolean result = recordset.setFieldValue(name, value);
		recordset.update();

		if (result) {
			return true;
		}

		return false;
	}

	/**
	 * Creates a fresh overflow store. It deletes any datasource file at dataPath and its .udd
	 * companion, creates a new datasource in a new Workspace, and makes a CAD dataset named
	 * DynamicLyn with the integer and double style fields. It then opens the shared insert
	 * recordset on it. If the datasource or dataset cannot be created it returns false and
	 * this.dataset keeps its old value.
	 */
	private boolean createDynamicDataset() {
		Workspace workspace = new Workspace();
		Datasources datasources = workspace.getDatasources();

		DatasourceConnectionInfo connectionInfo = new DatasourceConnectionInfo();
		connectionInfo.setEngineType(EngineType.UDB);
		connectionInfo.setServer(dataPath);

		File file = new File(dataPath);
		if (file.exists()) {
			file.delete();

			// The path is split at dots and the first piece gets the new suffix, so a/b.udb gives
			// a/b.udd.
			String[] arrary = dataPath.split("\\.");
			arrary[0] += ".udd";
			file = new File(arrary[0]);

			if (file.exists()) {
				file.delete();
			}
		}

		Datasource datasource = datasources.create(connectionInfo);

		if (datasource == null) {
			return false;
		}

		DatasetVectorInfo info = new DatasetVectorInfo();
		info.setName("DynamicLyn");
		info.setType(DatasetType.CAD);

		if (datasource.getDatasets().get("DynamicLyn") != null) {
			datasource.getDatasets().delete("DynamicLyn");
		}

		Dataset dataset = datasource.getDatasets().create(info);
		if (dataset == null) {
			return false;
		}
		this.dataset = (DatasetVector) dataset;

		addInt64Field(this.dataset, "BitmapPtrValue");
		addInt64Field(this.dataset, "UserDataPtrValue");
		addInt64Field(this.dataset, "ListenerValue");
		addInt64Field(this.dataset, "LineColor");
		addInt64Field(this.dataset, "BackColor");
		addInt64Field(this.dataset, "TextColor");
		addInt64Field(this.dataset, "Alpha");
		addDoubleField(this.dataset, "LineWidth");
		addDoubleField(this.dataset, "Angle");
		addDoubleField(this.dataset, "Scale");

		recordset = this.dataset.getRecordset(false, CursorType.DYNAMIC);

		return recordset != null;
	}

	void discardElement(DynamicElement element) {
		storage.discardElement(element);
	}

	// 添加一个配置好的矢量对象
	public void addElement(DynamicElement element) {

		// Elements with no map points are ignored. Below elementThreshold an element goes into
		// storage. At or above it, nothing is added while caching is on. Otherwise animated
		// elements still go into storage and raise the threshold by one, and the rest are written
		// to the overflow dataset, which is created when first needed. Each accepted element is
		// linked to this view. Any call that reaches the end flags a buffer redraw and stops the
		// shared timer.
		if (element.getGeoPoints().getCount() < 1) {
			return;
		}

		if (storage.getCount() >= elementThreshold) {
			if (dynParams.mCacheEnabled)
				return;
			if (element.haveAnimator()) {
				if (storage.addElement(element)) {
					element.setDynamicView(this);
					elementThreshold++;
				}
			} else {
				if (dataset == null) {
					createDynamicDataset();
				}
				if (insertElement(dataset, element)) {
					element.setDynamicView(this);
				}
			}
		} else {
			if (storage.addElement(element)) {
				element.setDynamicView(this);
			}
		}
		dynParams.bReDraw = true;
		//如果是添加必然要一直画
		dynParams.stopTimer();
	}

	/**
	 * Passes the index to storage and flags a buffer redraw.
	 */
	void reorderElement(int index) {
		storage.reorderElement(index);
		dynParams.bReDraw = true;
	}

	void dropElementAt(int index) {
		storage.dropElementAt(index);
		dynParams.bReDraw = true;
	}

	// 文本对象的点击检测，命中返回true
	private boolean dispatchTextTouch(MotionEvent event, int type) {

		// Text gets its own hit test first. The query box reaches 800 dp left and 100 dp down from
		// the touch, and 10 dp right and up, since the text box built below extends right and
		// upward from its anchor. The first text element whose padded screen box contains the
		// touch wins.
		int ptWidth = dpToPx(800);
		int ptHeight = dpToPx(10);
		int ptR = dpToPx(100);

		float x = event.getX();
		float y = event.getY();

		Point sPoint = new Point((int) (x), (int) (y));
		Point sPointText = new Point((int) (x - ptWidth), (int) (y + ptR));
		Point sPointPoint = new Point((int) (x + ptHeight), (int) (y
				- ptHeight));
		Point2D pPointText = map.pixelToMap(sPointText);
		Point2D pPointPoint = map.pixelToMap(sPointPoint);
		Rectangle2D viewBounds = new Rectangle2D(pPointText, pPointPoint);

		List<DynamicElement> listItem = query(viewBounds);
		if (listItem.isEmpty()) {
			return false;
		}

		int ihot = -1;
		int subCount = listItem.size();
		int index = 0;

		for (index = 0; index < subCount; index++) {
			Point2Ds mapPointsItem = listItem.get(index).getGeoPoints();
			ElementType curTypeItem = listItem.get(index).getType();
			switch (curTypeItem) {
			case TEXT: {
				DynamicStyle ds = listItem.get(index).getStyle();
				String text = ((DynamicText) listItem.get(index)).getText();
				if (text == null || text.length() == 0)
					continue;
				if (ds != null) {
					TextPaint textPaint = new TextPaint();
					textPaint
							.setTextSize(ds.getSize() < 5.0 ? 20 : ds.getSize());
					Rect r = new Rect();
					textPaint
							.getTextBounds(text, 0, text.length() - 1, r);
					if (mapPointsItem.getCount() > 0) {
						Point2D mapPoint = mapPointsItem.getItem(0);
						Point scPoint = map.mapToPixel(mapPoint);
						// The box runs from 10 pixels left of and below the anchor to the text
						// width plus 10 to the right and the text height plus 10 upward. For 40 by
						// 12 text anchored at (100, 200), the box spans x 90 to 150 and y 178 to
						// 210.
						Point scLeftTop = new Point(scPoint.getX() - 10,
								scPoint.getY() + 10);
						Point scLeftBottom = new Point(scPoint.getX() + 10
								+ r.width(), scPoint.getY() + 10);
						Point scRightBottom = new Point(scPoint.getX() + 10
								+ r.width(), scPoint.getY() - 10
								- r.height());
						Point scRightTop = new Point(scPoint.getX() - 10,
								scPoint.getY() - 10 - r.height());

						ArrayList<Point> pnts = new ArrayList<Point>();
						pnts.add(scLeftTop);
						pnts.add(scLeftBottom);
						pnts.add(scRightBottom);
						pnts.add(scRightTop);
						boolean isIn = GeoCalculator.isInPolygon(pnts,
								sPoint);
						if (isIn) {
							ihot = index;
							break;
						}
					}
				}
				break;
			}
			default:
				break;
			}
		}
		// The type codes match dispatchTouch. A down (3) also records the element, so the later up
		// event reaches it.
		if (ihot != -1) {
			DynamicElement theCur = listItem.get(ihot);
			if (theCur != null) {
				switch (type) {
				// 单击事件
				case 1: {
					theCur.onClick(x, y);
					break;
				}
				// 长按事件
				case 2: {
					theCur.onLongPress(x, y);
					break;
				}
				// 点下事件
				case 3: {
					theCur.onDown(x, y);
					pressedElement = theCur;
					elementGrabbed = true;
					break;
				}
				}
			}
		}
		if (ihot != -1)
			return true;
		else
			return false;
	}

	/**
	 * Finds which element a touch hits and calls its handler for the given type: 1 click, 2 long
	 * press, 3 down. Text is tried first. Otherwise elements are queried in a square of
	 * hitTestTolerance dp around the touch and measured in screen pixels. The nearest point wins
	 * if it is closer than 20 times density, then the nearest line under the same limit, then the
	 * last polygon in query order that contains the touch.
	 */
	private void dispatchTouch(MotionEvent event, int type) {
		if(dispatchTextTouch(event,type))
			return;
		
		int pointRadius = dpToPx(hitTestTolerance);

		float x = event.getX();
		float y = event.getY();

		Point sPoint = new Point((int) (x), (int) (y));

		Point sPointPoint = new Point((int) (x - pointRadius),
				(int) (y + pointRadius));
		Point sPointPoint1 = new Point((int) (x + pointRadius),
				(int) (y - pointRadius));
		Point2D mapLeftBottom = map.pixelToMap(sPointPoint);
		Point2D mapRightTop = map.pixelToMap(sPointPoint1);
		Rectangle2D viewBounds = new Rectangle2D(mapLeftBottom, mapRightTop);

		List<DynamicElement> list = query(viewBounds);

		if (!list.isEmpty()) {
			double point_curDis = -1;
			double line_curDis = -1;

			int index_Line = -1;
			int index_Point = -1;
			int index_Region = -1;

			double dis = 0.0;
			Point2Ds mapPoints = null;
			int subCount = list.size();

			ArrayList<Point> screenPoints;
			for (int i = 0; i < subCount; ++i) {
				mapPoints = list.get(i).getGeoPoints();
				screenPoints = map.convertToPiexl(mapPoints);
				ElementType enType = list.get(i).getType();
				switch (enType) {
				case POINT: {
					dis = GeoCalculator.distance(screenPoints.get(0),sPoint);
					if (dis < point_curDis || point_curDis < 0) {
						index_Point = i;
						point_curDis = dis;
					}
				}
					break;
				case LINE: {
					dis = GeoCalculator.distanceToLine(screenPoints, sPoint);
					if (dis < line_curDis || line_curDis < 0) {
						index_Line = i;
						line_curDis = dis;
					}
				}
					break;
				case POLYGON:
					boolean isIn = GeoCalculator.isInPolygon(screenPoints, sPoint);
					if (isIn) {
						index_Region = i;
					}
					break;
				default:
					break;
				}
			}
			DynamicElement theCur = null;
			// At density 2.0 the limit is 40 pixels, so a point 35 pixels away is hit, while one
			// 45 pixels away falls through to lines and polygons.
			if (index_Point != -1 && point_curDis < density * 20) {
				theCur = list.get(index_Point);

			} else if (index_Line != -1 && line_curDis < density * 20) {

				theCur = list.get(index_Line);
			} else if (index_Region != -1) {
				theCur = list.get(index_Region);

			}

			if (theCur != null) {
				switch (type) {
				case 1: {
					theCur.onClick(x, y);
					break;
				}
				case 2: {
					theCur.onLongPress(x, y);

					break;
				}
				case 3: {
					theCur.onDown(x, y);
					pressedElement = theCur;
					elementGrabbed = true;

					break;
				}
				}
			}

		}

	}

	/**
	 * Rejects negative sizes with IllegalStateException; equal sizes leave the fields as they are.
	 */
	private void setViewSize(int width, int height) {
		if (height < 0 || width < 0) {
			throw new IllegalStateException(
					"height or width can not be negative");
		}

		if (height != viewHeight || width != viewWidth) {
			viewHeight = height;
			viewWidth = width;
		}
	}

	/**
	 * Empties storage, cancels queued draw jobs without interrupting one already running, and
	 * purges them from the executor queue. With caching on, it then redraws the buffer so the
	 * cleared state shows. The overflow dataset is left as it is.
	 */
	public void clear() {
		if (storage != null) {
			storage.clear();
		}
		if (futures == null)
			return;

		synchronized (lock) {
			if (futures.size() != 0) {
				for (int i = 0; i < futures.size(); i++) {
					futures.get(i).cancel(false);
				}
				executor.purge();
				futures.clear();
			}
		}

		if (dynParams.mCacheEnabled)
			redrawBuffer();
	}

	/**
	 * Collects the elements in the bounds from memory and, when the count exceeds
	 * elementThreshold, from the dataset first. It then keeps only those whose geometry meets the
	 * bounds. Dataset elements are new objects built from records, not instances held in storage.
	 */
	public List<DynamicElement> query(Rectangle2D bounds) {
		List<DynamicElement> elems = null;

		if (storage.getCount() > elementThreshold) {
			elems = queryDatasetElements(dataset, bounds);

			if (elems.size() < 1) {
				elems = storage.queryByBounds(bounds);
			} else {
				List<DynamicElement> elements = storage
						.queryByBounds(bounds);

				for (int i = 0; i < elements.size(); i++) {
					elems.add(elements.get(i));
				}
			}

		} else {
			elems = storage.queryByBounds(bounds);
		}

		filterByRect(elems, bounds);

		return elems;
	}

	/**
	 * Removes lines and polygons whose geometry does not intersect the rectangle; points, text and
	 * other types are kept as the bounds query returned them. It walks from the end so removals do
	 * not shift items still to be visited, and each temporary geometry is disposed right away.
	 */
	private void filterByRect(List<DynamicElement> elems, Rectangle2D rect) {
		if (elems == null) {
			return;
		}

		if (elems.isEmpty()) {
			return;
		}

		Point2Ds geoRegionPoint2Ds = new Point2Ds();
		geoRegionPoint2Ds.add(new Point2D(rect.getLeft(), rect.getTop()));
		geoRegionPoint2Ds.add(new Point2D(rect.getRight(), rect.getTop()));
		geoRegionPoint2Ds.add(new Point2D(rect.getRight(), rect.getBottom()));
		geoRegionPoint2Ds.add(new Point2D(rect.getLeft(), rect.getBottom()));
		GeoRegion geoRegion = new GeoRegion(geoRegionPoint2Ds);

		Geometry geometry = null;
		boolean isIntersect = true;
		int subCount = elems.size();

		for (int i = subCount - 1; i >= 0; i--) {
			isIntersect = true;
			Point2Ds mapPoints = elems.get(i).getGeoPoints();
			ElementType type = elems.get(i).getType();

			switch (type) {
			case POINT:
				break;
			case LINE: {
				GeoLine geoLine = new GeoLine(mapPoints);
				geometry = geoLine;
				isIntersect = Geometrist.hasIntersection(geoRegion,
						geometry);

				break;
			}
			case POLYGON: {
				GeoRegion geoRegionTemp = new GeoRegion(mapPoints);
				geometry = geoRegionTemp;
				isIntersect = Geometrist.hasIntersection(geoRegion, geometry);
				break;
			}
			case TEXT:
				break;
			default:
				break;
			}
			if (!isIntersect) {
				elems.remove(i);
			}

			if (geometry != null) {
				geometry.dispose();
				geometry = null;
			}
		}

		geoRegion.dispose();
	}

	/**
	 * Above the threshold the dataset is tried first and storage only if that fails; otherwise
	 * only storage is used. The redraw flag is set whether or not anything was removed.
	 */
	public boolean removeElement(DynamicElement element) {
		boolean result = false;
		dynParams.bReDraw = true;
		if (storage.getCount() > elementThreshold) {
			result = deleteElement(dataset, element);

			if (!result) {
				result = storage.removeElement(element);
			}

		} else {
			result = storage.removeElement(element);
		}
		return result;
	}

	/**
	 * Removes from storage only.
	 */
	public boolean removeElement(int id) {
		dynParams.bReDraw = true;
		return storage.removeById(id);
	}

	public List<DynamicElement> query(int[] ids) {
		return storage.queryByIds(ids);
	}

	public DynamicElement query(int id) {
		return storage.queryById(id);
	}

	/**
	 * Treats an event as a repeat of the previous one when event time, action index and pointer
	 * count all match. A fresh copy of each event is kept for the next check.
	 */
	private boolean isDuplicateEvent(MotionEvent event) {
		if (lastEvent == null) {
			lastEvent = MotionEvent.obtain(event);
			return false;
		}

		if (lastEvent.getEventTime() == event.getEventTime()
				&& lastEvent.getActionIndex() == event.getActionIndex()
				&& lastEvent.getPointerCount() == event.getPointerCount()) {

			lastEvent = MotionEvent.obtain(event);
			return true;
		} else {
			lastEvent = MotionEvent.obtain(event);
		}

		return false;
	}

	private GestureDetector internalGestureDetector = null;

	/**
	 * A down event is hit-tested only when no element is grabbed, and an up event sends onUp to
	 * the grabbed element and releases it. Both detectors then see every event that is not a
	 * repeat. The method always returns false, so it never claims the event.
	 */
	private boolean handleTouch(MotionEvent event) {
		if (isDuplicateEvent(event)) {
			return false;
		}
		switch (event.getAction()) {

		case MotionEvent.ACTION_DOWN:

			if (!elementGrabbed) {
				dispatchTouch(event, 3);
			}

			break;
		case MotionEvent.ACTION_UP: {
			if (elementGrabbed) {
				if (pressedElement != null) {
					pressedElement.onUp(event.getX(), event.getY());
				}

				elementGrabbed = false;
				pressedElement = null;
			}
		}

			break;
		default:
			break;
		}

		internalGestureDetector.onTouchEvent(event);
		if (gestureDetector != null)
			gestureDetector.onTouchEvent(event);

		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return handleTouch(event);
	}

	/**
	 * A null detector is ignored, so an installed external detector cannot be removed this way.
	 */
	public void setGestureDetector(GestureDetector detector) {
		if (detector != null)
			gestureDetector = detector;
	}

	/**
	 * The usual way to request a redraw: it marks a re-query and schedules a frame.
	 */
	public void refresh() {
		needsRedraw = true;

		scheduleDraw();
	}

	/**
	 * Only elements in storage are started.
	 */
	public void startAnimation() {
		List<DynamicElement> list = storage.getElements();

		for (int i = 0; i < list.size(); i++) {
			DynamicElement element = list.get(i);
			element.startAnimation();
		}

		refresh();
	}

	/**
	 * Besides pausing each element, it forbids painting, which stops buffer copies and makes
	 * drawAll drop clustered points. It also pauses buffer animation, then schedules a frame.
	 */
	public void pauseAnimation() {
		List<DynamicElement> list = storage.getElements();

		for (int i = 0; i < list.size(); i++) {
			DynamicElement element = list.get(i);
			element.pauseAnimation();
		}
		
		dynParams.isForbidPaint = true;
		pauseBufferAnimation();
		refresh();
	}

	/**
	 * Reverses pauseAnimation: resumes each element, allows painting again and resumes buffer
	 * animation.
	 */
	public void continuAnimation() {
		List<DynamicElement> list = storage.getElements();

		for (int i = 0; i < list.size(); i++) {
			DynamicElement element = list.get(i);
			element.continueAnimation();
		}
		
		dynParams.isForbidPaint = false;
		resumeBufferAnimation();
		refresh();
	}

	public void stopAnimation() {
		List<DynamicElement> list = storage.getElements();

		for (int i = 0; i < list.size(); i++) {
			DynamicElement element = list.get(i);
			element.stopAnimation();
		}

		refresh();
	}
	
	/**
	 * Rounds to the nearest pixel: 10 dp at density 1.5 gives 15.5, which truncates to 15, and 10
	 * dp at density 2.75 gives 28.0, so 28.
	 */
	private int dpToPx(float value) {
		final float scale = context.getResources().getDisplayMetrics().density;

		return (int) (value * scale + 0.5f);
	}

	public boolean isPolymerize() {
		return polymerizeEnabled;
	}

	/**
	 * Takes effect on the next frame; with caching on it also flags a buffer redraw.
	 */
	public void setPolymerize(boolean polymerize) {
		polymerizeEnabled = polymerize;
		
		if(dynParams.mCacheEnabled)
			dynParams.bReDraw = true;
	}

	/**
	 * Starts at most one timer per id, ticking every 50 ms from now. Each tick shrinks the shared
	 * pan offset to 85 percent and schedules a frame; once both axes are under 1 the timer ends
	 * itself. Starting from 10 it takes 15 shrinking ticks, about 750 ms, to drop below 1.
	 */
	protected void onTimerStart(final int id) {
		Timer timer = timers.get(id);

		if (timer == null) {
			timer = new Timer();

			timer.schedule(new TimerTask() {

				@Override
				public void run() {

					if (Math.abs(dynParams.m_MapPanBuffer.x) < 1
							&& Math.abs(dynParams.m_MapPanBuffer.y) < 1) {
						onTimerEnd(id);
						scheduleDraw();
					} else {
						double offsetX = dynParams.m_MapPanBuffer.x;
						double offsetY = dynParams.m_MapPanBuffer.y;

						offsetX *= 0.85;
						offsetY *= 0.85;

						dynParams.m_MapPanBuffer.x = (float) offsetX;
						dynParams.m_MapPanBuffer.y = (float) offsetY;

						scheduleDraw();
					}

				}

			}, 0, 50);
		}

		// Runs even when a timer already existed, which leaves that entry unchanged.
		timers.put(id, timer);
	}

	/**
	 * Cancels the id's timer and leaves the id mapped to null, so a later onTimerStart creates a
	 * new one.
	 */
	protected void onTimerEnd(int id) {
		Timer timer = timers.get(id);

		if (timer != null) {
			timer.cancel();
		}

		timers.put(id, null);
	}

	/**
	 * Chooses the draw order in drawAll: true groups by type, false sorts by ID.
	 */
	public void setAutoSort(boolean autoSort) {
		autoSortEnabled = autoSort;
	}

	public boolean isAutoSort() {
		return autoSortEnabled;
	}

	private boolean autoSortEnabled = false;

	public static void addMapView(DynamicView dynamicView, MapView mapView) {
		dynamicView.bindMapView(mapView);
	}

	/**
	 * Also replaces dynParams with the view's shared parameters, which scheduleDraw and the
	 * buffered paths rely on.
	 */
	private void bindMapView(MapView mapView) {
		this.mapView = mapView;
		dynParams = mapView.getDynParams();
	}

	/**
	 * Layer order changes go through the bound MapView and return false without one; once a view
	 * is bound, each call flags a buffer redraw before the move.
	 */
	public boolean moveUp() {
		if (mapView == null) {
			return false;
		}

		dynParams.bReDraw = true;

		return InternalMapView.moveUp(mapView, this);
	}

	public boolean moveDown() {
		if (mapView == null) {
			return false;
		}

		dynParams.bReDraw = true;

		return InternalMapView.moveDown(mapView, this);
	}

	public boolean moveTop() {
		if (mapView == null) {
			return false;
		}

		dynParams.bReDraw = true;

		return InternalMapView.moveTop(mapView, this);
	}

	public boolean moveBottom() {
		if (mapView == null) {
			return false;
		}

		dynParams.bReDraw = true;

		return InternalMapView.moveBottom(mapView, this);
	}

	public List<DynamicElement> queryByTag(String tag) {
		return storage.queryByTag(tag);
	}

	/**
	 * Removes from storage only and returns the count storage reports.
	 */
	public int removeByTag(String tag) {
		dynParams.bReDraw = true;

		return storage.removeByTag(tag);
	}

	public boolean moveTo(int index) {
		if (mapView == null) {
			return false;
		}

		dynParams.bReDraw = true;

		return InternalMapView.moveTo(mapView, this, index);
	}

	/**
	 * -1 means no MapView is bound.
	 */
	public int getIndex() {
		if (mapView == null) {
			return -1;
		}

		return InternalMapView.getIndex(mapView, this);
	}

	/**
	 * Passed to the drawer's name pass on each frame.
	 */
	public void setAllNamesVisible(boolean isVisible) {
		allNamesVisible = isVisible;
	}

	public boolean isAllNamesVisible() {
		return allNamesVisible;
	}

	private boolean allNamesVisible = false;

	/**
	 * Shuts the view down. It clears storage and pending draws, removes its queued tasks before
	 * dropping the shared parameters, disposes storage, adapter, render manager and drawer,
	 * cancels pan timers, recycles the kept touch event and nulls the remaining references. The
	 * view cannot draw or take touches afterwards.
	 */
	public void dispose() {
		if (storage != null) {
			// clear reads dynParams, so it has to run before dynParams is dropped below.
			clear();
		}

		synchronized (lock) {
			if (futures != null) {
				futures.clear();
				futures = null;
			}
		}

		if (dynParams != null) {
			dynParams.removeAllTask();
			dynParams = null;
		}

		if (storage != null) {
			storage.dispose();
			storage = null;
		}

		if (bitmapRefs != null) {
			bitmapRefs.clear();
			bitmapRefs = null;
		}

		if (userDataRefs != null) {
			userDataRefs.clear();
			userDataRefs = null;
		}

		if (listenerRefs != null) {
			listenerRefs.clear();
			listenerRefs = null;
		}

		if (polymerAdapter != null) {
			polymerAdapter.dispose();
			polymerAdapter = null;
		}

		if (renderManager != null) {
			renderManager.release();
			renderManager = null;
		}

		if (drawer != null) {
			drawer.dispose();
			drawer = null;
		}

		if (paint != null) {
			paint.reset();
			paint = null;
		}

		if (bitmapRefs != null) {
			bitmapRefs.clear();
			bitmapRefs = null;
		}

		if (userDataRefs != null) {
			userDataRefs.clear();
			userDataRefs = null;
		}

		if (listenerRefs != null) {
			listenerRefs.clear();
			listenerRefs = null;
		}

		if (futures != null) {
			futures.clear();
			futures = null;
		}

		if (timers != null) {
			for (Timer timer : timers.values()) {
				if (timer != null) {
					timer.cancel();
				}
			}
			timers.clear();
			timers = null;
		}

		if (lastEvent != null) {
			lastEvent.recycle();
			lastEvent = null;
		}

		map = null;
		mapView = null;
		dynParams = null;
		context = null;
		holder = null;
		internalGestureDetector = null;
		gestureDetector = null;
		dataset = null;
		executor = null;
		mapControl = null;
		matrix = null;
		recordset = null;
		pressedElement = null;
	}

	/**
	 * Has no effect; caching is read from dynParams.mCacheEnabled.
	 */
	public void setCacheEnabled(boolean enabled) {
	}

}
