/*
 * Checks that the review controller asks for a review only when the data's flag enables it, and
 * stops asking once a request has been made. Robolectric swaps the Play review manager factory for
 * one that returns Play's fake manager, so the request runs without the store. data builds the
 * data object from JSON that holds only the review flag.
 */
package com.selrodor.live.repository;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;

import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.google.android.play.core.review.testing.FakeReviewManager;
import com.google.gson.Gson;
import com.selrodor.live.model.CUEData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ReviewControllerTest.FakeReviewManagerFactory.class)
public class ReviewControllerTest {

    /** Play's fake review manager stands in for the store's. */
    @Implements(ReviewManagerFactory.class)
    public static class FakeReviewManagerFactory {
        @Implementation
        protected static ReviewManager create(Context context) {
            return new FakeReviewManager(context);
        }
    }

    private static CUEData data(boolean reviews) {
        return new Gson().fromJson("{\"isRequestReviewEnabled\": " + reviews + "}", CUEData.class);
    }

    @Test
    public void reviewIsAskedForWhenTheDataEnablesItAndNotAgainOnceAsked() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ReviewController controller = new ReviewController(activity);
        assertFalse(controller.shouldRequestReview(3, data(false)));
        assertTrue(controller.shouldRequestReview(3, data(true)));

        controller.requestReview(activity, 1);
        // Idling the main looper lets the request's queued work run before the state is checked
        // again.
        ShadowLooper.idleMainLooper();
        // A fresh controller also refuses, so the asked state outlives the controller instance
        // that made the request.
        assertFalse(new ReviewController(activity).shouldRequestReview(3, data(true)));
    }
}
