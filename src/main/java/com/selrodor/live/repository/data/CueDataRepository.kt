/*
 * Supplies CUE data as LiveData, either freshly downloaded or read from a local cache. Both paths
 * parse the raw text before emitting anything. fetch writes the raw text to the cache only after
 * it parses, and get later reads from that cache.
 */
package com.selrodor.live.repository.data

import android.content.Context
import android.util.Log
import androidx.lifecycle.LiveData
import androidx.lifecycle.liveData
import com.selrodor.live.model.CUEData
import com.selrodor.live.repository.AppConfig
import kotlinx.coroutines.Dispatchers

class CueDataRepository(
        context: Context,
        private val localData: CueLocalDataSource = CueLocalDataSource(context),
        private val networkData: CueRemoteDataSource = CueRemoteDataSource(context),
        private val parser: CueDataParser = CueDataParser(context) ) {
    private val tag = "CUEDataRepository"

    private var debug = false

    /**
     * The default key is read on each call. The block runs on the IO dispatcher once the LiveData
     * gets an active observer. A failed download or a failed parse emits nothing, so observers
     * never receive a value.
     */
    fun fetch(apiKey: String = AppConfig.getApiKey()): LiveData<CUEData> {
        return liveData(Dispatchers.IO) {
            if (debug) Log.i(tag, "fetch")
            val data = networkData.download(apiKey)
            if (data != null) {
                if (debug) Log.i(tag, "CUE data loaded from network")

                val cue = parser.parse(data)
                if (cue != null) {
                    localData.save(data)
                    if (debug) Log.i(tag, "CUE data cached")

                    emit(cue)
                }
            }
        }
    }

    fun get(): LiveData<CUEData> {
        return liveData(Dispatchers.IO) {
            if (debug) Log.i(tag, "get")
            val data = localData.load()
            if (data != null) {
                if (debug) Log.i(tag, "CUE data loaded from cache")
                val cue = parser.parse(data)
                if (cue != null) {
                    emit(cue)
                }
            }
        }
    }
}
