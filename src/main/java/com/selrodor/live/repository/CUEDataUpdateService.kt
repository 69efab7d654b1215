/*
 * Fetches the CUE theme in a Firebase JobDispatcher job and, once the theme is ready, broadcasts
 * that new data arrived. Jobs tagged "range" carry an API key and start and end time strings in
 * their extras. After such a job's fetch, the service schedules the range again through
 * scheduleRangeUpdate, so the fetch repeats in the next matching window. computeTriggerWindow
 * turns the time strings into second offsets from now for the job trigger.
 */
package com.selrodor.live.repository

import android.content.Context
import android.os.Bundle
import com.selrodor.live.CUEController
import com.selrodor.live.R
import com.selrodor.live.utils.TimeUtils
import com.selrodor.live.viewmodel.NewCueDataBroadcaster
import com.firebase.jobdispatcher.Constraint
import com.firebase.jobdispatcher.FirebaseJobDispatcher
import com.firebase.jobdispatcher.GooglePlayDriver
import com.firebase.jobdispatcher.JobParameters
import com.firebase.jobdispatcher.JobService
import com.firebase.jobdispatcher.Lifetime
import com.firebase.jobdispatcher.RetryStrategy
import com.firebase.jobdispatcher.Trigger
import java.util.Calendar

class CUEDataUpdateService : JobService() {

    /**
     * Uses the key from the extras when that entry exists, else the app's string resource; an
     * entry stored as null yields null.
     */
    private fun getApiKey(job: JobParameters): String? {
        val extras = job.extras
        extras?.let {
            return if (it.containsKey("arg:api_key")) {
                it.getString("arg:api_key")
            } else {
                getString(R.string.cue_client_api_key)
            }
        }
        return getString(R.string.cue_client_api_key)
    }

    override fun onStartJob(job: JobParameters): Boolean {
        CUEController.fetchCueTheme(this, getApiKey(job), object : CUEController.CueThemeCallback {
            override fun onThemeReady(theme: String) {
                NewCueDataBroadcaster.sendNewCueDataBroadcast(this@CUEDataUpdateService)

                // Marks the job done but asks the dispatcher to run it again under its retry
                // strategy.
                jobFinished(job, true)

                // Only range jobs reschedule themselves, and only when all three extras are
                // non-null strings.
                if (job.tag == "range") {
                    job.extras?.let {
                        it.getString("arg:api_key")?.also { key ->
                            it.getString("arg:start_time")?.also { startTime ->
                                it.getString("arg:end_time")?.also { endTime ->
                                    scheduleRangeUpdate(this@CUEDataUpdateService, key, startTime, endTime)
                                }
                            }
                        }
                    }
                }
            }
        })
        // True means work goes on after return; it ends with the jobFinished call in the callback.
        return true
    }

    override fun onStopJob(job: JobParameters): Boolean {
        // Returning true asks for a retry when the job is stopped before finishing.
        return true
    }

    companion object {
        fun scheduleRangeUpdate(context: Context, apiKey: String?, start: String, end: String) {
            val dispatcher = FirebaseJobDispatcher(GooglePlayDriver(context.applicationContext))

            // Cancelling first leaves at most one range job; setReplaceCurrent also replaces one
            // with the same tag.
            dispatcher.cancel("range")

            val window = computeTriggerWindow(start, end)

            val bundle = Bundle(3)

            bundle.putString("arg:api_key", apiKey)
            bundle.putString("arg:start_time", start)
            bundle.putString("arg:end_time", end)

            val job = dispatcher.newJobBuilder()
                    .setService(CUEDataUpdateService::class.java)
                    .setTag("range")
                    .setLifetime(Lifetime.FOREVER)
                    .setReplaceCurrent(true)
                    .setExtras(bundle)
                    .setConstraints(Constraint.ON_ANY_NETWORK)
                    .setTrigger(Trigger.executionWindow(window.first, window.second))
                    .setRetryStrategy(RetryStrategy.DEFAULT_LINEAR)
                    .build()

            dispatcher.mustSchedule(job)
        }

        /**
         * Example: with now at 10:00 and start 09:00, end 11:00 on the same day, start is past, so
         * both move one day ahead, giving (82800, 90000) seconds. Both ends shift together even
         * when only start is past.
         */
        private fun computeTriggerWindow(start: String, end:String): Pair<Int, Int> {
            val currentCal = Calendar.getInstance()
            val startCal: Calendar = TimeUtils.parseTime(start)
            val endCal: Calendar = TimeUtils.parseTime(end)

            if (startCal.before(currentCal)) {
                startCal.set(Calendar.DAY_OF_YEAR, startCal.get(Calendar.DAY_OF_YEAR) + 1)
                endCal.set(Calendar.DAY_OF_YEAR, endCal.get(Calendar.DAY_OF_YEAR) + 1)
            }

            val from = ((startCal.timeInMillis - currentCal.timeInMillis) / 1000).toInt()
            val to = ((endCal.timeInMillis - currentCal.timeInMillis) / 1000).toInt()
            return Pair(from, to)
        }
    }
}
