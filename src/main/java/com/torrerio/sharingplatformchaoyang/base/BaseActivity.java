/*
 * Gives every activity the same start-up. The layout is set first, then the views are bound, then
 * the presenter is created from the subclass's generic type argument. On destroy, any loading
 * dialog is dismissed.
 */
package com.torrerio.sharingplatformchaoyang.base;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;

import com.trello.rxlifecycle2.LifecycleTransformer;
import com.trello.rxlifecycle2.components.support.RxAppCompatActivity;

import butterknife.ButterKnife;

/**
 * Base of the activities: sets the layout, binds its views, then creates the presenter.
 */
public abstract class BaseActivity<P extends BasePresenter> extends RxAppCompatActivity {

    protected P presenter;
    protected FragmentManager fragmentManager;

    protected abstract int getLayoutId();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());
        // ButterKnife looks up the views in the layout set just above, so this call must come
        // after setContentView.
        ButterKnife.bind(this);
        fragmentManager = getSupportFragmentManager();
        // BasePresenter.create returns null when the subclass does not name a presenter type
        // argument.
        presenter = BasePresenter.create(this);
    }

    @Override
    protected void onDestroy() {
        // The presenter can be null (see above). Its dialog is dismissed so that it does not
        // outlive this window.
        if (presenter != null) {
            presenter.hideLoading();
        }
        super.onDestroy();
    }

    /**
     * Lets presenters tie RxJava streams to this activity's lifecycle.
     */
    public <T> LifecycleTransformer<T> bindLifecycle() {
        return this.<T>bindToLifecycle();
    }
}
