/*
 * Span that makes text drawn or measured through it use a chosen typeface; TypefaceHelper uses it
 * for menu titles.
 */
package com.selrodor.live.view;

import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;

import androidx.annotation.NonNull;

class TypefaceSpan extends MetricAffectingSpan {

    private Typeface typeface;

    /**
     * Span that draws and measures text with the given {@link Typeface}.
     */
    TypefaceSpan(@NonNull Typeface typeface) {
        this.typeface = typeface;
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        ds.setTypeface(typeface);
        // Adds subpixel positioning on top of any existing paint flags rather than replacing them.
        ds.setFlags(ds.getFlags() | Paint.SUBPIXEL_TEXT_FLAG);
    }

    @Override
    public void updateMeasureState(TextPaint paint) {
        // Measurement gets the same typeface and flag as drawing, so widths computed for layout
        // match the drawn text.
        paint.setTypeface(typeface);
        paint.setFlags(paint.getFlags() | Paint.SUBPIXEL_TEXT_FLAG);
    }

}
