/*
 * Shows a bare WebView as the whole screen. The activity takes its title from the ACTIVITY_TITLE
 * extra and loads the URL_TO_LOAD extra.
 */
package com.zenritor.android.activities;

import android.os.Bundle;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;

/** Shows a plain web page ({@link #URL_TO_LOAD}) under the title {@link #ACTIVITY_TITLE}. */
public class BasicWebViewActivity extends AppCompatActivity {

    /**
     * Intent extra keys. Callers put the page URL and the title under these names.
     */
    public static final String URL_TO_LOAD = "URL_TO_LOAD";
    public static final String ACTIVITY_TITLE = "activity_title";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        setContentView(webView);
        setTitle(getIntent().getStringExtra(ACTIVITY_TITLE));
        webView.loadUrl(getIntent().getStringExtra(URL_TO_LOAD));
    }
}
