/*
 * Sends game scores and contact details through ScoreRepository. submitLightshow and submitTrivia
 * both funnel into submitScore, which packs the service, device id and CUEData timing values into
 * a SubmitBundle and writes it to scoreInput. A switchMap turns each bundle into the repository's
 * result stream, and submitForm feeds formInput the same way. startScoreQueries and
 * stopScoreQueries start and stop the repository's handler thread.
 */
package com.selrodor.live.viewmodel;

import android.app.Application;

import androidx.annotation.IntRange;
import androidx.annotation.MainThread;
import androidx.annotation.NonNull;
import androidx.arch.core.util.Function;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Transformations;

import com.selrodor.live.model.CUEData;
import com.selrodor.live.model.CUEService;
import com.selrodor.live.repository.ScoreRepository;
import com.selrodor.live.utils.cache.CueUtils;

import java.util.Random;

public class ScoreViewModel extends AndroidViewModel {

    @NonNull
    private ScoreRepository repository;

    @NonNull
    private final MutableLiveData<ScoreRepository.SubmitBundle> scoreInput = new MutableLiveData<>();
    /**
     * Follows only the most recent submission; a new bundle switches away from the previous result
     * LiveData.
     */
    @NonNull
    private final LiveData<ScoreRepository.Results> scoreResult = Transformations.switchMap(scoreInput,
            new Function<ScoreRepository.SubmitBundle, LiveData<ScoreRepository.Results>>() {
                @Override
                public LiveData<ScoreRepository.Results> apply(@NonNull ScoreRepository.SubmitBundle input) {
                    return repository.submitScore(input);
                }
            });

    @NonNull
    private final MutableLiveData<ScoreRepository.FormData> formInput = new MutableLiveData<>();
    @NonNull
    private final LiveData<Boolean> formResult = Transformations.switchMap(formInput,
            new Function<ScoreRepository.FormData, LiveData<Boolean>>() {
                @Override
                public LiveData<Boolean> apply(@NonNull ScoreRepository.FormData input) {
                    return repository.submitUserDetails(input);
                }
            });

    @NonNull
    private final String appId;
    @NonNull
    private final Random random;

    public ScoreViewModel(@NonNull Application application) {
        super(application);
        // Device identifier sent with both scores and form data.
        this.appId = CueUtils.getAndroidId(application);
        this.repository = new ScoreRepository(application);
        // Seeded from the clock so lightshow scores differ between runs.
        this.random = new Random(System.currentTimeMillis());
    }

    @NonNull
    public LiveData<ScoreRepository.Results> getScoreResult() {
        return scoreResult;
    }

    public void startScoreQueries() {
        repository.startHandlerThread();
    }

    public void stopScoreQueries() {
        repository.stopHandlerThread();
    }

    @NonNull
    public LiveData<Boolean> getFormResult() {
        return formResult;
    }

    @MainThread
    public void submitLightshow(@NonNull CUEData cueData, @NonNull CUEService service, boolean isDemo,
                                @IntRange(from = 1) int winners) {
        // Lightshow submissions carry a random score from 0 to 2147483646, since nextInt excludes
        // its bound.
        submitScore(cueData, service, isDemo, "lightshow", random.nextInt(Integer.MAX_VALUE), winners);
    }

    @MainThread
    public void submitTrivia(@NonNull CUEData cueData, @NonNull CUEService service, boolean isDemo,
                             @IntRange(from = 0) int score, @IntRange(from = 1) int winners) {
        submitScore(cueData, service, isDemo, "trivia", score, winners);
    }

    @MainThread
    private void submitScore(@NonNull CUEData cueData, @NonNull CUEService service, boolean isDemo,
                             @NonNull String type, @IntRange(from = 0) int score, @IntRange(from = 1) int winners) {
        final ScoreRepository.ScoreData scoreData = new ScoreRepository.ScoreData(service.getId(), appId,
                score, service.getModifiedDate());

        // Timing values are taken from CUEData unchanged and passed to SubmitConfig together with
        // the demo flag, type tag and winner count.
        final long rankDelay = cueData.getRankQueryDelayTime();
        final long rankRetry = cueData.getRankQueryRetryInterval();
        final long queryExpire = cueData.getTriviaMaxDelayTime();
        final long queryTimeout = cueData.getRankerQueryTimeout();

        final ScoreRepository.SubmitConfig config =
                new ScoreRepository.SubmitConfig(isDemo, type, winners, rankDelay, rankRetry, queryExpire, queryTimeout);
        final ScoreRepository.SubmitBundle submitBundle = new ScoreRepository.SubmitBundle(config, scoreData);

        // Must run on the main thread, since setValue throws elsewhere; the new bundle replaces
        // any earlier one for scoreResult.
        scoreInput.setValue(submitBundle);
    }

    @MainThread
    public void submitForm(@NonNull CUEService service, @NonNull String fullName, @NonNull String email,
                           @NonNull String phone) {
        // Form data carries this device's id and the service id along with the entered details.
        formInput.setValue(new ScoreRepository.FormData(fullName, email, phone, appId, service.getId()));
    }
}
