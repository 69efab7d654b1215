/*
 * Loads custom fonts from the app's assets by small integer type codes and applies them to text
 * views and menu titles. Each code maps to a string resource that holds an asset font path.
 * loadTypeface resolves that path on first use and keeps the Typeface in a static cache keyed by
 * the code, so later calls reuse it. Code 0 leaves the default typeface, and applyFromAttributes
 * reads the code from a view's typeface_type attribute.
 */
package com.selrodor.live.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.util.AttributeSet;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.collection.SparseArrayCompat;

import com.selrodor.live.R;

public class TypefaceHelper {

    private static final int FONT_PREF = R.string.cue_font_pref;
    private static final int FONT_SCOREBOARD = R.string.cue_font_scoreboardFont;

    private static final int FONT_PREF_LISTENING_LABEL = R.string.cue_font_prefListeningLabelFont;
    private static final int FONT_DIRECTIONS_LABEL = R.string.cue_font_directionsLabelFont;
    private static final int FONT_SCOREBOARD_COPY = R.string.cue_font_scoreboardFont;
    private static final int FONT_INFO_BOLD = R.string.cue_font_infoFontBold;
    private static final int FONT_INFO_REGULAR = R.string.cue_font_infoFontReg;
    private static final int FONT_INFO_ITALIC = R.string.cue_font_infoFontItalics;
    private static final int FONT_TRIVIA_SCORE = R.string.cue_font_triviaScore;

    private static final SparseArrayCompat<Integer> fontResourceByType = new SparseArrayCompat<>();

    /**
     * Shared for the life of the process; an entry is added the first time each type code is
     * loaded and is never removed.
     */
    private static final SparseArrayCompat<Typeface> typefaceCache = new SparseArrayCompat<>();

    static {
        // Keys are the typeface_type attribute values; 0 means no custom typeface
        fontResourceByType.put(1, FONT_PREF);
        fontResourceByType.put(2, FONT_SCOREBOARD);
        fontResourceByType.put(3, FONT_PREF_LISTENING_LABEL);
        fontResourceByType.put(4, FONT_DIRECTIONS_LABEL);
        fontResourceByType.put(5, FONT_SCOREBOARD_COPY);
        fontResourceByType.put(6, FONT_INFO_BOLD);
        fontResourceByType.put(7, FONT_INFO_REGULAR);
        fontResourceByType.put(8, FONT_INFO_ITALIC);
        fontResourceByType.put(9, FONT_TRIVIA_SCORE);
    }

    public static void applyFromAttributes(TextView textView, AttributeSet attrs) {
        final TypedArray a = textView.getContext().obtainStyledAttributes(attrs, R.styleable.TextTypefaceStyle);
        // A view without typeface_type gets type 1, not the default typeface.
        final int fontType = a.getInteger(R.styleable.TextTypefaceStyle_typeface_type, 1);
        a.recycle();

        applyTypeface(textView, fontType);
    }

    public static void applyTypeface(TextView view, int type) {
        // Layout editor previews skip font loading and keep the default typeface.
        if (view.isInEditMode()) {
            return;
        }

        if (type == 0) {
            return;
        }

        final Typeface typeface = loadTypeface(view.getContext(), type);
        if (typeface != null) {
            view.setTypeface(typeface);
        }
    }

    public static void applyToMenuItem(@NonNull Context context, @NonNull MenuItem item, int type) {
        if (type == 0) {
            return;
        }

        final Typeface typeface = loadTypeface(context, type);
        if (typeface != null) {
            // Wraps the whole title in a span, since a menu item exposes only its title text
            // rather than a text view.
            final SpannableString span = new SpannableString(item.getTitle());
            span.setSpan(new TypefaceSpan(typeface), 0, span.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            item.setTitle(span);
        }
    }

    @Nullable
    public static Typeface loadTypeface(@NonNull Context context, int type) {
        if (type == 0) {
            return null;
        }

        Typeface typeface = typefaceCache.get(type);

        if (typeface == null) {
            // type must be a key registered above (1–9); any other value finds no resource id, and
            // unboxing the null lookup throws NullPointerException.
            final String fontName = context.getString(fontResourceByType.get(type));
            typeface = Typeface.createFromAsset(context.getAssets(), fontName);

            // Types 2 and 5 point at the same resource but are cached under separate keys, so that
            // font is read once per key.
            typefaceCache.put(type, typeface);
        }

        return typeface;
    }
}
