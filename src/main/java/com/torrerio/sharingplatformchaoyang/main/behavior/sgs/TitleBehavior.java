/*
 * Keeps a title view pulled up by its own height and slides it down in step with the translationY
 * of the view whose id is rl_main_content. Layout gives the title a negative top margin equal to
 * the title height. Each change of that dependency maps its translation onto the title's
 * translation by the ratio of title height to pager offset. A dependency translation of exactly 0
 * or exactly the pager offset sets 0 or the full title height directly.
 */
package com.torrerio.sharingplatformchaoyang.main.behavior.sgs;

import android.content.Context;
import android.support.design.widget.CoordinatorLayout;
import android.util.AttributeSet;
import android.view.View;

import com.torrerio.sharingplatformchaoyang.R;
import com.torrerio.sharingplatformchaoyang.base.App;

public class TitleBehavior extends CoordinatorLayout.Behavior<View> {

    public TitleBehavior() {
    }

    public TitleBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 设置负的上边距（标题高度），使其初始位于可见区域上方。
     */
    @Override
    public boolean onLayoutChild(CoordinatorLayout parent, View child, int layoutDirection) {
        CoordinatorLayout.LayoutParams layoutParams = (CoordinatorLayout.LayoutParams) child.getLayoutParams();
        // The margin is written before the parent lays out the child, so the default layout
        // already uses it, and it is rewritten on every layout.
        layoutParams.topMargin = -getTitleHeight();
        parent.onLayoutChild(child, layoutDirection);
        return true;
    }

    /**
     * 判断是否依赖该view。
     *
     * @param parent 主布局
     * @param child 使用此Behavior的view
     * @param dependency 待判断的view
     * @return true 依赖，否则 false
     */
    @Override
    public boolean layoutDependsOn(CoordinatorLayout parent, View child, View dependency) {
        // Only the main-content view counts as a dependency, so onDependentViewChanged fires for
        // its changes alone.
        return isMainContent(dependency);
    }

    /**
     * 依赖view变化执行的方法
     * @param parent 主布局
     * @param child 具体移动等view
     * @param dependency 依赖view，child的移动参数依据它的位移计算。
     * @return 始终为 false
     *
     */
    @Override
    public boolean onDependentViewChanged(CoordinatorLayout parent, View child, View dependency) {
        applyTranslation(parent, child, dependency);
        return false;
    }

    private void applyTranslation(CoordinatorLayout parent, View child, View dependency) {
        //标题随主内容的位移按比例移动
        int pagerOffset = getPagerOffset();
        int titleHeight = getTitleHeight();
        // The two end points are matched exactly. Any other value is scaled and truncated: pager
        // offset 300, title 60 and translation 150 give 150 / 300 * 60 = 30.
        if (dependency.getTranslationY() == pagerOffset) {
            child.setTranslationY(titleHeight);
        } else if (dependency.getTranslationY() == 0) {
            child.setTranslationY(0);
        } else {
            child.setTranslationY((int) (dependency.getTranslationY() / (1.0f * pagerOffset) * titleHeight));
        }
    }

    private int getPagerOffset() {
        // Reads uc_news_header_pager_offset, not the uc_news_header_pager_offset2 dimension that
        // ContentBehavior divides by.
        return App.getContext().getResources().getDimensionPixelOffset(R.dimen.uc_news_header_pager_offset);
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
