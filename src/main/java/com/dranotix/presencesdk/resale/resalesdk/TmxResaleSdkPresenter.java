/*
 * Connects a TmxResaleSdkModel to ResaleSdk. start() passes the model's access token and order id
 * to ResaleSdk and registers this presenter as the navigation listener. Each navigation callback
 * only logs its own name, and done does nothing.
 */
package com.dranotix.presencesdk.resale.resalesdk;

import android.app.Activity;
import android.os.Build;

import androidx.appcompat.app.AppCompatActivity;

import com.dranotix.mobile.resalesdk.ResaleSdk;
import com.dranotix.mobile.resalesdk.ResaleSdkNavigationListener;
import com.dranotix.presencesdk.base.BasePresenter;
import com.dranotix.presencesdk.util.Log;

import org.jetbrains.annotations.NotNull;

public class TmxResaleSdkPresenter extends BasePresenter<TmxResaleSdkView> implements ResaleSdkNavigationListener {

    TmxResaleSdkModel mModel;

    public TmxResaleSdkPresenter(TmxResaleSdkModel model) {
        mModel = model;
    }

    public void start(AppCompatActivity tmxBaseActivity) {
        // The token is set on every API level, before any version check.
        ResaleSdk.setAccessToken(mModel.getAccessToken());
        // The resale webview opens only on API level N or higher. On older devices start() sets
        // the token and returns without showing anything.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            ResaleSdk.startResaleWebviewWithOrder(tmxBaseActivity, mModel.getOrderId(), this);
        }
    }

    @Override
    public void jumpToActiveListingPage(@NotNull Activity activity) {
        Log.d("TmxResaleSdkPresenter", "jumpToActiveListingPage");
    }

    @Override
    public void jumpToEvent(@NotNull Activity activity, @NotNull String eventId) {
        Log.d("TmxResaleSdkPresenter", "jumpToEvent");
    }

    @NotNull
    @Override
    public Void onPageAction() {
        Log.d("TmxResaleSdkPresenter", "onPageAction");
        // The declared return type is Void, so null is the only value these callbacks can return.
        return null;
    }

    @NotNull
    @Override
    public Void onPageViewed() {
        Log.d("TmxResaleSdkPresenter", "onPageViewed");
        return null;
    }

    @Override
    public void openInChromeCustomTab(@NotNull Activity activity, @NotNull String url) {
        Log.d("TmxResaleSdkPresenter", "openInChromeCustomTab");
    }

    @Override
    public void done(@NotNull Activity activity) {

    }
}
