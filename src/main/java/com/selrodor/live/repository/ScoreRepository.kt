/*
 * Submits a game score over HTTP, then polls a leaderboard endpoint until a rank arrives or a time
 * limit passes, and separately posts user contact details. Score work runs on a private
 * HandlerThread that startHandlerThread creates, so submitScore does nothing until that call has
 * been made. Results come back through two shared LiveData fields: every submitScore caller gets
 * the same resultLiveData, and every submitUserDetails caller gets the same userInfoLiveData. A
 * posted null means the request failed. A Rank built by createTimeoutRank means the leaderboard
 * gave no answer in time.
 */
package com.selrodor.live.repository

import android.content.Context
import android.os.Handler
import android.os.HandlerThread
import android.util.Log
import androidx.annotation.IntRange
import androidx.annotation.Keep
import androidx.lifecycle.LiveData
import com.selrodor.live.R
import com.selrodor.live.analytics.Analytics
import com.selrodor.live.analytics.AnalyticsEvent
import com.selrodor.live.utils.AppExecutors
import com.selrodor.live.utils.cache.OkHttpUtils
import com.selrodor.live.viewmodel.livedata.EmptyStringLiveData
import com.google.gson.Gson
import com.google.gson.annotations.SerializedName
import java.io.IOException
import java.net.HttpURLConnection
import java.util.Random
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response

class ScoreRepository(context: Context) {
    private val appContext: Context = context.applicationContext
    private val submitScoreUrl: String = context.getString(R.string.cue_trivia_submit_score_url)
    private val leaderboardUrl: String = context.getString(R.string.cue_trivia_leaderboard_url)
    private val userDetailsUrl: String = context.getString(R.string.cue_trivia_user_details_url)

    private val gson = Gson()
    /**
     * Seeded with the current time; it only adds a random part to the first leaderboard poll's
     * delay.
     */
    private val random = Random(System.currentTimeMillis())

    /**
     * Shared across calls, so a new submission overwrites what earlier observers see; null signals
     * an IOException or a failed send.
     */
    private val userInfoLiveData = EmptyStringLiveData<Boolean?>()
    private val resultLiveData = EmptyStringLiveData<Results?>()

    /**
     * Null until startHandlerThread runs and again after stopHandlerThread; the submit task and
     * every poller retry are posted here.
     */
    private var handler: Handler? = null

    fun startHandlerThread() {
        // Quits any previous thread's looper first, so calling start twice leaves one live thread.
        handler?.looper?.quit()
        val handlerThread = HandlerThread("ScoreRepository")
        handlerThread.start()
        handler = Handler(handlerThread.looper)
    }

    fun stopHandlerThread() {
        // Drops pending submit and poll runnables; setting handler to null also turns later
        // handler?.postDelayed retries into no-ops.
        handler?.removeCallbacksAndMessages(null)
        handler?.looper?.quit()
        handler = null
    }

    @Throws(IOException::class)
    private fun postJson(url: String, json: String): Response {
        // Builds a client per request with SCORE_TIMEOUT; the caller owns the returned Response
        // and must close it.
        val okHttpClient = OkHttpUtils.instance.createClient(SCORE_TIMEOUT)
        return okHttpClient.newCall(
            Request.Builder()
                .post(json.toRequestBody(JSON_MEDIA_TYPE))
                .url(url)
                .build()
        ).execute()
    }

    fun submitScore(bundle: SubmitBundle): LiveData<Results?> {
        // Captures the handler once; if it is null the method just returns the shared LiveData
        // without sending anything.
        val submitHandler = handler
        if (submitHandler != null) {
            submitHandler.post(object : Runnable {
                override fun run() {
                    val startTime = System.currentTimeMillis()

                    try {
                        val score = bundle.mScoreData
                        val config = bundle.mConfig

                        val submitBody = gson.toJson(score)
                        var response: Response
                        // Two attempts: fail, fail gives tries 2 → 1 → 0, so the loop exits and
                        // null is posted; success breaks with tries still above 0.
                        var tries = 2
                        do {
                            response = postJson(submitScoreUrl, submitBody)
                            val body = response.body
                            if (isDebug && body != null) {
                                Log.d(TAG, "Submit response: ${body.string()}")
                            }
                            // Closing before the checks is fine because code and isSuccessful stay
                            // readable; the debug body is read before the close.
                            response.close()
                            if (response.isSuccessful) {
                                break
                            } else if (response.code == 417) {
                                resultLiveData.postValue(Results(Rank.createTimeoutRank(), false))
                                return
                            }
                        } while (--tries != 0)

                        if (tries == 0) {
                            resultLiveData.postValue(null)
                            return
                        }

                        val elapsed = System.currentTimeMillis() - startTime
                        // Delay is mRankDelay minus time already spent plus a random value in [0,
                        // mMaxDelay). Example: 5000 − 300 + 0..1999 gives 4700 to 6699 ms. nextInt
                        // throws if mMaxDelay is 0.
                        val delay =
                            config.mRankDelay - elapsed + random.nextInt(config.mMaxDelay.toInt())
                        submitHandler.postDelayed(createLeaderboardPoller(score, config, startTime), delay)
                    } catch (e: IOException) {
                        Log.w(TAG, "Failed to send score", e)
                        resultLiveData.postValue(null)
                    }
                }
            })
        }
        return resultLiveData
    }

    /**
     * startTime comes from the start of submitScore, so mTimeout covers the submission plus all
     * polling.
     */
    private fun createLeaderboardPoller(
        score: ScoreData,
        config: SubmitConfig,
        startTime: Long
    ): Runnable {
        return object : Runnable {
            override fun run() {
                try {
                    val gameId = score.mGameId
                    val deviceId = score.mDeviceId

                    val leaderboardBody = gson.toJson(LeaderboardData(gameId, deviceId))

                    val response = postJson(leaderboardUrl, leaderboardBody)
                    // Only a 200 is accepted; any other code, including other 2xx, falls into the
                    // retry-or-timeout path.
                    if (response.isSuccessful && response.code == HttpURLConnection.HTTP_OK) {
                        val receivedJson = response.body!!.string()
                        if (isDebug && response.body != null) {
                            Log.d(TAG, "Leaderboard response: $receivedJson")
                        }
                        val rank = gson.fromJson(receivedJson, Rank::class.java)
                        // Example: rank 3 with mWinners 5 makes isWinner true.
                        val isWinner = rank.rank <= config.mWinners

                        if (isDebug) {
                            Log.d(TAG, "Winner: $isWinner")
                        }
                        resultLiveData.postValue(Results(rank, isWinner))
                    } else {
                        response.close()
                        val currentTime = System.currentTimeMillis()
                        // The time limit is checked only after a failed poll. With mTimeout 60000,
                        // a failure at 61000 ms ends polling; one at 40000 ms schedules another
                        // try.
                        if (currentTime - startTime > config.mTimeout) {
                            if (isDebug) {
                                Log.d(TAG, "Leaderboard request timeout: " + response.code)
                            }

                            // The analytics event is sent only for the "trivia" type, with a
                            // separate event name for demo configs.
                            if (config.mType == "trivia") {
                                Analytics.track(
                                    appContext,
                                    AnalyticsEvent.Builder(if (config.mIsDemo) "trivia_timeout_demo" else "trivia_timeout")
                                        .addParam("service", score.mGameId.toString())
                                        .build()
                                )
                            }

                            resultLiveData.postValue(Results(Rank.createTimeoutRank(), false))
                        } else {
                            if (isDebug) {
                                Log.d(TAG, "Leaderboard request failed: " + response.code)
                            }
                            // Reposts this same runnable; handler is read fresh, so retries stop
                            // once stopHandlerThread has cleared it.
                            handler?.postDelayed(this, config.mRankRetry)
                        }
                    }
                } catch (e: IOException) {
                    Log.w(TAG, "Failed to send score", e)
                    // Network errors follow the same rule as bad status codes: retry after
                    // mRankRetry until mTimeout has passed.
                    if (System.currentTimeMillis() - startTime > config.mTimeout) {
                        resultLiveData.postValue(Results(Rank.createTimeoutRank(), false))
                    } else {
                        handler?.postDelayed(this, config.mRankRetry)
                    }
                }
            }
        }
    }

    /**
     * Runs on the networkIO executor, not the handler thread, so it works without
     * startHandlerThread.
     */
    fun submitUserDetails(formData: FormData): LiveData<Boolean?> {
        AppExecutors.getInstance().networkIO().execute(object : Runnable {
            override fun run() {
                try {
                    val body = gson.toJson(formData)
                    val response = postJson(userDetailsUrl, body)

                    if (isDebug) {
                        Log.d(TAG, "Submit user info: " + response.isSuccessful)
                    }

                    // true for a successful status, false for any other; null is kept for
                    // IOException.
                    userInfoLiveData.postValue(response.isSuccessful)
                } catch (e: IOException) {
                    Log.w(TAG, "Failed to send user data", e)
                    userInfoLiveData.postValue(null)
                }
            }
        })
        return userInfoLiveData
    }

    /**
     * Serialized by Gson as the submit request body under the SerializedName keys; mGameId and
     * mDeviceId also feed the leaderboard request.
     */
    @Keep
    data class ScoreData(
        @SerializedName("serviceId")
        val mGameId: Int,
        @SerializedName("deviceId")
        val mDeviceId: String,
        @SerializedName("score")
        @IntRange(from = 0)
        private val mScore: Int,
        @SerializedName("triviaGameLastModified")
        @IntRange(from = 0)
        private val mLastModified: Long
    )

    /**
     * All durations are in milliseconds, since they are compared with currentTimeMillis and passed
     * to postDelayed.
     */
    @Keep
    data class SubmitConfig(
        val mIsDemo: Boolean,
        val mType: String,
        val mWinners: Int,
        val mRankDelay: Long,
        val mRankRetry: Long,
        val mMaxDelay: Long,
        val mTimeout: Long
    )

    /**
     * The leaderboard request body, which repeats the game and device ids from ScoreData.
     */
    @Keep
    private data class LeaderboardData(
        @SerializedName("serviceId")
        private val mGameId: Int,
        @SerializedName("deviceId")
        private val mDeviceId: String
    )

    /**
     * Parsed by Gson from the leaderboard response's "rank" and "of" fields.
     */
    @Keep
    data class Rank(val rank: Int, val of: Int) {
        companion object {
            /**
             * Int.MIN_VALUE would pass rank <= mWinners, so timeout results always carry an
             * explicit isWinner of false.
             */
            private const val TIMEOUT_RANK = Int.MIN_VALUE
            fun createTimeoutRank(): Rank {
                return Rank(TIMEOUT_RANK, 0)
            }
        }
    }

    data class SubmitBundle(
        val mConfig: SubmitConfig,
        val mScoreData: ScoreData
    )

    data class Results(
        val rank: Rank,
        val isWinner: Boolean
    )

    /**
     * Serialized as the user-details request body; its fields are set once in the constructor.
     */
    @Keep
    class FormData {
        @SerializedName("name")
        val fullname: String

        @SerializedName("email")
        val email: String

        @SerializedName("phone")
        val phone: String

        @SerializedName("deviceId")
        val deviceId: String

        @SerializedName("serviceId")
        val gameId: Int

        constructor(fullname: String, email: String, phone: String, deviceId: String, gameId: Int) {
            this.fullname = fullname
            this.email = email
            this.phone = phone
            this.deviceId = deviceId
            this.gameId = gameId
        }
    }

    companion object {
        private const val TAG = "ScoreRepository"
        private const val SCORE_TIMEOUT = 30000L
        private val JSON_MEDIA_TYPE = "application/json; charset=utf-8".toMediaTypeOrNull()
        /**
         * While false, every debug log line and the debug read of the submit body are skipped.
         */
        private val isDebug = false
    }
}
