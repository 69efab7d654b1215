package com.selrodor.live.utils

import androidx.lifecycle.LiveData
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer

object LiveDataUtils {

    /** Observes [liveData] with [observer] for [owner], dropping an earlier registration of it. */
    @JvmStatic
    fun <T> reObserve(liveData: LiveData<T>, owner: LifecycleOwner, observer: Observer<T>) {
        liveData.removeObserver(observer)
        liveData.observe(owner, observer)
    }

    /** An observer that does nothing, to keep a live data active. */
    @JvmStatic
    fun <T> createDumbObserver(): Observer<T> = Observer { }
}
