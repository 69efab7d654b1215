/*
 * Downloads the CUE data as text with OkHttp from an endpoint built from a string resource
 * template filled with the API key.
 */
package com.selrodor.live.repository.data

import android.content.Context
import android.util.Log
import com.selrodor.live.R
import com.selrodor.live.utils.IoUtils
import com.selrodor.live.utils.cache.OkHttpUtils
import okhttp3.Request
import java.io.IOException

class CueRemoteDataSource (private val context: Context){
    private val tag = "CUENetworkDataRepository"
    /**
     * 60 * 1000 gives 60000, which is passed to createClient as the timeout.
     */
    private val timeout = 60 * 1000L

    private var debug = false

    fun download(apiKey: String): String? {
        val url = buildUrl(context, apiKey)
        val client = OkHttpUtils.instance.createClient(timeout)

        val request = Request.Builder()
                .addHeader("Accept-Encoding", "gzip")
                .url(url)
                .build()

        try {
            val response = client.newCall(request).execute()
            // Only a successful response with a body yields text. Otherwise the response is closed
            // and the method falls through to return null.
            if (response.isSuccessful) {
                val body = response.body
                if (body != null) {
                    return IoUtils.readStream(body.byteStream())
                }
            }
            response.close()
        } catch (exception: IOException) {
            if (debug) Log.w(tag, "Fail to download data: ${exception.message}", exception)

        }
        return null;
    }

    companion object {
        private fun buildUrl(context: Context, apiKey: String) = context.getString(R.string.cue_endpoint_url_template, apiKey)
    }
}
