/*
 * A ProgressBar fixed to a 0–100 range that paints its integer percentage at the right edge,
 * inside the padding and centred vertically.
 */
package com.torrerio.sharingplatformchaoyang.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * A horizontal progress bar that writes its percentage at the end of the bar.
 */
public class HorizontalProgressBarWithNumber extends ProgressBar {

    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public HorizontalProgressBarWithNumber(Context context, AttributeSet attrs) {
        // Passing the horizontal style attribute gives a horizontal bar without a style in the
        // layout XML.
        super(context, attrs, android.R.attr.progressBarStyleHorizontal);
        setMax(100);
        // 12 times scaledDensity makes the text 12sp, following the user's font scale.
        textPaint.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Integer division truncates: progress 37 of 100 gives "37%", and 99 of 200 would give
        // "49%".
        String text = getProgress() * 100 / getMax() + "%";
        // Ascent is negative, so (height − ascent − descent)/2 puts the text's middle at the
        // view's middle.
        canvas.drawText(text, getWidth() - getPaddingRight() - textPaint.measureText(text),
                (getHeight() - textPaint.ascent() - textPaint.descent()) / 2, textPaint);
    }
}
