/*
 * Connects LoginActivity's three view fields to the views of the inflated layout and later clears
 * them. The constructor looks up each id in source and casts the result to the field's type. The
 * quoted text names the field in any error the lookup raises. unbind may run once per binding.
 */
package com.torrerio.sharingplatformchaoyang.login.ui;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.torrerio.sharingplatformchaoyang.R;
import com.wang.avi.AVLoadingIndicatorView;

public class LoginActivity_ViewBinding implements Unbinder {
  private LoginActivity target;

  @UiThread
  public LoginActivity_ViewBinding(LoginActivity target, View source) {
    this.target = target;

    target.tvName = Utils.findRequiredViewAsType(source, R.id.name, "field 'tvName'", TextView.class);
    target.tvToast = Utils.findRequiredViewAsType(source, R.id.tv_text, "field 'tvToast'", TextView.class);
    target.loadingView = Utils.findRequiredViewAsType(source, R.id.loading_view, "field 'loadingView'", AVLoadingIndicatorView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    LoginActivity target = this.target;
    // A second unbind call throws, because the first one sets target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvName = null;
    target.tvToast = null;
    target.loadingView = null;
  }
}
