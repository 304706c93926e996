/*
 * Positions its content at one of three heights by scrolling it down by an offset, with no
 * animation. It records the new status and, when a listener is set, reports progress and status to
 * it. All three offsets come from getHeight, so they are right only after layout.
 */
package com.torrerio.sharingplatformchaoyang.widget.scroll;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * A bottom sheet with three resting places: OPENED (at the top), CLOSED (half way) and EXIT (only
 * the exit offset still showing at the bottom). Progress runs from 0 when opened to 1 at exit.
 */
public class ScrollLayout extends FrameLayout {

    public enum ScrollStatus {
        EXIT, OPENED, CLOSED
    }

    public interface OnScrollChangedListener {
        void onScrollProgress(float currentProgress);

        void onScrollStateChanged(ScrollStatus currentStatus);

        void onScrollIndexChanged(int index);
    }

    private ScrollStatus currentStatus = ScrollStatus.OPENED;
    private OnScrollChangedListener listener;
    /**
     * Pixels left visible at the bottom in EXIT; 0 until setExitOffset is called.
     */
    private int exitOffset;

    public ScrollLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnScrollChangedListener(OnScrollChangedListener listener) {
        this.listener = listener;
    }

    public void setExitOffset(int exitOffset) {
        this.exitOffset = exitOffset;
    }

    public ScrollStatus getCurrentStatus() {
        return currentStatus;
    }

    public void scrollToOpen() {
        moveTo(0, ScrollStatus.OPENED);
    }

    public void scrollToClose() {
        moveTo(getHeight() / 2, ScrollStatus.CLOSED);
    }

    public void scrollToExit() {
        moveTo(getHeight() - exitOffset, ScrollStatus.EXIT);
    }

    private void moveTo(int offset, ScrollStatus status) {
        // A negative y scroll slides the content down by offset pixels.
        scrollTo(0, -offset);
        // The status is stored even when no listener is set.
        currentStatus = status;
        if (listener != null) {
            int exitAt = getHeight() - exitOffset;
            // Progress is offset/(height − exitOffset): height 1000, exitOffset 200, closed at 500
            // gives 0.625, exit gives 1; a range of zero or less reports 0 instead of dividing.
            listener.onScrollProgress(exitAt > 0 ? (float) offset / exitAt : 0);
            listener.onScrollStateChanged(status);
        }
    }
}
