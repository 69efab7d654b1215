/*
 * Shows a web page in an embedded WebView under a toolbar title, both taken from the arguments
 * that newInstance stores. onCreateView inflates the layout, then onViewCreated reads the
 * arguments, configures the WebView and starts the load.
 */
package com.selrodor.live.fragments

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.TextView
import androidx.appcompat.app.ActionBar
import com.selrodor.live.R

class WebViewFragment : BaseFragment() {

    /**
     * Throws IllegalStateException if the fragment was created without a URL argument, so build it
     * through newInstance.
     */
    private val url: String
        get() = arguments?.getString(ARG_URL) ?: error("URL is not set")

    private val title: String?
        get() = arguments?.getString(ARG_TITLE)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.cue_fragment_webview, container, false)
    }

    @SuppressLint("SetJavaScriptEnabled")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // A missing title sets null text, which leaves the toolbar title empty.
        view.findViewById<TextView>(R.id.cue_toolbar_title).text = title

        val webView = view.findViewById<WebView>(R.id.cue_webview)
        // Settings must be applied before loadUrl so the first page already runs with JavaScript,
        // DOM storage and wide-viewport scaling.
        with (webView.settings) {
            javaScriptEnabled = true
            loadWithOverviewMode = true
            useWideViewPort = true
            domStorageEnabled = true
        }

        // With a WebViewClient set, link navigation stays inside this WebView.
        webView.webViewClient = WebViewClient()
        webView.webChromeClient = WebChromeClient()
        webView.loadUrl(url)
    }

    override fun prepareActionBar(actionbar: ActionBar) {
        super.prepareActionBar(actionbar)
        actionbar.setHomeAsUpIndicator(R.drawable.cue_menu_dark)
    }

    companion object {
        private const val ARG_URL = "arg:url"
        private const val ARG_TITLE = "arg:title"

        @JvmStatic
        fun newInstance(url: String, title: String): WebViewFragment {
            val fragment = WebViewFragment()
            // Capacity 2 matches the two keys stored.
            fragment.arguments = Bundle(2).apply {
                putString(ARG_URL, url)
                putString(ARG_TITLE, title)
            }
            return fragment
        }
    }
}
