/*
 * Each recordClick posts the current time. The switchMap adds it to clickTimes and checks whether
 * at least 10 stored clicks fall within the last 2000 ms. On a burst, the list is cleared and
 * clickEvents switches to TokenProviderHolder.token. Otherwise it switches to an
 * EmptyStringLiveData. The switchMap runs only while clickEvents has an active observer.
 */
package com.selrodor.live.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import androidx.lifecycle.ViewModel
import com.selrodor.live.token.TokenProviderHolder
import com.selrodor.live.viewmodel.livedata.EmptyStringLiveData

/**
 * Detects rapid clicking
 */
class RapidClickViewModel : ViewModel() {

    /**
     * Clicks are cleared only when a burst is found.
     */
    private val clickTimes: MutableList<Long> = ArrayList()

    private val clickSubject = MutableLiveData<Long?>()

    val clickEvents: LiveData<String?> = Transformations.switchMap(clickSubject) { timeMillis ->
        clickTimes.add(timeMillis!!)
        if (ClickBurstDetector.isBurst(clickTimes)) {
            clickTimes.clear()
            // Clearing the list means the next token needs 10 new clicks.
            return@switchMap TokenProviderHolder.token
        } else {
            return@switchMap EmptyStringLiveData<String>()
        }
    }

    fun recordClick() {
        // postValue can be called from any thread. Several posts before the main thread runs may
        // merge into one value.
        clickSubject.postValue(System.currentTimeMillis())
    }

    private companion object ClickBurstDetector {
        // Number of recent clicks needed to gate the token provider request.
        private const val REQUIRED_NUMBER_OF_CLICKS = 10
        // Number of milliseconds in which those clicks have to fall.
        private const val BURST_WINDOW_MS = 2000.toLong()

        fun isBurst(clicks: List<Long>): Boolean {
            val clicksInWindow: MutableList<Long> = ArrayList()
            for (click in clicks) {
                // The compare is strict, so with now at 5000 a click at 3001 counts and one at
                // 3000 does not.
                if (System.currentTimeMillis() - click < BURST_WINDOW_MS) {
                    clicksInWindow.add(click)
                }
            }
            return clicksInWindow.size >= REQUIRED_NUMBER_OF_CLICKS
        }
    }
}
