package com.selrodor.live.fragments;

import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;

import com.selrodor.live.R;
import com.selrodor.live.model.CUEData;
import com.selrodor.live.model.CUETone;
import com.selrodor.live.model.lightshow.Flash;
import com.selrodor.live.model.lightshow.LightShow;
import com.selrodor.live.utils.LiveDataUtils;
import com.selrodor.live.utils.cache.ColorEffects;
import com.selrodor.live.utils.cache.CueUtils;
import com.selrodor.live.utils.cache.LightShowUtils;
import com.selrodor.live.viewmodel.request.LightShowRequest;
import com.selrodor.live.viewmodel.request.ScoreRequest;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.Map;

/**
 * Plays the light show of the screen's tone, taken from the data view model's light shows: each
 * flash of its sequence becomes a {@link LightShowRequest} at its time, counted from where the show
 * was when its trigger was heard, and the show ends after its last flash. Colour, image, sound,
 * vibration, alert, torch and strobe flashes are played here; subclasses handle the others (a score
 * request) in {@link #processRequest(LightShowRequest)}.
 */
public abstract class BaseLightShowFragment extends CUEBaseFragment {

    protected static final int FLASH_COLOR = 1;
    protected static final int FLASH_IMAGE = 2;
    protected static final int FLASH_SOUND = 3;
    protected static final int FLASH_VIBRATE = 4;
    protected static final int FLASH_ALERT = 5;
    protected static final int FLASH_TORCH = 6;
    protected static final int FLASH_STROBE = 7;
    protected static final int FLASH_SCORE = 11;

    private static final long COLOR_FADE_TIME = 100;
    private static final long STROBE_PERIOD = 50;

    private final Handler mHandler = new Handler(Looper.getMainLooper());

    @Nullable
    private Map<String, LightShow> mLightShows;
    @Nullable
    private CUEData mCueData;
    @Nullable
    private LightShow mLightShow;
    private boolean mRunning;
    @Nullable
    private MediaPlayer mPlayer;

    private View mColorView;
    private SimpleDraweeView mImageView;

    private final Observer<Map<String, LightShow>> mLightShowsObserver = lightShows -> {
        mLightShows = lightShows;
        playToneIfReady();
    };

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mColorView = view.findViewById(R.id.light_show_color_background);
        mImageView = view.findViewById(R.id.light_show_image_foreground);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        LiveDataUtils.reObserve(getCueDataViewModel().getLightShows(), getViewLifecycleOwner(), mLightShowsObserver);
    }

    @Override
    public void onDestroyView() {
        stopPlaying();
        super.onDestroyView();
    }

    @CallSuper
    @Override
    protected void onCUEDataUpdate(@NonNull CUEData cueData) {
        super.onCUEDataUpdate(cueData);
        mCueData = cueData;
    }

    @Override
    public boolean isRunning() {
        return mRunning;
    }

    /** The light show that plays, or that played last until it is released. */
    @Nullable
    protected LightShow getLightShow() {
        return mLightShow;
    }

    /** While true, no new light show starts. */
    protected boolean isUiBlocked() {
        return false;
    }

    /** The user's section: flashes for other sections are left out. Null plays them all. */
    @Nullable
    protected String getSection() {
        return null;
    }

    /** Plays the tone's light show on this screen. */
    public void playTone(@NonNull CUETone tone) {
        final Bundle args = getArguments();
        if (args != null) {
            args.putParcelable(BUNDLE_ARG_TONE, tone);
        }
        playToneIfReady();
    }

    /** Whether the trigger may start a light show of the data. */
    boolean possibleLightShowByTone(@Nullable CUEData cueData, @Nullable String toneId) {
        return cueData != null && mLightShows != null && mLightShows.containsKey(toneId);
    }

    /** Called when a tone of a light show reaches the screen, before its show starts. */
    protected void onToneHandled(@NonNull CUETone tone) {
    }

    protected void onLightShowStarted(@NonNull LightShow lightShow) {
    }

    protected void onLightShowEnded(@NonNull LightShow lightShow) {
    }

    @CallSuper
    protected void onLightShowCanceled() {
        stopPlaying();
        releaseLightShow();
    }

    /** Lets go of the last light show. */
    @CallSuper
    protected void releaseLightShow() {
        mLightShow = null;
    }

    /**
     * Plays the flash of the request.
     *
     * @return false when the request is not one that this class plays
     */
    protected boolean processRequest(@NonNull LightShowRequest request) {
        final Flash flash = request.flash;
        switch (request.code) {
            case FLASH_COLOR:
                showColor(flash);
                return true;
            case FLASH_IMAGE:
                showImage(flash);
                return true;
            case FLASH_SOUND:
                if (flash.getUrl() != null) {
                    mPlayer = LightShowUtils.playTrack(requireContext(), flash.getUrl(), flash.getVolume(), System.currentTimeMillis());
                }
                return true;
            case FLASH_VIBRATE:
                LightShowUtils.vibrate(requireContext());
                return true;
            case FLASH_ALERT:
                if (flash.getUrl() != null && mLightShow != null) {
                    LightShowUtils.showAlertDialog(requireContext(), Uri.parse(flash.getUrl()), mLightShow);
                }
                return true;
            case FLASH_TORCH:
                getCameraController().turnOn();
                mHandler.postDelayed(getCameraController()::turnOff, flash.getDuration());
                return true;
            case FLASH_STROBE:
                getCameraController().startStrobe(0, flash.getDuration(), STROBE_PERIOD);
                return true;
            default:
                return false;
        }
    }

    private void playToneIfReady() {
        final CUETone tone = getTone();
        if (tone == null || mRunning || mLightShows == null || isUiBlocked() || getView() == null) {
            return;
        }
        if (possibleLightShowByTone(mCueData, tone.getTrigger())) {
            onToneHandled(tone);
        }
        for (LightShow lightShow : mLightShows.values()) {
            if (CueUtils.matchesTone(lightShow, tone)) {
                if (CueUtils.isToneExpired(lightShow, tone)) {
                    clearTone();
                } else {
                    start(lightShow, tone);
                }
                return;
            }
        }
    }

    private void start(@NonNull LightShow lightShow, @NonNull CUETone tone) {
        mLightShow = lightShow;
        mRunning = true;
        onLightShowStarted(lightShow);

        // Where the show is now: the trigger's time in it, plus the time since it was heard.
        final long position = CueUtils.getTriggerTimeOffset(lightShow, tone.getTrigger(), tone.getDetectionLatency())
                + System.currentTimeMillis() - tone.getTimestamp();
        final String section = getSection();
        long end = 0;
        for (Flash flash : lightShow.getSequence()) {
            final long flashEnd = flash.getStartTime() + flash.getDuration();
            end = Math.max(end, flashEnd);
            if (flashEnd < position || (section != null && !flash.getSections().isEmpty()
                    && !flash.getSections().contains(section))) {
                continue;
            }
            final LightShowRequest request = flash.getType() == FLASH_SCORE ? new ScoreRequest(flash) : new LightShowRequest(flash);
            mHandler.postDelayed(() -> processRequest(request), Math.max(0, flash.getStartTime() - position));
        }
        mHandler.postDelayed(() -> {
            mRunning = false;
            getCameraController().reset();
            onLightShowEnded(lightShow);
        }, Math.max(0, end - position));
    }

    private void stopPlaying() {
        mHandler.removeCallbacksAndMessages(null);
        mRunning = false;
        getCameraController().reset();
        if (mPlayer != null) {
            mPlayer.release();
            mPlayer = null;
        }
    }

    private void showColor(@NonNull Flash flash) {
        final int[] colors = flash.getColors();
        if (colors == null || colors.length == 0) {
            return;
        }
        final int color = colors.length < 3 ? colors[0] : LightShowUtils.chooseWeighted(colors, flash.getProbabilities());
        mColorView.setVisibility(View.VISIBLE);
        LightShowUtils.showColor(mColorView, new ColorEffects.ColorEffect(color, color, null, COLOR_FADE_TIME), Color.BLACK, false);
    }

    private void showImage(@NonNull Flash flash) {
        final String url = flash.getUrl();
        if (url == null) {
            return;
        }
        mImageView.setVisibility(View.VISIBLE);
        LightShowUtils.showImage(mImageView, url, null, true);
        mHandler.postDelayed(() -> mImageView.setVisibility(View.GONE), flash.getDuration());
    }
}
