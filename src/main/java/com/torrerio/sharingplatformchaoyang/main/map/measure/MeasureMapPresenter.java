/*
 * Loads two map datasets as layers and draws interactive length and area measurements over the
 * map. loadMap opens each configured dataset on an io thread, zips the first two results, adds and
 * shows them as layers, then fits and locks the view on the main thread. While measuring, the
 * caller appends a point and calls drawMeasure, which draws markers, an outline and, for areas, a
 * filled polygon, then shows the figure computed in sphere Mercator. undoLastPoint takes back the
 * newest point and resetMeasurement clears everything. The shared dynamic elements and the
 * per-point tags built from the point count tie these calls together.
 */
package com.torrerio.sharingplatformchaoyang.main.map.measure;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.BiFunction;
import io.reactivex.functions.Consumer;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;

import android.content.Context;
import android.graphics.Color;
import android.widget.ImageView;
import android.widget.TextView;

import com.blankj.utilcode.util.ToastUtils;
import com.google.gson.reflect.TypeToken;
import com.torrerio.data.CoordSysTransMethod;
import com.torrerio.data.CoordSysTransParameter;
import com.torrerio.data.CoordSysTranslator;
import com.torrerio.data.Dataset;
import com.torrerio.data.Datasource;
import com.torrerio.data.DatasourceConnectionInfo;
import com.torrerio.data.EngineType;
import com.torrerio.data.GeoLine;
import com.torrerio.data.GeoRegion;
import com.torrerio.data.Point2D;
import com.torrerio.data.Point2Ds;
import com.torrerio.data.PrjCoordSys;
import com.torrerio.data.PrjCoordSysType;
import com.torrerio.mapping.CallOut;
import com.torrerio.mapping.CalloutAlignment;
import com.torrerio.mapping.Layer;
import com.torrerio.mapping.LayerSettingImage;
import com.torrerio.mapping.Layers;
import com.torrerio.mapping.Map;
import com.torrerio.mapping.MapControl;
import com.torrerio.mapping.dyn.DynamicLine;
import com.torrerio.mapping.dyn.DynamicPoint;
import com.torrerio.mapping.dyn.DynamicPolygon;
import com.torrerio.mapping.dyn.DynamicStyle;
import com.torrerio.sharingplatformchaoyang.R;
import com.torrerio.sharingplatformchaoyang.base.BasePresenter;
import com.torrerio.sharingplatformchaoyang.bean.ConfigMapInfo;
import com.torrerio.sharingplatformchaoyang.main.contract.MainContract;
import com.torrerio.sharingplatformchaoyang.main.ui.activity.MainActivity;
import com.torrerio.sharingplatformchaoyang.map.MapConfig;
import com.torrerio.sharingplatformchaoyang.util.DisplayUtils;
import com.torrerio.sharingplatformchaoyang.util.GsonUtils;
import com.torrerio.sharingplatformchaoyang.util.WorkspaceHolder;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * The inherited model field stands for the main view and is used that way throughout: every map,
 * dynamic-view, callout and panel call goes through it.
 */
public class MeasureMapPresenter extends BasePresenter<MainContract.MainView, Object> {

    //缓存图层名字
    private ArrayList<String> layerNames = MapConfig.getMapCaptions();
    //绘制线

    private DynamicPolygon areaPolygon;
    /**
     * Created lazily by the first length drawing with two or more points, then reused. Its tag is
     * reset to count + "line" on every redraw, so undo can remove the current line by tag.
     */
    private DynamicLine lengthLine;
    /**
     * The area-mode counterpart of lengthLine, created lazily and reused. It is retagged count +
     * "area_line" on each redraw.
     */
    private DynamicLine areaLine;


    /**
     * The config is read and parsed on the calling thread. Dataset opening happens on io threads,
     * and layer setup runs on whichever io thread emits the zipped pair, because observeOn comes
     * after doOnNext. Only setupMap and the loading and toast calls run on the main thread.
     */
    public void loadMap(String layersInfoJson, final String layerNameInDb, boolean drawBackground, boolean drawBoards) {
        // readLayersInfo returns either the file's contents or the argument itself. An IOException
        // from it escapes here synchronously as IllegalArgumentException, before any loading
        // indicator is shown.
        List<ConfigMapInfo> configMapInfos = GsonUtils.fromJson2(readLayersInfo(layersInfoJson), new TypeToken<List<ConfigMapInfo>>() {
        }.getType());

        // Every config entry gets an Observable here, but only indices 0 and 1 are zipped.
        // Observable.create is lazy, so entries beyond the second are never subscribed and their
        // datasets are never opened.
        final ArrayList<Observable<Dataset>> sources = new ArrayList<>(2);
        // Holds the captions of the first two entries, in the same order as the two zipped
        // sources.
        final String[] layerName = new String[2];
        int i = 0;
        for (final ConfigMapInfo configMapInfo : configMapInfos) {
            final String caption = configMapInfo.getCaption();
            // i stops at 2, so only the first two captions are kept. They match the sources combined
            // below.
            if (i == 0) {
                layerName[0] = caption;
                i++;
            } else if (i == 1) {
                layerName[1] = caption;
                i++;
            }

            // openDataset runs only on subscription, on Schedulers.io(). A null dataset becomes an
            // error that ends the zip and reaches the observer's onError toast.
            Observable<Dataset> source = Observable.create(new ObservableOnSubscribe<Dataset>() {
                @Override
                public void subscribe(ObservableEmitter<Dataset> e) {
                    Dataset dataset = openDataset(caption, configMapInfo);
                    if (dataset != null) {
                        e.onNext(dataset);
                        e.onComplete();
                    } else {
                        e.onError(new NullPointerException("dataSource为空"));
                    }
                }
            }).subscribeOn(Schedulers.io());
            sources.add(source);
        }
        //zip将两个Observable的结果合并
        Observable.zip(sources.get(0), sources.get(1), new BiFunction<Dataset, Dataset, Dataset[]>() {
            @Override
            public Dataset[] apply(Dataset t1, Dataset t2) {
                return new Dataset[]{t1, t2};
            }
        }).doOnNext(new Consumer<Dataset[]>() {
            @Override
            public void accept(Dataset[] qualityBeans) {
                final Map map = ((MainContract.MainView) model).getMapControl().getMap();
                Layers layers = map.getLayers();
                addLayer(qualityBeans[0], map, layers, layerName[0]);
                addLayer(qualityBeans[1], map, layers, layerName[1]);
                // Done after both addLayer calls, so the two new captions exist when visibility is
                // set.
                updateLayerVisibility(map, layers, layerName);
            }
        }).observeOn(AndroidSchedulers.mainThread()).doOnSubscribe(new Consumer<Disposable>() {
            @Override
            public void accept(Disposable disposable) {
                showLoading("加载地图中...");
            }
        }).subscribe(new DisposableObserver<Dataset[]>() {

            @Override
            public void onNext(Dataset[] qualityBeans) {
                final Map map = ((MainContract.MainView) model).getMapControl().getMap();
                // Runs on the main thread once the layers are in place, fitting the view to the
                // entire map.
                setupMap(map);
            }

            @Override
            public void onError(Throwable e) {
                // Both terminal paths hide the loader. onComplete follows the single zipped
                // emission.
                hideLoading();
                ToastUtils.showShort("地图加载失败"+e.getMessage());
            }

            @Override
            public void onComplete() {
                hideLoading();
            }
        });
    }

    /**
     * A downloaded map is passed as the path of its config file, which holds the layer config; an
     * online map's row holds the config itself.
     */
    private static String readLayersInfo(String pathOrJson) {
        // A string that is not a path to an existing regular file is returned unchanged and
        // treated as JSON. A readable file is decoded as UTF-8.
        File file = new File(pathOrJson);
        if (!file.isFile()) {
            return pathOrJson;
        }
        try {
            return new String(Files.readAllBytes(file.toPath()), "UTF-8");
        } catch (IOException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /**
     * Reuses a datasource already open in the shared workspace under the alias caption. Otherwise
     * it opens one from the config's URL. Either way it returns only the first dataset, index 0,
     * and it returns null when opening fails.
     */
    private Dataset openDataset(String caption, ConfigMapInfo configMapInfo) {
        Datasource datasource = WorkspaceHolder.getWorkspace().getDatasources().get(caption);
        if (datasource == null) {
            DatasourceConnectionInfo datasourceConnectionInfo = new DatasourceConnectionInfo();
            datasourceConnectionInfo.setServer(configMapInfo.getMapUrl());
            // These two captions are always opened with the Rest engine, whatever the config says.
            // For other captions a driver is set only when the configured engine is not Rest.
            if (("BEI_JING".equals(caption) || "IMAGE_BEI_JING".equals(caption))) {
                datasourceConnectionInfo.setEngineType(EngineType.Rest);
            } else {
                datasourceConnectionInfo.setEngineType(configMapInfo.getEngineType());
                if (!EngineType.Rest.equals(configMapInfo.getEngineType())) {
                    datasourceConnectionInfo.setDriver(configMapInfo.getDriver());
                }
            }
            // The alias is the caption, so the next call for this caption finds the open
            // datasource through get(caption) instead of opening it again.
            datasourceConnectionInfo.setAlias(caption);

            datasource = WorkspaceHolder.getWorkspace().getDatasources().open(datasourceConnectionInfo);
            // The connection info is disposed right after open, whether or not open succeeded.
            datasourceConnectionInfo.dispose();
            if (datasource != null) {
                Dataset dataset = datasource.getDatasets().get(0);
                return dataset;
            }
        } else {
            return datasource.getDatasets().get(0);
        }
        return null;
    }


    /**
     * Does nothing when a layer with this caption already exists, so calling loadMap again does
     * not add duplicate layers.
     */
    private void addLayer(Dataset dataset, Map map, Layers layers, String caption) {
        Layer layer = layers.getByCaption(caption);
        if (layer == null) {
            layer = map.getLayers().add(dataset, false);

            // Layers for the two Rest-forced captions are made transparent through their image
            // settings.
            if (("BEI_JING".equals(caption) || "IMAGE_BEI_JING".equals(caption))) {
                LayerSettingImage layerSettingImage = (LayerSettingImage) layer.getAdditionalSetting();
                layerSettingImage.setTransparent(true);
            }
            // The caption is applied to the layer at the highest index of the collection.
            map.getLayers().get(map.getLayers().getCount() - 1).setCaption(caption);
        }
    }

    /**
     * Each cached caption is shown when it equals one of the given names and hidden otherwise. For
     * example, cached [A, B, C] with names [A, C] shows A and C and hides B if a layer B exists.
     */
    private void updateLayerVisibility(Map map, Layers layers, String... layerName) {
        for (String s : layerNames) {
            boolean visible = false;
            for (String name : layerName) {
                if (s.equals(name)) {
                    visible = true;
                }
            }
            if (visible) {
                // A matched caption is one that addLayer has just ensured, so the layer is looked
                // up without a null check.
                map.getLayers().getByCaption(s).setVisible(true);
            } else {
                Layer layer = layers.getByCaption(s);
                if (layer != null) {
                    layer.setVisible(false);
                }
            }
        }
    }

    /**
     * Fits the whole extent, locks the view bounds, clamps zoom between the two scale limits and
     * turns on dynamic projection. It then refreshes both the map and the dynamic overlay and
     * clears overlays.
     */
    private void setupMap(Map map) {
        map.viewEntire();
        map.setAntialias(true);
        map.setFullScreenDrawModel(false);
        map.setViewBoundsLocked(true);
        map.setMaxScale(0.0004435573297848747);
        map.setMinScale(5.408523429128e-008);
        map.setDynamicProjection(true);
        map.refresh();
        model.getDynamicView().refresh();
        model.clearOverlays();
    }

    /**
     * The map is refreshed directly and then the view is asked to refresh as well.
     */
    public void zoomIn(){
        model.getMapControl().getMap().zoom(2);
        model.getMapControl().getMap().refresh();
        model.refreshMap();
    }

    public void zoomOut(){
        model.getMapControl().getMap().zoom(0.2);
        model.getMapControl().getMap().refresh();
        model.refreshMap();
    }

    //清空坐标数组
    public void clearPoints(Point2Ds points) {
        // Besides emptying the list, it detaches the map control's touch listener, which stops
        // further touch handling until a listener is set again.
        points.clear();
        model.getMapControl().getMap().refresh();
        model.getMapControl().setOnTouchListener(null);
    }

    //繪製測量線條
    public void drawMeasure(MainActivity.MeasureMode mode, Point2Ds point2DsMeasure) {

        // Expects the newest point to be already appended, so count includes it. Marker tags are
        // 1-based positions: the marker for index k is tagged (k + 1) + "point".
        switch (mode) {
            case MEASURELENGTH: //測量距離
                //如果當前座標數組大於1
                if (point2DsMeasure.getCount() > 1) {
                    //如果為空則創建
                    if (lengthLine == null) {
                        //畫一根綫
                        lengthLine = new DynamicLine();
                        //創建綫風格
                        DynamicStyle styleLine = new DynamicStyle();
                        styleLine.setLineColor(Color.parseColor("#5492FC"));
                        styleLine.setSize(7);
                        styleLine.setScale(1);
                        lengthLine.setStyle(styleLine);//設置綫風格
                    }
                    lengthLine.setTag(point2DsMeasure.getCount() + "line");//以當前鍵值做標記，如果不打標籤則不會移除
                    GeoLine geoLineMeasureLength = new GeoLine(point2DsMeasure);//擬合綫幾何
                    lengthLine.fromGeometry(geoLineMeasureLength);//根據幾何形式繪製綫
                    model.getDynamicView().addElement(lengthLine);//顯示在地圖上
                }
                // Touches at most the two newest markers. i = 0 adds the newest point in red. i =
                // 1 removes the previous marker, which was red when it was newest, and redraws it
                // in blue under the same tag. For example, at count 3, index 2 becomes red
                // "3point" and "2point" is replaced by a blue marker at index 1, so only the
                // newest point stays red.
                for (int i = 0; i < (point2DsMeasure.getCount() > 2 ? 2 : point2DsMeasure.getCount()); i++) {//繪製坐標點
                    DynamicPoint dynamicPoint = new DynamicPoint();//動態繪製點
                    DynamicStyle dynamicSyleMeasurePoint = new DynamicStyle();//動態繪製點的風格
                    dynamicSyleMeasurePoint.setScale(3);//設置點的尺寸
                    dynamicSyleMeasurePoint.setSize(12);//設置點的尺寸
                    if (i == 0) {
                        dynamicSyleMeasurePoint.setPointColor(Color.parseColor("#DC143C"));//起點為紅色，其他點為藍色
                    } else {
                        dynamicSyleMeasurePoint.setPointColor(Color.parseColor("#4169E1"));
                    }
                    dynamicPoint.setStyle(dynamicSyleMeasurePoint);
                    if (i == 0) {//第一個點，只選最後一個點移動即可
                        dynamicPoint.addPoint(point2DsMeasure.getItem(point2DsMeasure.getCount() - 1));
                        dynamicPoint.setTag(point2DsMeasure.getCount() + "point");
                        model.getDynamicView().addElement(dynamicPoint);
                    } else {//由於前面第一個點已經繪製，這裡只需要將倒數第二個點自動後移與select結束的點（經緯度座標）重合就行了
                        model.getDynamicView().removeByTag(point2DsMeasure.getCount() - 1 + "point");
                        dynamicPoint.addPoint(point2DsMeasure.getItem(point2DsMeasure.getCount() - 2));
                        dynamicPoint.setTag(point2DsMeasure.getCount() - 1 + "point");
                        model.getDynamicView().addElement(dynamicPoint);
                    }
                }
                //当前节点大于1的时候，计算并显示距离
                if (point2DsMeasure.getCount() > 1) {
                    GeoLine geoLine = new GeoLine(point2DsMeasure);
                    //源坐标系,获取的是当前地图的投影坐标系
                    PrjCoordSys sourceProjection = model.getMapControl().getMap().getPrjCoordSys();
                    //目标投影坐标系，球面墨卡托
                    PrjCoordSys desProjection = new PrjCoordSys();
                    desProjection.setType(PrjCoordSysType.PCS_SPHERE_MERCATOR);
                    //将几何对象转换到球面墨卡托投影
                    boolean boo = CoordSysTranslator.convert(geoLine, sourceProjection, desProjection, new CoordSysTransParameter(), CoordSysTransMethod.MTH_POSITION_VECTOR);
                    if (boo) {
                        int dis = (int) geoLine.getLength();
                        String disStr = DisplayUtils.formatDistance(dis);
                        model.showPanel(mode, disStr);
                    }
                    geoLine.dispose();
                }
                break;
            case MEASUREAREA: //測量面積
                //如果當前座標數組大於1
                if (point2DsMeasure.getCount() > 1) {
                    // Tags on both sides of the current count are removed. count + 1 is removed
                    // before drawing and covers an outline left by a longer point list; for
                    // example, after an undo from 4 to 3 points this removes "4area_line". count -
                    // 1 is removed afterwards and covers the previous point's outline. The polygon
                    // is also taken down here and redrawn below only when there are more than two
                    // points.
                    model.getDynamicView().removeByTag(point2DsMeasure.getCount() + 1 + "area_line");//每新增一個點就需要將前面的綫、面清除再重新繪製
                    model.getDynamicView().removeElement(areaPolygon);
                    if (areaLine == null) {
                        areaLine = new DynamicLine();
                        DynamicStyle dynamicSyleMeasureLine = new DynamicStyle();
                        dynamicSyleMeasureLine.setLineColor(Color.parseColor("#5492FC"));
                        dynamicSyleMeasureLine.setSize(6);
                        dynamicSyleMeasureLine.setScale(1);
                        areaLine.setStyle(dynamicSyleMeasureLine);//設置綫風格
                    }
                    areaLine.setTag(point2DsMeasure.getCount() + "area_line");//以當前鍵值做標記，如果不打標籤則不會移除
                    GeoLine geoLineMeasureArea = new GeoLine(point2DsMeasure);
                    areaLine.fromGeometry(geoLineMeasureArea);
                    model.getDynamicView().addElement(areaLine);
                    model.getDynamicView().removeByTag(point2DsMeasure.getCount() - 1 + "area_line");
                }
                // With one point there is no outline to keep, so the shared area line is removed.
                if (point2DsMeasure.getCount() == 1) {
                    model.getDynamicView().removeElement(areaLine);//單點的時候清除綫
                }
                for (int i = 0; i < (point2DsMeasure.getCount() > 2 ? 2 : point2DsMeasure.getCount()); i++) {//繪製坐標點
                    DynamicPoint dynamicPoint = new DynamicPoint();
                    //設置點的風格
                    DynamicStyle dynamicSyleMeasurePoint = new DynamicStyle();
                    dynamicSyleMeasurePoint.setScale(3);
                    dynamicSyleMeasurePoint.setSize(12);
                    if (i == 0) {
                        dynamicSyleMeasurePoint.setPointColor(Color.parseColor("#DC143C"));//起點為紅色，其他點為藍色
                    } else {
                        dynamicSyleMeasurePoint.setPointColor(Color.parseColor("#4169E1"));
                    }
                    dynamicPoint.setStyle(dynamicSyleMeasurePoint);
                    if (i == 0) {//第一個點，只選最後一個點移動即可
                        dynamicPoint.addPoint(point2DsMeasure.getItem(point2DsMeasure.getCount() - 1));
                        dynamicPoint.setTag(point2DsMeasure.getCount() + "point");
                        model.getDynamicView().addElement(dynamicPoint);
                    } else {//由於前面第一個點已經繪製，這裡只需要將倒數第二個點自動後移與select結束的點（經緯度座標）重合就行了
                        model.getDynamicView().removeByTag(point2DsMeasure.getCount() - 1 + "point");
                        dynamicPoint.addPoint(point2DsMeasure.getItem(point2DsMeasure.getCount() - 2));
                        dynamicPoint.setTag(point2DsMeasure.getCount() - 1 + "point");
                        model.getDynamicView().addElement(dynamicPoint);
                    }
                }
                // A region needs three or more points. The shared polygon is styled once, with 80
                // alpha and the accent color from the activity's resources, and then refilled from
                // the current points on each call.
                if (point2DsMeasure.getCount() > 2) {//畫面
                    if (areaPolygon == null) {
                        areaPolygon = new DynamicPolygon();
                        DynamicStyle dynamicSyleMeasureArea = new DynamicStyle();
                        dynamicSyleMeasureArea.setBackColor(model.getActivity2().getResources().getColor(R.color.colorAccent));
                        dynamicSyleMeasureArea.setAlpha(80);
                        dynamicSyleMeasureArea.setLineColor(Color.parseColor("#5492FC"));
                        dynamicSyleMeasureArea.setScale(1);
                        areaPolygon.setStyle(dynamicSyleMeasureArea);
                    }
                    GeoRegion geoRegion = new GeoRegion(point2DsMeasure);
                    areaPolygon.fromGeometry(geoRegion);
                    model.getDynamicView().addElement(areaPolygon);
                }
                //当前节点大于2的时候，计算并显示面积
                if (point2DsMeasure.getCount() > 2) {
                    GeoRegion geoRegion1 = new GeoRegion(point2DsMeasure);
                    //源坐标系,获取的是当前地图的投影坐标系
                    PrjCoordSys sourceProjection = model.getMapControl().getMap().getPrjCoordSys();
                    //目标投影坐标系，球面墨卡托
                    PrjCoordSys desProjection = new PrjCoordSys();
                    desProjection.setType(PrjCoordSysType.PCS_SPHERE_MERCATOR);
                    //将几何对象转换到球面墨卡托投影
                    boolean boo = CoordSysTranslator.convert(geoRegion1, sourceProjection, desProjection, new CoordSysTransParameter(), CoordSysTransMethod.MTH_POSITION_VECTOR);
                    if (boo) {
                        int areaFromMercator = (int) geoRegion1.getArea();
                        String areaStr = DisplayUtils.formatArea(areaFromMercator);
                        model.showPanel(mode, areaStr);
                    }
                    geoRegion1.dispose();
                }
                break;
        }
    }

    /**
     * The text views are updated directly instead of through showPanel, and the callout is moved
     * to the new last point. When no points are left, the function falls through every branch and
     * does nothing.
     */
    public void undoLastPoint(MainActivity.MeasureMode mode, Point2Ds mPointsMeasure, CallOut calloutPoint, TextView tvMeasureDisplay, TextView tvMeasureHint, TextView tvMeasureType) {
        switch (mode) {
            case MEASURELENGTH: //測量距離
                // Example with 4 points: "4point" and "4line" are removed and the point is
                // dropped, then the line is redrawn as "3line" and "3point" is replaced by a red
                // marker at index 2.
                if (mPointsMeasure.getCount() > 2) {//当前不是一个点也不是两个点，相当于是两个点以上的情况；
                    //第一步清除最后一个点和最后一条线
                    model.getDynamicView().removeByTag(mPointsMeasure.getCount() + "point");
                    model.getDynamicView().removeByTag(mPointsMeasure.getCount() + "line");
                    //第二步删除点集合最后一个点
                    mPointsMeasure.remove(mPointsMeasure.getCount() - 1);
                    //第三步绘新的线、改新的点
                    if (lengthLine == null) {
                        lengthLine = new DynamicLine();
                        DynamicStyle dynamicSyleMeasureLine = new DynamicStyle();
                        dynamicSyleMeasureLine.setLineColor(Color.parseColor("#5492FC"));
                        dynamicSyleMeasureLine.setSize(7);
                        dynamicSyleMeasureLine.setScale(1);
                        lengthLine.setStyle(dynamicSyleMeasureLine);//設置綫風格
                    }
                    lengthLine.setTag(mPointsMeasure.getCount() + "line");//以當前鍵値做標記，如果不打標籤則不会移除
                    GeoLine geoLineMeasureLength = new GeoLine(mPointsMeasure);//构建线集
                    lengthLine.fromGeometry(geoLineMeasureLength);//根据幾何形式绘制线
                    model.getDynamicView().addElement(lengthLine);//显示在地图上
                    //绘制坐标点
                    DynamicPoint dynamicPoint = new DynamicPoint();
                    DynamicStyle dynamicSyleMeasurePoint = new DynamicStyle();
                    dynamicSyleMeasurePoint.setScale(3);
                    dynamicSyleMeasurePoint.setSize(12);
                    dynamicSyleMeasurePoint.setPointColor(Color.parseColor("#DC143C"));//起点为红色，其他点为蓝色
                    dynamicPoint.setStyle(dynamicSyleMeasurePoint);
                    //重新绘制最后一个点
                    model.getDynamicView().removeByTag(mPointsMeasure.getCount() + "point");
                    dynamicPoint.addPoint(mPointsMeasure.getItem(mPointsMeasure.getCount() - 1));
                    dynamicPoint.setTag(mPointsMeasure.getCount() + "point");
                    model.getDynamicView().addElement(dynamicPoint);
                    //将气泡挂到最后一个点上
                    Point2D point2D = mPointsMeasure.getItem(mPointsMeasure.getCount() - 1);
                    calloutPoint.setLocation(point2D.getX(), point2D.getY());
                    model.getMapControl().getMap().refresh();
                    //计算并显示距离
                    GeoLine geoLine = new GeoLine(mPointsMeasure);
                    PrjCoordSys sourceProjection = model.getMapControl().getMap().getPrjCoordSys();
                    PrjCoordSys desProjection = new PrjCoordSys();
                    desProjection.setType(PrjCoordSysType.PCS_SPHERE_MERCATOR);
                    boolean boo = CoordSysTranslator.convert(geoLine, sourceProjection, desProjection, new CoordSysTransParameter(), CoordSysTransMethod.MTH_POSITION_VECTOR);
                    if (boo) {
                        int dis = (int) geoLine.getLength();
                        String disStr = DisplayUtils.formatDistance(dis);//将距离格式化
                        tvMeasureDisplay.setText(disStr);//同步视图数据
                    }
                } else if (mPointsMeasure.getCount() == 2) {//如果点的個数是2个，就要移除起点气泡了
                    //移除起点气泡
                    model.getMapView().removeCallOut("firstPointCallout");
                    //第一步清除最后一个点和最后一条线
                    model.getDynamicView().removeByTag(mPointsMeasure.getCount() + "point");
                    model.getDynamicView().removeByTag(mPointsMeasure.getCount() + "line");
                    //绘制坐标点
                    DynamicPoint dynamicPoint = new DynamicPoint();//动态绘制点
                    DynamicStyle dynamicSyleMeasurePoint = new DynamicStyle();//动态绘制点的风格
                    dynamicSyleMeasurePoint.setScale(3);//设置点的尺寸
                    dynamicSyleMeasurePoint.setSize(12);//设置点的尺寸
                    dynamicSyleMeasurePoint.setPointColor(Color.parseColor("#DC143C"));//起点为红色，其他点为蓝色
                    dynamicPoint.setStyle(dynamicSyleMeasurePoint);
                    //第二步删除点集合最后一个点
                    mPointsMeasure.remove(mPointsMeasure.getCount() - 1);
                    //重新绘制最后一个点
                    model.getDynamicView().removeByTag(mPointsMeasure.getCount() + "point");
                    dynamicPoint.addPoint(mPointsMeasure.getItem(mPointsMeasure.getCount() - 1));
                    dynamicPoint.setTag(mPointsMeasure.getCount() + "point");
                    model.getDynamicView().addElement(dynamicPoint);
                    //将气泡挂到最后一个点上
                    Point2D point2D = mPointsMeasure.getItem(mPointsMeasure.getCount() - 1);
                    calloutPoint.setLocation(point2D.getX(), point2D.getY());
                    model.getMapControl().getMap().refresh();
                    tvMeasureDisplay.setText("起点");//提示起点
                } else if (mPointsMeasure.getCount() == 1) {//如果点的个数等于1就要清空所有的资源；
                    //第一步清除最后一个点
                    model.getDynamicView().removeByTag(mPointsMeasure.getCount() + "point");
                    resetMeasurement(tvMeasureHint, tvMeasureType, mPointsMeasure);
                }
                break;
            case MEASUREAREA: //測量面積

                // The two newest markers are removed before the point is dropped, so that
                // drawMeasure can redraw the new last two. For example, with 5 points "5point" and
                // "4point" go, then drawMeasure draws index 3 red as "4point" and index 2 blue as
                // "3point".
                if (mPointsMeasure.getCount() > 3) {//如果当前节点数大于3，就说明此时所有图元是都存在的
                    //第一步清除最后两个点
                    model.getDynamicView().removeByTag(mPointsMeasure.getCount() + "point");
                    model.getDynamicView().removeByTag(mPointsMeasure.getCount() - 1 + "point");
                    //第二步删除点集合最后一个点
                    mPointsMeasure.remove(mPointsMeasure.getCount() - 1);
                    //第三步绘新的线和面和点
                    drawMeasure(mode, mPointsMeasure);
                    //将气泡挂到最后一个点上
                    Point2D point2D = mPointsMeasure.getItem(mPointsMeasure.getCount() - 1);
                    calloutPoint.setLocation(point2D.getX(), point2D.getY());
                    model.getMapControl().getMap().refresh();
                    //计算并显示面积
                    GeoRegion geoRegion1 = new GeoRegion(mPointsMeasure);
                    PrjCoordSys sourceProjection = model.getMapControl().getMap().getPrjCoordSys();
                    PrjCoordSys desProjection = new PrjCoordSys();
                    desProjection.setType(PrjCoordSysType.PCS_SPHERE_MERCATOR);
                    boolean boo = CoordSysTranslator.convert(geoRegion1, sourceProjection, desProjection, new CoordSysTransParameter(), CoordSysTransMethod.MTH_POSITION_VECTOR);
                    if (boo) {
                        int areaFromMercator = (int) geoRegion1.getArea();
                        String areaStr = DisplayUtils.formatArea(areaFromMercator);
                        tvMeasureDisplay.setText(areaStr);//同步到视图
                    }
                } else if (mPointsMeasure.getCount() == 3) {//如果当前是三个点
                    //第一步清除最后两个点
                    model.getDynamicView().removeByTag(mPointsMeasure.getCount() + "point");
                    model.getDynamicView().removeByTag(mPointsMeasure.getCount() - 1 + "point");
                    //第二步删除点集合最后一个点
                    mPointsMeasure.remove(mPointsMeasure.getCount() - 1);
                    //第三步绘新的线和面和点
                    drawMeasure(mode, mPointsMeasure);
                    //将气泡挂到最后一个点上
                    Point2D point2D = mPointsMeasure.getItem(mPointsMeasure.getCount() - 1);
                    calloutPoint.setLocation(point2D.getX(), point2D.getY());
                    model.getMapControl().getMap().refresh();
                    tvMeasureDisplay.setText("第二个点");//提示第二个点
                } else if (mPointsMeasure.getCount() == 2) {//如果当前是两个点
                    //第一步清除最后一个点和前一个点;
                    model.getDynamicView().removeByTag(mPointsMeasure.getCount() + "point");
                    model.getDynamicView().removeByTag(mPointsMeasure.getCount() - 1 + "point");
                    //第二步移除起点气泡
                    model.getMapView().removeCallOut("firstPointCallout");
                    //第三步删除点集合最后一个点
                    mPointsMeasure.remove(mPointsMeasure.getCount() - 1);
                    //第四步绘新的线和面和点
                    drawMeasure(mode, mPointsMeasure);
                    //将气泡挂到最后一个点上
                    Point2D point2D = mPointsMeasure.getItem(mPointsMeasure.getCount() - 1);
                    calloutPoint.setLocation(point2D.getX(), point2D.getY());
                    model.getMapControl().getMap().refresh();
                    tvMeasureDisplay.setText("起点");
                } else if (mPointsMeasure.getCount() == 1) {//如果当前只有一个点
                    //直接移除最后一个点即可，此时无任何绘制结果
                    model.getDynamicView().removeByTag(mPointsMeasure.getCount() + "point");
                    resetMeasurement(tvMeasureHint, tvMeasureType, mPointsMeasure);
                }
                break;
        }
    }

    /**
     * Marker tags are removed for counts down to 1 before the list is cleared, because the loop
     * relies on the count. The three shared elements are removed from the view but kept, so later
     * drawings reuse them. The first text view ends with the tap-to-start prompt, and the second
     * is greyed. Both named callouts are removed.
     */
    public void resetMeasurement(TextView mTvMeasureDisplay, TextView mTvMeasureHint, Point2Ds mLinePointsMeasure) {

        MapControl control = model.getMapView().getMapControl();
        for (int i = mLinePointsMeasure.getCount(); i > 0; i--) {
            model.getDynamicView().removeByTag(i + "point");
        }
        if (areaPolygon != null) {
            model.getDynamicView().removeElement(areaPolygon);
        }
        if (lengthLine != null) {
            model.getDynamicView().removeElement(lengthLine);
        }
        if (areaLine != null) {
            model.getDynamicView().removeElement(areaLine);
        }
        model.refreshMap();
        mLinePointsMeasure.clear();
        mTvMeasureDisplay.setText("");
        mTvMeasureHint.setTextColor(Color.parseColor("#D3D3D3"));
        mTvMeasureDisplay.setText("点击地图开始测量");
        model.getMapView().removeCallOut("measureCallout");
        model.getMapView().removeCallOut("firstPointCallout");

        control.getMap().refresh();
    }

    /**
     * Returns a customized callout that shows only the given image resource and uses the given
     * alignment. It is not positioned or added to the map here.
     */
    public CallOut createCallOut(Context context, int resource, CalloutAlignment calloutAlignment) {
        CallOut callOut = new CallOut(context);
        ImageView image = new ImageView(context);
        image.setImageResource(resource);
        callOut.setContentView(image);
        callOut.setCustomize(true);
        callOut.setStyle(calloutAlignment);
        return callOut;
    }

}
