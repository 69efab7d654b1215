/*
 * Schedules one-shot upload jobs for CUEShareService through FirebaseJobDispatcher with the Google
 * Play driver. scheduleUpload packs the upload arguments into a Bundle and hands it to enqueue,
 * which builds and submits the job.
 */
package com.selrodor.live.utils.cache

import android.content.Context
import android.net.Uri
import android.os.Bundle

import com.selrodor.live.R
import com.selrodor.live.repository.CUEShareService
import com.firebase.jobdispatcher.Constraint
import com.firebase.jobdispatcher.FirebaseJobDispatcher
import com.firebase.jobdispatcher.GooglePlayDriver
import com.firebase.jobdispatcher.Job
import com.firebase.jobdispatcher.Lifetime
import com.firebase.jobdispatcher.RetryStrategy
import com.firebase.jobdispatcher.Trigger

object ShareJobScheduler {
    /**
     * Each job runs once, within 0 to secs seconds, when any network is available. It retries
     * linearly, is dropped on reboot, and replaces a pending job with the same tag.
     */
    private fun buildJob(context: Context, tag: String, arguments: Bundle, secs: Int): Job {
        val jobDispatcher = FirebaseJobDispatcher(GooglePlayDriver(context.applicationContext))
        return jobDispatcher.newJobBuilder()
            .setService(CUEShareService::class.java)
            .setTag(tag)
            .setRecurring(false)
            .setReplaceCurrent(true)
            .setLifetime(Lifetime.UNTIL_NEXT_BOOT)
            .setTrigger(Trigger.executionWindow(0, secs))
            .setRetryStrategy(RetryStrategy.DEFAULT_LINEAR)
            .setConstraints(Constraint.ON_ANY_NETWORK)
            .setExtras(arguments)
            .build()
    }

    fun enqueue(context: Context, tag: String, args: Bundle, windowLength: Int) {
        val dispatcher = FirebaseJobDispatcher(GooglePlayDriver(context.applicationContext))
        // mustSchedule throws instead of returning a failure code when scheduling fails.
        dispatcher.mustSchedule(buildJob(context, tag, args, windowLength))
    }

    @JvmStatic
    fun scheduleUpload(context: Context, serviceId: Int, file: Uri) {
        val args = Bundle(1)
        args.putString("arg:serviceId", serviceId.toString())
        args.putString("arg:url", context.getString(R.string.cue_videoboard_url))
        args.putString("arg:data", file.path)
        args.putString("arg:mime", "jpg")
        // The tag is the file Uri, so scheduling the same file again replaces its pending job. The
        // window is 30 seconds.
        enqueue(context, file.toString(), args, 30)
    }
}
