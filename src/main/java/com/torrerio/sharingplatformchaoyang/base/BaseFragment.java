package com.torrerio.sharingplatformchaoyang.base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.trello.rxlifecycle2.LifecycleTransformer;
import com.trello.rxlifecycle2.components.support.RxFragment;

import butterknife.ButterKnife;

/**
 * Base of the fragments: inflates the layout, binds its views, creates the presenter, then lets
 * the fragment set itself up. On start it tells a listening host that it is the current fragment.
 */
public abstract class BaseFragment<P extends BasePresenter> extends RxFragment {

    protected P presenter;

    public abstract int getLayoutId();

    protected abstract void initViews(View view, Bundle savedInstanceState);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the view to container itself.
        View view = inflater.inflate(getLayoutId(), container, false);
        ButterKnife.bind(this, view);
        // Created after binding and before initViews, so initViews can use both views and
        // presenter.
        presenter = BasePresenter.create(this);
        initViews(view, savedInstanceState);
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs on every start, including a return from the back stack, so the host always knows
        // the visible fragment.
        if (getActivity() instanceof FragmentStartListener) {
            ((FragmentStartListener) getActivity()).onFragmentStart(this);
        }
    }

    /**
     * Whether back is handled inside the fragment, for example by leaving a details view.
     */
    public boolean isCached() {
        // Defaults to false. Override it to return true when back should stay inside the fragment.
        return false;
    }

    public <T> LifecycleTransformer<T> bindLifecycle() {
        return this.<T>bindToLifecycle();
    }

    public interface FragmentStartListener {
        void onFragmentStart(BaseFragment fragment);
    }
}
