/*
 * Connects MapDownloadFragment to its layout. The constructor looks up each required view by id,
 * casts it into the fragment's fields and attaches debouncing click listeners that call cancel,
 * selectAll, delete and back. The clicked views are also kept here so unbind can detach their
 * listeners. unbind then clears the fragment's view fields and those listeners, and it may run
 * only once per binding.
 */
package com.torrerio.sharingplatformchaoyang.download.ui.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.torrerio.sharingplatformchaoyang.R;

public class MapDownloadFragment_ViewBinding implements Unbinder {
  private MapDownloadFragment target;

  private View viewCancel;

  private View viewSelectAll;

  private View viewDelete;

  private View viewBack;

  @UiThread
  public MapDownloadFragment_ViewBinding(final MapDownloadFragment target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws when the id is missing; the description names the field and method
    // for that error message.
    view = Utils.findRequiredView(source, R.id.btn_cancel, "field 'tvCancel' and method 'cancel'");
    target.tvCancel = Utils.castView(view, R.id.btn_cancel, "field 'tvCancel'", TextView.class);
    viewCancel = view;
    // DebouncingOnClickListener ignores a click that follows another too quickly, so a double tap
    // does not toggle edit mode twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.cancel();
      }
    });
    target.mLlMycollectionBottomDialog = Utils.findRequiredViewAsType(source, R.id.ll_mycollection_bottom_dialog, "field 'mLlMycollectionBottomDialog'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.select_all, "field 'tvSelectAll' and method 'selectAll'");
    target.tvSelectAll = Utils.castView(view, R.id.select_all, "field 'tvSelectAll'", TextView.class);
    viewSelectAll = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.selectAll();
      }
    });
    target.btnDelete = Utils.findRequiredViewAsType(source, R.id.btn_delete, "field 'btnDelete'", TextView.class);
    target.tvSelectNum = Utils.findRequiredViewAsType(source, R.id.tv_select_num, "field 'tvSelectNum'", TextView.class);
    target.layoutBottomDeleteDialog = Utils.findRequiredViewAsType(source, R.id.delete_bottom_dialog, "field 'layoutBottomDeleteDialog'", LinearLayout.class);
    target.rvMapDownload = Utils.findRequiredViewAsType(source, R.id.rv_map_download, "field 'rvMapDownload'", RecyclerView.class);
    // layout_delete and toolbar_back are click targets only; no fragment field holds them.
    view = Utils.findRequiredView(source, R.id.layout_delete, "method 'delete'");
    viewDelete = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.delete();
      }
    });
    view = Utils.findRequiredView(source, R.id.toolbar_back, "method 'back'");
    viewBack = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.back();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    MapDownloadFragment target = this.target;
    // A second unbind throws because target was cleared the first time.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvCancel = null;
    target.mLlMycollectionBottomDialog = null;
    target.tvSelectAll = null;
    target.btnDelete = null;
    target.tvSelectNum = null;
    target.layoutBottomDeleteDialog = null;
    target.rvMapDownload = null;

    // Listeners are removed through the views stored in this object, since the fragment keeps no
    // field for some of them.
    viewCancel.setOnClickListener(null);
    viewCancel = null;
    viewSelectAll.setOnClickListener(null);
    viewSelectAll = null;
    viewDelete.setOnClickListener(null);
    viewDelete = null;
    viewBack.setOnClickListener(null);
    viewBack = null;
  }
}
