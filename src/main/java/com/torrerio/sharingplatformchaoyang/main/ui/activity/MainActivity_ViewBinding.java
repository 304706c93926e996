/*
 * Looks up MainActivity's views inside a source view, stores them in the activity's fields and
 * attaches click handlers that call the activity's methods. Each view that gets a handler is also
 * kept in a field of its own so that unbind can detach its listener later. The constructor needs a
 * source holding every id it asks for. unbind may run only once, and afterwards every field it
 * bound in the activity is null.
 */
package com.torrerio.sharingplatformchaoyang.main.ui.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.torrerio.mapping.MapView;
import com.torrerio.mapping.ScaleView;
import com.torrerio.sharingplatformchaoyang.R;

public class MainActivity_ViewBinding implements Unbinder {
  /**
   * Non-null between construction and unbind; unbind uses it to detect a second call.
   */
  private MainActivity target;

  /**
   * These fields keep only views that received a click listener, so unbind can clear it; views
   * bound without a handler are not kept here.
   */
  private View viewSearchbarEdit;

  private View viewSearchbarClear;

  private View viewMeasureClear;

  private View viewSearchbarReturn;

  private View viewCoverage;

  private View viewDrawerContent;

  private View viewRanging;

  private View viewPlanimetry;

  private View viewMapData;

  private View viewQueryData;

  private View viewThemeData;

  private View viewBack;

  private View viewZoomOut;

  private View viewZoomIn;

  private View viewMyLocation;

  /**
   * Views are bound in the order below, and a lookup failure ends the constructor at that point,
   * leaving the fields after it unset.
   */
  @UiThread
  public MainActivity_ViewBinding(MainActivity target, View source) {
    this.target = target;

    View view;
    // A missing id or a view of another type fails with an exception whose message uses the quoted
    // description; scaleLine and layoutSearchbar stay plain Views and are not cast.
    target.mapView = Utils.findRequiredViewAsType(source, R.id.mapView, "field 'mapView'", MapView.class);
    target.scaleView = Utils.findRequiredViewAsType(source, R.id.scaleView, "field 'scaleView'", ScaleView.class);
    target.scaleLine = Utils.findRequiredView(source, R.id.scale_line, "field 'scaleLine'");
    target.tvScaleLength = Utils.findRequiredViewAsType(source, R.id.scale_length, "field 'tvScaleLength'", TextView.class);
    target.dlLayout = Utils.findRequiredViewAsType(source, R.id.dl_layout, "field 'dlLayout'", DrawerLayout.class);
    target.rlMeasureHead = Utils.findRequiredViewAsType(source, R.id.rl_measure_head, "field 'rlMeasureHead'", RelativeLayout.class);
    target.tvMeasureHint = Utils.findRequiredViewAsType(source, R.id.tv_measure_hint, "field 'tvMeasureHint'", TextView.class);
    // When a view is both a field and a click target, it is looked up once, cast into the field,
    // and the same uncast view gets the listener.
    view = Utils.findRequiredView(source, R.id.searchbar_edit, "field 'searchbarEdit' and method 'goPoiSearch'");
    target.searchbarEdit = Utils.castView(view, R.id.searchbar_edit, "field 'searchbarEdit'", TextView.class);
    viewSearchbarEdit = view;
    // DebouncingOnClickListener ignores further clicks until the main thread has run its re-enable
    // step, so a quick double tap calls goPoiSearch once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.goPoiSearch();
      }
    });
    view = Utils.findRequiredView(source, R.id.searchbar_clear, "field 'searchbarClear' and method 'clear'");
    target.searchbarClear = Utils.castView(view, R.id.searchbar_clear, "field 'searchbarClear'", ImageView.class);
    viewSearchbarClear = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.clear();
      }
    });
    target.layoutSearchbar = Utils.findRequiredView(source, R.id.layout_searchbar, "field 'layoutSearchbar'");
    view = Utils.findRequiredView(source, R.id.tv_measure_clear, "field 'tvMeasureClear' and method 'clearText'");
    target.tvMeasureClear = Utils.castView(view, R.id.tv_measure_clear, "field 'tvMeasureClear'", TextView.class);
    viewMeasureClear = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.clearText();
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_searchbar_return, "field 'searchbarReturn' and method 'searchBarReturn'");
    target.searchbarReturn = Utils.castView(view, R.id.iv_searchbar_return, "field 'searchbarReturn'", ImageView.class);
    viewSearchbarReturn = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.searchBarReturn();
      }
    });
    target.searchbarLine = Utils.findRequiredView(source, R.id.iv_searchbar_line, "field 'searchbarLine'");
    target.catalogHead = Utils.findRequiredView(source, R.id.catalog_head, "field 'catalogHead'");
    target.rvMapContorl = Utils.findRequiredViewAsType(source, R.id.rv_map_contorl, "field 'rvMapContorl'", RecyclerView.class);
    view = Utils.findRequiredView(source, R.id.cv_coverage, "field 'coverage' and method 'flTitleMenu'");
    target.coverage = Utils.castView(view, R.id.cv_coverage, "field 'coverage'", CardView.class);
    viewCoverage = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.flTitleMenu();
      }
    });
    // The drawer content and the buttons after it are bound only for clicks and have no field in
    // the activity.
    view = Utils.findRequiredView(source, R.id.drawer_content, "method 'consumption'");
    viewDrawerContent = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.consumption();
      }
    });
    view = Utils.findRequiredView(source, R.id.bt_ranging, "method 'ranging'");
    viewRanging = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.ranging();
      }
    });
    view = Utils.findRequiredView(source, R.id.bt_planimetry, "method 'planimetry'");
    viewPlanimetry = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.planimetry();
      }
    });
    // The three data layouts share the download handler; castParam casts the clicked view to
    // LinearLayout, so download receives the layout that was tapped and can tell them apart by it.
    view = Utils.findRequiredView(source, R.id.layout_map_data, "method 'download'");
    viewMapData = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.download(Utils.castParam(v, "doClick", 0, "download", 0, LinearLayout.class));
      }
    });
    view = Utils.findRequiredView(source, R.id.layout_query_data, "method 'download'");
    viewQueryData = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.download(Utils.castParam(v, "doClick", 0, "download", 0, LinearLayout.class));
      }
    });
    view = Utils.findRequiredView(source, R.id.layout_theme_data, "method 'download'");
    viewThemeData = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.download(Utils.castParam(v, "doClick", 0, "download", 0, LinearLayout.class));
      }
    });
    // back, zoomOutMap, zoomInMap and myLocation take no argument; among the handlers only
    // download receives the clicked view.
    view = Utils.findRequiredView(source, R.id.iv_back, "method 'back'");
    viewBack = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.back();
      }
    });
    view = Utils.findRequiredView(source, R.id.bt_zoom_out, "method 'zoomOutMap'");
    viewZoomOut = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.zoomOutMap();
      }
    });
    view = Utils.findRequiredView(source, R.id.bt_zoom_in, "method 'zoomInMap'");
    viewZoomIn = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.zoomInMap();
      }
    });
    view = Utils.findRequiredView(source, R.id.my_location, "method 'myLocation'");
    viewMyLocation = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.myLocation();
      }
    });
    // The list order fixes each view's index: wind 0, weather 1, pm 2, temp 3, quality 4.
    target.tvWeathers = Utils.listOf(
        Utils.findRequiredViewAsType(source, R.id.tv_wind, "field 'tvWeathers'", TextView.class), 
        Utils.findRequiredViewAsType(source, R.id.tv_weather, "field 'tvWeathers'", TextView.class), 
        Utils.findRequiredViewAsType(source, R.id.tv_pm, "field 'tvWeathers'", TextView.class), 
        Utils.findRequiredViewAsType(source, R.id.tv_temp, "field 'tvWeathers'", TextView.class), 
        Utils.findRequiredViewAsType(source, R.id.tv_quality, "field 'tvWeathers'", TextView.class));
  }

  /**
   * A second call throws because target is already null.
   */
  @Override
  @CallSuper
  public void unbind() {
    MainActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target first marks the bindings as cleared for the check above.
    this.target = null;

    // Every field the constructor assigned is nulled, so the activity keeps no references to the
    // views.
    target.mapView = null;
    target.scaleView = null;
    target.scaleLine = null;
    target.tvScaleLength = null;
    target.dlLayout = null;
    target.rlMeasureHead = null;
    target.tvMeasureHint = null;
    target.searchbarEdit = null;
    target.searchbarClear = null;
    target.layoutSearchbar = null;
    target.tvMeasureClear = null;
    target.searchbarReturn = null;
    target.searchbarLine = null;
    target.catalogHead = null;
    target.rvMapContorl = null;
    target.coverage = null;
    target.tvWeathers = null;

    // Listeners are removed from the kept views so they no longer call into the activity, and then
    // the kept references are dropped.
    viewSearchbarEdit.setOnClickListener(null);
    viewSearchbarEdit = null;
    viewSearchbarClear.setOnClickListener(null);
    viewSearchbarClear = null;
    viewMeasureClear.setOnClickListener(null);
    viewMeasureClear = null;
    viewSearchbarReturn.setOnClickListener(null);
    viewSearchbarReturn = null;
    viewCoverage.setOnClickListener(null);
    viewCoverage = null;
    viewDrawerContent.setOnClickListener(null);
    viewDrawerContent = null;
    viewRanging.setOnClickListener(null);
    viewRanging = null;
    viewPlanimetry.setOnClickListener(null);
    viewPlanimetry = null;
    viewMapData.setOnClickListener(null);
    viewMapData = null;
    viewQueryData.setOnClickListener(null);
    viewQueryData = null;
    viewThemeData.setOnClickListener(null);
    viewThemeData = null;
    viewBack.setOnClickListener(null);
    viewBack = null;
    viewZoomOut.setOnClickListener(null);
    viewZoomOut = null;
    viewZoomIn.setOnClickListener(null);
    viewZoomIn = null;
    viewMyLocation.setOnClickListener(null);
    viewMyLocation = null;
  }
}
