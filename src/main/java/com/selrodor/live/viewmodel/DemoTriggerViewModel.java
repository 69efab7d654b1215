/*
 * Turns demo trigger requests into a result string. submitRequest sets a request on the input live
 * data, and switchMap passes it to the repository's loadDemoTrigger and exposes that live data's
 * values through getResult.
 */
package com.selrodor.live.viewmodel;

import android.app.Application;

import androidx.annotation.MainThread;
import androidx.annotation.NonNull;
import androidx.arch.core.util.Function;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Transformations;

import com.selrodor.live.model.CUEData;
import com.selrodor.live.repository.DemoTriggerRepository;

public class DemoTriggerViewModel extends AndroidViewModel {

    @NonNull
    private DemoTriggerRepository repository;

    @NonNull
    private final MutableLiveData<DemoTriggerRepository.DemoRequest> inputLiveData = new MutableLiveData<>();

    /**
     * switchMap stops following the previous request's live data when a new request arrives, so
     * observers only see the latest request's result.
     */
    @NonNull
    private final LiveData<String> resultLiveData = Transformations.switchMap(inputLiveData,
            new Function<DemoTriggerRepository.DemoRequest, LiveData<String>>() {
                @Override
                public LiveData<String> apply(@NonNull DemoTriggerRepository.DemoRequest input) {
                    // This runs only when a request arrives, by which time the constructor has set
                    // the repository.
                    return repository.loadDemoTrigger(input);
                }
            });

    public DemoTriggerViewModel(@NonNull Application application) {
        super(application);
        this.repository = new DemoTriggerRepository(application);
    }

    @NonNull
    public LiveData<String> getResult() {
        return resultLiveData;
    }

    /**
     * setValue may only be called on the main thread.
     */
    @MainThread
    public void submitRequest(@NonNull CUEData cueData, int type) {
        inputLiveData.setValue(new DemoTriggerRepository.DemoRequest(cueData, type));
    }

}
