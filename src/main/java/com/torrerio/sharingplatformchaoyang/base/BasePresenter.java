package com.torrerio.sharingplatformchaoyang.base;

import android.app.Activity;
import android.app.ProgressDialog;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

/**
 * Base of the presenters. viewRef and model are the same view, attached by the activity or
 * fragment that created the presenter.
 */
public class BasePresenter<V extends HostProvider, M> {

    protected V viewRef;
    protected V model;
    private ProgressDialog loadingDialog;

    /**
     * Creates the presenter named by the first type argument of the host's generic superclass, as
     * in MainActivity extends BaseActivity&lt;MeasureMapPresenter&gt;.
     */
    @SuppressWarnings("unchecked")
    static <P extends BasePresenter> P create(Object host) {
        // A subclass of MainActivity would yield MainActivity here, which is not parameterized, so
        // create returns null.
        Type type = host.getClass().getGenericSuperclass();
        if (!(type instanceof ParameterizedType)) {
            return null;
        }
        try {
            // The presenter class needs an accessible no-argument constructor; otherwise the call
            // throws IllegalStateException.
            P presenter = ((Class<P>) ((ParameterizedType) type).getActualTypeArguments()[0]).newInstance();
            // The host must implement HostProvider, or this cast throws ClassCastException.
            presenter.viewRef = (HostProvider) host;
            presenter.model = (HostProvider) host;
            return presenter;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    public void showLoading(String message) {
        // A fragment host must return null from getActivity2, or the fragment branch is never
        // taken.
        Activity host = viewRef.getActivity2() != null ? viewRef.getActivity2() : viewRef.getFragment().getActivity();
        loadingDialog = ProgressDialog.show(host, null, message);
    }

    /**
     * Does nothing when no dialog is showing, so it can be called repeatedly.
     */
    public void hideLoading() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }
}
