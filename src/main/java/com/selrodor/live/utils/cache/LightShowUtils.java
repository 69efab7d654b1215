/*
 * Drives the media side of a running light show: images in a Fresco view with an optional enter
 * animation, background colour effects chained through a ColorEffectTag kept in the view's tag,
 * MP3 tracks from a raw resource or a file in the app's files directory, vibration and alert
 * dialogs. Tracks start at an offset equal to the time elapsed since the cue was received, so late
 * playback lines up with the show. A non-zero resource id from ResourceLoader takes precedence
 * over treating the URL as a remote image or a cached file. Track playback changes the music
 * stream volume for its duration and restores it when the player completes or fails.
 */
package com.selrodor.live.utils.cache;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;

import androidx.annotation.ColorInt;
import androidx.annotation.FloatRange;
import androidx.annotation.MainThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RawRes;
import androidx.appcompat.app.AlertDialog;

import com.selrodor.live.model.lightshow.LightShow;
import com.selrodor.live.utils.IoUtils;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.image.ImageInfo;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.util.Random;

/**
 * Utility for operations on a running LightShow.
 */
public class LightShowUtils {

    /**
     * Shared source of the uniform value in [0, 1) that chooseWeighted compares against the
     * weights.
     */
    private static final Random RANDOM = new Random();


    /**
     * Loads an image from the given URL into the given image view.
     * @param imageView the image view to load the image to
     * @param url the image URL to be loaded
     */
    @MainThread
    public static void showImage(
            @NonNull final SimpleDraweeView imageView,
            @NonNull final String url,
            @Nullable final Animation enterAnimation,
            final boolean visible) {
        final Context context = imageView.getContext();
        // A non-zero id means the URL names a bundled resource; that branch sets the image
        // directly, so enterAnimation is not run and the view's visibility is not touched.
        final int resId = ResourceLoader.getResourceId(context, url);
        if (resId != 0) {
            imageView.setImageResource(resId);
        } else {
            loadImage(imageView, url, enterAnimation, visible);
        }
    }

    /**
     * Returns the local file path for the given track URL.
     */
    @NonNull
    public static String getLocalFilePath(@NonNull final Context context, @NonNull final String url) {
        // Uri.encode escapes '/' and ':' among others, so the whole URL becomes a single file name
        // directly under the files directory; for example a/b.mp3 becomes a%2Fb.mp3.
        // createFilePlayer looks the track up at this same path.
        final String name = Uri.encode(url);
        return context.getFilesDir() + "/" + name;
    }

    /**
     * Vibrates once for 500 ms, but only if the service exists and the device has a vibrator. API
     * 26 and later use a one-shot VibrationEffect at default amplitude; older releases use the
     * plain duration overload.
     */
    public static void vibrate(Context context){
        Vibrator v = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        if(v != null && v.hasVibrator()) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                v.vibrate(VibrationEffect.createOneShot(500, VibrationEffect.DEFAULT_AMPLITUDE));
            } else {
                v.vibrate(500);
            }
        }
    }


    /**
     * Seeks to a correct position in the given media player and starts playback.
     */
    private static void seekAndStart(
            @NonNull final MediaPlayer mediaPlayer,
            final long timeReceived) {
        // The time elapsed since the cue was received becomes the start offset: received at 10000
        // ms and now at 11500 ms seeks 1500 ms into the track.
        int delta = (int) (System.currentTimeMillis() - timeReceived);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // SEEK_CLOSEST_SYNC exists only from API 26 and jumps to the nearest sync frame; older
            // releases use the single-argument seekTo.
            mediaPlayer.seekTo(delta, MediaPlayer.SEEK_CLOSEST_SYNC);
        } else {
            mediaPlayer.seekTo(delta);
        }
        mediaPlayer.start();
    }

    @MainThread
    public static void animateView(
            @NonNull final View view,
            @Nullable final Animation animation,
            final boolean visible) {
        // Without an animation the view's visibility is left unchanged.
        if (animation == null) {
            return;
        }
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                // Visibility is applied only when the animation ends. INVISIBLE keeps the view's
                // layout space, unlike GONE.
                final int visibility = (visible) ? View.VISIBLE : View.INVISIBLE;
                view.setVisibility(visibility);
            }
            @Override
            public void onAnimationRepeat(Animation animation) {
            }
            @Override
            public void onAnimationStart(Animation animation) {
            }
        });
        view.startAnimation(animation);
    }

    /**
     * Loads the image through Fresco and runs the enter animation only after the final image is
     * set, so the view appears with content. Exceptions while parsing the URL or building the
     * request or controller are logged rather than thrown.
     */
    @MainThread
    private static void loadImage(
            @NonNull final SimpleDraweeView imageView,
            @NonNull final String url,
            @Nullable final Animation enterAnimation,
            final boolean visible) {
        final BaseControllerListener listener = new  BaseControllerListener<ImageInfo>() {
            @Override
            public void onFinalImageSet(String id, @Nullable ImageInfo imageInfo,
                                        @Nullable Animatable animatable) {
                animateView(imageView, enterAnimation, visible);
            }
        };
        try {
            final Uri source = Uri.parse(url);
            final GenericDraweeHierarchy hierarchy = new GenericDraweeHierarchyBuilder(imageView.getContext().getResources())
                    .setActualImageScaleType(ScalingUtils.ScaleType.FIT_CENTER)
                    .build();

            // Decoding is downscaled to fit within 1920 by 1920 pixels, which limits the memory
            // used by large source images.
            final ImageRequest request = ImageRequestBuilder.newBuilderWithSource(source)
                    .setResizeOptions(new ResizeOptions(1920, 1920))
                    .build();

            // Passing the old controller lets Fresco reuse it when the same view is reloaded.
            // Auto-play starts animated images.
            AbstractDraweeController controller = Fresco.newDraweeControllerBuilder()
                    .setImageRequest(request)
                    .setOldController(imageView.getController())
                    .setAutoPlayAnimations(true)
                    .setControllerListener(listener)
                    .build();
            imageView.setHierarchy(hierarchy);
            imageView.setController(controller);
        } catch (Exception ex) {
            Log.e("LightShowUtils", "Fail to animate image: " + url, ex);
        }
    }

    /**
     * Displays an AlertDialog for the given light show, or null if it's impossible
     * to show it (invalid url, no alert info, ...).
     */
    @MainThread
    @Nullable
    public static AlertDialog showAlertDialog(@NonNull final Context context, @NonNull final Uri alertUrl, @NonNull LightShow lightShow) {
        String title = lightShow.getAlertTitle();
        String body = lightShow.getAlertBody();
        String buttonTitle = lightShow.getAlertButtonTitle();
        // If any piece is missing, the method returns null and shows no dialog.
        if (title == null || body == null || buttonTitle == null || alertUrl == null) {
            return null;
        }
        return new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(body)
                .setPositiveButton(buttonTitle, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The button opens the alert URL in whatever app handles ACTION_VIEW for
                        // it.
                        final Intent intent = new Intent(Intent.ACTION_VIEW, alertUrl);
                        context.startActivity(intent);
                    }
                }).show();
    }

    /**
     * Picks the start colour from the view's ColorDrawable, or uses defaultColor when the
     * background is not a plain colour. If a ColorEffectTag on the view reports a running effect,
     * that effect is told where to stop, and the new effect is started from its onStop callback.
     * Otherwise the new effect is applied at once. The view's tag must be null or a
     * ColorEffectTag, or the cast throws.
     */
    @SuppressLint("RestrictedApi")
    @MainThread
    private static void applyBackgroundColor(
            @NonNull final View view,
            @ColorInt final int defaultColor,
            @NonNull final ColorEffects.ColorEffect effect,
            final boolean stopPreviousEffect) {
        Drawable background = view.getBackground();
        int startColor = (background instanceof ColorDrawable) ?
                ((ColorDrawable) background).getColor() : defaultColor;
        ColorEffects.ColorEffectTag tag = (ColorEffects.ColorEffectTag) view.getTag();
        boolean stopAtStartColor = tag != null && tag.isRunning();
        if (stopAtStartColor) {
            Integer stopAtColor = effect.stopColor;
            // A running effect stops at the new effect's stopColor when one is set. Otherwise it
            // stops at the colour currently shown.
            startColor = (stopAtColor != null) ? stopAtColor : startColor;
            final int finalStartColor = startColor;
            tag.setOnStopListener(new ColorEffects.ColorEffectTag.OnStopListener() {
                @Override
                public void onStop(@ColorInt int color) {
                    // If the running effect halted exactly on the chosen start colour, a forward
                    // effect is built from it. Otherwise a reverse effect is built from that
                    // colour.
                    final ColorEffects.ColorEffect backwardEffect = (color == finalStartColor) ?
                            ColorEffects.createEffect(view, effect, finalStartColor) :
                            ColorEffects.createReverseEffect(view, effect, finalStartColor);
                    backwardEffect.apply(view);
                }
            });
            Log.d("LightShowUtils", "stopAt: " + formatColor(startColor));
            // With stopPreviousEffect the tag gets two stop colours, the start colour and the new
            // effect's end colour. Otherwise it gets only the start colour.
            final int[] stops = (stopPreviousEffect) ?
                    new int[]{ startColor, effect.endColor } : new int[]{ startColor };

            tag.stopAt(stops);

        } else {
            // No effect is running, so the new one starts immediately from the current colour.
            final ColorEffects.ColorEffect restoreEffect = ColorEffects.createEffect(view, effect, startColor);
            restoreEffect.apply(view);
        }
    }

    private static String formatColor(@ColorInt final int color) {
        // Masks off alpha for logging: 0x80FF8800 gives #FF8800.
        return String.format("#%06X", 0xFFFFFF & color);
    }

    /**
     * Creates and plays the given MP3 track.
     */
    @Nullable
    public static MediaPlayer playTrack(
            @NonNull final Context context,
            @NonNull final String url,
            final float normalizedIntensity,
            final long timeReceived) {
        // A bundled raw resource wins over the URL. Only when there is none must the URL be
        // non-empty, since it then names a cached file.
        final int resId = ResourceLoader.getResourceId(context, url);
        final float volume = normalizeIntensity(normalizedIntensity);

        final MediaPlayer mediaPlayer;
        if (resId != 0) {
            mediaPlayer = createRawPlayer(context, resId, timeReceived);
        } else {
            if (TextUtils.isEmpty(url)) {
                Log.w("LightShowUtils", "Play MP3 skipped: " + url);
                return null;
            }
            mediaPlayer = createFilePlayer(context, url, timeReceived);
        }

        // The stream volume changes only once a player exists, so a failed load leaves the volume
        // as it was.
        if (mediaPlayer != null) {
            final StreamVolume streamVolume = new StreamVolume(context);
            streamVolume.setVolume(volume);
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    // Completion also releases the player, so the returned instance is unusable
                    // after the track ends.
                    streamVolume.restoreVolume();
                    mediaPlayer.release();
                }
            });
            mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    Log.w("LightShowUtils", "Fail to play track: " + url + " Error code=" + what + " Extra=" + extra);
                    streamVolume.restoreVolume();
                    // Returning false makes MediaPlayer call the completion listener as well,
                    // which releases the player.
                    return false;
                }
            });
        }

        return mediaPlayer;
    }

    @Nullable
    private static MediaPlayer createFilePlayer(
            @NonNull final Context context,
            @NonNull final String url,
            final long timeReceived) {
        // Returns null when the cached file is missing or setup throws. Playback begins in
        // onPrepared after asynchronous preparation, so the seek offset also covers preparation
        // time.
        FileInputStream input = null;
        try {
            final File localFile = new File(getLocalFilePath(context, url));
            if (!localFile.exists()) {
                Log.w("LightShowUtils", "Fail to play track: " + url + " File is not ready");
                return null;
            }
            MediaPlayer mediaPlayer = new MediaPlayer();
            input = new FileInputStream(localFile.getPath());
            FileDescriptor fd = input.getFD();
            mediaPlayer.setDataSource(fd);
            mediaPlayer.setVolume(1f, 1f);
            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    seekAndStart(mediaPlayer, timeReceived);
                }
            });
            mediaPlayer.prepareAsync();
            return mediaPlayer;
        } catch (Exception ex) {
            Log.w("LightShowUtils", "Fail to load media player: " + url, ex);
            return null;
        } finally {
            // The stream is closed as soon as setup ends. The platform lets the caller close the
            // descriptor once setDataSource has returned.
            IoUtils.closeQuietly(input);
        }
    }

    @Nullable
    private static MediaPlayer createRawPlayer(
            @NonNull final Context context,
            @RawRes final int resId,
            final long timeReceived) {
        // Any failure, including a null from MediaPlayer.create, ends in the catch and yields
        // null.
        try {
            MediaPlayer mediaPlayer = MediaPlayer.create(context, resId);
            mediaPlayer.setVolume(1f, 1f);
            // MediaPlayer.create() returns an already prepared player
            seekAndStart(mediaPlayer, timeReceived);
            return mediaPlayer;
        } catch (Exception ex) {
            Log.w("LightShowUtils", "Fail to load media player: " + resId, ex);
            return null;
        }
    }

    /**
     * Returns an object from the pool using the weights specified
     * in the given intensities array.
     */
    public static int chooseWeighted(
            @NonNull final int[] pool,
            @NonNull final float[] intensities) {
        // pool and intensities need at least three entries. pool[0] is the fallback, and
        // intensities[0] is never read. One uniform draw is compared with the weights: with w1 0.2
        // and w2 0.3, rand below 0.2 picks pool[1], 0.2 up to 0.5 picks pool[2], and anything else
        // picks pool[0].
        final float rand = RANDOM.nextFloat();
        final float w1 = intensities[1];
        final float w2 = intensities[2];
        final int r0 = pool[0];
        // When both weights are zero, pool[0] is returned without reading pool[1] or pool[2].
        if (w1 == 0f && w2 == 0f) {
            return r0;
        }
        final int r1 = pool[1];
        final int r2 = pool[2];
        // A zero weight or a zero entry for pool[2] leaves a two-way choice: pool[1] with
        // probability w1, otherwise pool[0].
        if (w2 == 0f || r2 == 0) {
            if (w1 != 0f) {
                if (rand < w1) {
                    return r1;
                }
            }
            return r0;
        } else if (rand < w2 + w1) {
            if (rand < w1) {
                return r1;
            }
            return r2;
        } else {
            return r0;
        }
    }

    /**
     * Sets the background color to the given view with the given color-effect.
     */
    @MainThread
    public static void showColor(
            @NonNull final View view,
            @NonNull final ColorEffects.ColorEffect effect,
            @ColorInt final int defaultColor,
            final boolean stopPreviousEffect) {
        applyBackgroundColor(
                view,
                defaultColor,
                effect,
                stopPreviousEffect);
    }

    @FloatRange(from = 0, to = 1)
    private static float normalizeIntensity(float intensity) {
        // Values in (0, 1] are truncated to two decimals, so 0.456 gives 0.45. Zero, negatives,
        // values above one and NaN fall back to 0.8.
        return (intensity > 0 && intensity <= 1) ? (int) (intensity * 100) / 100f : 0.8f;
    }


    /**
     * Saves the previous stream volume and restores on {@link #restoreVolume}.
     */
    private static class StreamVolume
    {
        @NonNull
        private final Context context;

        /**
         * -1 means no volume has been saved yet, so restoreVolume does nothing.
         */
        private int volume = -1;

        StreamVolume(@NonNull final Context context) {
            // Keeps the application context, so this object does not hold on to the caller's
            // context.
            this.context = context.getApplicationContext();
        }

        /**
         * Sets the new volume for the given intensity.
         */
        void setVolume(@FloatRange(from = 0, to = 1) float normalizedIntensity) {
            // Stores the value VolumeHelper.setVolume returns for the music stream, which
            // restoreVolume later passes back.
            volume = VolumeHelper.setVolume(
                    context,
                    AudioManager.STREAM_MUSIC,
                    normalizedIntensity
            );
        }

        /**
         * Restores the volume for the previously set song.
         */
        void restoreVolume() {
            if (volume != -1) {
                VolumeHelper.restoreVolume(
                        context,
                        AudioManager.STREAM_MUSIC,
                        volume
                );
            }
        }

    }



}
