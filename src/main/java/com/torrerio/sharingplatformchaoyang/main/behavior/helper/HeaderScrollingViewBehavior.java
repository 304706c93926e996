/*
 * Sizes and places a CoordinatorLayout child directly below a dependency view that a subclass
 * picks through findDependency. During measurement, a child height of MATCH_PARENT or WRAP_CONTENT
 * becomes the parent's available height, minus the dependency's measured height, plus
 * getDependencyHeight. During layout, the child is placed by its gravity in a region that starts
 * at the dependency's bottom edge, then raised by computeOverlap. With no dependency, measurement
 * and layout fall back to the CoordinatorLayout defaults reached through ViewOffsetBehavior.
 */
package com.torrerio.sharingplatformchaoyang.main.behavior.helper;

import android.content.Context;
import android.graphics.Rect;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

public abstract class HeaderScrollingViewBehavior extends ViewOffsetBehavior<View> {
    /**
     * Scratch rectangles reused on every layout pass instead of being allocated each time:
     * childBounds holds the region below the dependency, and layoutBounds receives the
     * gravity-placed result.
     */
    private final Rect childBounds = new Rect();

    private final Rect layoutBounds = new Rect();

    private int overlapOffset = 0;

    /**
     * Upper bound for the upward shift in computeOverlap; while it is 0, no overlap is applied.
     */
    private int maxOffset;

    public HeaderScrollingViewBehavior() {
    }

    public HeaderScrollingViewBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 根据依赖视图测量子视图的高度
     *
     * @param parent                              父容器
     * @param child                               子视图
     * @param parentWidthMeasureSpec              父容器宽限制
     * @param widthUsed                           父容器已使用宽度
     * @param parentHeightMeasureSpec             父容器高限制
     * @param heightUsed                          父容器已使用高度
     *
     * @return true 表示已测量并设置尺寸的参数，否则false
     */
    @Override
    public boolean onMeasureChild(CoordinatorLayout parent, View child, int parentWidthMeasureSpec, int widthUsed,
            int parentHeightMeasureSpec, int heightUsed) {
        // Only MATCH_PARENT and WRAP_CONTENT heights are recomputed. A fixed height, a missing
        // dependency or one not yet laid out returns false, so CoordinatorLayout measures the
        // child itself.
        final int childLpHeight = child.getLayoutParams().height;
        if (childLpHeight == ViewGroup.LayoutParams.MATCH_PARENT || childLpHeight == ViewGroup.LayoutParams.WRAP_CONTENT) {
            final View dependency = findDependency(parent.getDependencies(child));
            if (dependency != null) {
                // Copies the dependency's fitsSystemWindows onto the child, then requests another
                // layout and reports the child as handled; the real measurement happens on the
                // next pass, once the flag is in effect.
                if (ViewCompat.getFitsSystemWindows(dependency) && !ViewCompat.getFitsSystemWindows(child)) {
                    child.setFitsSystemWindows(true);
                    if (ViewCompat.getFitsSystemWindows(child)) {
                        child.requestLayout();
                        return true;
                    }
                }
                if (ViewCompat.isLaidOut(dependency)) {
                    int availableHeight = View.MeasureSpec.getSize(parentHeightMeasureSpec);
                    // A spec size of 0, as an UNSPECIFIED spec may carry, falls back to the
                    // parent's current height.
                    if (availableHeight == 0) {
                        availableHeight = parent.getHeight();
                    }
                    // With the default getDependencyHeight this equals availableHeight. With an
                    // override it shrinks by the part left out: available 1000, measured 500 and
                    // an override returning 440 give 1000 - 500 + 440 = 940.
                    int verticalSpacing = availableHeight - dependency.getMeasuredHeight() + getDependencyHeight(dependency);
                    // MATCH_PARENT must fill that space exactly; WRAP_CONTENT may use up to it.
                    final int measureSpecHeightMode = childLpHeight == ViewGroup.LayoutParams.MATCH_PARENT ? View.MeasureSpec.EXACTLY : View.MeasureSpec.AT_MOST;
                    parent.onMeasureChild(child, parentWidthMeasureSpec, widthUsed, View.MeasureSpec.makeMeasureSpec(verticalSpacing,
                            measureSpecHeightMode), heightUsed);
                    return true;
                }
            }
        }
        return false;
    }

    /**
     *
     * @param parent coordinatorLayout
     * @param child child视图
     * @param layoutDirection 布局方向
     */
    @Override
    protected void layoutChild(CoordinatorLayout parent, View child, int layoutDirection) {
        final View dependency = findDependency(parent.getDependencies(child));
        if (dependency != null) {
            CoordinatorLayout.LayoutParams lp = (CoordinatorLayout.LayoutParams) child.getLayoutParams();
            Rect available = childBounds;
            // The region begins at the dependency's bottom but keeps the parent's full height
            // minus padding and margins, so its bottom reaches dependency.getBottom() past the
            // parent's bottom.
            available.set(parent.getPaddingLeft() + lp.leftMargin, dependency.getBottom() + lp.topMargin,
                    parent.getWidth() - parent.getPaddingRight() - lp.rightMargin,
                    parent.getHeight() + dependency.getBottom() - parent.getPaddingBottom() - lp.bottomMargin);

            Rect out = layoutBounds;
            // Fits the measured child into the region by gravity; START and END resolve against
            // layoutDirection.
            GravityCompat.apply(resolveGravity(lp.gravity), child.getMeasuredWidth(), child.getMeasuredHeight(), available, out,
                    layoutDirection);

            final int overlap = computeOverlap(dependency);

            // Moves the child up by overlap pixels so it covers the dependency's lower edge by
            // that amount.
            child.layout(out.left, out.top - overlap, out.right, out.bottom - overlap);
            // Gap between the placed top and the dependency's bottom before the shift; with TOP
            // gravity this is lp.topMargin.
            overlapOffset = out.top - dependency.getBottom();
        } else {
            // If we don't have a dependency, let super handle it
            super.layoutChild(parent, child, layoutDirection);
            overlapOffset = 0;
        }
    }

    final int computeOverlap(View dependency) {
        // Scales maxOffset by the ratio, rounds it and clamps it to 0..maxOffset. With maxOffset
        // 40, a ratio of 0.5 gives 20, and 1.5 gives 60, clamped to 40.
        if (maxOffset != 0) {
            float offsetRatio = getOffsetRatio(dependency);
            int overlap = Math.round(offsetRatio * maxOffset);
            return OffsetClamp
                    .clamp(overlap, 0, maxOffset);
        }
        return 0;
    }

    /**
     * The default ratio of 1 yields the full maxOffset; since the method is package-private, only
     * subclasses in this package can override it.
     */
    float getOffsetRatio(View dependency) {
        return 1f;
    }

    /**
     * Picks the view to lay the child under from CoordinatorLayout's dependency list; returning
     * null makes measurement and layout use the defaults.
     */
    protected abstract View findDependency(List<View> dependencies);

    /**
     * Amount added back to the child's height in onMeasureChild; the default counts the whole
     * dependency, which leaves the child as tall as the available height.
     */
    protected int getDependencyHeight(View dependency) {
        return dependency.getMeasuredHeight();
    }

    /**
     * NO_GRAVITY becomes START|TOP, so an unset gravity puts the child at the leading top corner
     * of the region.
     */
    private static int resolveGravity(int gravity) {
        return gravity == Gravity.NO_GRAVITY ? GravityCompat.START | Gravity.TOP : gravity;
    }
}
