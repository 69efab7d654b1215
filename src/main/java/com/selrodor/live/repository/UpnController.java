package com.selrodor.live.repository;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import androidx.annotation.IntRange;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

import com.selrodor.live.model.CUEData;
import com.selrodor.live.model.CUETone;
import com.selrodor.live.model.upn.CUEUpn;
import com.selrodor.live.model.upn.CUEUpnButton;
import com.selrodor.live.model.upn.CUEUpnContainer;
import com.selrodor.live.utils.cache.CueUtils;
import com.selrodor.live.utils.cache.IntentFactory;

import java.util.List;

/**
 * Shows the UPN matched to an incoming tone through a UpnHost and reacts to its buttons, and is
 * attached as a lifecycle observer for cleanup. startFromTone finds the first container matching
 * the tone, and startUpn asks the host to prepare a web view, image gallery or map, then the
 * buttons. Only then does it record the UPN as current, which blocks later starts. For auto-swipe
 * images, a Handler-based SwipeTimer repeatedly calls showNextImage at the UPN's interval until
 * release clears it.
 */
public class UpnController implements LifecycleObserver {

    @NonNull
    private final UpnHost host;

    @Nullable
    private CUEUpn upn; // currently displayed UPN

    /**
     * Created only for an image UPN with auto-swipe on; null for other types, so restartSwipe does
     * nothing.
     */
    private SwipeTimer swipeTimer;

    public UpnController(@NonNull UpnHost host) {
        this.host = host;
    }


    /**
     * Drops any pending advance and schedules a new one a full interval away, so the next
     * automatic swipe is pushed back.
     */
    public void restartSwipe() {
        if (swipeTimer != null) {
            swipeTimer.restart();
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    public void release() {
        if (swipeTimer != null) {
            // Clearing the queue stops the repeating advance loop, so showNextImage is not called
            // after the owner is destroyed.
            swipeTimer.removeCallbacksAndMessages(null);
        }
    }

    public boolean startFromTone(@NonNull CUEData data, @NonNull CUETone tone) {
        if (upn != null) {
            return false; // another upn is running
        }
        if (tone.getType() != CUETone.TYPE_UPN)  {
            return false;
        }
        // Containers are checked in list order and only the first match is tried; if its UPN
        // cannot start, false is returned without trying later ones.
        for (CUEUpnContainer upnContainer : data.getServices().getUpns()) {
            if (CueUtils.INSTANCE.matchesTone(upnContainer, tone)) {
                return startUpn(upnContainer.getUpn());
            }
        }
        return false;
    }

    /**
     * Returns false without touching upn or buttons for an empty URL, missing images or an
     * unrecognised type, so a later tone can still start.
     */
    private boolean startUpn(@NonNull CUEUpn upn){
        String internalType = upn.getType();

        switch (internalType) {
            case "Web View":
                String url = upn.getUrl();
                if (TextUtils.isEmpty(url)) {
                    return false;
                }
                host.prepareWebview(url);
                break;
            case "Image":
                List<String> imageUrls = upn.getImages();
                if (imageUrls != null) {
                    if (upn.isAutoSwipe()) {
                        // The Handler is built with no Looper argument, so it binds to the calling
                        // thread's Looper and needs one there; for example, 3 seconds gives an
                        // advance every 3000 ms.
                        swipeTimer = new SwipeTimer(upn.getAutoSwipeDuration());
                    }
                } else {
                    return false;
                }
                // Images are handed to the host before the timer starts, so the first timed
                // advance happens only after the host has the list.
                host.prepareImages(imageUrls);
                if (swipeTimer != null) {
                    swipeTimer.restart();
                }
                break;
            case "Map View":
                host.prepareMap(upn.getLat(),
                        upn.getLng(),
                        upn.getLocationTitle(),
                        upn.getLocationSubtitle());
                break;
            default:
                return false;
        }
        List<CUEUpnButton> buttons = upn.getButtons();

        host.prepareButtons(buttons);
        this.upn = upn;
        return true;
    }





    /**
     * index must be a valid position in the UPN's button list, or get throws; actions other than
     * the three listed are ignored.
     */
    public void onButtonClick(int index) {
        if (upn == null) {
            throw new IllegalStateException("UPN is not running");
        }
        CUEUpnButton button = upn.getButtons().get(index);
        String action = button.getAction();
        Intent intent = null;
        switch (action) {
            case "openMaps":
                intent = IntentFactory.createMapIntent(button.getLat(),
                        button.getLng(),
                        button.getLocationTitle(),
                        button.getLocationSubtitle());

                host.startIntent(intent);
                break;
            case "openUrl":
                intent = IntentFactory.createViewChooser(button.getUrl(), button.getTitle());
                host.startIntent(intent);
                break;
            case "dismiss":
                host.cancelUpn();
                break;
        }
    }

    private void advanceImage() {
        host.showNextImage();
    }

    private class SwipeTimer extends Handler {
        private final long delayMs;

        SwipeTimer(@IntRange(from = 0) long delayMs) {
            this.delayMs = delayMs;
        }

        /**
         * Clearing first keeps at most one pending advance, so repeated restarts never stack up
         * faster swipes.
         */
        void restart() {
            removeCallbacksAndMessages(null);
            sendEmptyMessageDelayed(MSG_ADVANCE_IMAGE, delayMs);
        }

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG_ADVANCE_IMAGE) {
                // Removes any duplicate queued message so that exactly one advance is rescheduled
                // per cycle, keeping the interval at delayMs.
                removeMessages(MSG_ADVANCE_IMAGE);
                advanceImage();
                sendEmptyMessageDelayed(MSG_ADVANCE_IMAGE, delayMs);
            }
        }
    }

    private final static int MSG_ADVANCE_IMAGE = 1;

    public interface UpnHost {
        void prepareWebview(@NonNull String url);
        void prepareMap(double lat,
                        double lng,
                        @Nullable String title,
                        @Nullable String subtitle);
        void prepareImages(@NonNull List<String> images);
        void prepareButtons(@NonNull List<CUEUpnButton> buttons);
        void startIntent(@NonNull Intent intent);
        void cancelUpn();
        void showNextImage();
    }
}
