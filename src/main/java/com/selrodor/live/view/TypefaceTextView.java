/*
 * Text view that applies the custom font named by its typeface_type attribute when it is inflated
 * from XML, through TypefaceHelper.
 */
package com.selrodor.live.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

public class TypefaceTextView extends AppCompatTextView {

    public TypefaceTextView(Context context) {
        super(context);
        applyTypeface(null);
    }

    public TypefaceTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyTypeface(attrs);
    }

    public TypefaceTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        applyTypeface(attrs);
    }

    private void applyTypeface(AttributeSet attrs) {
        // Views created in code without attributes keep the default typeface;
        // TypefaceHelper.applyTypeface can set one later.
        if (attrs != null) {
            TypefaceHelper.applyFromAttributes(this, attrs);
        }
    }
}
