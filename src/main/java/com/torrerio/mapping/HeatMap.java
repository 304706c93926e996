/*
 * Draws a heat map over a map as a transparent surface, keeping points in an in-memory SQLite
 * table. On each draw, the renderer queries the points inside the map area currently on screen and
 * turns them into pixel positions. The overlay then paints them into a bitmap, which is drawn onto
 * the given canvas. Redraws are driven by the shared MapDynParams: refresh() marks the view dirty
 * and queues a task, and present/flush steps alternate between two buffer canvases before handing
 * a bitmap to MapControl. The constructor needs an opened map, MapControl and MapView are attached
 * through the static helpers, and dispose() closes the database and cancels the timers.
 */
package com.torrerio.mapping;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.torrerio.data.Point;
import com.torrerio.data.Point2D;
import com.torrerio.data.Point2Ds;
import com.torrerio.data.Rectangle2D;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 热力图 
 */
public class HeatMap extends SurfaceView implements SurfaceHolder.Callback {
    /**
     * Static entry point that lets code outside the instance attach a MapControl, which the
     * private bindMapControl then wires up.
     */
    protected static void addMapControl(HeatMap heatMap, MapControl mapControl) {
    	heatMap.bindMapControl(mapControl);
	}
    /**
     * Registers a refresh listener so that every map change goes through refresh(), which marks
     * the layer dirty and queues a redraw task.
     */
    private void bindMapControl(MapControl mapControl) {
    	this.mapControl = mapControl;
    	if(this.mapControl !=null){
    		this.mapControl.setRefreshListener(new RefreshListener() {
    			
    			@Override
    			public void mapRefresh() {
    				refresh();//地图改变时刷新
    			}
    		});
    	}
    	dynCount=this.mapControl.getDynCount();
	}
    /**
     * Point storage backed by an in-memory SQLite table in which each point is saved as a
     * degenerate rectangle (left equals right, top equals bottom), so a bounds query is a plain
     * range test.
     */
    class PointStore {
        private HashMap<Integer, WeightedPoint> weightedPoints = new HashMap<Integer, WeightedPoint>();
        private Set<Integer> ids = new HashSet<Integer>();
        /**
         * Goes up once per successful add call rather than once per inserted row, so count()
         * reports batches, and draw() skips rendering until at least one batch has been added.
         */
        private int pointCount = 0;
        private Integer nextId = new Integer(0);

        private SQLiteDatabase database = null;

        /**
         * The bounds argument is not used; the store always starts with an empty table.
         */
        public PointStore(Rectangle2D bounds) {
            database = createDatabase();
        }

        private SQLiteDatabase createDatabase() {
            // Passing null to SQLiteDatabase.create gives a database that lives only in memory, so
            // stored points are lost once it is closed.
            SQLiteDatabase db = SQLiteDatabase.create(null);
            db.execSQL("create table if not exists point(id integer,left double,top double,right double,bottom double,intensity double)");
            db.execSQL("create index ptindex on point(id,left,top,right,bottom,intensity)");
            return db;
        }

        /**
         * Inserts every point in one transaction with a fixed intensity of 1. If any insert
         * throws, the method returns false and endTransaction rolls back the whole batch, because
         * setTransactionSuccessful was never reached.
         */
        public boolean addPoints(List<Point2D> pts) {
            if (database == null)
                return false;

            database.beginTransaction();
            try {
                for (int i = 0; i < pts.size(); i++) {
                    Point2D point = pts.get(i);
                    int intensity = 1;
                    database.execSQL(
                            "insert into point(left,top,right,bottom,intensity) values(?,?,?,?,?)",
                            new Object[] { point.getX(), point.getY(),
                                    point.getX(), point.getY(), intensity });
                }
                // Only this call makes endTransaction commit; if the loop throws before it, none
                // of the rows are kept.
                database.setTransactionSuccessful();
            } catch (Exception ex) {
                return false;
            } finally {
                database.endTransaction();
            }

            pointCount++;
            return true;
        }

        /**
         * Same as addPoints, but each row takes the intensity carried by its WeightedPoint instead
         * of 1.
         */
        public boolean addWeightedPoints(List<WeightedPoint> pts) {
            if (database == null)
                return false;

            database.beginTransaction();
            try {
                for (int i = 0; i < pts.size(); i++) {
                    WeightedPoint weighted = pts.get(i);
                    Point2D point = weighted.mapPoint;
                    database.execSQL(
                            "insert into point(left,top,right,bottom,intensity) values(?,?,?,?,?)",
                            new Object[] { point.getX(), point.getY(),
                                    point.getX(), point.getY(),
                                    weighted.intensity });
                }
                database.setTransactionSuccessful();
            } catch (Exception ex) {
                return false;
            } finally {
                database.endTransaction();
            }

            pointCount++;
            return true;
        }

        public int count() {
            return pointCount;
        }

        /**
         * Deletes every row and resets the counter to zero, so the next draw returns early until
         * new data is added.
         */
        public void clear2() {
        	if (database == null)
                return;
            database.execSQL("delete from point");
            weightedPoints.clear();
            ids.clear();
            pointCount = 0;
        }

        /**
         * Returns the stored points whose map coordinates fall within the given bounds, or null
         * when the database has been closed.
         */
        public List<WeightedPoint> queryPoints(Rectangle2D bounds) {
            List<WeightedPoint> pts_in_map = new ArrayList<WeightedPoint>();

            if (database == null)
                return null;

            // The values are bound in the order right, left, bottom, top. Because each row has
            // left equal to right and top equal to bottom, the query reduces to bounds.left <= x
            // <= bounds.right and bounds.bottom <= y <= bounds.top. For example, bounds
            // (0,0)-(10,10) with bottom 0 and top 10 accept the point (3,7).
            String l = "" + bounds.getRight();
            String r = "" + bounds.getLeft();
            String t = "" + bounds.getBottom();
            String b = "" + bounds.getTop();

            Cursor cur = database
                    .rawQuery("select left,top,intensity from point where left<=? and right>=? and top>=? and bottom<=?",
                            new String[] { l, r, t, b });
            // Reads the columns by position: 0 is x, 1 is y and 2 is intensity, as in the select
            // list.
            for (; cur.moveToNext();) {
                double x = cur.getDouble(0);
                double y = cur.getDouble(1);
                double intensity = cur.getDouble(2);
                pts_in_map.add(new WeightedPoint(new Point2D(x, y), intensity));
            }
            cur.close();

            return pts_in_map;
        }

        /**
         * Closes the database when the store is garbage collected if close() was never called;
         * close() nulls the reference, so the database is not closed twice.
         */
        @Override
        protected void finalize() throws Throwable {
            if (database != null) {
                database.close();
                database = null;
            }
            super.finalize();
        }
        
        public void close() {
            if (database != null) {
                database.close();
                database = null;
            }
        }
    }

    /**
     * 简单的热力图绘制器
     */
    class HeatMapRenderer {
        /**
         * Last map area queried; it is compared on each draw to decide whether the points need
         * fetching again.
         */
        private Rectangle2D bounds = new Rectangle2D();
        private List<WeightedPoint> points = new ArrayList<WeightedPoint>();

        private HeatMapRenderer() {
        }

        /**
         * Drops the cached points and bounds; dispose() calls it just before letting go of the
         * renderer.
         */
        private void release() {
            if (points != null) {
                points.clear();
                points = null;
            }
            if (bounds != null) {
                bounds = null;
            }
        }
        //计算当前出图范围
        private void updateBounds(double zoom) {
            // Maps all four screen corners to map coordinates and unions them, so the queried area
            // covers the whole view even when the corners do not line up with the map axes. The
            // zoom argument is not read.
            Point2D ul = map.pixelToMap(new Point(0, height));
            Point2D lr = map.pixelToMap(new Point(width, 0));

            Point2D ur = map.pixelToMap(new Point(width, height));
            Point2D ll = map.pixelToMap(new Point(0, 0));

            Rectangle2D bound = new Rectangle2D(ul, lr);
            bound.union(new Rectangle2D(ul, ul));
            bound.union(new Rectangle2D(lr, lr));
            bound.union(new Rectangle2D(ur, ur));
            bound.union(new Rectangle2D(ll, ll));

            // Queries the store again only when the visible area has changed or a redraw has
            // marked the layer dirty; otherwise it reuses the points already cached.
            if (!bounds.equals(bound) || dirty) {
                bounds = bound;
                // Keeps a copy of the painted area so that flushBuffer can later pass it to
                // Map.setCacheBounds.
                dynParams.mCurPaintBounds = new Rectangle2D(bounds);

                points.clear();
                points = pointStore.queryPoints(bound);
            }
        }
        
        /**
         * Collects the map coordinates of the cached points, converts them to pixels in one call,
         * and writes the pixel x and y back into the same WeightedPoint objects before giving the
         * list to the overlay.
         */
        public void draw(Canvas canvas) {
        	if (pointStore.count() < 1)
        	return;
        	updateBounds(map.getScale());
        	int size=points.size();
        	//绘制地图坐标系下的热点图
            Point2Ds points2ds = new Point2Ds();
            for(int i=0;i<size;i++){
                points2ds.add(points.get(i).mapPoint); 
                
            }
            // The bounds and point query above still run when the map is closed; only the pixel
            // conversion and the drawing are skipped.
            if(!Map.isMapOpen(map)){
            	return;
            }
            // The returned list follows the order of points2ds, so index i here refers to the same
            // point as points.get(i).
            ArrayList<Point> piexPoints=map.convertToPiexl(points2ds);
            for(int i=0;i<size;i++){
                WeightedPoint allPoint=points.get(i);
                allPoint.x=piexPoints.get(i).getX();
                allPoint.y=piexPoints.get(i).getY();
            }
            overlay.setWeightedData(points);
            
            //将收集到的像素点绘制到canvas上
            Bitmap heatmapBitmap=overlay.getBitmap();
            // The overlay bitmap is sized to the surface in surfaceChanged, so it is drawn at the
            // origin with no scaling.
            canvas.drawBitmap(heatmapBitmap, 0, 0, null);
        }
    }

    private Map map;

    private PointStore pointStore;
    private HeatMapRenderer renderer;
    private SurfaceHolder holder = null;
    private Paint paint = null;

    private MapDynParams dynParams = null;
    private boolean mapLoaded = false;
    /**
     * Set by refresh and by the draw entry points, and read in updateBounds to force a new query
     * even when the visible area has not changed.
     */
    private boolean dirty = false;

    private int height = 0;
    private int width = 0;
    private HeatMapOverlay overlay;

    /**
     * Pan-animation timers keyed by id; an entry set to null means that timer has ended and a new
     * one may be started.
     */
    private HashMap<Integer, Timer> timers = new HashMap<Integer, Timer>();

    private MapControl mapControl = null;
    private float density = 0;
    private boolean visible = true;

    int dynCount = 0;

    /**
     * Throws IllegalArgumentException when the map is not open. If the map has no MapView yet,
     * dynParams stays null until addMapView is called, and methods that dereference it need it set
     * first.
     */
    public HeatMap(Context context, Map map) {
        super(context);
        if (!map.isOpened()) {
            throw new IllegalArgumentException("Please open map firstly!");
        }

        this.map = map;
        initStores(this.map);

        holder = getHolder();
        holder.addCallback(this);

        paint = new Paint(android.graphics.Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.BLUE);

        // Places this surface above the map surface, and the transparent pixel format lets the map
        // show through wherever no heat is drawn.
        setZOrderMediaOverlay(true);
        getHolder().setFormat(PixelFormat.TRANSPARENT);

        setFocusable(true);
        density = (float) context.getResources().getDisplayMetrics().density;
        
        HeatMapOverlay.Builder builder = new HeatMapOverlay.Builder();
        overlay = builder.build();
        
		// The default radius of 20 is in density-independent units; on a screen with density 2.0
		// it becomes 40 pixels.
		overlay.setRadius((int) (20 * density));//以点为中心绘制radius范围内的点
	
        if (this.map.getMapView() != null) {
            dynParams = this.map.getMapView().getDynParams();
        } 

    }

    private void initStores(Map map) {
        pointStore = new PointStore(map.getBounds());
        renderer = new HeatMapRenderer();
    }

    /**
     * Resizes the overlay bitmap to the new surface size before asking for a redraw, so the next
     * draw fills the whole surface.
     */
    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width,
            int height) {
    	 overlay.setSize(width, height);
         refresh();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Waits for the map to finish loading before the first refresh; on a later surface
        // recreation the flag is already set, so the refresh happens at once.
        map.setMapLoadedListener(new MapLoadedListener() {

            @Override
            public void onMapLoaded() {
                HeatMap.this.refresh();
                mapLoaded = true;
            }
        });

        if (mapLoaded) {
            this.refresh();
        }
    }
    private void drawOverlay(Canvas canvas) {
    	//计算点的位置，绘制
		renderer.draw(canvas);
	}
    /**
     * Double buffering: each redraw copies mShowingBmp into whichever of the two buffer canvases
     * is not being shown, hands the matching bitmap to MapControl, and flips mIsDrawingBmpLeft so
     * the next redraw uses the other buffer.
     */
    private void presentBuffer(Canvas canvas) {
        if (dynParams.mShowingCanvasBuf == null
                || dynParams.mShowingCanvasBuf2 == null
                || dynParams.mShowingBmp == null) {
            return;
        }
        // Copies only when a touch has ended or a redraw was requested; otherwise the bitmap
        // already shown is kept.
        if (dynParams.isActionUp || dynParams.bReDraw) {
            if (dynParams.mIsDrawingBmpLeft) {
                dynParams.mShowingCanvasBuf
                        .drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
                dynParams.mShowingCanvasBuf.drawBitmap(dynParams.mShowingBmp,
                        0, 0, paint);
                MapControl.setDynBitmap(mapControl, dynParams.mShowingBmpBuf, 0);
                dynParams.mIsDrawingBmpLeft = false;
            } else {
                dynParams.mShowingCanvasBuf2
                        .drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
                dynParams.mShowingCanvasBuf2.drawBitmap(dynParams.mShowingBmp,
                        0, 0, paint);
                MapControl.setDynBitmap(mapControl, dynParams.mShowingBmpBuf2, 0);
                dynParams.mIsDrawingBmpLeft = true;
            }
        }
    }
    /**
     * Draws the heat map into the shared canvas and sets bReDraw, so presentBuffer always copies
     * the result into a display buffer.
     */
    void updateCache() {
        if (mapControl == null) {
            return;
        }
        if (dynParams.mShowingCannvas == null) {
            return;
        }
        drawOverlay(dynParams.mShowingCannvas);
        dynParams.bReDraw = true;
        presentBuffer(dynParams.mShowingCannvas);
    }
    

    /**
     * 设置热力图是否可见
     * @param visible
     */
    public void setVisible(boolean visible) {
        this.visible = visible;
        dynParams.bReDraw = true;
        this.refresh();
    }

    /**
     * 热力图当前是否可见
     * @return 可见则为true，否则为false
     */
    public boolean isVisible() {
        return visible;
    }

    /**
     * Queues a redraw task only while caching is enabled; with caching off, refresh just sets the
     * dirty flag.
     */
    private void scheduleTask() {
    	if(dynParams == null){
    		return;
    	}       
        if (dynParams.mCacheEnabled) {
            if (dynParams != null)
                dynParams.addTask();
        }
    }
    
    /**
     * A draw is forced when the map's view area differs from the area last flushed, and drawing
     * happens only when it is forced or an animation is running.
     */
    void drawPoints(Canvas canvas, boolean force) {
    	 dirty = true;
        int h = getHeight();
        int w = getWidth();

        setSize(w, h);

        if (!dynParams.mCurDrawBounds.equals(
        		mapControl.getMap().getViewBounds()) || force) {
        	force=true;
        }

        if (dynParams.mIsDoAnimating || force) {
            drawPointsLayer(canvas);
        }
    }
    
    /**
     * Follows the same forcing rule as drawPoints, but presents the buffered bitmap instead of
     * drawing the points again.
     */
    void drawBuffer(Canvas canvas, boolean force) {
        dirty = true;
        int h = getHeight();
        int w = getWidth();

        setSize(w, h);

        if (!dynParams.mCurDrawBounds.equals(
        		mapControl.getMap().getViewBounds()) || force) {
        	force = true;
        }

        if (dynParams.mIsDoAnimating || force) {
            flushBuffer(canvas);
        }

    }

    private void flushBuffer(Canvas canvas) {
        if (dynParams.mShowingCanvasBuf == null
                || dynParams.mShowingCanvasBuf2 == null
                || dynParams.mShowingBmp == null)
            return;

        // Records the view area that was just presented, so a later drawPoints or drawBuffer call
        // with the same view area does not force another draw.
        if (!dynParams.isForbidPaint) {
            presentBuffer(canvas);
            dynParams.mCurDrawBounds = mapControl.getMap().getViewBounds();
            Map.setCacheBounds(map, dynParams.mCurPaintBounds);
        }
    }

    /**
     * Skips drawing when the layer is hidden or painting is forbidden, which leaves whatever the
     * canvas already holds.
     */
    private void drawPointsLayer(Canvas canvas) {
        if (dynParams.mShowingCanvasBuf == null
                || dynParams.mShowingCanvasBuf2 == null
                || dynParams.mShowingBmp == null) {
            return;
        }

        if (!visible) {
            return;
        }

        if (!dynParams.isForbidPaint) {
            drawOverlay(canvas);
        }
    }
    
    
    /**
     * 设置热点图渐变
     * @param gradient
     */
    public void setGradient(Gradient gradient) { 
       overlay.setGradient(gradient);
    }

    /**
     * 设置热点图热点半径（单位dpi）
     * @param radius
     */
    public void setRadius(int radius) {
    	 // Converts the radius from density-independent units to pixels with the same density
    	 // factor the constructor uses.
    	 overlay.setRadius((int) (radius * density));
    }

    /**
     * 设置热点图透明度
     * @param op
     */
    public void setOpacity(double op) {
        overlay.setOpacity(op);
    }

    /**
     * 设置热点图的热点数据
     * @param pts
     */
    public void setData(List<Point2D> pts) {
    	// A null list is ignored; points are appended to those already stored, so the map shows
    	// all earlier batches until clear() is called.
    	if(pts==null)
    		return;
        pointStore.addPoints(pts);
        dynParams.bReDraw = true;
        dynParams.stopTimer();
    }
    
    /**
     * 设置热点图的热点数据
     * @param wrPts
     */
    public void setWeightedData(List<WeightedPoint> wrPts) {
    	if(wrPts == null)
    		return;
        pointStore.addWeightedPoints(wrPts);
        dynParams.bReDraw = true;
        dynParams.stopTimer();
    }

    /**
     * Throws on a negative size; when nothing has changed it leaves the stored width and height as
     * they are, and updateBounds uses them as the screen corners.
     */
    private void setSize(int width, int height) {
        if (height < 0 || width < 0) {
            throw new IllegalStateException(
                    "height or width can not be negative");
        }
        if (height != this.height || width != this.width) {
            this.height = height;
            this.width = width;
        }
    }

    /**
     * 清空所有点，包括数据库和绘图层
     */
    public void clear() {
        if (pointStore != null) {
        	pointStore.clear2();
        }
        // With caching on, draws the layer again at once so the emptied data shows up;
        // renderer.draw returns early because the count is now zero.
        if (dynParams.mCacheEnabled) {
            updateCache();
        }
    }

    /**
     * 刷新当前所有图层
     */
    public void refresh() {
        // Only marks the layer dirty and queues a task; the actual drawing happens later through
        // drawPoints or drawBuffer.
        dirty = true;
        scheduleTask();
    }

    /**
     * Starts a 50 ms timer only if none is active for this id. Each tick scales the pan offset by
     * 0.85 until both components are below 1, and then the timer ends itself. An offset of 100
     * needs 29 ticks, about 1.45 s, since 100 × 0.85^29 is about 0.9.
     */
    protected void onTimerStart(final int timerId) {
        Timer timer = timers.get(timerId);
        if (null == timer) {
            timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    if (Math.abs(dynParams.m_MapPanBuffer.x) < 1
                            && Math.abs(dynParams.m_MapPanBuffer.y) < 1) {
                        onTimerEnd(timerId);
                        scheduleTask();
                    } else {
                        dynParams.m_MapPanBuffer.x *= 0.85;
                        dynParams.m_MapPanBuffer.y *= 0.85;
                        scheduleTask();
                    }
                }
            }, 0, 50);
        }

        timers.put(timerId, timer);
    }

    protected void onTimerEnd(int timerId) {
        Timer timer = timers.get(timerId);
        if (null != timer) {
            timer.cancel();
        }
        // Stores null instead of removing the key, so a later onTimerStart with the same id sees
        // no timer and creates a new one.
        timers.put(timerId, null);
    }

    protected static void addMapView(HeatMap heatmap, MapView mapView) {
        heatmap.bindMapView(mapView);
    }

    /**
     * Replaces any dynParams taken from the map's view in the constructor with those of the given
     * MapView.
     */
    private void bindMapView(MapView mapView) {
        dynParams = mapView.getDynParams();
    }
    
    /**
     * clear() runs first because it still needs pointStore and dynParams. After that, queued tasks
     * are removed, the database is closed, the timers are cancelled and the references are nulled,
     * so methods that use these fields cannot run afterwards.
     */
    public void dispose() {
        if (pointStore != null) {
            clear();
        }

        if (dynParams != null) {
            dynParams.removeAllTask();
            dynParams = null;
        }
        if (pointStore != null) {
        	pointStore.close();
        	pointStore = null;
        }
        if (renderer != null) {
        	renderer.release();
        	renderer = null;
        }
        if (paint != null) {
        	paint.reset();
        	paint = null;
        }
        if (timers != null){
        	for (Timer t : timers.values()) {
        		if (t != null) {
        			t.cancel();
        		}
        	}
        	timers.clear();
        	timers = null;
        }
        map = null;
        dynParams = null;
        holder = null;
        mapControl = null;
    }

    /**
     * Nothing is released here; the resources are freed only by dispose().
     */
    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
    }
    
}
