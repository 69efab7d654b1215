package com.selrodor.live.utils.cache

import android.content.Context
import android.util.Log
import com.selrodor.live.model.lightshow.LightShow
import com.selrodor.live.model.selfiecam.SelfieCam
import com.selrodor.live.model.trivia.TriviaGame
import kotlin.jvm.JvmStatic

object CacheUtils {
    private const val LOG_ENABLED = false

    /**
     * Returns the set of urls which are used by Selfie experience
     * @param context Context used to check for bundled resources
     * @param selfieCam SelfieCam to retrieve urls from
     */
    @JvmStatic
    fun getSelfieCamUrls(context: Context, selfieCam: SelfieCam): Set<String> {
        val urls = HashSet<String>()
        urls.add(selfieCam.bottomImageUrl)
        selfieCam.filters?.forEach { filter ->
            filter.url?.let { url ->
                if (!ResourceLoader.isInBundle(context, url)) {
                    urls.add(url)
                }
            }
        }
        return urls
    }

    /**
     * Returns the set of urls which are used by LightShow experience
     * @param context Context used to check for bundled resources
     * @param lightShow LightShow to retrieve urls from
     */
    @JvmStatic
    fun getLightShowUrls(context: Context, lightShow: LightShow): Set<String> {
        val urls = HashSet<String>()
        lightShow.sequence.forEach { flash ->
            flash.url?.let { url ->
                if (!ResourceLoader.isInBundle(context, url)) {
                    urls.add(url)
                }
            }
        }
        return urls
    }

    /**
     * Returns the set of urls which are used by TriviaGame experience
     * @param context Context used to check for bundled resources
     * @param triviaGame TriviaGame to retrieve urls from
     */
    @JvmStatic
    fun getTriviaGameUrls(context: Context, triviaGame: TriviaGame): Set<String> {
        val urls = HashSet<String>()
        triviaGame.sponsorImageURL?.let { url ->
            if (!ResourceLoader.isInBundle(context, url)) {
                urls.add(url)
            }
        }
        return urls
    }


    /**
     * Pre-fetch fresh urls from the urls loader.
     *
     * @return number of successfully fetched resources.
     */
    @JvmStatic
    fun prefetch(context: Context, urls: Set<String?>) : Int {
        var totalSuccessCount = 0
        for (url in urls) {
            url ?: continue
            if (ResourceLoader.prefetch(context, url)) {
                totalSuccessCount++
                if (LOG_ENABLED) {
                    Log.d("CUECacheUtils", "Pre-fetched success: $url")
                }
            } else if (LOG_ENABLED) {
                Log.w("CUECacheUtils", "Pre-fetched failed: $url")
            }
        }
        return totalSuccessCount
    }
}
