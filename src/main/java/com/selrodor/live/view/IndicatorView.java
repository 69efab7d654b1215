/*
 * Draws a centred horizontal row of square dots. setIndicators rebuilds one child view per page
 * and lights the first, and setActive recolours every child: white at the given position and gray
 * elsewhere.
 */
package com.selrodor.live.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.IntRange;
import androidx.annotation.Nullable;

/**
 * A row of dots, one for each page, with the active page's dot lit.
 */
public class IndicatorView extends LinearLayout {

    private static final int ACTIVE_COLOR = Color.WHITE;
    private static final int INACTIVE_COLOR = Color.GRAY;

    public IndicatorView(Context context) {
        this(context, null);
    }

    public IndicatorView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
    }

    /** Shows the dots of that many pages, the first one active. */
    public void setIndicators(@IntRange(from = 0) int count) {
        removeAllViews();
        // Dots are 8 dp square with half a dot of margin on each side. At density 2.0, that gives
        // 16 px dots with 16 px between them.
        final int size = Math.round(8 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < count; i++) {
            final LayoutParams params = new LayoutParams(size, size);
            params.setMargins(size / 2, 0, size / 2, 0);
            addView(new View(getContext()), params);
        }
        // With a count of 0, no children exist, so this leaves an empty row.
        setActive(0);
    }

    public void setActive(@IntRange(from = 0) int position) {
        for (int i = 0; i < getChildCount(); i++) {
            // A position outside the child range leaves every dot gray.
            getChildAt(i).setBackgroundColor(i == position ? ACTIVE_COLOR : INACTIVE_COLOR);
        }
    }
}
