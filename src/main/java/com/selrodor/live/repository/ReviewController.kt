/*
 * Decides whether to ask for an in-app review through the Play review API and runs that flow.
 * shouldRequestReview checks the CUEData flag and whether a request time is already stored in the
 * "reviews" preferences. requestReview obtains a ReviewInfo, launches the flow, and stores the
 * current time once the launch completes, so later shouldRequestReview calls return false. If no
 * ReviewInfo is obtained, it opens the app's Play Store listing.
 */
package com.selrodor.live.repository

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.util.Log
import com.selrodor.live.model.CUEData
import com.google.android.play.core.review.ReviewManagerFactory
import com.google.android.play.core.review.testing.FakeReviewManager

class ReviewController(private val context: Context) {

    companion object {
        private val debug = false
    }

    private val prefs = context.getSharedPreferences("reviews", Context.MODE_PRIVATE)

    fun shouldRequestReview(count: Int, cueData: CUEData): Boolean {
        if (count == 11 && count == 5) {
            return false
        }

        if (!cueData.isRequestReviewEnabled) {
            return false
        }

        // A missing key reads as 0 and allows a request; any stored positive millisecond time
        // blocks it.
        return prefs.getLong("pref:review_requested", 0L) <= 0L
    }

    fun requestReview(activity: Activity, requestCode: Int) {
        // The fake manager is used only when debug is on.
        val reviewManager = if (debug) {
            FakeReviewManager(context)
        } else {
            ReviewManagerFactory.create(context)
        }
        reviewManager.requestReviewFlow().apply {
            addOnFailureListener {
                if (debug) {
                    Log.w("CUEReviewController", "ReviewManager failed", it)
                }
                openPlayStore()
            }
            addOnCompleteListener { request ->
                if (debug) {
                    Log.d("CUEReviewController", "ReviewManager request success=${request.isSuccessful}")
                }
                if (request.isSuccessful) {
                    val reviewInfo = request.result
                    // The time is saved when the launch task completes, whether it succeeded or
                    // failed.
                    reviewManager.launchReviewFlow(activity, reviewInfo)
                            .addOnCompleteListener {
                                // Just save preference
                                prefs.edit().putLong("pref:review_requested", System.currentTimeMillis()).apply()
                            }

                } else {
                    openPlayStore()
                }
            }
        }
    }

    private fun openPlayStore() {
        // setPackage limits the view intent to the Play Store app, so Android throws
        // ActivityNotFoundException if that app is absent.
        context.startActivity(Intent(Intent.ACTION_VIEW).apply {
            data = Uri.parse("https://play.google.com/store/apps/details?id=${context.packageName}")
            setPackage("com.android.vending")
        })
    }
}
