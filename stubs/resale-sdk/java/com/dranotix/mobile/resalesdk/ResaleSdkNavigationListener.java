package com.dranotix.mobile.resalesdk;

import android.app.Activity;

/**
 * Stand-in for the resale SDK's navigation listener (the separate resale SDK is not to be had here): the resale
 * flow tells it where the member goes next.
 */
public interface ResaleSdkNavigationListener {

    void done(Activity activity);

    void jumpToActiveListingPage(Activity activity);

    void jumpToEvent(Activity activity, String eventId);

    void openInChromeCustomTab(Activity activity, String url);

    Void onPageAction();

    Void onPageViewed();
}
