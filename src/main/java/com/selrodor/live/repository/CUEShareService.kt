/*
 * Uploads a photo in a background job: it reads a service id, URL, file path and MIME type from
 * the job extras, base64-encodes the file, and posts it as JSON through OkHttp. A non-200 response
 * or an exception leads to a retry, enqueued through ShareJobScheduler with the try counter in the
 * extras raised by one, and after three tries in total the photo is given up. Every path ends with
 * jobFinished(job, false), so the dispatcher itself never reschedules.
 */
package com.selrodor.live.repository

import android.os.Bundle
import android.util.Log
import com.selrodor.live.utils.AppExecutors
import com.selrodor.live.utils.BitmapUtils
import com.selrodor.live.utils.cache.OkHttpUtils
import com.selrodor.live.utils.cache.ShareJobScheduler
import com.firebase.jobdispatcher.JobParameters
import com.firebase.jobdispatcher.JobService
import com.google.gson.Gson
import com.google.gson.annotations.SerializedName
import java.util.UUID
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response

class CUEShareService : JobService() {
    private val gson = Gson()

    override fun onCreate() {
        super.onCreate()
        // onStartJob needs the background executor, so AppExecutors is initialised when the
        // service is created.
        AppExecutors.init()
    }

    override fun onStartJob(job: JobParameters): Boolean {
        AppExecutors.getInstance().backgroundExecutor().execute {
            val extras = job.extras
            if (extras == null) {
                jobFinished(job, false)
                return@execute
            }

            // The try counter is 0 on the first run; scheduleRetry stores the next value.
            val jobTry: Int = extras.getInt("arg:try", 0)

            val serviceId = extras.getString("arg:serviceId")
            val serviceUrl = extras.getString("arg:url")
            val filepath = extras.getString("arg:data")
            val mime = extras.getString("arg:mime")

            if (serviceId == null || serviceUrl == null || filepath == null || mime == null) {
                jobFinished(job, false)
                return@execute
            }

            try {
                if (isDebug()) Log.i("CUEShareService", "Attempt to send a photo #$jobTry")

                val response = postPhoto(serviceId, serviceUrl, mime, filepath)

                if (response != null) {

                    if (response.isSuccessful && response.code == 200) {
                        if (isDebug()) Log.i("CUEShareService", "Photo has been successfully sent to video board")
                        jobFinished(job, false)

                    } else {

                        // Example: at arg:try 2 a failed response gives 3, so the photo is dropped
                        // after the third attempt.
                        if (jobTry + 1 >= 3) {
                            if (isDebug()) Log.i("CUEShareService", "Sending photo failed. Skip: " + response.message)
                            jobFinished(job, false)

                        } else {
                            if (isDebug()) Log.i("CUEShareService", "Sending photo failed. Retry " + jobTry + ": " + response.message)
                            scheduleRetry(job, jobTry)
                        }
                    }

                    // Closing releases the connection; the null branch has no response to close.
                    response.close()
                } else {
                    jobFinished(job, false)
                }
            } catch (e: Exception) {
                if (isDebug()) Log.i("CUEShareService", "Sending photo failed. Retry $jobTry", e)
                scheduleRetry(job, jobTry)
            }
        }
        return true
    }

    internal fun scheduleRetry(job: JobParameters, jobTry: Int) {
        val next = jobTry + 1;
        if (next >= 3) {
            jobFinished(job, false)
            return
        } else {
            // Copies all extras, so the retry job has the same photo arguments and only the new
            // counter. It keeps the same tag and passes 5 to ShareJobScheduler.
            val bundle = Bundle(job.extras)
            bundle.putInt("arg:try", next)

            val tag = job.tag
            ShareJobScheduler.enqueue(this, tag, bundle, 5)
            jobFinished(job, false)
        }
    }

    internal fun postPhoto(serviceId: String, serviceUrl: String, mime: String, filepath: String): Response? {
        // A file that cannot be encoded returns null, and onStartJob then ends without a retry.
        val image64 = BitmapUtils.encodeBase64(filepath) ?: return null

        // A new random 15-character hex id is made for each upload, so retries of one photo send
        // different device ids.
        val deviceId = UUID.randomUUID().toString().replace("-", "").substring(0, 15)

        val body = PhotoBody(serviceId, deviceId, image64, mime)
        val request = Request.Builder()
                .post(gson.toJson(body).toRequestBody(OkHttpUtils.instance.jsonMediaType))
                .url(serviceUrl)
                .build()

        // This is a blocking call, so it runs on the background executor.
        return OkHttpUtils.instance.createClient(120000L).newCall(request).execute()
    }

    override fun onStopJob(job: JobParameters): Boolean {
        // Returning false means a job stopped mid-upload is not rescheduled by the dispatcher.
        return false
    }

    private data class PhotoBody(
            @SerializedName("service-id") private val serviceId: String,
            @SerializedName("device-id") private val deviceId: String,
            @SerializedName("photo-bytes") private val photo: String,
            @SerializedName("photo-type") private val photoType: String)

    companion object {
        private val debug = false

        @JvmStatic
        fun isDebug(): Boolean = debug
    }
}
