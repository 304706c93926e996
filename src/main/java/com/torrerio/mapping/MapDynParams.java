package com.torrerio.mapping;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.os.Handler;
import android.os.Looper;

import com.torrerio.data.Rectangle2D;
import com.torrerio.mapping.dyn.DynamicView;

/**
 * Drawing state shared by the dynamic views of one MapView: the showing bitmap and two buffers handed to the control
 * in turn, the bounds they were drawn for, the pan offset still to apply, and a queue of draw tasks on the main thread.
 */
public class MapDynParams {
	public boolean bReDraw = false;
	public boolean isActionUp = true;
	public boolean isForbidPaint = false;
	public boolean mCacheEnabled = true;
	public boolean mIsDoAnimating = false;
	public boolean mIsDrawingBmpLeft = false;
	public boolean m_bPauseAnimation = false;
	public Rectangle2D mCurDrawBounds = new Rectangle2D();
	public Rectangle2D mCurPaintBounds = new Rectangle2D();
	public Bitmap mShowingBmp;
	public Bitmap mShowingBmpBuf;
	public Bitmap mShowingBmpBuf2;
	public Canvas mShowingCannvas;
	public Canvas mShowingCanvasBuf;
	public Canvas mShowingCanvasBuf2;
	public PointF m_MapPanBuffer = new PointF();

	private final MapView mapView;
	/**
	 * The draw task runs on the main thread, whichever thread queues it.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final Runnable drawTask = new Runnable() {
		@Override
		public void run() {
			// Until setSize gets a positive size there is nothing to draw into.
			if (mShowingCannvas == null) {
				return;
			}
			// Every view draws into the one cleared showing bitmap; each hand-over passes the whole picture on.
			mShowingCannvas.drawColor(0, PorterDuff.Mode.CLEAR);
			for (DynamicView dynamicView : mapView.dynamicViews) {
				dynamicView.paint(mShowingCannvas, true);
			}
			// Heat maps draw after the dynamic views, so they sit on top of them.
			for (HeatMap heatMap : mapView.heatMaps) {
				heatMap.drawPoints(mShowingCannvas, true);
			}
			// The buffers are handed over only after the showing bitmap is complete.
			for (DynamicView dynamicView : mapView.dynamicViews) {
				dynamicView.processBuf_DrawBuf(mShowingCanvasBuf);
			}
			for (HeatMap heatMap : mapView.heatMaps) {
				heatMap.drawBuffer(mShowingCanvasBuf, true);
			}
		}
	};

	MapDynParams(MapView mapView) {
		this.mapView = mapView;
	}

	void setSize(int width, int height) {
		// A zero or negative size keeps the old bitmaps, since createBitmap rejects it.
		if (width <= 0 || height <= 0) {
			return;
		}
		// Every call replaces all three bitmaps and their canvases.
		mShowingBmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		mShowingBmpBuf = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		mShowingBmpBuf2 = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		mShowingCannvas = new Canvas(mShowingBmp);
		mShowingCanvasBuf = new Canvas(mShowingBmpBuf);
		mShowingCanvasBuf2 = new Canvas(mShowingBmpBuf2);
	}

	/** Queues one drawing of every dynamic view into the buffers; queued draws not yet run collapse into one. */
	public void addTask() {
		// Removing first keeps at most one draw queued, however often this is called.
		handler.removeCallbacks(drawTask);
		handler.post(drawTask);
	}

	public void removeAllTask() {
		handler.removeCallbacks(drawTask);
	}

	/**
	 * Stopping only drops queued draws; a draw already running finishes.
	 */
	public void stopTimer() {
		removeAllTask();
	}
}
