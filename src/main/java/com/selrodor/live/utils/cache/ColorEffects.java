/*
 * Animates a view's background colour between two ARGB values. apply starts a ValueAnimator that
 * sets the background on every frame and stores a ColorEffectTag as the view's tag. Later code can
 * find the tag to check whether the effect is running or to stop it, and a stop listener then
 * receives the final colour. The create methods derive new effects from an existing one with a
 * different start colour.
 */
package com.selrodor.live.utils.cache;

import android.animation.ValueAnimator;
import android.view.View;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Animated background colour changes of a view. A running effect keeps a {@link ColorEffectTag}
 * as the view's tag.
 */
public final class ColorEffects {

    private ColorEffects() {
    }

    public static class ColorEffect {
        @ColorInt
        public final int startColor;
        @ColorInt
        public final int endColor;
        /** The colour to stop a previous effect at, if any. */
        @Nullable
        public final Integer stopColor;
        public final long duration;

        public ColorEffect(@ColorInt int startColor, @ColorInt int endColor, @Nullable Integer stopColor, long duration) {
            this.startColor = startColor;
            this.endColor = endColor;
            this.stopColor = stopColor;
            this.duration = duration;
        }

        public void apply(@NonNull View view) {
            // ofArgb blends alpha, red, green and blue separately, so halfway from red to blue
            // gives a mix of both rather than a hue sweep. start() must run on a thread with a
            // Looper.
            final ValueAnimator animator = ValueAnimator.ofArgb(startColor, endColor).setDuration(duration);
            animator.addUpdateListener(a -> view.setBackgroundColor((int) a.getAnimatedValue()));
            // setTag replaces any tag already on the view, so only the newest effect can be
            // reached through it.
            view.setTag(new ColorEffectTag(animator));
            animator.start();
        }
    }

    public static class ColorEffectTag {
        @NonNull
        private final ValueAnimator animator;
        @Nullable
        private OnStopListener listener;

        ColorEffectTag(@NonNull ValueAnimator animator) {
            this.animator = animator;
        }

        public boolean isRunning() {
            return animator.isRunning();
        }

        public void setOnStopListener(@Nullable OnStopListener listener) {
            this.listener = listener;
        }

        /** Stops the effect and tells the listener the last of the given colours. */
        public void stopAt(@NonNull int[] colors) {
            animator.cancel();
            if (listener != null) {
                listener.onStop(colors[colors.length - 1]);
            }
        }

        public interface OnStopListener {
            void onStop(@ColorInt int color);
        }
    }

    @NonNull
    public static ColorEffect createEffect(@NonNull View view, @NonNull ColorEffect effect, @ColorInt int startColor) {
        // Keeps the effect's end colour, stop colour and duration, changing only where the
        // animation starts.
        return new ColorEffect(startColor, effect.endColor, effect.stopColor, effect.duration);
    }

    @NonNull
    public static ColorEffect createReverseEffect(@NonNull View view, @NonNull ColorEffect effect, @ColorInt int startColor) {
        // Runs back from the effect's end colour to startColor: reversing red to blue with
        // startColor green animates blue to green.
        return new ColorEffect(effect.endColor, startColor, effect.stopColor, effect.duration);
    }
}
