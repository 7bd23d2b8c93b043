package de.jaldetro.games.pandemic.uiHelper

import android.app.Activity
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient

/**
 * Keeps every page load, links included, inside the WebView of the given activity instead of
 * handing it to another app.
 */
class CustomWebViewClient(activity: Activity) : WebViewClient() {

    override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
        // false lets the WebView load the page itself.
        return false
    }
}
