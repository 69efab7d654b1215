/*
 * Sizes a texture view to a set width-to-height ratio: setAspectRatio stores the ratio and
 * requests a new layout, and onMeasure then picks the largest box of that ratio that fits the
 * space offered.
 */
package com.selrodor.live.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.TextureView;

import androidx.annotation.Nullable;

/**
 * A {@link TextureView} that keeps the aspect ratio it is given, as large as fits the space it gets.
 */
public class AutoFitTextureView extends TextureView {

    private int ratioWidth;
    private int ratioHeight;

    public AutoFitTextureView(Context context) {
        super(context);
    }

    public AutoFitTextureView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAspectRatio(int width, int height) {
        // Zero is rejected too, so once a ratio is set, neither field is 0 and the divisions in
        // onMeasure are safe.
        if (width <= 0 || height <= 0) {
            throw new IllegalArgumentException("Size cannot be negative");
        }
        ratioWidth = width;
        ratioHeight = height;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        final int width = MeasureSpec.getSize(widthMeasureSpec);
        final int height = MeasureSpec.getSize(heightMeasureSpec);
        // Both fields stay 0 until a ratio is set, so the view takes the whole space.
        if (ratioWidth == 0 || ratioHeight == 0) {
            setMeasuredDimension(width, height);
        } else if (width * ratioHeight < height * ratioWidth) {
            setMeasuredDimension(width, width * ratioHeight / ratioWidth);
        } else {
            setMeasuredDimension(height * ratioWidth / ratioHeight, height);
        }
    }
}
