package com.torrerio.sharingplatformchaoyang.widget.scroll.content;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * The scrolling content of a ScrollLayout sheet.
 */
public class ContentScrollView extends ScrollView {

    /**
     * Behaves exactly as ScrollView. Only the XML constructor exists, so it cannot be built from a
     * Context alone.
     */
    public ContentScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
