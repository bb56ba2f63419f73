/*
 * Opens the page given in the intent's "url" extra inside a full-screen WebView, and the page and
 * its links stay inside the app.
 */
package com.network.xf100.ui

import android.os.Bundle
import android.webkit.WebView
import android.webkit.WebViewClient

/**
 * In-app page that shows the URL given in the "url" extra, opened by CommUrlApi.openCustomUrl.
 */
class WebActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val webView = WebView(this)
        // Links followed on the page stay in this WebView instead of opening the browser.
        webView.webViewClient = WebViewClient()
        setContentView(webView)
        webView.loadUrl(intent.getStringExtra("url") ?: "")
    }
}
