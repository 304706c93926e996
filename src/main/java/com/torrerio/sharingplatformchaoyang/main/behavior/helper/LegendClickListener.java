/*
 * Holds a view at a chosen offset from where layout last placed it. onViewLayout records the
 * laid-out top and left, and the two setters change the wanted offsets. Each reapplies them
 * through updateOffsets, which moves the view only by the gap between its current and wanted
 * positions.
 */
package com.torrerio.sharingplatformchaoyang.main.behavior.helper;

import android.support.v4.view.ViewCompat;
import android.view.View;

/**
 * Keeps a view offset from the position its last layout gave it (a view offset helper).
 */
public class LegendClickListener {

    private final View view;
    private int layoutTop;
    private int layoutLeft;
    private int offsetTop;
    private int offsetLeft;

    public LegendClickListener(View view) {
        this.view = view;
    }

    /**
     * Must run after each layout pass, because layout puts the view back at its laid-out place and
     * the offsets would not be shown again.
     */
    public void onViewLayout() {
        layoutTop = view.getTop();
        layoutLeft = view.getLeft();
        updateOffsets();
    }

    /**
     * Returns true only when the value changed; an equal offset moves nothing.
     */
    public boolean setTopOffset(int offset) {
        if (offsetTop != offset) {
            offsetTop = offset;
            updateOffsets();
            return true;
        }
        return false;
    }

    public boolean setLeftOffset(int offset) {
        if (offsetLeft != offset) {
            offsetLeft = offset;
            updateOffsets();
            return true;
        }
        return false;
    }

    private void updateOffsets() {
        // Shifts by wanted minus current offset: with layoutTop 100, top now 130 and offsetTop 50,
        // the view moves 20 to 150.
        ViewCompat.offsetTopAndBottom(view, offsetTop - (view.getTop() - layoutTop));
        ViewCompat.offsetLeftAndRight(view, offsetLeft - (view.getLeft() - layoutLeft));
    }
}
