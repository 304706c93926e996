/*
 * Hosts the main map screen: it copies and checks the map license, opens the selected base map,
 * shows the user's position and heading on a dynamic layer, supports length and area measurement
 * by tapping, and stacks search, result and download pages in one container. Startup runs onCreate
 * and then initMap, which reads stored map files off the main thread, picks one, loads it through
 * the presenter, requests location permission, and wires views and the orientation sensor.
 * Location fixes arrive in onLocationReceived. Download events reach the handleX methods through
 * the listener proxy, and finished map files are extracted by mainPresenter, which reports back
 * through onProgress and onComplete2.
 */
package com.torrerio.sharingplatformchaoyang.main.ui.activity;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Function;
import io.reactivex.observers.DefaultObserver;
import io.reactivex.schedulers.Schedulers;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.CardView;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.BindViews;
import butterknife.OnClick;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.model.Response;
import com.arialyy.aria.core.Aria;
import com.arialyy.aria.core.download.DownloadTask;
import com.baidu.location.BDLocation;
import com.blankj.utilcode.util.FileUtils;
import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.ScreenUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.miguelcatalan.materialsearchview.MaterialSearchView;
import com.torrerio.data.CoordSysTranslator;
import com.torrerio.data.Environment;
import com.torrerio.data.LicenseStatus;
import com.torrerio.data.Point;
import com.torrerio.data.Point2D;
import com.torrerio.data.Point2Ds;
import com.torrerio.data.PrjCoordSys;
import com.torrerio.data.Workspace;
import com.torrerio.mapping.CallOut;
import com.torrerio.mapping.CalloutAlignment;
import com.torrerio.mapping.MapControl;
import com.torrerio.mapping.MapParameterChangedListener;
import com.torrerio.mapping.MapView;
import com.torrerio.mapping.ScaleMode;
import com.torrerio.mapping.ScaleView;
import com.torrerio.mapping.dyn.DynamicCircle;
import com.torrerio.mapping.dyn.DynamicPoint;
import com.torrerio.mapping.dyn.DynamicStyle;
import com.torrerio.mapping.dyn.DynamicView;
import com.torrerio.sharingplatformchaoyang.R;
import com.torrerio.sharingplatformchaoyang.base.App;
import com.torrerio.sharingplatformchaoyang.base.BaseActivity;
import com.torrerio.sharingplatformchaoyang.base.BaseFragment;
import com.torrerio.sharingplatformchaoyang.bean.FtpFileInfo;
import com.torrerio.sharingplatformchaoyang.bean.FtpFileInfoDao;
import com.torrerio.sharingplatformchaoyang.bean.PoiInfo;
import com.torrerio.sharingplatformchaoyang.bean.Weather;
import com.torrerio.sharingplatformchaoyang.config.AppConfig;
import com.torrerio.sharingplatformchaoyang.callback.JsonCallback;
import com.torrerio.sharingplatformchaoyang.db.FtpFileDbHelper;
import com.torrerio.sharingplatformchaoyang.download.ui.fragment.MapDownloadFragment;
import com.torrerio.sharingplatformchaoyang.main.contract.MainContract;
import com.torrerio.sharingplatformchaoyang.main.map.measure.MeasureMapPresenter;
import com.torrerio.sharingplatformchaoyang.main.orientation.OrientationSensor;
import com.torrerio.sharingplatformchaoyang.main.adapter.MapChangeAdapter;
import com.torrerio.sharingplatformchaoyang.main.ui.LocationHelper;
import com.torrerio.sharingplatformchaoyang.main.ui.MapDataManager;
import com.torrerio.sharingplatformchaoyang.main.ui.fragment.PoiShowFragment;
import com.torrerio.sharingplatformchaoyang.poisearch.ui.fragment.PoiSearchFragment;
import com.torrerio.sharingplatformchaoyang.util.CoordTransform;
import com.torrerio.sharingplatformchaoyang.util.DisplayUtils;
import com.torrerio.sharingplatformchaoyang.util.WorkspaceHolder;
import com.torrerio.sharingplatformchaoyang.widget.scroll.ScrollLayout;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.PermissionNo;
import com.yanzhenjie.permission.PermissionYes;
import com.yanzhenjie.permission.Rationale;
import com.yanzhenjie.permission.RationaleListener;

import java.util.ArrayList;
import java.util.List;

/**
 * The interfaces let fragments, the location helper, the data manager and the presenter all call
 * back into this one activity, so most view and map state lives in fields that several of these
 * callbacks read and write.
 */
public class MainActivity extends BaseActivity<MeasureMapPresenter> implements DrawerLayout.DrawerListener, MaterialSearchView.OnQueryTextListener, MaterialSearchView.b_2, BaseFragment.FragmentStartListener, MapDownloadFragment.OnBackListener, MainContract.MainView, LocationHelper.LocationCallback, MapDataManager.DownloadProgressListener, MapDataManager.DownloadCompleteListener, PoiShowFragment.PoiFragmentListener, PoiSearchFragment.OnPoiSearchListener, RationaleListener {
    /**
     * Taken from the App instance in onStart; because it is shared, this activity registers itself
     * there and unregisters in onStop.
     */
    private LocationHelper locationController;
    /**
     * Built once in loadWeather on the first fix; later fixes only move it to the new userPoint.
     */
    private DynamicCircle accuracyCircle;
    /**
     * Its background is replaced by a freshly rotated copy of directionBitmap on each orientation
     * change.
     */
    private DynamicStyle directionStyle;
    private DynamicPoint locationPoint;
    private DynamicPoint directionPoint;
    @BindView(R.id.dl_layout)
    DrawerLayout dlLayout;
    /**
     * The empty string means no map has been chosen yet; initMap's onComplete tests equals("") to
     * fall back to the first file. It holds a local file path or a URL, depending on
     * App.useLocalMap.
     */
    private String selectedMapPath = "";
    private String mapAlias;
    private LicenseStatus licenseStatus;
    /**
     * Gates the drawer button, map setup and the refresh on window focus. It is set in onCreate,
     * in initMap, and again after the license file download completes.
     */
    private boolean licenseValid;
    @BindView(R.id.catalog_head)
    View catalogHead;
    @BindView(R.id.rv_map_contorl)
    RecyclerView rvMapContorl;
    private MapChangeAdapter mapChangeAdapter;
    /**
     * The user's position in map coordinates. It stays null until the first usable fix, and until
     * then my-location only shows a toast and updateMapView builds no markers.
     */
    private Point2D userPoint;
    @BindView(R.id.mapView)
    MapView mapView;
    @BindView(R.id.tv_measure_clear)
    TextView tvMeasureClear;
    private OrientationSensor orientationSensor;

    public enum MeasureMode {
        MEASUREAREA, MEASURELENGTH, MEASURENOT
    }

    @BindView(R.id.scaleView)
    ScaleView scaleView;
    @BindView(R.id.layout_searchbar)
    View layoutSearchbar;
    @BindView(R.id.rl_measure_head)
    RelativeLayout rlMeasureHead;
    @BindView(R.id.tv_measure_hint)
    TextView tvMeasureHint;

    /**
     * Any value other than MEASURENOT makes single taps in GestureListener add measurement points.
     */
    private MeasureMode measureMode = MeasureMode.MEASURENOT;//默认不测量

    /**
     * Cleared by the first usable fix, so the sensor start and the marker creation in
     * updateMapView follow only that fix.
     */
    private volatile boolean firstLocation = true;//是否首次进入刷新页面
    private MapControl mapControl;

    private CallOut measureCallOut;
    private TextView measurePopup;
    private CallOut firstPointCallOut;

    /**
     * After setupViews, MapChangeAdapter holds this same list. The refresh paths therefore clear
     * and refill it in place, so the adapter sees the new rows. Only initMap's query assigns a new
     * list, and on startup it runs before setupViews builds the adapter on it.
     */
    private List<FtpFileInfo> ftpFiles = new ArrayList<>();
    /**
     * Extracts finished downloads and reports back through onProgress and onComplete2. It is also
     * handed to each download page through setMainHelper.
     */
    private final MapDataManager mainPresenter = new MapDataManager();

    @OnClick(R.id.fl_title_menu)
    public void flTitleMenu() {
        // Without a valid license no map is set up, so the drawer stays shut and a toast reports
        // the license state instead.
        if (licenseValid) {
            dlLayout.openDrawer(Gravity.END);
        } else {
            ToastUtils.showShort(R.string.dated_licence);
        }
    }

    @BindView(R.id.cv_coverage)
    CardView coverage;
    @BindView(R.id.searchbar_edit)
    TextView searchbarEdit;
    @BindView(R.id.searchbar_clear)
    ImageView searchbarClear;
    @BindView(R.id.iv_searchbar_return)
    ImageView searchbarReturn;
    @BindView(R.id.iv_searchbar_line)
    View searchbarLine;
    @BindView(R.id.scale_line)
    View scaleLine;
    @BindViews({R.id.tv_wind, R.id.tv_weather, R.id.tv_pm, R.id.tv_temp, R.id.tv_quality})
    List<TextView> tvWeathers;
    @BindView(R.id.scale_length)
    TextView tvScaleLength;

    @OnClick(R.id.layout_searchbar)
    public void goPoiSearch() {
        // suppressCallOut is raised while every callout is removed, so focus callbacks on result
        // buttons that fire during the removal skip showing POI details.
        suppressCallOut = true;
        mapView.removeAllCallOut();
        Bundle args = new Bundle();
        // The current search bar text is passed on so the search page can start from the same
        // keyword.
        args.putString("search_key", searchbarEdit.getText().toString());
        poiSearchFragment = PoiSearchFragment.newInstance(args);
        // Popping any earlier "poiSearchFragment" entry inclusive before adding a new one keeps
        // repeated taps from stacking several search pages.
        fragmentManager.popBackStack("poiSearchFragment", FragmentManager.POP_BACK_STACK_INCLUSIVE);
        fragmentManager.beginTransaction()
                .replace(R.id.container, poiSearchFragment)
                .addToBackStack("poiSearchFragment")
                .commit();
        suppressCallOut = false;
    }

    @OnClick(R.id.iv_searchbar_return)
    public void searchBarReturn() {
        onBackPressed();
    }

    private BaseFragment currentFragment;
    private MapDownloadFragment mapDownloadFragment;
    private PoiSearchFragment poiSearchFragment;
    private PoiShowFragment poiShowFragment;
    private boolean suppressCallOut = false;
    private boolean windowFocused = false;

    @Override
    protected void onStart() {
        super.onStart();
        // The location helper is shared through the App instance. The listener is registered and
        // the helper started again on every start of a set-up map, because onStop unregisters it
        // and stops the helper (the first start is the location permission's).
        locationController = ((App) getApplication()).locationHelper;
        locationController.registerListener(this);
        locationController.setLocationOption(locationController.getDefaultOption());
        if (mapControl != null) locationController.start();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The license copy, downloader registration and environment setup run before
        // super.onCreate, and initMap only runs after it and only when checkLicense reports a
        // valid license.
        MapDataManager.copyLicenseFromAssets((Context) this);
        //下载
        Aria.download(this).register();
        // 初始化超图环境
        MapDataManager.initEnvironment(this);
        //初始化 授权为有效
        licenseValid = MapDataManager.checkLicense(this, true);
        super.onCreate(savedInstanceState);
        if (licenseValid) {
            initMap();
        }
    }

    /**
     * Rereads the license status from the environment rather than trusting the field, so it can
     * run again after a license download in handleTaskComplete. The database query runs on the io
     * scheduler and results are handled on the main thread, bound to the activity lifecycle.
     */
    public void initMap() {
        //先判断授权是否有效
        licenseStatus = Environment.getLicenseStatus();
        licenseValid = licenseStatus.isLicenseValid();
        if (licenseValid) {
            Aria.download(this).register();

            mapControl = mapView.getMapControl();

            Workspace workspace = WorkspaceHolder.getWorkspace();
            // The shared workspace from WorkspaceHolder is attached to the map before
            // presenter.loadMap opens any map into it.
            mapControl.getMap().setWorkspace(workspace);

            //捕捉mapControl手势触发---》点击事件获取弹出框用到
            mapControl.setGestureDetector(new GestureDetector(getActivityContext(), new GestureListener()));

            //查询FTP底图
            Observable.just(FtpFileDbHelper.queryFtpFilesOrdered(FtpFileInfoDao.Properties.IsOffLine, App.useLocalMap, FtpFileInfoDao.Properties.ParentPath, "map", FtpFileInfoDao.Properties.LocalFilePath)).flatMap(new Function<List<FtpFileInfo>, ObservableSource<FtpFileInfo>>() {
                // An empty result maps to an empty stream, so it emits nothing and onComplete
                // falls through to the first-file fallback, which does nothing when the list is
                // empty too.
                @Override
                public ObservableSource<FtpFileInfo> apply(List<FtpFileInfo> ftpFileInfos) throws Exception {
                    //从数据库获取到的底图
                    ftpFiles = ftpFileInfos;
                    //初始化 选中的地区路径
                    return Observable.fromIterable(ftpFileInfos);
                }

            }).compose(bindLifecycle()).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new DefaultObserver() {

                @Override
                public void onNext(Object o) {
                    selectFile((FtpFileInfo) o);
                }

                // Only files flagged as selected set the path. If several are flagged, the last
                // one emitted wins, because each overwrites selectedMapPath and mapAlias.
                protected void selectFile(FtpFileInfo file) {
                    if (file != null) {
                        if (file.getIsSelected()) {
                            // Local mode opens the downloaded file path; online mode opens the
                            // file's URL.
                            selectedMapPath = App.useLocalMap ? file.getLocalFilePath() : file.getUrl();
                            mapAlias = file.getAlias();
                        }
                    }
                }

                @Override
                public void onError(Throwable e) {
                    ToastUtils.showShort(e.getMessage());
                }

                @Override
                public void onComplete() {
                    // Fallback when nothing is flagged but files exist: the first file is opened
                    // and marked selected on the in-memory object only, since no database update
                    // happens here.
                    if (selectedMapPath.equals("") && ftpFiles.size() > 0) {
                        selectedMapPath = ftpFiles.get(0).getLocalFilePath();
                        // The local path read on the line above is replaced by the URL when not in
                        // local mode, so for an online map only the URL remains.
                        selectedMapPath = App.useLocalMap ? selectedMapPath : ftpFiles.get(0).getUrl();
                        FtpFileInfo file = ftpFiles.get(0);
                        file.setIsSelected(true);
                        mapAlias = file.getAlias();
                    }
                    // This check only warns; loadMap is still attempted below, and any exception
                    // it throws becomes a toast.
                    if (App.useLocalMap && !FileUtils.isFileExists(selectedMapPath)) {
                        ToastUtils.showShort("不是有效的地图路径");
                    }
                    // 打开地图
                    try {
                        presenter.loadMap(selectedMapPath, mapAlias, App.useLocalMap, true);
                    } catch (Exception e) {
                        ToastUtils.showShort("地图出错");
                    }
                    //权限请求
                    AndPermission.with(MainActivity.this)
                            .requestCode(101)
                            .permission(Manifest.permission.ACCESS_FINE_LOCATION)
                            .callback(MainActivity.this)
                            .rationale(MainActivity.this)
                            .start();
                    // 初始化控件并监听方向
                    setupViews();
                    // Must follow setupViews, which creates orientationSensor; the listener is
                    // registered on that instance.
                    bindOrientationListener();
                }
            });

        } else {
            // A missing license is reported before an expired one, so a device with no license
            // file sees only the first message.
            if (!licenseStatus.isLicenseExsit()) {
                ToastUtils.showShort(R.string.no_licence);
            } else if (!licenseStatus.isLicenseValid()) {
                ToastUtils.showShort(R.string.dated_licence);
            }
        }
    }


    private void showMeasureHead() {
        rlMeasureHead.setVisibility(View.VISIBLE);
    }

    private void hideMeasureHead() {
        rlMeasureHead.setVisibility(View.GONE);
    }

    private Point2Ds measurePoints = new Point2Ds();

    /**
     * Resets any earlier measurement, closes the drawer, hides the search bar and shows the
     * measurement header. The mode is set last; from then on GestureListener treats taps as
     * measurement points.
     */
    private void startMeasure(MeasureMode mode) {
        //重置测量
        presenter.resetMeasurement(tvMeasureHint, tvMeasureClear, measurePoints);
        //文字颜色恢复
        tvMeasureHint.setTextColor(Color.parseColor("#FFFFFF"));
        tvMeasureHint.setText("点击地图开始测量");
        dlLayout.closeDrawers();
        layoutSearchbar.setVisibility(View.GONE);
        showMeasureHead();
        measureMode = mode;
    }

    @OnClick(R.id.ranging)//测距离
    public void ranging() {
        startMeasure(MeasureMode.MEASURELENGTH);
    }

    @OnClick(R.id.planimetry)//测面积
    public void planimetry() {
        startMeasure(MeasureMode.MEASUREAREA);
    }

    @OnClick({R.id.layout_local_data, R.id.layout_query_data, R.id.layout_theme_data})
    public void download(LinearLayout layout) {
        // A one-element array lets the anonymous observers add to it. Its final value becomes the
        // "position" argument of the download page.
        final int[] positionHolder = new int[1];
        final Bundle bundle = new Bundle();
        switch (layout.getId()) {
            // Local data opens the download page at position 0.
            case R.id.layout_local_data:
                bundle.putInt("position", positionHolder[0]);
                dlLayout.closeDrawers();
                break;
            case R.id.layout_query_data:
                Observable.just(FtpFileDbHelper.queryOffLineFtpFiles(FtpFileInfoDao.Properties.IsOffLine, true, FtpFileInfoDao.Properties.ParentPath, "map"))
                        .map(new Function<List<FtpFileInfo>, Integer>() {
                            @Override
                            public Integer apply(List<FtpFileInfo> ftpFileInfos) throws Exception {
                                return ftpFileInfos.size();
                            }
                        })
                        .compose(bindLifecycle())
                        .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new DefaultObserver() {
                            @Override
                            public void onNext(Object o) {
                                addCount((Integer) o);
                            }

                            private void addCount(Integer integer) {
                                // Each offline map file counts once plus one extra; for example, 3
                                // offline map files give position 4.
                                positionHolder[0] += (integer + 1);
                            }

                            // On an error onComplete is not called, so the download page does not
                            // open.
                            @Override
                            public void onError(Throwable e) {

                            }

                            @Override
                            public void onComplete() {
                                bundle.putInt("position", positionHolder[0]);
                                dlLayout.closeDrawers();
                                showDownloadFragment(bundle);
                            }
                        });
                return;
            case R.id.layout_theme_data:
                // Both lists are read in one subscription so the position is only final after the
                // second list has been added.
                Observable.create(new ObservableOnSubscribe<List<FtpFileInfo>>() {
                    @Override
                    public void subscribe(ObservableEmitter<List<FtpFileInfo>> e) throws Exception {
                        List<FtpFileInfo> queryFiles = FtpFileDbHelper.queryFtpFiles(FtpFileInfoDao.Properties.IsOffLine, true, FtpFileInfoDao.Properties.ParentPath, "queryData");
                        List<FtpFileInfo> mapfiles = FtpFileDbHelper.queryFtpFiles(FtpFileInfoDao.Properties.IsOffLine, true, FtpFileInfoDao.Properties.ParentPath, "map");
                        e.onNext(queryFiles);
                        e.onNext(mapfiles);
                        e.onComplete();
                    }
                }).compose(bindLifecycle()).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new DefaultObserver() {

                            @Override
                            public void onNext(Object o) {
                                addListSize((List<FtpFileInfo>) o);
                            }

                            private void addListSize(List<FtpFileInfo> ftpFileInfos) {
                                // Called once per emitted list. For example, 2 query files and 3
                                // map files give (2+1)+(3+1) = 7.
                                positionHolder[0] += (ftpFileInfos.size() + 1);
                            }

                            @Override
                            public void onError(Throwable e) {

                            }

                            @Override
                            public void onComplete() {
                                bundle.putInt("position", positionHolder[0]);
                                dlLayout.closeDrawers();
                                showDownloadFragment(bundle);
                            }
                        });
                return;
            default:
                bundle.putInt("position", positionHolder[0]);
                dlLayout.closeDrawers();
        }
        // The other two cases return above and open the fragment from their onComplete, once the
        // position is in the bundle.
        showDownloadFragment(bundle);
    }

    /**
     * Replaces the container content and records it on the back stack as "mapDownloadFragment".
     * onBackPressed checks for this fragment to pop it rather than clearing.
     */
    private void showDownloadFragment(Bundle bundle) {
        mapDownloadFragment = MapDownloadFragment.newInstance(bundle);
        mapDownloadFragment.setMainHelper(mainPresenter);
        fragmentManager.beginTransaction()
                .replace(R.id.container, mapDownloadFragment)
                .addToBackStack("mapDownloadFragment")
                .commit();
    }

    @OnClick(R.id.rl_measure_tag)//退出测量
    public void back() {
        //重置测量
        presenter.resetMeasurement(tvMeasureHint, tvMeasureClear, measurePoints);
        //清除点集合中的点
        presenter.clearPoints(measurePoints);
        hideMeasureHead();

        mapView.removeCallOut("measureCallout");

        mapView.removeCallOut("firstPointCallout");

        layoutSearchbar.setVisibility(View.VISIBLE);
        //点击事件恢复
        mapControl.setOnTouchListener(null);
        //地图刷新
        mapControl.getMap().refresh();
        //测量属性恢复
        measureMode = MeasureMode.MEASURENOT;
    }

    @OnClick(R.id.tv_measure_clear)
    public void clearText() {
        presenter.resetMeasurement(tvMeasureHint, tvMeasureClear, measurePoints);
    }

    /**
     * Set to 1 by the first back press with no fragment open and reset to 0 by a background thread
     * after 2 s. A second press within that window exits.
     */
    private int backPressCount = 0;
    /**
     * Sliding window of the three most recent back-press times, oldest first.
     */
    long[] backPressTimes = new long[3];

    @Override
    public void onBackPressed() {
        //1 秒内连按三次直接退出
        System.arraycopy(backPressTimes, 1, backPressTimes, 0, backPressTimes.length - 1);
        backPressTimes[backPressTimes.length - 1] = SystemClock.uptimeMillis();
        // Example: presses at 0, 400 and 900 ms leave [0, 400, 900], and 900 − 0 ≤ 1000 exits.
        // Before three presses have happened, the unfilled slots are 0, and uptime is normally far
        // beyond 1000 ms, so the test fails.
        if (SystemClock.uptimeMillis() - backPressTimes[0] <= 1000) System.exit(0);
        // A cached top fragment swallows the press entirely, so no pop and no exit happen.
        if (fragmentManager.getBackStackEntryCount() > 0 && fragmentManager.getFragments().size() > 0) {
            //最后一个是否被被缓存
            if (((BaseFragment) fragmentManager.getFragments().get(fragmentManager.getFragments().size() - 1)).isCached()) {
                return;
            } else {
                // With only one entry left, clear() removes the search and detail fragments
                // instead of popping, and restores the search bar; the download page is popped.
                if (fragmentManager.getBackStackEntryCount() == 1 && !fragmentManager.getFragments().contains(mapDownloadFragment)) {//最后一层回退 直接退出主页（）
                    clear();
                } else {//普通回退
                    fragmentManager.popBackStack();
                }
            }
        } else {
            // Double-press exit: the first press warns and opens a 2 s window for the second.
            if (backPressCount == 0) {
                backPressCount++;
                ToastUtils.showShort("再按一次退出程序 ");
                new Thread() {
                    @Override
                    public void run() {
                        try {
                            sleep(2000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        } finally {
                            // The finally block resets the counter even if the sleep is
                            // interrupted.
                            backPressCount = 0;
                        }
                    }
                }.start();
            } else {
                super.onBackPressed();
                // System.exit after the default handling ends the whole process, not only this
                // activity.
                System.exit(0);
            }
        }
    }


    @OnClick(R.id.searchbar_clear)
    public void clear() {
        coverage.setVisibility(View.VISIBLE);
        searchbarClear.setVisibility(View.GONE);
        searchbarReturn.setVisibility(View.GONE);
        searchbarLine.setVisibility(View.GONE);
        searchbarEdit.setText("");
        suppressCallOut = true;
        mapView.removeAllCallOut();
        suppressCallOut = false;
        if (fragmentManager.getFragments().contains(poiSearchFragment)) {
            fragmentManager.beginTransaction().remove(poiSearchFragment).commit();
        }
        if (fragmentManager.getFragments().contains(poiShowFragment)) {
            fragmentManager.beginTransaction().remove(poiShowFragment).commit();
        }
    }

    @OnClick(R.id.consumption)
    public void consumption() {
    }

    /**
     * The unrotated arrow image, decoded once in loadWeather. Each heading update rotates a fresh
     * copy of it, so rotations never build on each other.
     */
    private Bitmap directionBitmap;
    int bitmapWidth = 0;
    int bitmapHeight = 0;

    /**
     * Uses orientationSensor as created in setupViews. Each heading update moves both markers to
     * userPoint and swaps in a rotated arrow.
     */
    private void bindOrientationListener() {
        orientationSensor.setOnOrientationListener(new OrientationSensor.OnOrientationListener() {
            @Override
            public void onOrientationChanged(float x) {
                // Does nothing until the first fix has built the markers in loadWeather.
                if (userPoint != null && dynamicView != null && directionPoint != null && locationPoint != null) {
                    locationPoint.setPoint(userPoint);
                    directionPoint.setPoint(userPoint);
                    // Here this is the anonymous listener, so the lock only serializes calls on
                    // this listener object.
                    synchronized (this) {
                        //创建旋转
                        Matrix matrix = new Matrix();
                        // x is applied directly as the rotation in degrees about the bitmap
                        // origin.
                        matrix.setRotate(x);
                        //根据原位图和Matrix创建新图片
                        Bitmap b = Bitmap.createBitmap(directionBitmap, 0, 0, bitmapWidth, bitmapHeight, matrix, true);
                        //旋转
                        directionStyle.setBackground(b);
                        //赋值
                        directionPoint.setStyle(directionStyle);
                        // Headings within 1 degree of 0 skip the layer refresh. The style is still
                        // updated, so the arrow shows on the next refresh.
                        if (Math.abs(x - 0f) < 1) return;
                        if (dynamicView != null)
                            dynamicView.refresh();
                    }
                }
            }
        });

    }


    @Override
    protected int getLayoutId() {
        return R.layout.activity_main;
    }

    @Override
    public BaseFragment getFragment() {
        return null;
    }

    @Override
    public BaseActivity getActivity2() {
        return this;
    }


    @Override
    public void onLocationReceived(BDLocation location) {
        // Fixes with a server-error type, fixes without a street and fixes before mapView exists
        // are all ignored.
        if (null != location && location.getLocType() != BDLocation.TypeServerError) {
            if (null == mapView || null == location.getStreet()) {
                return;
            }
            double lat = location.getLatitude();
            double lon = location.getLongitude();
            city = location.getCity();

            location.getRadius();


            // The map's projection is published to App on every accepted fix.
            PrjCoordSys coordSys = mapControl.getMap().getPrjCoordSys();
            App.setCoordSys(coordSys);

            Point2Ds pnts = new Point2Ds();
            pnts.add(new Point2D(lon, lat));
            // For a local map the lon/lat pair is projected into the map's coordinate system, and
            // a failed projection drops the fix. Otherwise the pair goes through gcj02ToWgs84, and
            // Point2D takes x first, so the result is read in reverse order.
            if (App.useLocalMap) {
                boolean result = CoordSysTranslator.forward(pnts, coordSys);
                if (!result) {
                    return;
                }
                userPoint = pnts.getItem(0);
            } else {
                double[] pos84 = CoordTransform.gcj02ToWgs84(lat, lon);
                userPoint = new Point2D(pos84[1], pos84[0]);
            }

            // First fix: start the sensor (creating it if setupViews has not) and call
            // updateMapView, which builds the markers and centers the map because they are still
            // missing.
            if (firstLocation) { //首次定位
                firstLocation = false;

                if (null == orientationSensor) {
                    orientationSensor = new OrientationSensor(getApplicationContext());
                    orientationSensor.startListening();
                } else {
                    orientationSensor.startListening();
                }
                updateMapView();
            } else {
                // Later fixes only move the markers that the first fix's updateMapView created.
                locationPoint.setPoint(userPoint);
                directionPoint.setPoint(userPoint);

                accuracyCircle.setPoint(userPoint);
                if (dynamicView != null)
                    dynamicView.refresh();
            }
        } else {
            LogUtils.e("定位失败");
        }
    }

    private String city;

    /**
     * Besides requesting weather, it builds the location layer: the accuracy circle, the location
     * dot and the direction arrow, each created where still null, then added to dynamicView and
     * redrawn. updateMapView calls it only while a marker or the layer is missing.
     */
    public void loadWeather() {
        // city is set by the same fix that set userPoint, which updateMapView requires before
        // calling here.
        String url = "https://way.jd.com/jisuapi/weather?city=" + city + "&appkey=YOUR_APP_KEY";
        LogUtils.e("https://way.jd.com/jisuapi/weather?city=" + city);
        OkGo.<Weather>get(url)
                .tag(this)
                .cacheKey("weather_cache")
                .cacheMode(CacheMode.REQUEST_FAILED_READ_CACHE)
                .execute(new JsonCallback<Weather>() {
                    @Override
                    public void onSuccess(Response<Weather> response) {
                        // Only a response carrying the expected success message is shown and saved
                        // to preferences. Otherwise the last saved values are shown, with blank
                        // placeholders if none were ever saved.
                        if (response.body() != null && response.body().getMsg().equals("查询成功")) {
                            Weather.ResultBeanX.ResultBean result = response.body().getResult().getResult();
                            String weather = result.getDaily().get(0).getDay().getWeather();
                            String winddirect = result.getWinddirect();
                            String windpower = result.getWindpower();
                            // The range shown is the first day's night low to its day high, for
                            // example "3 ~ 12℃".
                            String temp = result.getDaily().get(0).getNight().getTemplow();
                            String temphigh = result.getDaily().get(0).getDay().getTemphigh();
                            // Indices follow the @BindViews order: 0 wind, 1 weather, 2 pm, 3
                            // temp, 4 quality. PM and quality are only saved here, not displayed.
                            tvWeathers.get(3).setVisibility(View.VISIBLE);
                            tvWeathers.get(3).setText(temp + " ~ " + temphigh + "℃");
                            tvWeathers.get(1).setText(weather);
                            tvWeathers.get(0).setText(winddirect + ":" + windpower);
                            App.getSpUtils().put("temp", temp + " ~ " + temphigh + "℃");
                            App.getSpUtils().put("wind", winddirect + ":" + windpower);
                            App.getSpUtils().put("weather", weather);
                            App.getSpUtils().put("pm", result.getAqi().getPm2_5());
                            App.getSpUtils().put("quality", result.getAqi().getQuality());
                        } else {
                            tvWeathers.get(3).setVisibility(View.VISIBLE);
                            tvWeathers.get(3).setText(App.getSpUtils().getString("temp", "   ℃"));
                            tvWeathers.get(0).setText(App.getSpUtils().getString("wind", "  : "));
                            tvWeathers.get(1).setText(App.getSpUtils().getString("weather", ""));
                        }
                    }

                    @Override
                    public void onCacheSuccess(Response<Weather> response) {
                        onSuccess(response);
                    }
                });

        mapControl.getMap().mapToPixel(userPoint);
        DynamicStyle dynamicStyle = new DynamicStyle();
        dynamicStyle.setBackColor((Color.parseColor("#6495ED")));
        dynamicStyle.setAlpha(95);
        accuracyCircle = new DynamicCircle();
        accuracyCircle.setStyle(dynamicStyle);
        // A fixed radius of 0.001 map units, independent of the fix's accuracy.
        accuracyCircle.setRadius(0.001);
        accuracyCircle.setPoint(userPoint);

        //初始化动态图层
        if (null == dynamicView) {
            // Same lazy creation as in getDynamicView, so whichever runs first adds the single
            // layer to mapView.
            dynamicView = new DynamicView(this, mapControl.getMap());
            mapView.addDynamicView(dynamicView);
        }

        DynamicStyle style = new DynamicStyle();
        style.setBackground(BitmapFactory.decodeResource(getResources(), R.drawable.icon_location));

        if (null == locationPoint) {
            locationPoint = new DynamicPoint();
        }

        // The arrow bitmap and its size are loaded together with directionStyle, so once the style
        // exists the orientation listener always has a source image to rotate.
        if (null == directionStyle) {
            directionStyle = new DynamicStyle();
            directionBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.icon_location_direction);
            bitmapWidth = directionBitmap.getWidth();
            bitmapHeight = directionBitmap.getHeight();
        }
        if (null == directionPoint) {
            directionPoint = new DynamicPoint();
        }
        locationPoint.setStyle(style);
        directionPoint.setStyle(directionStyle);
        locationPoint.setPoint(userPoint);
        directionPoint.setPoint(userPoint);
        // The three elements are added on each call, and each call creates a new accuracy circle.
        dynamicView.addElement(accuracyCircle);
        dynamicView.addElement(locationPoint);
        dynamicView.addElement(directionPoint);
        dynamicView.refresh();
        dynamicView.invalidate();
    }

    public Context getActivityContext() {
        return this;
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        windowFocused = hasFocus;
        // Each time the window regains focus, the map file list is read again, so maps downloaded
        // on another page appear in the drawer.
        if (hasFocus && licenseValid) {
            Observable.just(FtpFileDbHelper.queryFtpFilesOrdered(FtpFileInfoDao.Properties.IsOffLine, App.useLocalMap, FtpFileInfoDao.Properties.ParentPath, "map", FtpFileInfoDao.Properties.LocalFilePath))
                    .compose(bindLifecycle()).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new DefaultObserver() {
                        @Override
                        public void onNext(Object o) {
                            refreshFtpFiles((List<FtpFileInfo>) o);
                        }

                        // Clears and refills in place because the adapter holds this same list.
                        // The notify is skipped when the list comes back empty.
                        private void refreshFtpFiles(List<FtpFileInfo> queryFiles) {
                            ftpFiles.clear();
                            ftpFiles.addAll(queryFiles);
                            if (mapChangeAdapter != null && ftpFiles.size() >= 1)
                                mapChangeAdapter.notifyDataSetChanged();
                        }

                        @Override
                        public void onError(Throwable e) {
                            LogUtils.e(e.getMessage());
                        }

                        @Override
                        public void onComplete() {
                        }
                    });
        }
    }

    @Override
    public void onDrawerSlide(View drawerView, float slideOffset) {
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (orientationSensor != null) {
            orientationSensor.startListening();
        }
    }

    @Override
    protected void onStop() {
        // Sensor and location updates stop while the activity is not visible; onResume restarts
        // the sensor and onStart re-registers for location.
        if (orientationSensor != null) {
            orientationSensor.stopListening();
        }
        locationController.unregisterListener(this);
        locationController.stop();
        super.onStop();
    }

    private DynamicView dynamicView;

    /**
     * 测量时点击地图添加测量点，并显示测量气泡
     */

    private class GestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public void onLongPress(MotionEvent e) {
            super.onLongPress(e);
        }

        /**
         * Taps are handled only during measurement: the tap's screen pixel is converted to map
         * coordinates and appended to measurePoints.
         */
        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            if (measureMode != MeasureMode.MEASURENOT) {
                //屏幕坐标转换，获得点击事件的屏幕坐标
                Point point = new Point((int) e.getX(), (int) e.getY());
                //屏幕坐标--》地图坐标
                Point2D mapPoint = mapControl.getMap().pixelToMap(point);

                tvMeasureClear.setTextColor(Color.parseColor("#ffffff"));
                tvMeasureHint.setText("点击地图继续测量");

                // The bubble always moves to the newest tap.
                measureCallOut.setLocation(mapPoint.getX(), mapPoint.getY());
                measurePoints.add(mapPoint);

                // Point 1 labels the bubble as the start and removes any old start icon. Point 2
                // pins the start icon at the first point, and in area mode relabels the bubble.
                // From point 3 onward only drawMeasure runs here, and the bubble text comes
                // through showPanel.
                if (measurePoints.getCount() == 1) {
                    mapView.removeCallOut("firstPointCallout");
                    measurePopup.setText("起点");
                    mapView.addCallout(measureCallOut, "measureCallout");
                    mapControl.getMap().refresh();
                } else if (measurePoints.getCount() == 2) {
                    firstPointCallOut.setLocation(measurePoints.getItem(0).getX(), measurePoints.getItem(0).getY());
                    mapView.addCallout(firstPointCallOut, "firstPointCallout");
                    if (measureMode == MeasureMode.MEASUREAREA)
                        measurePopup.setText("第二个点");
                    mapControl.getMap().refresh();
                }
                // drawMeasure receives the full point list on every tap, not just the new point.
                presenter.drawMeasure(measureMode, measurePoints);
            }
            return super.onSingleTapUp(e);
        }

    }

    @SuppressLint("WrongViewCast")
    private void setupViews() {
        rvMapContorl.setLayoutManager(new GridLayoutManager(this, 3));
        mapChangeAdapter = new MapChangeAdapter(ftpFiles);
        rvMapContorl.setAdapter(mapChangeAdapter);
        mapChangeAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                //更换地图
                if (ftpFiles.size() < 1) {
                    return;
                }
                FtpFileInfo file = ftpFiles.get(position);
                if (App.useLocalMap && !FileUtils.isFileExists(App.useLocalMap ? file.getLocalFilePath() : file.getUrl())) {
                    ToastUtils.showShort("不是有效的地图路径");
                    return;
                }
                // Tapping the map that is already selected does nothing.
                if (file.getIsSelected()) return;
                for (int i = 0; i < ftpFiles.size(); i++) {
                    FtpFileInfo ftpFileInfo = ftpFiles.get(i);
                    if (ftpFileInfo.getIsSelected()) {
                        ftpFileInfo.setIsSelected(false);
                        FtpFileDbHelper.updateFtpFile(ftpFileInfo);
                        // Views of items that are off screen come back null, hence the checks; the
                        // notifyDataSetChanged call below redraws every item anyway.
                        TextView textView = (TextView) adapter.getViewByPosition(rvMapContorl, i, R.id.tv_change_map);
                        ImageView imageView = (ImageView) adapter.getViewByPosition(rvMapContorl, i, R.id.iv_change_map);
                        if (imageView != null) imageView.setImageResource(ftpFiles.get(i).getImageId());
                        if (textView != null) textView.setTextColor(ContextCompat.getColor(MainActivity.this, R.color.black));
                    }
                }
                file.setIsSelected(true);
                adapter.notifyDataSetChanged();
                selectedMapPath = App.useLocalMap ? file.getLocalFilePath() : file.getUrl();
                dlLayout.closeDrawers();
                // When loadMap throws, the method returns before the new selection is written to
                // the database or preferences, and before the map view update.
                try {
                    presenter.loadMap(selectedMapPath, file.getAlias(), App.useLocalMap, false);
                } catch (Exception e) {
                    ToastUtils.showShort("路径出错");
                    return;
                }
                FtpFileDbHelper.updateFtpFile(file);
                // The chosen path and alias are stored in preferences under "map_url" and
                // "map_alias".
                SPUtils.getInstance().put("map_url", selectedMapPath);
                SPUtils.getInstance().put("map_alias", file.getAlias());
                updateMapView();
            }
        });




        //同步比例尺
        scaleView.setScaleMode(ScaleMode.Level);//设置模式
        scaleView.setMapView(mapView);
        // The drawer is locked shut so it cannot be swiped open. Only the menu button opens it,
        // and onDrawerOpened and onDrawerClosed unlock and relock it.
        dlLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        //侧滑栏
        dlLayout.addDrawerListener(this);


        // Created here, before bindOrientationListener attaches to it. onLocationReceived creates
        // one only if this is still null.
        orientationSensor = new OrientationSensor(getApplicationContext());

        measureCallOut = new CallOut(this);
        // Inflated without a parent so that the callout can own it as its content view.
        measurePopup = (TextView) getLayoutInflater().inflate(R.layout.popup_measure, null);
        measureCallOut.setContentView(measurePopup);
        measureCallOut.setStyle(CalloutAlignment.BOTTOM);
        measureCallOut.setCustomize(true);

        //起始点
        firstPointCallOut = new CallOut(this);
        ImageView iv_firstPoint = new ImageView(this);
        iv_firstPoint.setImageResource(R.drawable.icon_start);
        firstPointCallOut.setContentView(iv_firstPoint);
        firstPointCallOut.setStyle(CalloutAlignment.BOTTOM);
        firstPointCallOut.setCustomize(true);

        measurePopup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the bubble removes the last measurement point.
                presenter.undoLastPoint(measureMode, measurePoints, measureCallOut, measurePopup, tvMeasureHint, tvMeasureClear);
            }
        });

        mapControl.setMapParamChangedListener(new MapParameterChangedListener() {
            @Override
            public void boundsChanged(Point2D point2D) {

            }

            @Override
            public void scaleChanged(double v) {
                // Only scale changes update the scale label; the other map changes are ignored.
                updateScaleBar();
            }

            @Override
            public void angleChanged(double v) {

            }

            @Override
            public void sizeChanged(int width, int height) {

            }
        });
    }

    /**
     * Ground meters per pixel are 0.0254/(scale·dpi), multiplied by a bar width of 40 density
     * units. For example, scale 1/10000 at 96 dpi gives 0.0254/0.0096 ≈ 2.65 m per pixel; at
     * density 3 the bar is 120 px, so formatDistance receives 317.
     */
    private void updateScaleBar() {
        //根据scalelevel修改比例尺的值
        //获得MapControl的比例尺
        double mapScale = mapControl.getMap().getScale();
        //考虑设备分辨率
        double mapDpi = mapControl.getMap().getMapDPI();
        //一个比例尺 距离 = 1 / (mapScale * mapDpi/0.0254);
        double result = 0.0254 / (mapScale * mapDpi);
        float scaleBarWidth = ScreenUtils.getScreenDensity() * 40;
        String scaleText = DisplayUtils.formatDistance((int) (result * scaleBarWidth));
        tvScaleLength.setText(scaleText);
    }

    /**
     * Enforces a minimum zoom, builds the location markers and centers on the user while they are
     * missing, and always refreshes the map.
     */
    public void updateMapView() {
        // A smaller scale value is further zoomed out, so anything below level 9 is raised to
        // level 9.
        if (mapControl.getMap().getScale() < AppConfig.scaleLevels[9]) {
            mapControl.getMap().setScale(AppConfig.scaleLevels[9]);
        }
        if (null != userPoint) {
            // The markers and the layer exist only after loadWeather, so this branch runs on the
            // first fix and again only if one of them is still null.
            if (locationPoint == null || directionPoint == null || dynamicView == null) {
                loadWeather();
                mapControl.getMap().setCenter(userPoint);
            }
        }
        refreshMap();
    }

    @Override
    public void refreshMap() {
        if (null != dynamicView) {
            dynamicView.refresh();
        }
        mapControl.getMap().refresh();
        mapView.refresh();
    }

    @Override
    public void clearOverlays() {
        if (null != userPoint) {
            // Raises the scale to this minimum before centering on the user; without a position
            // only the scale label is updated.
            if (mapControl.getMap().getScale() < 1.3614197898244952E-5) {
                mapControl.getMap().setScale(1.3614197898244952E-5);
            }
            mapControl.getMap().setCenter(userPoint);
            refreshMap();
        }
        updateScaleBar();
    }


    @OnClick(R.id.rl_zoomout)//缩小
    public void zoomOutMap() {
        presenter.zoomOut();
    }

    @OnClick(R.id.rl_zoomin)//放大
    public void zoomInMap() {
        presenter.zoomIn();
    }

    @OnClick(R.id.rl_my_location)//回到我的位置
    public void myLocation() {
        // Centers first; updateMapView then clamps the zoom and refreshes the map, and the scale
        // label is recomputed for the new scale.
        if (null != userPoint) {
            mapControl.getMap().setCenter(userPoint);
            updateMapView();
            updateScaleBar();
        } else {
            ToastUtils.showShort(DisplayUtils.getStringById(R.string.location_failed));
        }
    }

    /**
     * Both measuring modes set the bubble text and add it under "measureCallout"; MEASURENOT is
     * ignored.
     */
    @Override//显示气泡
    public void showPanel(MeasureMode mode, String text) {
        switch (mode) {
            case MEASURELENGTH:
                measurePopup.setText(text);
                mapView.addCallout(measureCallOut, "measureCallout");
                mapControl.getMap().refresh();
                break;
            case MEASUREAREA:
                measurePopup.setText(text);
                mapView.addCallout(measureCallOut, "measureCallout");
                mapControl.getMap().refresh();
                break;
        }
    }

    @Override
    public void showRequestPermissionRationale(int requestCode, Rationale rationale) {
        AndPermission.rationaleDialog(this, rationale).show();
    }

    /**
     * Runs for request 101 from initMap. The grant is rechecked with hasPermission; location
     * starts only if it is held, and otherwise the settings dialog opens.
     */
    @PermissionYes(101)
    private void getPermissionYes(List<String> grantPermissions) {
        // Successfully.
        if (AndPermission.hasPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)) {
            locationController.start();
        } else {
            requestLocationPermission();
        }
    }

    private void requestLocationPermission() {
        // 200 is the request code for returning from settings; onActivityResult here does nothing
        // with it.
        AndPermission.defaultSettingDialog(this,  200)
                .setTitle(DisplayUtils.getStringById(R.string.permission_title))
                .setMessage(DisplayUtils.getStringById(R.string.permission_message))
                .setPositiveButton(DisplayUtils.getStringById(R.string.permission_positive))
                .show();

    }

    @PermissionNo(101)
    private void getPermissionNo(List<String> deniedPermissions) {
        // Failure.
        if (AndPermission.hasAlwaysDeniedPermission(this, deniedPermissions)) {
            requestLocationPermission();
        }
    }

    @Override
    public MapControl getMapControl() {
        return mapView.getMapControl();
    }

    @Override
    public MapView getMapView() {
        return mapView;
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    @Override
    public void onDrawerOpened(View drawerView) {
        // Unlocks while open so the drawer can be swiped shut; onDrawerClosed locks it again.
        dlLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
    }

    @Override
    public void onDrawerStateChanged(int newState) {

    }

    @Override
    public void onDrawerClosed(View drawerView) {
        dlLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
    }

    @Override
    public DynamicView getDynamicView() {
        // Lazy creation shared with loadWeather, so only one dynamic layer is added to mapView.
        if (null == dynamicView) {
            dynamicView = new DynamicView(this, mapControl.getMap());
            mapView.addDynamicView(dynamicView);
        }
        return dynamicView;
    }

    @Override
    public boolean onQueryTextChange(String query) {
        return false;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        menu.findItem(R.id.action_search);
        return true;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        ToastUtils.showShort("查询的是：" + query);
        return false;
    }

    @Override
    public void onSearchResult(Bundle bundle) {
        // The detail page is added on top of the hidden search page, so popping it reverses the
        // hide and shows the search page again. commitAllowingStateLoss lets the commit proceed
        // even after the activity state has been saved.
        if (bundle != null) {
            coverage.setVisibility(View.GONE);
            poiShowFragment = PoiShowFragment.newInstance(bundle);
            fragmentManager.beginTransaction()
                    .add(R.id.container, poiShowFragment)
                    .addToBackStack("poiShowFragment")
                    .hide(poiSearchFragment)
                    .commitAllowingStateLoss();
        }
    }

    @Override
    public void onLoadComplete() {
    }

    @Override
    public void onFragmentStart(BaseFragment fragment) {
        currentFragment = fragment;
    }

    @Override
    public void onBack() {
        onBackPressed();
    }

    @Override
    public void onSheetStateChanged(ScrollLayout scrollLayout, ScrollLayout.ScrollStatus newStatus, ArrayList<PoiInfo.RowsBean> rows) {

    }

    /**
     * Shows the keyword with the clear and return controls, places one focusable callout per
     * result row keyed by the row's NAME, adds the shared "poiClick" marker, and zooms to level 8
     * on the first row.
     */
    @Override
    public void onSheetStateChanged(ScrollLayout scrollLayout, String keyword, ArrayList<PoiInfo.RowsBean> rows) {

        searchbarClear.setVisibility(View.VISIBLE);
        searchbarReturn.setVisibility(View.VISIBLE);
        searchbarLine.setVisibility(View.VISIBLE);
        searchbarEdit.setText(keyword);
        for (final PoiInfo.RowsBean row : rows) {
            LayoutInflater inflate = getLayoutInflater();
            View view = inflate.inflate(R.layout.callout, null);
            final ImageView btn = (ImageView) view.findViewById(R.id.btnInfos_c);
            btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
            btn.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    // A focused result button moves the "poiClick" marker to its row and shows the
                    // row in the container's fragment, which is cast to PoiShowFragment.
                    // suppressCallOut blocks this while callouts are being removed.
                    if (hasFocus && !suppressCallOut) {
                        btn.setImageResource(R.drawable.touming);
                        mapView.getCallOut("poiClick").setLocation(
                                row.getSMX(), row.getSMY());
                        PoiShowFragment fragment = (PoiShowFragment) fragmentManager.findFragmentById(R.id.container);
                        fragment.showPoiDetail(row,userPoint);
                    } else {
                        btn.setImageResource(R.drawable.icon_poi_search_normarl);
                    }
                }
            });
            CallOut place = new CallOut(this);
            place.setContentView(view);
            place.setCustomize(true);
            place.setLocation(row.getSMX(), row.getSMY());
            mapView.addCallout(place, row.getNAME());
        }
        // The shared "poiClick" marker is added after the rows so later lookups by that name find
        // it.
        mapView.addCallout(presenter.createCallOut(getActivityContext(), R.drawable.icon_poi_search_selected, CalloutAlignment.BOTTOM), "poiClick");
        Point2D point = new Point2D(rows.get(0).getSMX(), rows.get(0).getSMY());
        mapControl.getMap().setScale(AppConfig.scaleLevels[8]);
        mapControl.getMap().setCenter(point);
        mapControl.getMap().refresh();
        mapView.refresh();
    }

    @Override
    public void onRefreshRequest() {

    }

    @Override
    public void onPoiSelected(PoiInfo.RowsBean row) {
        Point2D point = new Point2D(row.getSMX(), row.getSMY());
        mapControl.panTo(point, 300);
        // The shared "poiClick" marker follows the chosen row while the map pans there.
        mapView.getCallOut("poiClick").setLocation(
                row.getSMX(), row.getSMY());
        mapControl.getMap().refresh();
    }

    @Override
    public void showCallOut(int state, final CallOut infoCallout, PoiInfo.RowsBean row) {
        // Above 9, a single "poi_callout" is replaced with the given info callout and focused.
        // Otherwise the row's own result callout, looked up by NAME, is focused.
        if (state > 9) {
            mapView.removeCallOut("poi_callout");
            mapView.addCallout(infoCallout, "poi_callout");
            mapView.getCallOut("poi_callout").requestFocus();
        } else {
            mapView.getCallOut(row.getNAME()).requestFocus();
        }

        Point2D point = new Point2D(row.getSMX(), row.getSMY());
        mapControl.panTo(point, 300);
        mapControl.getMap().refresh();
    }


    /**
     * Handlers in this group dereference mapDownloadFragment, so map-file download events must
     * only arrive after showDownloadFragment has created it. Each handler checks the license
     * file's key suffix first; that download is only logged.
     */
    protected void handlePre(DownloadTask task) {
        LogUtils.e("ftp pre");
        if (task.getKey().endsWith("/License/SuperMap iMobile Trial.slm")) {
            LogUtils.e("===z这个是许可开始下载");
        } else {
            // The task's display string is cleared before the task is handed to the download page.
            task.getEntity().setStr("");
            mapDownloadFragment.addTask(task);
        }
    }

    protected void handleTaskPre(DownloadTask task) {
        updateTaskState(task);
    }

    void handleTaskStart(DownloadTask task) {
        updateTaskState(task);
    }

    protected void handleTaskRunning(DownloadTask task) {
        //移除当前任务
        if (task.getKey().endsWith("/License/SuperMap iMobile Trial.slm")) {
            LogUtils.e("===z这个是许可开始下载");
        } else {
            // On a running event the task is taken off the download page through removeTask.
            mapDownloadFragment.removeTask(task);
        }
    }

    void handleTaskResume(DownloadTask task) {
        updateTaskState(task);
    }

    void handleTaskStop(DownloadTask task) {
        updateTaskState(task);
    }

    void handleTaskCancel(DownloadTask task) {
        updateTaskState(task);
    }

    void handleTaskFail(DownloadTask task) {
        updateTaskState(task);
    }

    /**
     * When the license file finishes, the license is rechecked and initMap runs again to open the
     * map. Any other finished file is shown at progress 0 and handed to mainPresenter for
     * extraction, which reports through onProgress and onComplete2.
     */
    void handleTaskComplete(DownloadTask task) {
        if (task.getKey().endsWith("/License/SuperMap iMobile Trial.slm")) {
            LogUtils.e("===z这个是许可下载完成");
            licenseValid = MapDataManager.checkLicense(this, false);
            if (licenseValid) {
                initMap();
            } else {
                ToastUtils.showShort("请联系相关人员，更换许可");
            }

        } else {
            mapDownloadFragment.removeTask(task);
            mapDownloadFragment.updateTask(task, 0);
            mainPresenter.downloadAndExtract(task, this, bindLifecycle());
        }
    }

    /**
     * Shared by the pre, start, resume, stop, cancel and fail events; each passes the task to
     * addTask, and only the license file is excluded.
     */
    public void updateTaskState(DownloadTask task) {
        if (task.getKey().endsWith("/License/SuperMap iMobile Trial.slm")) {
            LogUtils.e("===z这个是许可下载状态");
        } else {
            mapDownloadFragment.addTask(task);
        }
    }

    @Override
    public void onProgress(DownloadTask task, int progress) {
        mapDownloadFragment.updateTask(task, progress);
    }

    /**
     * Marks the task as extracted for display, and reloads the page's tasks when ifStatus is
     * false. For map files, meaning keys without "/queryData/" or "/theme/", with ifStatus true,
     * it rereads the map list and notifies the drawer adapter, which setupViews must already have
     * created.
     */
    @Override
    public void onComplete2(DownloadTask task, Boolean ifStatus) {
        //界面展示状态
        task.getEntity().setStr("解压完成");
        mapDownloadFragment.addTask(task);
        if (!ifStatus) {
            mapDownloadFragment.reloadTasks();
        }
        if (task.getKey().contains("/queryData/") || task.getKey().contains("/theme/")) {

        } else {
            if (ifStatus == true) {
                //更新适配器
                Observable.just(FtpFileDbHelper.queryFtpFilesOrdered(FtpFileInfoDao.Properties.IsOffLine, App.useLocalMap, FtpFileInfoDao.Properties.ParentPath, "map", FtpFileInfoDao.Properties.LocalFilePath))
                        .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new DefaultObserver() {
                            @Override
                            public void onError(Throwable e) {

                            }

                            @Override
                            public void onNext(Object ftpFileInfos) {
                                refreshFtpFiles((List<FtpFileInfo>) ftpFileInfos);
                            }

                            private void refreshFtpFiles(List<FtpFileInfo> queryFiles) {
                                // Refilled in place so the adapter, which holds this same list,
                                // sees the new map on notify.
                                ftpFiles.clear();
                                ftpFiles.addAll(queryFiles);
                            }

                            @Override
                            public void onComplete() {
                                mapChangeAdapter.notifyDataSetChanged();
                            }
                        });
            }
        }
    }


}
