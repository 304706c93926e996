/*
 * Positions a content view below the view whose id is rl_main_content, and moves it opposite to
 * that view's translationY whenever the view changes. Measurement and layout come from
 * HeaderScrollingViewBehavior, with the dependency's height reduced by the title height. Both
 * dimensions are read from App resources on each call.
 */
package com.torrerio.sharingplatformchaoyang.main.behavior.sgs;

import android.content.Context;
import android.support.design.widget.CoordinatorLayout;
import android.util.AttributeSet;
import android.view.View;

import com.torrerio.sharingplatformchaoyang.R;
import com.torrerio.sharingplatformchaoyang.base.App;
import com.torrerio.sharingplatformchaoyang.main.behavior.helper.HeaderScrollingViewBehavior;

import java.util.List;

public class ContentBehavior extends HeaderScrollingViewBehavior {

    public ContentBehavior() {
    }

    public ContentBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean layoutDependsOn(CoordinatorLayout parent, View child, View dependency) {
        return isMainContent(dependency);
    }

    @Override
    public boolean onDependentViewChanged(CoordinatorLayout parent, View child, View dependency) {
        applyTranslation(parent, child, dependency);
        return false;
    }

    /**
     * Negates the dependency's translationY, scales it by dependency height over pager offset and
     * truncates it to int: translationY -100, pager offset 200 and height 400 give 100 / 200 * 400
     * = 200.
     */
    private void applyTranslation(CoordinatorLayout parent, View child, View dependency) {
        //按依赖视图的位移比例反向平移内容视图
        child.setTranslationY((int) (-dependency.getTranslationY() / (getPagerOffset() * 1.0F) * getDependencyHeight(dependency)));
    }

    @Override
    protected View findDependency(List<View> dependencies) {
        // Returns the first dependency carrying the main-content id, or null when none matches,
        // which sends layout to the default path.
        int size = dependencies.size();
        for (int i = 0; i < size; i++) {
            View view = dependencies.get(i);
            if (isMainContent(view)) {
                return view;
            }
        }
        return null;
    }

    @Override
    protected int getDependencyHeight(View dependency) {
        if (isMainContent(dependency)) {
            // Subtracts the title height with a floor of 0: measured 500 with title 60 gives 440,
            // and measured 40 gives 0.
            return Math.max(0, dependency.getMeasuredHeight() - getTitleHeight());
        }
        return super.getDependencyHeight(dependency);
    }

    private int getPagerOffset() {
        // Reads uc_news_header_pager_offset2 in pixels, truncated to an int offset.
        return App.getContext().getResources().getDimensionPixelOffset(R.dimen.uc_news_header_pager_offset2);
    }

    private int getTitleHeight() {
        return App.getContext().getResources().getDimensionPixelOffset(R.dimen.uc_news_header_title_height);
    }
    /**
     * 判断 view是否主要内容
     *
     * @param view 需要判断的View
     * @return true 是，否则 false
     */
    private boolean isMainContent(View view) {
        return view != null && view.getId() == R.id.rl_main_content;
    }
}
