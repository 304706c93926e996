/*
 * Builds one geometry at a time in a native collector, from GPS fixes or supplied points, and
 * writes it into a bound vector dataset. LocationManagePlugin callbacks reach locationListener,
 * which stores the fix in currentPoint, recentres the map and notifies the
 * CollectionChangedListener; a point of exactly (0,0) counts as no fix. The expected order is:
 * createInstance; setDataset to open a recordset; createElement to create the native geometry and
 * bind it to element; addGPSPoint for the vertices; then submit, which checks the element type
 * against the dataset type, writes the record and deletes the native geometry.
 */
package com.torrerio.mapping.collector;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.torrerio.data.CursorType;
import com.torrerio.data.Dataset;
import com.torrerio.data.DatasetType;
import com.torrerio.data.DatasetVector;
import com.torrerio.data.FieldInfo;
import com.torrerio.data.FieldInfos;
import com.torrerio.data.FieldType;
import com.torrerio.data.GeoStyle;
import com.torrerio.data.Geometry;
import com.torrerio.data.GeometryType;
import com.torrerio.data.Point2D;
import com.torrerio.data.Recordset;
import com.torrerio.mapping.Map;
import com.torrerio.mapping.MapControl;
import com.torrerio.mapping.MapView;
import com.torrerio.plugin.LocationChangedListener;
import com.torrerio.plugin.LocationManagePlugin;

/**
 * 移动数据采集类，该类可设置采集数据集、采集样式、启用/关闭定位、提交采集结果等 <br>
 * Android系统中的定位操作需要GPS权限，请在 AndroidManifest.xml 文件中添加权限： <br>
 * <uses-permission android:name="android.permission.ACCESS_FINE_LOCATION" /> &nbsp; 或 <br>
 * <uses-permission android:name="android.permission.ACCESS_COARSE_LOCATION" /> 
 */
public class Collector {
	private Context context = null;
	/**
	 * Native collector handle. When it is 0, most methods below return early with false, null or 0
	 * instead of calling native code.
	 */
	private long handle = 0L;

	/**
	 * Set by createElement and compared with the dataset type in submit.
	 */
	private GeometryType geometryType = null;
	private CollectionChangedListener collectionChangedListener = null;
	boolean enabled = true;
	/**
	 * Last fix, with longitude as X and latitude as Y. It stays (0,0) until the first fix, and
	 * getGPSPoint and isValidPoint read that value as no position.
	 */
	Point2D currentPoint = new Point2D(0, 0);
	
	private Paint paint = null;
	private MapView mapView = null;
	private MapControl mapControl = null;
	private Map map = null;
	private Recordset recordset = null;
	private Dataset dataset = null;
	private LocationManagePlugin locationPlugin = null;
	/**
	 * The single element this collector works on. It carries the current geometry and the name and
	 * notes that commitCurrentGeometry writes to NAME and NOTES.
	 */
	private CollectorElement element = new CollectorElement() {

		@Override
		public boolean fromGeometry(Geometry geometry) {
			return false;
		}
	};
	private Bitmap bitmap = null;
	private float density = 0.0f;
	/**
	 * Repost delay for gpsPollTask in seconds; a value of 1 becomes 1000 ms in postDelayed.
	 */
	private int gpsIntervalSeconds = 1;
	private LocationManager systemLocationManager;
	private long extraHandle;

	/**
	 * Once posted to handler, this reopens the GPS device and schedules itself again after
	 * gpsIntervalSeconds, repeating until it is removed.
	 */
	private Runnable gpsPollTask = new Runnable() {

		@Override
		public void run() {
			locationPlugin.openGpsDevice(systemLocationManager);
			handler.postDelayed(this, gpsIntervalSeconds * 1000);
		}
	};
	private LocationChangedListener locationListener = new LocationChangedListener() {

		@Override
		public void locationChanged(LocationManagePlugin.GPSData newData, LocationManagePlugin.GPSData oldData,
				boolean isLocationChanged) {
			  // The map is recentred on every callback.
			  currentPoint.setX(newData.dLongitude);
			  currentPoint.setY(newData.dLatitude);
			  // mapControl stays null until setMapView or setMapControl supplies one, so early
			  // fixes update currentPoint without recentring the map.
			  if(mapControl != null){
				  mapControl.getMap().setCenter(currentPoint);
			  }
			  if (collectionChangedListener != null) {
				  // Listeners receive the same currentPoint instance every time, updated in place
				  // by later fixes, together with the fix accuracy.
				  collectionChangedListener.collectionChanged(currentPoint, newData.dAccuracy);
			  }
		}

		// This two-argument overload does nothing; in this listener, position updates come only
		// through the three-argument callback above.
		@Override
		public void locationChanged(LocationManagePlugin.GPSData newData, LocationManagePlugin.GPSData oldData) {
		}

	
	};
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			
			}
		}
	};

	private Collector(long handle,Context context,long extra) {
		this.handle = handle;
		this.extraHandle = extra;
		this.context = context;
		this.paint = new Paint();
		// Density and the system LocationManager are read once here; openGPS and gpsPollTask both
		// pass that manager to the plugin.
		this.density = context.getResources().getDisplayMetrics().density;
		this.systemLocationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	
		locationPlugin = new LocationManagePlugin();
		locationPlugin.addLocationChangedListener(locationListener);
	
	}

	
	/**
	 * 必须由子类显示调用构造函数
	 */
	protected Collector(Context context) {
		
	}

	/**
	 * 返回采集对象
	 * 
	 * @param handle long 采集对象句柄
	 * @param context Context 上下文
	 * @param extraHandle long 附加句柄
	 * @return Collector 采集对象
	 */
	public static Collector createInstance(long handle,Context context ,long extraHandle) {
		return new Collector(handle,context, extraHandle);
	}

	/**
	 * 用MapView设置 Collector 对象
	 * @param mapView MapView 对象
	 */
	public void setMapView(MapView mapView) {
		// A null view is ignored, and the previous view, control and map are kept.
		if (mapView != null) {
			this.mapView = mapView;
			this.mapControl = mapView.getMapControl();
			this.map = mapView.getMapControl().getMap();
		}
	}

	/**
	 * 用MapControl设置 Collector 对象
	 * @param mapControl MapControl 对象
	 */
	public void setMapControl(MapControl mapControl) {
		this.mapControl = mapControl;
	}

	/**
	 * 设置采集监听器，在采集点更改后，会调用该监听器通知用户
	 * 
	 * @param listener CollectionChangedListener 要添加的采集点变化监听器
	 * @return boolean 是否成功添加采集点变化监听器
	 */
	public boolean setCollectionChangedListener(
			CollectionChangedListener listener) {
		// Only one listener is held: a non-null one replaces the previous one, and null is refused
		// with false.
		if (listener != null) {
			collectionChangedListener = listener;
			return true;
		}
		return false;
	}

	/** 地图中心点移动到当前位置 */
	public void moveToCurrent() {
		if (handle == 0) {
			return;
		}
		// Without a fix, getGPSPoint shows a toast and returns null, so the map is not moved.
		Point2D pt = getGPSPoint();
		if (pt == null) {
			return;
		}
		CollectorNative
				.jni_MoveToCurrent(handle, pt.getX(), pt.getY(), 500);
	}

	/**
	 *   获取 GPS 坐标 <br>
	 *   如果 getGPSPoint() 反回的是 null,则不允许调用该类的其他方法，如 addGPSPoint()
	 */
	public Point2D  getGPSPoint() {
		Point2D pt = new Point2D(currentPoint);
		// Exact (0,0) means no fix has arrived, since currentPoint starts there; a real fix at
		// longitude 0, latitude 0 is refused as well.
		if (pt.getX() ==0 && pt.getY() == 0) {
			showInfo("当前定位失败");
			return null;
		}
		return pt;
	}

	/**
	 * 设置采集数据集
	 * 
	 * @param dataset Dataset设置数据集
	 */
	public void setDataset(Dataset dataset) {
		this.dataset = dataset;
		// The dataset field is replaced even by null, but the native collector is told only about
		// non-null datasets.
		if (this.dataset != null) {
			long datasetHandle = DatasetHandles.getHandle(dataset);
			CollectorNative.jni_SetDataset(handle, datasetHandle);
		}
		 // A recordset is opened only for vector datasets; otherwise none is kept.
		 if (this.dataset instanceof DatasetVector) {
			 recordset = ((DatasetVector)this.dataset).getRecordset(false, CursorType.DYNAMIC);
		 } else {
			 recordset = null;
		 }
	}

	/**
	 * 新建采集元素<br>
	 * 必须在调用 createElement()之后,才能调用 addGPSPoint
	 * @param sType GPSElementType  采集元素图形类型，即新建 element 的类型 
	 * @return boolean
	 *     创建状态
	 */
	public boolean createElement(CollectorElement.GPSElementType sType) {
		boolean result = false;
		
		if (handle == 0) {
			return result;
		}

		GeometryType type = null;
		// Maps POINT, LINE and POLYGON to point, line and region geometry; any other value leaves
		// type null and the method returns false.
		switch (sType) {
		case POINT:
			type = GeometryType.GEOPOINT;
			break;
		case LINE:
			type = GeometryType.GEOLINE;
			break;
		case POLYGON:
			type = GeometryType.GEOREGION;
			break;
		}
		if (type != null) {
			this.geometryType = type;
			int geoType = GeometryTypeCodes.toCode(type);
			CollectorNative.jni_CreateGeometry(handle, geoType);
			if (handle != 0) {
				// Fetches the geometry the native collector just created and binds it, along with
				// this collector, to element. A zero result leaves the method returning false.
				long geoHandle = CollectorNative
						.jni_GetCurGeometry(handle);
				if (geoHandle != 0) {
					Geometry geo = GeometryHandles
							.fromHandle(geoHandle);
					element.setGeometry(geo);
					element.setCollector(this);
					result = true;
				}
			}
		}
		
		return result;
	}
	
	/**
	 * 获取当前采集元素的几何对象。
	 * 
	 * @return Geometry 当前采集的 Geometry，没有采集元素时返回 null
	 */
	public Geometry getCurGeometry() {
		// element is set at construction and not reassigned here, so this returns its geometry,
		// which is null before createElement and after finshSubmit.
		if (element != null) {
			return element.getGeometry();
		}
		return null;
	}
	
	/**
	 * 将指定坐标点添加到当前采集的图形上
	 * 
	 * @param pt Point2D  待添加的坐标点
	 * @return boolean
	 *     成功添加，返回 true；失败则返回false
	 */
	public boolean addGPSPoint(Point2D pt) {
		boolean result = false;

		// A point with both coordinates zero is rejected: (116.3, 39.9) is passed to native code,
		// while (0, 0) returns false without a call.
		if (handle != 0 && isValidPoint(pt)) {
			CollectorNative.jni_AddGPSPoint(handle, pt.getX(), pt.getY());
			result = true;
		}

		return result;
	}
	
	/**
	 * 将当前定位点添加到当前采集的图形上
	 * 
	 * @return boolean
	 *     成功添加，返回 true；失败则返回 false
	 */
	public boolean addGPSPoint() {
		boolean result = false;
		
		// Uses the last fix; if there is none yet, getGPSPoint shows a toast and this returns
		// false.
		Point2D pt = getGPSPoint();
		
		if (handle != 0 && pt != null && isValidPoint(pt)) {
			CollectorNative.jni_AddGPSPoint(handle, pt.getX(), pt.getY());
			result = true;
		}
		
		return result;
	}
	
	/**
	 * 信息显示方法
	 */
	public void showInfo(String info) {
		Toast.makeText(context, info, Toast.LENGTH_SHORT).show();
	}
	
	/**
	 * 撤销之前的操作 <br>
	 * 可以多次撤销，只支持采集当前过程撤销
	 */
	public void undo() {
		if (handle != 0) {
			CollectorNative.jni_Undo(handle);
		}
	}
	
	/**
	 * 就是 Undo 的反操作<br>
	 * 可以多次重做，只支持当前采集过程撤销
	 */
	public void redo() {
		if (handle != 0) {
			CollectorNative.jni_Redo(handle);
		}
	}
	
	/**
	 * 设置是否响应选中事件
	 * 
	 * @param bSingleTap 单击触发开关<br>
	 * bSingleTap = true ,响应，否则不响应
	 */
	public void setSingleTapEnable(boolean bSingleTap) {
		if (handle == 0) {
			return;
		}
		
		CollectorNative.jni_SetSingleTapEnable(handle, bSingleTap);
	}
	
	/**
	 * 获取是否响应选中事件
	 * @return boolean
	 *     true/false
	 */
	public boolean IsSingleTapEnable() {
		if (handle == 0) {
			return false;
		}
		
		return CollectorNative.jni_IsSingleTapEnable(handle);
	}
	
	/**
	 * 设置采集节点显示宽度
	 * 
	 * @param width double 节点宽度
	 */
	public void setEditNodeWidth(double width) {
		if (handle == 0) {
			return;
		}
		
		CollectorNative.jni_SetEditNodeWidth(handle, width);
	}
	
	/**
	 * 获取采集节点显示宽度
	 * @return double
	 */
	public double getEditNodeWidth() {
		if (handle == 0) {
			return 0;
		}
		
		return CollectorNative.jni_GetEditNodeWidth(handle);
	}
	
	/**
	 * 设置采集样式<br>
	 * 如果在添加用户坐标前已经调用此方法，则采集对象后续显示风格采用采集风格
	 * @param style GeoStyle
	 * <br>采集的风格
	 */
	public void setStyle(GeoStyle style) {
		if (handle == 0 || style == null) {
			return;
		}
		
		// A clone of the style is handed to native code, not the caller's own object.
		long nativeHandle = DatasetHandles.getHandle(style.clone());
		CollectorNative.jni_SetStyle(handle, nativeHandle);
	}
	
	/**
	 * 获取采集样式
	 * @return GeoStyle
	 *     采集的风格
	 */
	public GeoStyle getStyle() {
		if (handle == 0) {
			return null;
		}
		
		GeoStyle style = null;
		long nativeHandle = CollectorNative.jni_GetStyle(handle);
		if (nativeHandle != 0) {
			style = StyleHandles.fromHandle(nativeHandle);
		}
		
		return style;
	}
	
	/**
	 * 开启GPS，开始定位
	 * @return
	 *      GPS开启状态
	 */
	public boolean openGPS() {
		return locationPlugin.openGpsDevice(systemLocationManager);
	}
	
	/**
	 * 关闭GPS，停止定位
	 */
	public void closeGPS() {
		locationPlugin.closeGpsDevice();
	}
	
	private boolean isValidPoint(Point2D pt) {
		// Valid unless both coordinates are exactly zero, so (0, 5) passes and (0, 0) fails.
		return pt.getX() != 0 || pt.getY() != 0;
	}
	
	private void ensureNameAndNotesFields() {
		// The cast holds because this runs only from commitCurrentGeometry after a recordset
		// exists, and setDataset opens one only for a DatasetVector.
		FieldInfos infos = ((DatasetVector)dataset).getFieldInfos();
		boolean isDatabaseChanged = false;
		int index = infos.indexOf("NAME");
		
		// indexOf returns -1 for a missing field. NAME and NOTES are then added as TEXT fields,
		// defaulting to the element's name and notes when those are set.
		if (index == -1) {
			FieldInfo info = new FieldInfo();
			info.setCaption("NAME");
			info.setName("NAME");
			if (element != null) {
				if (element.getName() != null) {
					info.setDefaultValue(element.getName());
				}
			}
			info.setType(FieldType.TEXT);
			infos.add(info);
			isDatabaseChanged = true;
		}
		
		index = infos.indexOf("NOTES");
		if (index == -1) {
			FieldInfo info = new FieldInfo();
			info.setCaption("NOTES");
			info.setName("NOTES");
			if (element != null) {
				if (element.getNotes() != null) {
					info.setDefaultValue(element.getNotes());
				}
			}
			info.setType(FieldType.TEXT);
			infos.add(info);
			isDatabaseChanged = true;
		}
		
		if (isDatabaseChanged == true) {
			// After a schema change the old recordset is disposed and reopened, so the new fields
			// are visible before addNew and setFieldValue.
			if (recordset != null) {
				recordset.dispose();
			}			
			recordset = ((DatasetVector)dataset).getRecordset(false, CursorType.DYNAMIC);
		}
	}
	
	private void commitCurrentGeometry() {
		// Without a recordset, or with a null or empty geometry, nothing is written; submit still
		// goes on to clear the geometry and return true.
		if (recordset == null) {
			return;
		}
		
		Geometry geo = getCurGeometry();
		if (geo == null || geo.isEmpty()) {
			return;
		}
		
		ensureNameAndNotesFields();
		
		// Only CAD datasets get the collector's current style copied onto the geometry before it
		// is added.
		if (recordset.getDataset().getType() == DatasetType.CAD) {
			geo.setStyle(getStyle());
		}
		
		// addNew starts the new record, the field values set next apply to that record, and update
		// commits it.
		recordset.addNew(geo);
		
		// isEditable returns true for any dataset, so the name and notes are written whenever the
		// element has them.
		if(isEditable(dataset)){
			if (element != null) {
				if (element.getName() != null) {
					recordset.setFieldValue("NAME", element.getName());
				}
				if (element.getNotes() != null) {
					recordset.setFieldValue("NOTES", element.getNotes());
				}
			}
		}
		recordset.update();
	}
	
	/**
	 * 结束提交，删除 Native 空间的当前 Geometry，并清空采集元素的 Geometry
	 */
	public void finshSubmit() {
		// Clears both the native geometry and element's geometry, so getCurGeometry returns null
		// until the next createElement.
		CollectorNative.jni_DeleteCurGeometry(handle);
		if (element != null) {
			element.setGeometry((Geometry)null);
		}
	}
	
	/**
	 * 获取采集元素对象
	 * @return
	 *        采集元素对象
	 */
	public CollectorElement getElement() {
		return element;
	}
	
	/**
	 * 确认采集图形，加入到绑定的数据集中
	 * @return
	 *        采集结果
	 */
	public boolean submit() {
		boolean result = false;
		
		// The do-while(false) lets each failed check break out with result still false.
		do {
			if (handle == 0) {
				break;
			}
			
			if (recordset == null) {
				break;
			}
			
			// The element type must match the dataset type: point with POINT, line with LINE,
			// region with REGION, while CAD accepts any. For example, a line against a REGION
			// dataset returns false and keeps the geometry.
			if (!((geometryType == GeometryType.GEOPOINT && recordset.getDataset().getType() == DatasetType.POINT ||
					geometryType == GeometryType.GEOLINE && recordset.getDataset().getType() == DatasetType.LINE ||
					geometryType == GeometryType.GEOREGION && recordset.getDataset().getType() == DatasetType.REGION||
					recordset.getDataset().getType() == DatasetType.CAD))) {
				break;
			}

			// Commit must run first because it reads the geometry that finshSubmit then deletes.
			commitCurrentGeometry();
			finshSubmit();
			
			result = true;
		} while (false);
		
		return result;
	}
	
	/**
	 * 数据集是否支持更新
	 * @param ds Dataset 数据集
	 * @return
	 *      数据集是否支持更新
	 */
	private  boolean isEditable(Dataset ds) {
		return true;
	}
}
