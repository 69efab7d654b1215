package com.selrodor.live.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.ProgressBar;

import androidx.annotation.ColorInt;
import androidx.annotation.Nullable;

/**
 * A horizontal bar of the time that has passed: in the progress colour, and in the time expiring colour once the
 * progress reaches the time expiring timeout.
 */
public class CountdownProgressBar extends ProgressBar {

    @ColorInt
    private int progressColor = Color.WHITE;
    @ColorInt
    private int timeExpiringColor = Color.RED;
    private int timeExpiringTimeout;

    public CountdownProgressBar(Context context) {
        this(context, null);
    }

    public CountdownProgressBar(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs, android.R.attr.progressBarStyleHorizontal);
    }

    public void setProgressColor(@ColorInt int color) {
        progressColor = color;
        updateColor();
    }

    public void setTimeExpiringColor(@ColorInt int color) {
        timeExpiringColor = color;
        updateColor();
    }

    /** The progress from which the time is expiring; 0 for none. */
    public void setTimeExpiringTimeout(int timeout) {
        timeExpiringTimeout = timeout;
        updateColor();
    }

    /** Ends the time expiring state: the bar shows its progress colour again. */
    public void stopAnimation() {
        setTimeExpiringTimeout(0);
    }

    @Override
    public synchronized void setProgress(int progress) {
        super.setProgress(progress);
        updateColor();
    }

    private void updateColor() {
        final boolean expiring = timeExpiringTimeout > 0 && getProgress() >= timeExpiringTimeout;
        setProgressTintList(ColorStateList.valueOf(expiring ? timeExpiringColor : progressColor));
    }
}
