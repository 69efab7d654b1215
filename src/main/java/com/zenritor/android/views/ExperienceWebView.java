package com.zenritor.android.views;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.webkit.WebView;

import com.zenritor.android.web.ExpAppJSBridge;

/** The WebView of an Experience page, which reaches the app through the {@link ExpAppJSBridge}. */
public class ExperienceWebView extends WebView {

    private final ExpAppJSBridge bridge;
    private int fanHasUpdates;
    private boolean isBackEnabled;

    @SuppressLint({"SetJavaScriptEnabled", "JavascriptInterface"})
    public ExperienceWebView(Context context) {
        super(context);
        getSettings().setJavaScriptEnabled(true);
        bridge = new ExpAppJSBridge(this);
        addJavascriptInterface(bridge, ExpAppJSBridge.BRIDGE_NAME);
    }

    public ExpAppJSBridge getBridge() {
        return bridge;
    }

    public void setFanHasUpdates(int fanHasUpdates) {
        this.fanHasUpdates = fanHasUpdates;
    }

    public void setIsBackEnabled(boolean isBackEnabled) {
        this.isBackEnabled = isBackEnabled;
    }

    /** Goes back in the page's history while the page has enabled the back button; false where it doesn't. */
    public boolean goBackInPage() {
        if (isBackEnabled && canGoBack()) {
            goBack();
            return true;
        }
        return false;
    }

    /** Closes the screen that shows the page. */
    public void dismiss() {
        ((Activity) getContext()).finish();
    }
}
