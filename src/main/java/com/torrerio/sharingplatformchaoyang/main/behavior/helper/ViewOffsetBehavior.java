/*
 * Lays a child out through the overridable layoutChild hook, which by default defers to the
 * parent's own layout. It then has a LegendClickListener bound to that child run onViewLayout and
 * apply any stored top or left offset. The helper is created once and kept, so offsets are applied
 * to the same child on each later layout.
 */
package com.torrerio.sharingplatformchaoyang.main.behavior.helper;

import android.content.Context;
import android.support.design.widget.CoordinatorLayout;
import android.util.AttributeSet;
import android.view.View;

/**
 * View移动偏移的工具
 *
 */
public class ViewOffsetBehavior<V extends View> extends CoordinatorLayout.Behavior<V> {

    /**
     * Created lazily on the first layout, bound to that child, and reused afterwards.
     */
    private LegendClickListener offsetHelper;

    /**
     * Offsets waiting for the next layout; each is applied once and then reset to 0, and 0 means
     * nothing is pending.
     */
    private int pendingTopOffset = 0;
    private int pendingLeftOffset = 0;

    public ViewOffsetBehavior() {
    }

    public ViewOffsetBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onLayoutChild(CoordinatorLayout parent, V child, int layoutDirection) {
        layoutChild(parent, child, layoutDirection);

        if (offsetHelper == null) {
            offsetHelper = new LegendClickListener(child);
        }
        // 初始化偏移位置
        offsetHelper.onViewLayout();
        // 针对当前默认位置应用处理额外的偏移。
        if (pendingTopOffset != 0) {
            offsetHelper.setTopOffset(pendingTopOffset);
            pendingTopOffset = 0;
        }
        if (pendingLeftOffset != 0) {
            offsetHelper.setLeftOffset(pendingLeftOffset);
            pendingLeftOffset = 0;
        }

        // Returning true tells CoordinatorLayout the child is already laid out, so it skips its
        // own default layout.
        return true;
    }

    /**
     * 调用onLayoutChild来实际布局父coordinatorLayout视图
     *
     * @param parent 覆盖此方法时，应该使用的父视图
     * @param child   覆盖此方法时，应该布局的孩子。
     * @param layoutDirection 要应用到布局的布局方向。总是 LAYOUT_DIRECTION_LTR 或 LAYOUT_DIRECTION_RTL。
     *
     */
    protected void layoutChild(CoordinatorLayout parent, V child, int layoutDirection) {
        parent.onLayoutChild(child, layoutDirection);
    }
}
