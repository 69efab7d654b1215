package com.selrodor.live.repository;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.LiveData;

import com.selrodor.live.R;
import com.selrodor.live.model.CUEData;
import com.selrodor.live.model.CUEService;
import com.selrodor.live.model.CUEServices;
import com.selrodor.live.model.CUETone;
import com.selrodor.live.model.CUETrigger;
import com.selrodor.live.model.CUETriggerable;
import com.selrodor.live.model.lightshow.LightShow;
import com.selrodor.live.model.selfiecam.SelfieCam;
import com.selrodor.live.model.trivia.TriviaGame;
import com.selrodor.live.utils.AppExecutors;
import com.selrodor.live.utils.cache.CacheUtils;
import com.selrodor.live.viewmodel.livedata.EmptyStringLiveData;

import java.util.List;
import java.util.Set;

/**
 * Picks a demo trigger symbol for a light show, selfie cam or trivia mode and returns it through
 * LiveData. Work runs on the disk IO executor: resolveDemoTrigger takes the symbol stored in
 * CUEData or falls back to a string resource. applyDemoTrigger then searches the services of that
 * mode for one whose triggers include the symbol, and prefetches that item's URLs into the cache.
 * The symbol is posted only after prefetch has been called, and an unknown mode posts null.
 */
public class DemoTriggerRepository {

    private final Context appContext;

    public DemoTriggerRepository(Context appContext) {
        // Keeps the application context rather than the given one, so a passed Activity is not
        // held by the repository.
        this.appContext = appContext.getApplicationContext();
    }

    @NonNull
    private String fallbackText(@NonNull CUEData data, int mode) {
        switch (mode) {
            case CUETone.TYPE_LIGHT_SHOW:
                return appContext.getString(R.string.cue_demo_ls_trigger_03);
            case CUETone.TYPE_SELFIE_CAM:
                return appContext.getString(R.string.cue_demo_sc_trigger_03);
            case CUETone.TYPE_TRIVIA:
                return appContext.getString(R.string.cue_demo_trivia_trigger_03);
        }
        return appContext.getString(R.string.cue_demo_ls_trigger_03);
    }


    @NonNull
    public LiveData<String> loadDemoTrigger(@NonNull DemoRequest request) {
        final CUEData data = request.data;
        final int mode = request.mode;
        final EmptyStringLiveData result = new EmptyStringLiveData<>();
        AppExecutors.getInstance().diskIO().execute(new Runnable() {
            @Override
            public void run() {
                // Only an unrecognised mode yields null here; the three known modes always produce
                // a symbol through their fallback strings.
                String newTrigger = resolveDemoTrigger(data, mode);
                if (newTrigger == null) {
                    result.postValue(null);
                } else {
                    // Prefetch runs on this background thread before the symbol is posted, so
                    // observers get the value only once prefetch has returned.
                    applyDemoTrigger(data, mode, newTrigger);
                    result.postValue(newTrigger);
                }
            }
        });
        return result;
    }


    /**
     * A null result from findTriggerable fails every instanceof check and reaches the early
     * return, so no matching service means no prefetch.
     */
    private void applyDemoTrigger(@NonNull CUEData data, int mode, @NonNull String newDemoTrigger) {
        CUETriggerable triggerable = findTriggerable(data, mode, newDemoTrigger);
        Set<String> urls;
        if (triggerable instanceof LightShow) {
            urls = CacheUtils.getLightShowUrls(appContext, (LightShow) triggerable);
        } else if (triggerable instanceof SelfieCam) {
            urls = CacheUtils.getSelfieCamUrls(appContext, (SelfieCam) triggerable);
        } else if (triggerable instanceof TriviaGame) {
            urls = CacheUtils.getTriviaGameUrls(appContext, (TriviaGame) triggerable);
        } else {
            return;
        }
        CacheUtils.prefetch(appContext, urls);
    }


    /**
     * For example, in TYPE_TRIVIA mode with getDemoTriggerTrivia returning null, the result is the
     * cue_demo_trivia_trigger_03 string resource; a stored value always wins over the resource.
     */
    @Nullable
    private String resolveDemoTrigger(@NonNull CUEData data, int mode) {
        switch (mode) {
            case CUETone.TYPE_LIGHT_SHOW: {
                String fromCache = data.getDemoTriggerLightShow();
                return fromCache != null ? fromCache
                        : appContext.getString(R.string.cue_demo_ls_trigger_03);
            }
            case CUETone.TYPE_SELFIE_CAM: {
                String fromCache = data.getDemoTriggerSelfieCam();
                return fromCache != null ? fromCache
                        : appContext.getString(R.string.cue_demo_sc_trigger_03);
            }
            case CUETone.TYPE_TRIVIA: {
                String fromCache = data.getDemoTriggerTrivia();
                return fromCache != null ? fromCache
                        : appContext.getString(R.string.cue_demo_trivia_trigger_03);
            }

        }
        return null;
    }

    /**
     * Returns the first item in service list order whose service lists the symbol; null when
     * services, the list for the mode, or a match is missing.
     */
    @Nullable
    private CUETriggerable findTriggerable(@NonNull CUEData data,
                                           int mode,
                                           @NonNull String symbol) {
        CUEServices services = data.getServices();
        if (services == null) {
            return null;
        }
        List<? extends CUETriggerable> triggerables;
        switch (mode) {
            case CUETone.TYPE_LIGHT_SHOW:
                triggerables = services.getLightShows();
                break;
            case CUETone.TYPE_SELFIE_CAM:
                triggerables = services.getSelfieCams();
                break;
            case CUETone.TYPE_TRIVIA:
                triggerables = services.getTriviaGames();
                break;
            default:
                return null;
        }
        if (triggerables == null) {
            return null;
        }
        for (CUETriggerable triggerable : triggerables) {
            if (hasTrigger(triggerable.getService(), symbol)) {
                return triggerable;
            }
        }
        return null;
    }

    /**
     * Exact, case-sensitive comparison of each trigger's symbol; the scan stops at the first
     * match.
     */
    private boolean hasTrigger(@NonNull CUEService service, @NonNull String symbol) {
        for (CUETrigger trigger : service.getTriggers()) {
            if (trigger.getSymbol().equals(symbol)) {
                return true;
            }
        }
        return false;
    }



    /**
     * Bundles the CUEData and mode so loadDemoTrigger receives them as one argument.
     */
    public static class DemoRequest {
        @NonNull
        private final CUEData data;
        private final int mode;

        public DemoRequest(@NonNull CUEData data, int mode) {
            this.data = data;
            this.mode = mode;
        }
    }


}
