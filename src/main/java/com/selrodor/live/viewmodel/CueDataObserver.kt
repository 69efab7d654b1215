/*
 * Sends each non-null CUEData to the view model's mediator. It then asks for the demo track to be
 * prefetched and attaches the asset count LiveData, which is removed on its first value.
 */
package com.selrodor.live.viewmodel

import android.util.Log
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.Observer
import com.selrodor.live.model.CUEData

internal class CueDataObserver constructor(
        private val mediator: MediatorLiveData<CUEData>,
        private val viewModel: CUEDataViewModel
) : Observer<CUEData> {

    override fun onChanged(data: CUEData?) {
        data?.let {
            if (viewModel.DEBUG) {
                Log.i(viewModel.TAG, "New CUEData read")
            }
            // postValue works from any thread, and the value reaches observers later on the main
            // thread.
            mediator.postValue(it)

            viewModel.resourceRequest.postValue(it.demoTrackUrl)
            val assets = viewModel.resourceRepository.countAssets(it)
            // The asset LiveData is added only so it gets observed. Its first value removes it,
            // and that value is not forwarded.
            mediator.addSource(assets) { mediator.removeSource(assets) }
        }
    }
}
