/*
 * Displays a non-negative score as a fixed row of single-digit text views, zero-padded on the left
 * and capped at the largest value the row can show. initView reads the digit count and per-digit
 * layout from attributes, inflates one view per digit, builds the cap and shows zero. setScore
 * then rewrites every digit.
 */
package com.selrodor.live.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.IntRange;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.selrodor.live.R;

public class ScoreView extends LinearLayout {

    private int digitCount = 4;
    /**
     * Holds the value as given, before the cap, so getScore can return more than the row shows.
     */
    private int score;
    private TextView[] digitViews;
    private int maxValue;

    public ScoreView(Context context) {
        super(context);

        initView(context, null);
    }

    public ScoreView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public ScoreView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView(context, attrs);
    }

    public ScoreView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context, attrs);
    }

    public int getScore() {
        return score;
    }

    public void setScore(@IntRange(from = 0) int score) {
        this.score = score;

        // Caps only the local copy used for display; with four digits, 12345 shows as 9999.
        if (score > maxValue) {
            score = maxValue;
        }

        String scoreText = Integer.toString(score);
        final int charCount = scoreText.length();

        // Number of leading zero slots: four digits and score 42 give text "42", two missing
        // digits, and the row 0, 0, 4, 2.
        final int missingDigits = digitCount - charCount;

        for (int i = 0; i < digitCount; ++i) {

            final char digit;
            
            if (i >= missingDigits) {
                digit = scoreText.charAt(i - missingDigits);
            } else {
                digit = '0';
            }

            digitViews[i].setText(Character.toString(digit));
        }
    }

    private void initView(@NonNull Context context, @Nullable AttributeSet attrs) {

        int layoutId = R.layout.cue_view_score_view_game;

        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ScoreView);
            // Without attributes, or when these are unset, the row has four digits and uses the
            // default digit layout.
            this.digitCount = a.getInteger(R.styleable.ScoreView_size, 4);
            layoutId = a.getResourceId(R.styleable.ScoreView_layout, R.layout.cue_view_score_view_game);
            a.recycle();
        }

        setOrientation(HORIZONTAL);
        digitViews = new TextView[digitCount];

        LayoutInflater inflater = LayoutInflater.from(context);

        for (int i = 0; i < digitCount; ++i) {
            final View view = inflater.inflate(layoutId, this, false);

            addView(view);
            // Appends a nine per digit, so four digits give 9, 99, 999, then 9999; this holds for
            // up to nine digits within int range.
            maxValue = maxValue * 10 + 9;

            // Each digit layout must contain a text view with this id.
            digitViews[i] = view.findViewById(R.id.trivia_game_score_text);
        }

        setScore(0);
    }
}
