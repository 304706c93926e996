package com.torrerio.mapping;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.media.MediaRecorder;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;

import com.torrerio.data.Color;
import com.torrerio.data.Environment;
import com.torrerio.data.GeoStyle;
import com.torrerio.data.Geometry;
import com.torrerio.data.Point;
import com.torrerio.data.Point2D;
import com.torrerio.data.Point2Ds;
import com.torrerio.data.Workspace;
import com.torrerio.mapping.collector.Collector;
import com.torrerio.navi.Navigation;
import com.torrerio.navi.Navigation2;
import com.torrerio.navi.Navigation3;

import java.io.File;
import java.io.IOException;

/**
 * MapControl 控件类型，用于承载地图的渲染和交互操作。
 */
public class MapControl extends FrameLayout {

	private MapView mapView = null;

	/** Set while the delegate animates the map: MapControl1 writes it as busy, MapControl2 as animating. */
	boolean busy = false;
	boolean animating = false;
	private AbstractMapControl mapControl = null;
    // 相机设备
    private Camera camera;
    // 记录是否正在预览
    protected boolean isPreview = false;

    // 记录是否启用惯性动画
    boolean mapInertia = false;
	
	public MapControl(Context context) {
		super(context);
		initControl(context);
	}
	
	public boolean getIsMapinertia()
    {
        return this.mapInertia;
    }
	
	public MapControl(Context context, AttributeSet attrs) {
		super(context, attrs);
		initControl(context);
	}
	
	public MapControl(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initControl(context);
	}
	
	public MapControl(Context context, Workspace workspace)	
	{
		super(context);
		initControl(context, workspace);
	}
	
	
	// 初始化控件
	private void initControl(Context context)
	{
		// In a layout editor preview no delegate is created, so mapControl stays null there. Every
		// delegating method would then throw a NullPointerException.
		if (isInEditMode()) {
			return;
		}
        // The rendering delegate is chosen once, from the global OpenGL flag at construction time.
        // Changing the flag later does not swap an existing control.
        if (Environment.isOpenGLMode())//OpenGL模式
        {
            mapControl = new MapControl2(context);
        }
        else
        {
            mapControl = new MapControl1(context);
        }

        // The delegate fills the whole frame, so all touches and drawing go through it. Views
        // added later, such as the AR camera surface, stack above it.
        LayoutParams params = new LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.FILL_PARENT);
        addView(mapControl,params);
	}

	/**
	 * Unlike the single-argument path, this one has no edit-mode check, so it always builds a
	 * delegate bound to the given workspace.
	 */
	private void initControl(Context context, Workspace workspace)
	{
        if (Environment.isOpenGLMode())//OpenGL模式
        {
            mapControl = new MapControl2(context, workspace);
        }
        else
        {
            mapControl = new MapControl1(context, workspace);
        }

		LayoutParams params = new LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.FILL_PARENT);
		addView(mapControl,params);
	}

	/**
	 * MapControl 控件的 手势识别类无参，手势根据需要
	 *它isLongPressEnabled() 来判断是否启动长按，缩放回调。
     * @return  MapControl 控件的手势GestureDetector
     */
	public GestureDetector getGestureDetector() {
		return mapControl.getGestureDetector();
	}
	
	/**
	 *  将当前地图输出到位图
	 * @return 是否成功。
	 */
	public boolean outputMap(Bitmap bitmap)
	{
		// Width and height of 0 are passed as the default for whole-bitmap output.
		return mapControl.outputMap(bitmap, 0, 0);
	}
	/**
	 *  将当前地图输出到位图指定区域
	 * @param bitmap 位图
	 * @param width 位图宽度
	 * @param height 位图高度
	 * @return 是否成功。
	 */
	public boolean outputMap(Bitmap bitmap, int width, int height)
	{
		return mapControl.outputMap(bitmap, width, height);
	}
	
	/**
	 * 获取 Navigation 对象，可对地图中的方向标进行初始化操作。地图中
	 * 的方向标需要与 Navigation 的相关设置联合使用。
	 * @return Navigation
	 */
	public Navigation getNavigation()
	{
		
		// prepareNavigation runs only when a MapView has been bound through bindMapView; without
		// one the Navigation object is returned unprepared.
		if (mapView!=null) {
			mapView.prepareNavigation();
		}
		return mapControl.getNavigation();
	}

	/**
	 * 获取 Navigation2 对象，可对地图中的方向标进行初始化操作。地图中
	 * 的方向标需要与 Navigation2 的相关设置联合使用。
	 * @return Navigation2
	 */
	public Navigation2 getNavigation2()
	{
		if(mapView != null) {
			mapView.prepareNavigation();
		}
		return mapControl.getNavigation2();
	}

	/**
	 * 获取 Navigation3 对象，可对地图中的方向标进行初始化操作。地图中
	 * 的方向标需要与 Navigation3 的相关设置联合使用。
	 * @return Navigation3
	 */
	public Navigation3 getNavigation3()
	{
		if(mapView != null) {
			mapView.prepareNavigation();
		}
		return mapControl.getNavigation3();
	}

	/**
	 * 获取 EditHistory 对象，可对编辑历史的相关属性进行初始化
	 * 操作。编辑历史相关属性需要与 EditHistory 的相关设置联合使用。
	 * @return EditHistory 编辑历史对象。
	 */
	public EditHistory getEditHistory()
	{
		// The history is pointed back at this outer control rather than at the inner delegate,
		// each time it is fetched.
		EditHistory history = mapControl.getEditHistory();
		if (history!=null) {
			history.setMapControl(this);
		}
		return history;
	}

	/**
	 * 注册地图惯性移动监听，当地图惯性移动时，会触发 MapInertiaListener，此时可以得到 MapControl 当前的中心点坐标。
	 * @param listener - 地图惯性移动监听。
	 */
	public void setMapInertiaListener(MapInertiaListener listener)
	{
		mapControl.setMapInertiaListener(listener);
	}
	
	/**
	 * 解绑地图惯性移动监听。
	 * @param listener - 地图惯性移动监听。
	 * @return 解绑成功返回 true，否则返回 false。
	 */
	public boolean removeMapInertiaListener(MapInertiaListener listener)
	{
		return mapControl.removeMapInertiaListener(listener);
	}
	/**
	 * 绑定绘图监听事件
	 * @param listener - 绘图监听
	 */
	public void setPaintProfileListener(PaintProfileListener listener) {
		mapControl.setPaintProfileListener(listener);
	}
	
	/**
	 * 注册对象编辑功能模式下编辑操作结束的回调。当编辑操作结束，即提交第一次编辑或提交编辑几何对象
	 * 回调 editModeStart 方法，通过该方法可以隐藏一些基础控件。当取消编辑或提交编辑矢量对象时回调
	 * editModeFinish 方法，通过该方法可以显示一些基础控件。
	 *
	 * @param listener 编辑状态监听器
	 */
	public void setEditStatusListener(EditStatusListener listener)
	{
		mapControl.setEditStatusListener(listener);
	}

	/**
	 * 取消注册由{@link #setEditStatusListener(EditStatusListener)}方法注册的编辑状态监听器。
	 *
	 * @param listener 编辑状态监听器
	 * @return
	 */
	public boolean removeEditStatusListener(EditStatusListener listener)
	{
		return mapControl.removeEditStatusListener(listener);
	}

	/**
	 * 添加地图操作动作改变监听。地图的注册的该监听器，监听地图操作动作改变事件。
	 * 地图操作动作改变事件包括地图触发时的操作动作发生变化（如：从 SELECT 变为 PAN），以及地图中的编辑操作动作（ActionChanged 的 ActionType 以 EDIT_ 开头，如：EDIT_DELETE_PART，删除地图中当前编辑几何对象的部分部件的操作动作）发生变化。
	 *
	 * @param listener 地图操作动作改变监听器。
	 */
	public void addActionChangedListener(ActionChangedListener listener) {
		mapControl.addActionChangedListener(listener);
	}

	/**
	 * 移除地图操作动作改变监听。
	 *
	 * @param listener - 地图操作动作改变监听。
	 * @return 解绑成功返回 true，否则返回 false。
	 */
	public boolean removeActionChangedListener(ActionChangedListener listener) {
		return mapControl.removeActionChangedListener(listener);
	}

	/**
	 * 添加量算的起始和结束的回调监听。
	 * @param listener - 量算状态改变监听。
	 */
	public void addMeasureStateListener(MeasureStateListener listener) {
		mapControl.addMeasureStateListener(listener);
	}

	/**
	 * 移除量算起始和结束的回调。
	 * @param listener - 量算状态改变监听。
	 * @return 是否成功。
	 */
	public boolean removeMeasureStateListener(MeasureStateListener listener) {
		return mapControl.removeMeasureStateListener(listener);
	}

	/**
	 * 添加量算结果的回调。
	 * @param listener - 量算监听。
	 */
	public void addMeasureListener(MeasureListener listener) {
		mapControl.addMeasureListener(listener);
	}

	/**
	 * 移除量算结果的回调。
	 * @param listener - 量算监听。
	 * @return 是否成功。
	 */
	public boolean removeMeasureListener(MeasureListener listener) {
		return mapControl.removeMeasureListener(listener);
	}

    /**
     * 设置在地图渲染前的回调监听。
      * @param listener - 地图渲染前监听。
     */
	public void setBeforMapDrawListener(BeforMapDrawListener listener)
	{
		mapControl.setBeforMapDrawListener(listener);
	}
	
	/**
	 * 注册 Undo 或者 Redo 的操作状态改变事件。在地图中进行编辑时，进行 Undo
	 * 或者 Redo 操作，并且 CanUndo 或者 CanRedo 返回值发生变化时触发此事件。
	 * @param listener - UNDO 操作状态改变监听。
	 */
	public void addUndoStateChangeListener(UndoStateChangeListener listener)
	{
		mapControl.addUndoStateChangeListener(listener);
	}

	/**
	 * 删除 Undo 操作状态改变监听。
	 * @param listener - UNDO 操作状态改变监听。
	 * @return 是否成功。
	 */
	public boolean removeUndoStateChangeListener(UndoStateChangeListener listener)
	{
		return mapControl.removeUndoStateChangeListener(listener);
	}
	/**
	 * 注册地图参数改变事件
	 * @param listener - 地图参数改变监听。
	 */
	public void setMapParamChangedListener(MapParameterChangedListener listener)
	{
		mapControl.setMapParamChangedListener(listener);
	}
	
	/**
	 * 移除地图参数改变事件
	 * @param listener - 地图参数改变监听。
	 * @return 是否成功。
	 */
	public boolean removeMapParamChangedListener(MapParameterChangedListener listener)
	{
		return mapControl.removeMapParamChangedListener(listener);
	}
	
	/**
	 * 设置移动选择动作中可选择对象的图层配置的回调。
	 * @param listener
	 */
	public void setConfigurationChangedListener(ConfigurationChangedListener listener)
	{
		mapControl.setConfigurationChangedListener(listener);
	}
	
	/**
	 * 进行选择操作。
	 * <p>如果按照 SelectionMode 进行选择对象不为空，则触发 GeometrySelectedEvent 事件。同时触发
	 * GeometryIsSelectedEvent 事件。
	 * @param x 选择位置 x坐标
	 * @param y 选择位置 y坐标
	 * @return 是否选中子对象
	 */
	public boolean onSelect(int x,int y)
	{
		return mapControl.onSelect(x, y);
	}
	
	/**
	 * 指定编辑的几何对象。
	 *
	 * @param geometryID 编辑的几何对象的所在图层中的ID。
	 * @param layer 编辑几何对象所位于的图层。只有当前可见、可编辑的图层才能设置。
     * @return 如果图层有效，则返回true，否则返回false。
     */
	public boolean appointEditGeometry(int geometryID,Layer layer)
	{
		return mapControl.appointEditGeometry(geometryID, layer);
	}
	
	/** 
	 * 清除由 {@link #setConfigurationChangedListener(ConfigurationChangedListener)} 方法注册的监听器。 
	 * @param listener 图层选择监听器
	 * @return 是否删除成功
	 */
	public boolean removeConfigurationChangedListener(ConfigurationChangedListener listener)
	{
		return mapControl.removeConfigurationChangedListener(listener);
	}
	
	/**
     * 设置地图中图层刷新监听器。
      * @param listener
     */
	public boolean setRefreshListener(RefreshListener listener)
	{
		return mapControl.setRefreshListener(listener);
	}
	
	/**
	 * 设置MapControl 的 GestureDetector，通过GestureDetector 自定义手势操作。
	 * @param gestureDetector  基于此地图的 gestureDetector
	 */
	public void setGestureDetector(GestureDetector gestureDetector)
	{
		mapControl.setGestureDetector(gestureDetector);
	}
	
	/**
	 * 删除 MapControl 的 GestureDetector。
	 */
	public void deleteGestureDetector()
	{
		mapControl.deleteGestureDetector();
	}
	
	/**
	 * 获取 MapControl 的动作。
	 *
     * @return MapControl 上的动作，可以是放大或缩小等各种动作。
     */
	public Action getAction()
	{
		return mapControl.getAction();
	}

	/**
	 * 获取用户切换的地图操作动作。不包括内部特殊的地图操作动作（如：Navigation 模式下的ROTATE）。
	 *
	 * @return 当前地图的地图操作动作。
	 */
	public Action getUserAction(){
		return mapControl.getUserAction();
	}
	
	
	
	/**
	 * 提交当前编辑。
	 * @return 提交是否成功。
	 */
	public boolean submit()
	{
		return mapControl.submit();
	}
	
	/**
	 * 取消当前编辑。
	 * @return 取消是否成功。
	 */
	public boolean cancel()
	{
		return mapControl.cancel();
	}
	
	/**
	 * 设置 MapControl 的动作。
	 *
	 * @param action 设置 MapControl 的动作。
	 */
	public void setAction(Action action)
	{
		mapControl.setAction(action);
	}

    /**
     * 获取地图选择容限。选择容限是指当鼠标靠近对象一定范围内时，能够选中该对象。
	 *当 getSelectionTolerance 选择对象后，对象为红色且带有节点的高亮显示，如果编辑也是进行节点编辑。
	 *
     * @return  地图选择容限，单位为像素。
     */
	public double getSelectionTolerance()
	{
		return mapControl.getSelectionTolerance();
	}

    /**
     * 设置地图选择容限。选择容限是指当鼠标靠近对象一定范围内时，能够选中该对象。单位为像素。
	 *当 getSelectionTolerance 获取对象时，所选择对象是高亮且带有节点显示的。
     * @param selectionTolerance  地图选择容限，单位像素。
	 *
     */
	public void setSelectionTolerance(double selectionTolerance)
	{
		mapControl.setSelectionTolerance(selectionTolerance);
	}

    /**
     * 获取对象的选择模式。可使地图中的对象独立选择，也可使其不独立选择。
     * @return  表示地图中对象的选择模式。
	 * <p>具体请参考：{@link SelectionMode}类定义的常量。
     */
	public SelectionMode getSelectionMode()
	{
		return mapControl.getSelectionMode();
	}

    /**
     * 设置对象的选择模式。可使地图中的对象独立选择，也可使其不独立选择。
	 *<ul>
	 *<li>{@code SelectionModeandSingle}:独立选择。在所有图层上选择对象后，每次选择的对象都是独立高亮的，之前选择的对象被清空。</li>
	 *<li>{@code SelectionModeMULTI}:不独立选择。在所有图层上选择对象后，选择的对象是同时高亮的，新选择的对象不会将之前选择的对象覆盖。</li>
	 *</ul>
	 *<p>具体请参考：{@link SelectionMode}类定义的常量。
     */
	public void setSelectionMode(SelectionMode sMode)
	{
		mapControl.setSelectionMode(sMode);
	}
	
	/**
	 * 设置捕捉设置，用于限制捕捉模式、源对象、容限。
	 * @param snapSetting - 捕捉设置。
	 */
	public void setSnapSetting(SnapSetting snapSetting)
	{
		mapControl.setSnapSetting(snapSetting);
	}
	
	/**
	 * 获取捕捉设置。
	 * @return 捕捉设置。
	 */
	public SnapSetting getSnapSetting()
	{
		return mapControl.getSnapSetting();
	}
	
	/**
	 * 获取 Collector 对象，Collector 对象专门用于采集数据，通过该对象可完成采集、追加等操作。
	 * @return Collector 专门用于采集数据的对象。
	 */	
	public Collector getCollector()
	{
		return mapControl.getCollector();
	}
	
	/**
	 * 获取 Map 对象。
	 * @return Map 对象。
	 */
	public Map getMap()
	{
		return mapControl.getMap();
	}
	
	/**
	 * 地图高度，即地图纵向所含的像素。
	 * @return 地图高度。
	 */
	public int getMapHeight()
	{
		return mapControl.getMapHeight();
	}
	
	/**
	 * 地图宽度，即地图横向所含的像素。
	 * @return 地图宽度。
	 */
	public int getMapWidth()
	{
		return mapControl.getMapWidth();
	}
	
	/**
	 * 释放所有托管和非托管资源。在使用完 UI 组建后，需要调用 dispose() 方法释放 UI 组件。
	 */
	public void dispose()
	{
		// The delegate is hidden before it is disposed, so it is not drawn while its resources are
		// freed. This control cannot be used after dispose.
		mapControl.setVisibility(View.GONE);
		mapControl.dispose();
	}
	
	/**
	 * 多点触摸流动事件。手指在滑动地图进入多点触摸状态时被触发。
	 * @param e - 多点触摸事件对象。
	 * @return 是否已处理改消息。
	 */
	public boolean onMultiTouch(MotionEvent e)
	{
		return mapControl.onMultiTouch(e);
	}
	
	/**
	 * 撤销当前操作
	 * @return 如果非最新编辑节点在记录且没打包不可撤销，返回 false， 否则返回 true。
	 */
	public boolean undo()
	{
		return mapControl.undo();
	}
	/**
	 * 恢复上一次编辑状态
	 * @return 如果非最新编辑节点在记录且没打包不可恢复，返回 false，否则返回 true 。
	 */
	public boolean redo()
	{
		return mapControl.redo();
	}


    /**
     * 地图带动画效果的平移
     * @param mapCenter 平移目标点的地理中心点
     * @param duration 动画持续时间（毫秒）
     * @return 是否平移成功
     */
    public boolean panTo(Point2D mapCenter, int duration)
    {
        return mapControl.panTo(mapCenter, duration);
    }

    /**
     * 地图带动画效果的缩放。
     * @param scale 缩放后地图比例尺，即缩放后图上长度:实地长度
     * @param duration 动画持续时间（毫秒）
     * @return 是否缩放成功
     */
    public boolean zoomTo(double scale, int duration)
    {
        return mapControl.zoomTo(scale, duration);
    }


    /**
     * 取消带动画效果的缩放或带动画效果的平移的动画
     * @return 是否取消成功
     */
    public boolean cancelAnimation()
    {
        return mapControl.cancelAnimation();
    }
	
	/**
	 * 获取当前编辑图层对象
     * @return 当前编辑图层对象
     */
	public Layer getEditLayer()
	{
		return mapControl.getEditLayer();
	}
	
	/**
	 * 删除当前几何对象
	 * @return 是否删除成功
	 */
	public boolean deleteCurrentGeometry()
	{
		return mapControl.deleteCurrentGeometry();
	}
	
	/**
	  * 获取当前编辑对象
	  * @return 当前编辑对象
	  */
	public Geometry getCurrentGeometry()
	{
		return mapControl.getCurrentGeometry();
	}

	/**
	 * 注册几何对象选择的回调。当没有几何对象选中时，不回调。
	 *
	 * @param listener - 几何对象选择的回调。
	 */
	public void addGeometrySelectedListener(GeometrySelectedListener listener) {
		mapControl.addGeometrySelectedListener(listener);
	}

	/**
	 * 取消注册由 addGeometrySelectedListener 方法注册的几何对象选择的回调。
	 *
	 * @param listener - 几何对象选择的回调。
	 */
	public void removeGeometrySelectedListener(GeometrySelectedListener listener) {
		mapControl.removeGeometrySelectedListener(listener);
	}


	/**
	 * 注册几何对象选择后的回调（相对于选择前 MapControl）。当没有几何对象选中时，同样回调。
	 *
	 * @param staticGeometrySelectedListener - 几何对象选择的回调。
	 */
	public void setStaticGeometrySelectedListener(GeometrySelectedListener staticGeometrySelectedListener) {
		// This replaces a single listener rather than adding one; it is called even when nothing
		// is selected.
		mapControl.setGeometrySelectedListener(staticGeometrySelectedListener);
	}

	/**
	 * 注册几何对象已选择定的回调，当选择对象时，触发此回调事件。
	 *
	 * @param listener - 几何对象已选择的回调监听。
	 */
	public void addGeometryIsSelectedListener(GeometryIsSelectedListener listener) {
		mapControl.addGeometryIsSelectedListener(listener);
	}

	/**
	 * 取消注册由 addGeometryIsSelectedListener 方法注册的几何对象是否已选择的回调。
	 *
	 * @param listener - 几何对象是否已选择的回调监听。
	 */
	public void removeGeometryIsSelectedListener(GeometryIsSelectedListener listener) {
		mapControl.removeGeometryIsSelectedListener(listener);
	}

	/**
	 * 注册几何对象删除中的回调，当用户确定（或默认）删除几何对象后触发。
	 *
	 * @param listener - 几何对象删除中的回调监听。
	 */
	public void addGeometryDeletingListener(GeometryDeletingListener listener) {
		mapControl.addGeometryDeletingListener(listener);
	}

	/**
	 * 取消注册由 addGeometryDeletingListener 方法注册的几何对象删除中的回调
	 *
	 * @param listener - 几何对象删除中的回调监听
	 */
	public void removeGeometryDeletingListener(GeometryDeletingListener listener) {
		mapControl.removeGeometryDeletingListener(listener);
	}

	/**
	 * 注册几何对象已删除的回调，当删除几何对象成功时，触发此回调。
	 *
	 * @param listener - 几何对象已删除的回调监听。
	 */
	public void addGeometryDeletedListener(GeometryDeletedListener listener) {
		mapControl.addGeometryDeletedListener(listener);
	}

	/**
	 * 取消注册由 addGeometryDeletedListener 方法注册的几何对象已删除的回调。
	 *
	 * @param listener - 几何对象已删除的回调监听。
	 */
	public void removeGeometryDeletedListener(GeometryDeletedListener listener) {
		mapControl.removeGeometryDeletedListener(listener);
	}

	/**
	 * 注册几何对象已添加的回调，当添加几何对象成功后，触发此回调。
	 *
	 * @param listener - 几何对象已添加的回调监听。
	 */
	public void addGeometryAddedListener(GeometryAddedListener listener) {
		mapControl.addGeometryAddedListener(listener);
	}

	/**
	 * 取消注册由 addGeometryAddedListener 方法注册的几何对象已添加的回调。
	 *
	 * @param listener - 几何对象已添加的回调。
	 */
	public void removeGeometryAddedListener(GeometryAddedListener listener) {
		mapControl.removeGeometryAddedListener(listener);
	}

	/**
	 * 注册几何对象修改中事件
	 *
	 * @param listener - 几何对象修改中的回调监听
	 */
	public void addGeometryModifyingListener(GeometryModifyingListener listener) {
		mapControl.addGeometryModifyingListener(listener);
	}

	/**
	 * 设置标绘符号的线宽。
	 *
	 * @param nodeWidth
	 */
	public void setStrokeWidth(double nodeWidth) {
		mapControl.setStrokeWidth(nodeWidth);
	}


	public double getStrokeWidth() {
		return mapControl.getStrokeWidth();
	}

	/***
	 * 设置标绘颜色
	 * @param color
	 */
	public void setStrokeColor(int color) {
		mapControl.setStrokeColor(color);
	}


	public int getStrokeColor() {
		return mapControl.getStrokeColor();
	}

	/***
	 * 设置标绘面填充色
	 * @param color
	 */
	public void setStrokeFillColor(int color) {
		mapControl.setStrokeFillColor(color);
	}

	public int getStrokeFillColor() {
		return mapControl.getStrokeFillColor();
	}

	/**
	 * 设置标绘节点颜色
	 * @param color
	 */
	public void setNodeColor(int color) {
		mapControl.setNodeColor(color);
	}

	public int getNodeColor() {
		return mapControl.getNodeColor();
	}

	/**
	 * 设置标绘节点大小。
	 * @param nodeSize
	 */
	public void setNodeSize(double nodeSize) {
		mapControl.setNodeSize(nodeSize);
	}

	public double getNodeSize() {
		return mapControl.getNodeSize();
	}

	public void setNodeStyle(GeoStyle geoStyle) {
		mapControl.setNodeStyle(geoStyle);
	}

	/**
	 * 设置标绘对象颜色
	 * @param color
	 */
	public void setObjectColor(int color) {
		mapControl.setObjectColor(color);
	}

	public int getObjectColor() {
		return mapControl.getObjectColor();
	}

	/**
	 * 设置标绘对象宽度
	 * @param width
	 */
	public void setObjectWidth(double width) {
		mapControl.setObjectWidth(width);
	}

	public double getObjectWidth() {
		return mapControl.getObjectWidth();
	}

	/**
	 * 取消注册由 addGeometryModifyingListener 方法注册的几何对象修改中的回调。
	 *
	 * @param listener - 几何对象修改中的回调。
	 */
	public void removeGeometryModifyingListener(
			GeometryModifyingListener listener) {
		mapControl.removeGeometryModifyingListener(listener);
	}

	/**
	 * 注册几何对象已修改的回调，当对几何对象进行修改操作结束时（如：鼠标抬起）触发此回调。
	 *
	 * @param listener - 几何对象已修改的回调。
	 */
	public void addGeometryModifiedListener(GeometryModifiedListener listener) {
		mapControl.addGeometryModifiedListener(listener);
	}

	/**
	 * 取消注册由 addGeometryModifiedListener 方法注册的几何对象已修改的回调。
	 *
	 * @param listener - 几何对象已修改的回调。
	 */
	public void removeGeometryModifiedListener(GeometryModifiedListener listener) {
		mapControl.removeGeometryModifiedListener(listener);
	}

	/**
	 * 设置是否显示放大镜
	 * @param isEnabled - 是否显示放大镜。
	 */
	public void setMagnifierEnabled(boolean isEnabled)
	{
		mapControl.setMagnifierEnabled(isEnabled);
	}

	/**
	 * 获取是否显示放大镜的布尔对象。
	 * @return 是否显示放大镜的布尔对象。
	 */
	public boolean isMagnifierEnabled()
	{
		return mapControl.isMagnifierEnabled();
	}

	/**
	 * 设置放大镜半径。
	 * @param radius - 放大镜半径。
	 */
	public void setMagnifierRadius(int radius)
	{
		mapControl.setMagnifierRadius(radius);
	}

	/**
	 * 获取放大镜中心十字线的颜色。
	 * @return 放大镜中心十字线 Color 对象。
	 */
	public Color getMagnifierCrossColor()
	{
		// The delegate returns the color as a packed int, and a new Color is built from it on each
		// call. Changes made to the returned object do not reach the magnifier until it is passed
		// to setMagnifierCrossColor.
		Color color = new Color(mapControl.getMagnifierCrossColor());
		return color;
	}

	/**
	 * 设置放大镜中心十字线的颜色。
	 * @param color Color 对象。
	 */
	public void setMagnifierCrossColor(Color color)
	{
		// A null color throws a NullPointerException here.
		mapControl.setMagnifierCrossColor(color.getRGBA());
	}

	/**
	 * 获取放大镜半径。
	 * @return 放大镜半径。
	 */
	public int getMagnifierRadius()
	{
		return mapControl.getMagnifierRadius();
	}




	public void setPlotSymbol(long pairPlotLibrarySymbolId, long lineAndAreaPlotLibrarySymbolId)
	{
		mapControl.setPlotSymbol(pairPlotLibrarySymbolId, lineAndAreaPlotLibrarySymbolId);
	}

	/**
	 * 添加标绘库
	 * @param str 标绘库路径
	 * @return 添加标绘库句柄
	 */
	public long addPlotLibrary(String str)
	{
		// Returns -1 without touching native code for a null path, a path not ending in ".plot"
		// (the check is case sensitive), or a file that does not exist. Otherwise the delegate's
		// handle is returned.
		if (str == null) {
			return -1;
		}

		String strCut = ".plot";
		if(!str.endsWith(strCut)) {
			return -1;
		}

		File file = new File(str);
		if(!file.exists()) {
			return -1;
		}

		return mapControl.addPlotLibrary(str);
	}

	public void removePlotLibrary(long pairPlotLibrary)
	{
		mapControl.removePlotLibrary(pairPlotLibrary);
	}

	/**
	 * Package-private; returns whatever the delegate's getZoomLimit gives.
	 */
	double getCacheMapAngle(){
		return mapControl.getZoomLimit();
	}

	void refreshMap() {
		mapControl.onMapClear();
	}

	/**
	 * The listener goes to both the inner delegate and this frame, so touches seen by either view
	 * reach it.
	 */
	@Override
	public void setOnTouchListener(OnTouchListener l) {
		mapControl.setOnTouchListener(l);
		super.setOnTouchListener(l);
	}

	/**
	 * Static helpers take the target control explicitly and forward to its instance methods.
	 */
	protected static void draw(MapControl mapControl) {
		mapControl.refreshMap();
	}

	public static void setDynBitmap(MapControl mapControl, Bitmap bitmap, int curIndex) {
		mapControl.setDynBitmap(bitmap, curIndex);
	}

	protected void setDynBitmap(Bitmap bitmap, int curIndex) {
		mapControl.setDynBitmap(bitmap, curIndex);
	}

	protected static void setDeltaXY(MapControl mapControl, float deltaX, float deltaY) {
		mapControl.setDeltaXY(deltaX, deltaY);
	}

	protected void setDeltaXY(float deltaX, float deltaY) {
		mapControl.setDeltaXY(deltaX, deltaY);
	}

	protected static void setDynScale(MapControl mapControl, float dynScale) {
		mapControl.setDynScale(dynScale);
	}

	protected void setDynScale(float dynScale) {
		mapControl.setDynScale(dynScale);
	}

	protected static void setDynDownXY(MapControl mapControl, float dynDownX, float dynDownY) {
		mapControl.setDynDownXY(dynDownX, dynDownY);
	}

	protected void setDynDownXY(float dynDownX, float dynDownY) {
		mapControl.setDynDownXY(dynDownX, dynDownY);
	}

    public int getDynCount() {
      return mapControl.getDynCount();
    }

	/**
	 * The view is stored even when no delegate exists yet. The map is only pointed at it when a
	 * delegate exists, and the navigation getters use the stored view to call prepareNavigation.
	 */
	void bindMapView(MapView mapView) {
		this.mapView = mapView;
		if(mapControl != null) {
			mapControl.getMap().setMapView(mapView);
		}
	}

	/**
	 * 设置地图是否以半透明状态的形式从定义的 Layer 上方叠加显示
	 * @param mapOverlay - 是否在外部以半透明状态显示地图。
	 */
	public void setMapOverlay(boolean mapOverlay){

		if(mapControl == null){
			return;
		}
		// mFlagC is written before the delegate is told, so it already holds the new overlay value
		// while setMapOverlay runs. Returns quietly when no delegate exists, for example in edit
		// mode.
		mapControl.mFlagC = mapOverlay;
		mapControl.setMapOverlay(mapOverlay);
	}

	/**
	 * 设置是否在 MapControl 中启用地图惯性操作，地图惯性操作是指当用户对 MapControl 进行移动或缩放等操作地图快速移动或结
	 * 触屏幕后仍存在操作效果，持续时间跟当前的操作速度和惯性系数有关，惯性系数越大，惯性就越大，即地图滚动持续的时间越久。
	 * @param enabled - 是否在 MapControl 中启用地图惯性操作。
	 */
	public void setMapInertiaEnabled(boolean enabled)
	{
		mapControl.setMapInertiaEnabled(enabled);
	}

	/**
	 * Switches the map into AR mode only when it is not already in AR mode, so repeated calls do
	 * not stack camera views. The order is: flag AR, make the map overlay, tilt the angle to 10,
	 * attach the camera surface, then refresh so the first frame draws with the new state.
	 */
	public void beginARSession(boolean show) {
		if(mapControl != null) {
			mapControl.getMap();
		}
		if(!mapControl.getMap().IsArmap()) {

			mapControl.getMap().setIsArmap(true);
			mapControl.setMapOverlay(true);
			mapControl.getMap().setAngle(10);
			setupARCameraSession();
			mapControl.getMap().refresh();
		}
	}

	/**
	 * Leaving AR resets the map angle to 0, clears the AR flag so a later begin starts a new
	 * session, and takes the camera surface off; its surfaceDestroyed stops and releases the
	 * camera. The overlay state is left as it is.
	 */
	public void endARSession()
	{
		if(mapControl != null) {
			mapControl.getMap();
		}
		if(mapControl.getMap().IsArmap()) {
			mapControl.getMap().setAngle(0);
			mapControl.getMap().setIsArmap(false);
			removeView(surfaceView);
		}
	}

	/**
	 * Adds a full-size SurfaceView as a child after the map view, so it is laid out on top of the
	 * map. Each call adds another SurfaceView and another callback. The camera itself is only
	 * opened once the surface exists.
	 */
	public void setupARCameraSession() {
		surfaceView = new SurfaceView(getContext());

		LayoutParams params = new LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.FILL_PARENT);
		this.addView(surfaceView, params);

		// Opening the camera happens in surfaceCreated because the preview needs a live holder. If
		// an IOException occurs, the stack trace is printed and the holder is still stored, so a
		// camera opened before the failure stays referenced for surfaceDestroyed to release.
		surfaceView.getHolder().addCallback(new SurfaceHolder.Callback() {
			@Override
			public void surfaceCreated(SurfaceHolder holder) {
				// 获取摄像版头

				try {
					camera = Camera.open();
					//将将相机预览旋转90度
					camera.setDisplayOrientation(90);
					Camera.Parameters params = camera.getParameters();
					// 设置图片格式
					params.setPictureFormat(ImageFormat.JPEG);
					// 设置照片质量
					params.set("jpeg-quality", 85);
					//将相机参数配置该相机的系统
					camera.setParameters(params);
					//设置预览目标显示的持有人
					camera.setPreviewDisplay(holder);

					// isPreview is set before startPreview so that surfaceDestroyed knows to call
					// stopPreview before release. It is cleared again there, so a later surface
					// starts from false.
					isPreview = true;
					camera.startPreview();

				} catch (IOException e) {
					e.printStackTrace();
				}
				//设置为全局持有人
				surfaceHolder = holder;
			}
			@Override
			public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
				//设置为全局持有人
				surfaceHolder = holder;
			}
			// Teardown order matters: stop the preview, then release the camera, then drop the
			// view, holder and recorder references. After this the camera field is null, and
			// setupARCameraSession must run again to get a new preview.
			@Override
			public void surfaceDestroyed(SurfaceHolder holder) {
				// 释放其他资源

				if (camera != null) {
					if (isPreview) {
						//停止预览
						camera.stopPreview();
						isPreview = false;
					}
					//释放资源
					camera.release();
					camera = null;
				}
				//释放所有资源
				surfaceView = null;
				surfaceHolder = null;
				recorder = null;
			}
		});
	}

	private SurfaceView surfaceView;
	private SurfaceHolder surfaceHolder;
	private MediaRecorder recorder;

	public void addTouchPoint(Point p) {
		mapControl.addTouchPoint(p);
	}

	/**
	 * 设置是否开启交互旋转模式
	 * @param isEnabled - 是否进行旋转,true 为旋转，false 为不旋转
	 */
	public void enableRotateTouch(boolean isEnabled)
	{
		// Rotation and tilt gestures are passed on only in OpenGL mode. In the other mode the call
		// does nothing.
		if(Environment.isOpenGLMode()){
			mapControl.enableRotateTouch(isEnabled);
		}
	}

	/**
	 * 设置是否开启交互倾斜模式.
	 * @param isEnabled - 是否进行倾斜。如果为true 为开启倾斜，false 为关闭倾斜
	 */
	public void enableSlantTouch(boolean isEnabled)
	{
		if(Environment.isOpenGLMode()){
			mapControl.enableSlantTouch(isEnabled);
		}
	}

	/**
	 * 添加标绘对象
	 * @param layerId - plot对象所在的plotlibrary ID。
	 * @param symbolId - plot对象所在的plotlibrary 下 标绘symbol ID。
	 * @param points - plot对象的坐标点串。
	 */
	public void addPlotObject(long layerId, long symbolId, Point2Ds points)
	{
		mapControl.addPlotObject(layerId,symbolId,points);
	}

	/**
	 * 注册当编辑几何对象时，捕捉到的点或者线的回调。
	 */
	public void addGeometrySnappedListener(GeometrySnappedListener listener){
		mapControl.addGeometrySnappedListener(listener);
	}

	/**
	 * 注消注册由 addGeometrySnappedListener 方法注册的当编辑几何对象时，捕捉到的点或者线的回调。
	 */
	public void removeGeometrySnappedListener(GeometrySnappedListener listener){
		mapControl.removeGeometrySnappedListener(listener);
	}
}
