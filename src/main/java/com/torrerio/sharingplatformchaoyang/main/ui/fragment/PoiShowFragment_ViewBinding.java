/*
 * Binds the views the fragment's fields name by looking up each view ID in the inflated layout,
 * and releases them again. The constructor assigns every field at once and fails if a view is
 * missing or of the wrong type; unbind nulls the same fields and may run only once per binding.
 */
package com.torrerio.sharingplatformchaoyang.main.ui.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.torrerio.sharingplatformchaoyang.R;
import com.torrerio.sharingplatformchaoyang.widget.scroll.ScrollLayout;
import com.torrerio.sharingplatformchaoyang.widget.scroll.content.ContentScrollView;

public class PoiShowFragment_ViewBinding implements Unbinder {
  private PoiShowFragment target;

  /**
   * Each lookup throws if the ID is absent or the view is not of the given class, naming the field
   * in the message.
   */
  @UiThread
  public PoiShowFragment_ViewBinding(PoiShowFragment target, View source) {
    this.target = target;

    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", LinearLayout.class);
    target.toolbarBack = Utils.findRequiredViewAsType(source, R.id.toolbar_back, "field 'toolbarBack'", ImageView.class);
    target.toolbarTitle = Utils.findRequiredViewAsType(source, R.id.toolbar_title, "field 'toolbarTitle'", TextView.class);
    target.scrollLayout = Utils.findRequiredViewAsType(source, R.id.scroll_down_layout, "field 'scrollLayout'", ScrollLayout.class);
    target.search_result_view = Utils.findRequiredViewAsType(source, R.id.search_result_view, "field 'search_result_view'", RecyclerView.class);
    target.rlPoiFoot = Utils.findRequiredViewAsType(source, R.id.poi_foot, "field 'rlPoiFoot'", RelativeLayout.class);
    target.rlPoiDetails = Utils.findRequiredViewAsType(source, R.id.rl_poi_details, "field 'rlPoiDetails'", RelativeLayout.class);
    target.poiInfoScrollView = Utils.findRequiredViewAsType(source, R.id.content_scroll_layout, "field 'poiInfoScrollView'", ContentScrollView.class);
    // List order follows the ID order: name, distance, point, address; the presenter receives
    // these lists as given.
    target.tvPoiDetailList = Utils.listOf(
        Utils.findRequiredViewAsType(source, R.id.poi_details_name, "field 'tvPoiDetailList'", TextView.class),
        Utils.findRequiredViewAsType(source, R.id.poi_details_distance, "field 'tvPoiDetailList'", TextView.class),
        Utils.findRequiredViewAsType(source, R.id.poi_details_point, "field 'tvPoiDetailList'", TextView.class),
        Utils.findRequiredViewAsType(source, R.id.poi_details_address, "field 'tvPoiDetailList'", TextView.class));
    target.tv_poiInfo = Utils.listOf(
        Utils.findRequiredViewAsType(source, R.id.tv_name, "field 'tv_poiInfo'", TextView.class),
        Utils.findRequiredViewAsType(source, R.id.tv_address, "field 'tv_poiInfo'", TextView.class),
        Utils.findRequiredViewAsType(source, R.id.tv_distance, "field 'tv_poiInfo'", TextView.class));
  }

  /**
   * Clearing target first makes a second call throw IllegalStateException instead of clearing
   * twice.
   */
  @Override
  @CallSuper
  public void unbind() {
    PoiShowFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling every bound field drops the fragment's references to the views.
    target.toolbar = null;
    target.toolbarBack = null;
    target.toolbarTitle = null;
    target.scrollLayout = null;
    target.search_result_view = null;
    target.rlPoiFoot = null;
    target.rlPoiDetails = null;
    target.poiInfoScrollView = null;
    target.tvPoiDetailList = null;
    target.tv_poiInfo = null;
  }
}
