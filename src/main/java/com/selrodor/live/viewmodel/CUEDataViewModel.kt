package com.selrodor.live.viewmodel

import android.app.Application
import androidx.annotation.Keep
import androidx.annotation.MainThread
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import com.selrodor.live.model.CUEData
import com.selrodor.live.model.lightshow.LightShow
import com.selrodor.live.model.trivia.TriviaGame
import com.selrodor.live.repository.ResourceRepository
import com.selrodor.live.repository.data.CueDataRepository
import com.selrodor.live.utils.mapper.LightShowLoader
import com.selrodor.live.utils.mapper.TriviaGameMapper

/**
 * Provides cue data and uses it to create mapped models as well as facilitating prefetching of assets.
 */
@Keep
class CUEDataViewModel(application: Application) : AndroidViewModel(application) {

    internal var DEBUG = false
    internal val TAG = CUEDataViewModel::class.java.simpleName

    // Repositories

    private val dataRepository = CueDataRepository(application)

    internal val resourceRepository = ResourceRepository(application)


    // Loaders/Mappers

    private val mLightShowsMapper = LightShowLoader()

    private val mTriviaGameMapper = TriviaGameMapper()


    // Data

    /**
     * Requests the data, forcing a reload when [refresh] is true
     */
    @MainThread
    @Keep
    fun loadData(refresh: Boolean) {
        dataRequest.value = refresh
    }

    private val dataRequest = MutableLiveData<Boolean>()

    private val cueDataRequest: LiveData<CUEData> = Transformations.switchMap(dataRequest) {
        if (it) dataRepository.fetch() else dataRepository.get()
    }

    @Keep
    val cueData: LiveData<CUEData> = MediatorLiveData<CUEData>().apply {
        addSource(cueDataRequest, CueDataObserver(this, this@CUEDataViewModel))
    }

    // Prefetch
    // This is currently used to prefetch the Demo Audio File available in the cue data payload.

    internal val resourceRequest = MutableLiveData<String>()

    @MainThread
    @Keep
    fun prefetchResource(url: String) {
        resourceRequest.value = url
    }

    @Keep
    val prefetchResource: LiveData<ResourceRepository.Resource> = Transformations.switchMap(resourceRequest) {
        if (it != null) resourceRepository.loadResource(it) else null
    }

    // Mapped Models

    @Keep
    val lightShows: LiveData<Map<String, LightShow>> = Transformations.map(cueData) { mLightShowsMapper.load(it) }

    @Keep
    val triviaGames: LiveData<Map<String, TriviaGame>> = Transformations.map(cueData) { mTriviaGameMapper.load(it) }

}
