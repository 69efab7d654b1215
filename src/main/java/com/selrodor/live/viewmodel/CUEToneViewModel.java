/*
 * Routes tone input into a ToneLiveData and exposes that same object as the trigger stream.
 * setDataSource connects it to a CUEData source. processTone passes either a service id or a raw
 * tone string into it. Observers of getTrigger see whatever CUETone values it emits.
 */
package com.selrodor.live.viewmodel;

import android.app.Application;

import androidx.annotation.IntRange;
import androidx.annotation.Keep;
import androidx.annotation.MainThread;
import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;

import com.selrodor.live.model.CUEData;
import com.selrodor.live.model.CUETone;

public class CUEToneViewModel extends AndroidViewModel {

    @NonNull
    private final ToneLiveData toneProcessor;


    /**
     * Package-private, so only code in this package can construct it.
     */
    CUEToneViewModel(@NonNull Application application) {
        super(application);
        this.toneProcessor = new ToneLiveData(application);
    }

    void setDataSource(@NonNull LiveData<CUEData> dataProvider) {
        this.toneProcessor.observe(dataProvider);
    }

    @Keep
    @NonNull
    public LiveData<CUETone> getTrigger() {
        return toneProcessor;
    }

    @Keep
    @MainThread
    public void processTone(@IntRange(from = 1) int serviceId) {
        this.toneProcessor.processServiceId(serviceId);
    }

    @Keep
    @MainThread
    public void processTone(@NonNull String tone) {
        this.toneProcessor.processTone(tone);
    }

}
