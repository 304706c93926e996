/*
 * Provides the base class for a map view built on a SurfaceView. Most of its behaviour is declared
 * abstract for a subclass to supply: listeners, editing, undo and redo, navigation, style
 * settings, and animated panning and zooming. The concrete parts are a replay of status operations
 * queued on the Map, a list of measure-state listeners without duplicates, a few single listener
 * slots, and rotate and slant touch switches. Those switches reach native code through the handle
 * in mTouchWnd and do nothing while that handle is zero.
 */
package com.torrerio.mapping;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.SurfaceView;

import com.torrerio.data.GeoStyle;
import com.torrerio.data.Geometry;
import com.torrerio.data.Point;
import com.torrerio.data.Point2D;
import com.torrerio.data.Point2Ds;
import com.torrerio.mapping.collector.Collector;
import com.torrerio.navi.Navigation;
import com.torrerio.navi.Navigation2;
import com.torrerio.navi.Navigation3;

import java.util.Vector;

public abstract class AbstractMapControl extends SurfaceView {
	public abstract void addActionChangedListener(ActionChangedListener callBack);
	public abstract void addGeometryAddedListener(GeometryAddedListener callBack);
	public abstract void addGeometryDeletedListener(GeometryDeletedListener callBack);
	public abstract void addGeometryDeletingListener(GeometryDeletingListener callBack);
	public abstract void addGeometryIsSelectedListener(GeometryIsSelectedListener callBack);
	public abstract void addGeometryModifiedListener(GeometryModifiedListener callBack);
	public abstract void addGeometryModifyingListener(GeometryModifyingListener callBack);
	public abstract void addGeometrySelectedListener(GeometrySelectedListener callBack);
	public abstract void addGeometrySnappedListener(GeometrySnappedListener callBack);
	public abstract void addMeasureListener(MeasureListener callBack);
	public abstract long addPlotLibrary(String libraryPath);
	public abstract void addPlotObject(long libraryID, long symbolID, Point2Ds point2Ds);
	/**
	 * Does nothing here; a subclass may override it to receive the point.
	 */
	public void addTouchPoint(Point point) {}
	public abstract void addUndoStateChangeListener(UndoStateChangeListener callBack);
	public abstract boolean appointEditGeometry(int ID, Layer appointLayer);
	public abstract boolean cancel();
	public abstract boolean cancelAnimation();
	public abstract boolean deleteCurrentGeometry();
	public abstract void deleteGestureDetector();
	public abstract void dispose();

	public abstract Action getAction();
	public abstract Collector getCollector();
	public abstract Geometry getCurrentGeometry();
	
	/**
	 * Returns zero unless a subclass overrides it.
	 */
	public int getDynCount() {return 0;}
	public abstract EditHistory getEditHistory();
	public abstract Layer getEditLayer();
	public abstract GestureDetector getGestureDetector();
	public abstract int getMagnifierCrossColor();
	public abstract int getMagnifierRadius();
	public abstract Map getMap();
	public abstract int getMapHeight();
	public abstract boolean getMapOverlay();

	public abstract int getMapWidth();
	public abstract Navigation getNavigation();
	public abstract Navigation2 getNavigation2();
	public abstract Navigation3 getNavigation3();
	public abstract int getNodeColor();

	public abstract double getNodeSize();

	public abstract int getObjectColor();

	public abstract double getObjectWidth();

	public abstract SelectionMode getSelectionMode(); 

	public abstract double getSelectionTolerance();
	public abstract SnapSetting getSnapSetting();
	public abstract int getStrokeColor();
	public abstract int getStrokeFillColor();
	public abstract double getStrokeWidth();
	public abstract Action getUserAction();
	public abstract boolean isMagnifierEnabled();

	public abstract boolean onMultiTouch(MotionEvent e);

	public abstract boolean onSelect(int x, int y);

	protected abstract void onTimerEnd(int timerId);

	protected abstract void onTimerStart(int timerId);

	public abstract boolean outputMap(Bitmap bitmap, int tolerance, int toleranceReviser);

	public abstract boolean panTo(Point2D point2D, int duration);

	public abstract boolean redo();
	protected abstract void refreshCallback();
	public abstract boolean removeActionChangedListener(ActionChangedListener callBack);
	public abstract boolean removeConfigurationChangedListener(ConfigurationChangedListener callBack);
	public abstract boolean removeEditStatusListener(EditStatusListener callBack);
	public abstract void removeGeometryAddedListener(GeometryAddedListener callBack);
	public abstract void removeGeometryDeletedListener(GeometryDeletedListener callBack);
	public abstract void removeGeometryDeletingListener(GeometryDeletingListener callBack);
	public abstract void removeGeometryIsSelectedListener(GeometryIsSelectedListener callBack);
	public abstract void removeGeometryModifiedListener(GeometryModifiedListener callBack);
	public abstract void removeGeometryModifyingListener(GeometryModifyingListener callBack);
	public abstract void removeGeometrySelectedListener(GeometrySelectedListener callBack);
	public abstract void removeGeometrySnappedListener(GeometrySnappedListener callBack);
	public abstract boolean removeMapInertiaListener(MapInertiaListener callBack);
	public abstract boolean removeMapParamChangedListener(MapParameterChangedListener listener);
	public abstract boolean removeMeasureListener(MeasureListener callBack);
	public abstract void removePlotLibrary(long libraryID);
	public abstract boolean removeUndoStateChangeListener(UndoStateChangeListener callBack);
	abstract void onMapClear();
	
	abstract void onMapReset();
	
	/**
	 * Holds the native touch handle, where zero means there is none, and the touch switches below
	 * skip their native call while it is zero. Being volatile, a write on one thread is seen by
	 * reads of this field on other threads.
	 */
	protected volatile long mTouchWnd = 0;
	/**
	 * Vector synchronizes each single call. addMeasureStateListener and removeMeasureStateListener
	 * keep null and duplicates out of this list.
	 */
	protected Vector<MeasureStateListener> mMeasureStateListeners = new Vector<>();
	/** True while initMapStatus replays, so Map does not queue the replayed operations again. */
	boolean mRestoringStatus = false;

	/**
	 * Replays the operations queued in the Map's mMapStatusOperation list in order, always
	 * handling index 0 and then removing it until the list is empty. For example, a queue of
	 * SETSCALE then SETCENTER calls setScale with the first entry's mScale, then setCenter with
	 * the second entry's mCenter, and leaves the list empty. Entries of any other kind are removed
	 * without effect. When getMap() returns null, nothing is done and the flag is not touched.
	 */
	protected void initMapStatus(){
		if (getMap() != null) {
		// The flag is set before the first replayed call and cleared only after the loop has
		// emptied the list.
		mRestoringStatus = true;
		while (getMap().mMapStatusOperation.size() >= 1) {
			switch (getMap().mMapStatusOperation.get(0).mOperation) {
			case VIEWENTIRE:
				getMap().viewEntire();
				break;
			case SETCENTER:
				getMap().setCenter(getMap().mMapStatusOperation.get(0).mCenter);
				break;
			case SETSCALE:
				getMap().setScale(getMap().mMapStatusOperation.get(0).mScale);
				break;
			case SETVIEWBOUNDS:
				getMap().setViewBounds(getMap().mMapStatusOperation.get(0).mViewBounds);
				break;
			default:
				break;
			}
			// The removal comes after the switch so that each case can still read its argument
			// from the entry at index 0. This removal is also what shrinks the list and ends the
			// loop.
			getMap().mMapStatusOperation.remove(0);
		}
		mRestoringStatus = false;
		}
	}
	abstract double getZoomLimit();
	abstract void updateMapView();
	public abstract boolean submit();
	public abstract boolean undo();

	/**
	 * Package-level read of the native handle; the value is zero when no handle has been set.
	 */
	long getTouchWnd() {
		return mTouchWnd;
	}

	/**
	 * A null listener is ignored. A listener already in the list, by equals, is not added again,
	 * so each one is held once and notified once per event by whoever walks the list.
	 */
	public void addMeasureStateListener(MeasureStateListener listener) {
		if (listener == null) {
			return;
		}
		if( !mMeasureStateListeners.contains(listener)) {
			mMeasureStateListeners.add(listener);
		}
	}

	/**
	 * Returns true only when the listener was found and removed. A null listener, or one not in
	 * the list, gives false and leaves the list unchanged. The lookup uses equals through indexOf.
	 */
	public boolean removeMeasureStateListener(MeasureStateListener listener) {
		boolean bSucc = false;
		if (listener == null) {
			return bSucc;
		}
		int index = mMeasureStateListeners.indexOf(listener);
		if(index != -1){
			mMeasureStateListeners.remove(index);
			bSucc = true;
		}
		return bSucc;
	}
	/**
	 * A single slot: each set replaces the previous listener, and passing null clears it.
	 */
	protected BeforMapDrawListener mBeforMapDrawListener = null;

	public void setBeforMapDrawListener(BeforMapDrawListener listener) {
		mBeforMapDrawListener = listener;
	}

	/**
	 * Because this field is static, it is shared by every instance. Setting it through one control
	 * replaces the listener for all controls.
	 */
	static GeometrySelectedListener geometrySelectedListener = null;

	public void setGeometrySelectedListener(GeometrySelectedListener listener) {
		geometrySelectedListener = listener;
	}
	public abstract void setAction(Action action);

	public abstract void setConfigurationChangedListener(ConfigurationChangedListener callBack);

	public abstract void setEditStatusListener(EditStatusListener callBack);

	public abstract void setGestureDetector(GestureDetector gestureDetector);

	public abstract void setMagnifierCrossColor(int magnifierCrossColor);

	public abstract void setMagnifierEnabled(boolean magnifierEnabled);

	public abstract void setMagnifierRadius(int magnifierRadius);

	public abstract void setMapInertiaListener(MapInertiaListener mapInertiaListener);
	public abstract void setMapOverlay(boolean mapOverlay);
	public abstract void setMapParamChangedListener(MapParameterChangedListener listener);

	public abstract void setNodeColor(int nodeColor);

	public abstract void setNodeSize(double nodeSize);
	public abstract void setNodeStyle(GeoStyle nodeStyle);
	public abstract void setObjectColor(int objectColor);
	public abstract void setObjectWidth(double objectWidth);
	public abstract void setPaintProfileListener(PaintProfileListener listener);
	public abstract void setPlotSymbol(long libraryID, long symbolID);
	
	public abstract boolean setRefreshListener(RefreshListener listener);
	public abstract void setSelectionMode(SelectionMode selectionMode);
	public abstract void setSelectionTolerance(double selectionTolerance);
	public abstract void setSnapSetting(SnapSetting snapSetting) ;
	public abstract void setStrokeColor(int strokeColor);

	public abstract void setStrokeFillColor(int strokeFillColor);
	public abstract void setStrokeWidth(double strokeWidth);
	public abstract boolean zoomTo(double scaleDenominator, int duration);
	
	/**
	 * These hooks are empty by default, so a subclass overrides only the ones it uses.
	 */
	protected void setDynBitmap(Bitmap bitmap, int nIndex){}
	protected void setDeltaXY(float x, float y){}
	protected void setDynScale(float scale){}
	protected void setDynDownXY(float x, float y){}
	
	
	/**
	 * Starts as true; setMapInertiaEnabled only stores the new value here.
	 */
	boolean mapInertiaEnabled = true;

	public void setMapInertiaEnabled(boolean bInertia) {
		mapInertiaEnabled = bInertia;
	}
	/**
	 * The flag goes to native code only when a touch handle exists. With a zero handle the call is
	 * dropped and the setting is not kept for later.
	 */
	public void enableRotateTouch(boolean bEnable) {
		if (mTouchWnd != 0) {
			MapControl2Native.jni_EnableRotateTouch(mTouchWnd, bEnable);
		}
	}
	/**
	 * Same rule as enableRotateTouch: no native call and nothing kept while mTouchWnd is zero.
	 */
	public void enableSlantTouch(boolean bEnable) {
		if (mTouchWnd != 0) {
			MapControl2Native.jni_EnableSlantTouch(mTouchWnd, bEnable);
		}
	}

	/**
	 * Only passes the context to SurfaceView. No map, handle or listener is set up here, so
	 * mTouchWnd starts at zero and the lists start empty.
	 */
	public AbstractMapControl(Context context) {
		super(context);
	}
	
	boolean mFlagB = false;
	boolean mFlagC = false;
}
