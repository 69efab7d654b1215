/*
 * Prefetches remote assets and reports the outcome through LiveData built with the liveData
 * coroutine builder. loadResource classifies one URL, prefetches it unless its type is unknown,
 * and emits a single Resource. countAssets collects a deduplicated set of URLs from the demo
 * fields and services of a CUEData, then emits whatever CacheUtils.prefetch returns for that set.
 * When the stored API key is valid, service entries are filtered by trigger lists; otherwise every
 * entry is included.
 */
package com.selrodor.live.repository

import android.content.Context
import android.content.res.Resources
import android.text.TextUtils
import android.util.Log
import androidx.annotation.StringRes
import androidx.lifecycle.LiveData
import androidx.lifecycle.liveData
import com.selrodor.live.R
import com.selrodor.live.model.CUEData
import com.selrodor.live.utils.cache.CacheUtils
import com.selrodor.live.utils.cache.ServiceUtils
import com.selrodor.live.utils.cache.ResourceLoader

class ResourceRepository(private val context: Context) {

    companion object {
        private val debug = false
    }

    fun loadResource(url: String): LiveData<Resource> {
        return liveData {
            val type = ResourceLoader.getResourceType(url)
            val resource = when {
                // The type check runs before the empty check, so an "unknown" URL still yields a
                // Resource with isLoaded false, and no prefetch happens.
                type == "unknown" -> Resource(url, type, false)
                !TextUtils.isEmpty(url) -> {
                    val isLoaded = ResourceLoader.prefetch(context, url)
                    Resource(url, type, isLoaded)
                }
                else -> null
            }
            // An empty URL of a known type gives null, so nothing is emitted and the LiveData
            // stays without a value.
            if (resource != null) {
                if (debug) {
                    Log.i("DownloadResourceRepo", "Loaded resource: $resource")
                }
                emit(resource)
            }
        }
    }

    fun countAssets(cueData: CUEData): LiveData<Int> {
        return liveData {
            val res = context.resources
            // Read once per call; it decides below whether service entries must match a trigger.
            val apiKeyValid = ServiceUtils.isApiKeyValid(AppConfig.getApiKey())

            // A hash set means a URL used by both a demo field and a service is prefetched once.
            val urls = hashSetOf<String>()

            // All demo-related
            cueData.clientImageUrl?.let {
                if (it.isNotEmpty()) {
                    urls.add(it)
                }
            }
            cueData.demoTriggerLightShow?.let {
                if (it.isNotEmpty()) {
                    urls.add(it)
                }
            }
            cueData.demoTriggerSelfieCam?.let {
                if (it.isNotEmpty()) {
                    urls.add(it)
                }
            }
            cueData.demoTriggerTrivia?.let {
                if (it.isNotEmpty()) {
                    urls.add(it)
                }
            }
            cueData.demoTrackUrl?.let {
                if (it.isNotEmpty()) {
                    urls.add(it)
                }
            }

            // Services
            cueData.services?.let {
                it.lightShows?.let {
                    val triggers = buildTriggerList(res, cueData.demoTriggerLightShow, R.string.cue_demo_ls_trigger_03)
                    for (show in it) {
                        // With a valid key, a light show is kept only if it has any trigger from
                        // [demo resource string, demoTriggerLightShow]; with an invalid key every
                        // show passes.
                        if (apiKeyValid && !ServiceUtils.hasAnyTrigger(show, triggers)) {
                            continue
                        }
                        val lsUrls = CacheUtils.getLightShowUrls(context, show)
                        urls.addAll(lsUrls)
                    }
                }

                it.selfieCams?.let {
                    val triggers = buildTriggerList(res, cueData.demoTriggerSelfieCam, R.string.cue_demo_sc_trigger_03)
                    for (selfieCam in it) {
                        // Selfie cams use the same rule, with their own demo resource string and
                        // demoTriggerSelfieCam.
                        if (apiKeyValid && !ServiceUtils.hasAnyTrigger(selfieCam, triggers)) {
                            continue
                        }
                        val scUrls = CacheUtils.getSelfieCamUrls(context, selfieCam)
                        urls.addAll(scUrls)
                    }
                }

                it.triviaGames?.let {
                    val triggers = buildTriggerList(res, cueData.demoTriggerTrivia, R.string.cue_demo_trivia_trigger_03)
                    for (game in it) {
                        // Trivia games use the same rule, with the trivia demo string and
                        // demoTriggerTrivia.
                        if (apiKeyValid && !ServiceUtils.hasAnyTrigger(game, triggers)) {
                            continue
                        }
                        val triviaUrls = CacheUtils.getTriviaGameUrls(context, game)
                        urls.addAll(triviaUrls)
                    }
                }
            }

            // Emits the Int returned by CacheUtils.prefetch for the collected set, which may be
            // empty.
            emit(CacheUtils.prefetch(context, urls))
        }
    }

    /**
     * The resource string is always first; the trigger is appended when non-null, so null gives
     * one entry and "abc" gives two.
     */
    private fun buildTriggerList(res: Resources, trigger: String?, @StringRes demoTriggerStringId: Int): List<String> {
        val triggers = mutableListOf(res.getString(demoTriggerStringId))
        trigger?.let { triggers.add(it) }
        return triggers
    }

    /**
     * toString prints under the CUEResource label.
     */
    data class Resource(val url: String, val type: String, val isLoaded: Boolean) {
        override fun toString(): String = "CUEResource(url=$url, type=$type, isLoaded=$isLoaded)"
    }
}
