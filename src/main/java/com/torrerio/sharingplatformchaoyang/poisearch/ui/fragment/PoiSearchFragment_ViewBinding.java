/*
 * Connects PoiSearchFragment to its layout. It looks up the search box, clear icon and history
 * list, stores them in the fragment's fields, and routes taps on the clear, back and search
 * buttons to clear, onBackClick and search. The clicked views are kept so that unbind can detach
 * their listeners and null the fragment's fields. A second unbind throws IllegalStateException.
 */
package com.torrerio.sharingplatformchaoyang.poisearch.ui.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.torrerio.sharingplatformchaoyang.R;

public class PoiSearchFragment_ViewBinding implements Unbinder {
  private PoiSearchFragment target;

  private View clearButton;

  private View backButton;

  private View searchButton;

  @UiThread
  public PoiSearchFragment_ViewBinding(final PoiSearchFragment target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws if the layout lacks the id; the quoted text names the field in that
    // error message.
    target.searchbarEdit = Utils.findRequiredViewAsType(source, R.id.searchbar_edit, "field 'searchbarEdit'", EditText.class);
    view = Utils.findRequiredView(source, R.id.searchbar_clear, "field 'searchbarClear' and method 'clear'");
    target.searchbarClear = Utils.castView(view, R.id.searchbar_clear, "field 'searchbarClear'", ImageView.class);
    clearButton = view;
    // A debouncing listener ignores a tap that follows another in quick succession, so a fast
    // double tap runs the action once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clear();
      }
    });
    target.rvSearchRecord = Utils.findRequiredViewAsType(source, R.id.rv_search_record, "field 'rvSearchRecord'", RecyclerView.class);
    view = Utils.findRequiredView(source, R.id.title_btn_left, "method 'f'");
    backButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBackClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.title_btn_right, "method 'search'");
    searchButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.search();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    PoiSearchFragment target = this.target;
    // target is nulled just below, so this check makes unbind usable once only.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.searchbarEdit = null;
    target.searchbarClear = null;
    target.rvSearchRecord = null;

    // Detaching the listeners stops them from holding the fragment after unbinding.
    clearButton.setOnClickListener(null);
    clearButton = null;
    backButton.setOnClickListener(null);
    backButton = null;
    searchButton.setOnClickListener(null);
    searchButton = null;
  }
}
