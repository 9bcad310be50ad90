package com.ixsalor.automator

import android.webkit.WebView
import android.webkit.WebViewClient

import kotlinx.coroutines.CompletableDeferred

/** Extracted class for page load callbacks in upload image step. */
internal class PageLoadedWebViewClient(
    private val automator: PinterestAutomator,
    private val pageLoaded: CompletableDeferred<Boolean>
) : WebViewClient() {
    override fun onPageFinished(view: WebView?, url: String?) {
        automator.fileLogger.log("Automator", "uploadImage WebView onPageFinished: $url")
        if (!pageLoaded.isCompleted) pageLoaded.complete(true)
    }
}
