/*
 * Logs each page the WebView finishes and completes the shared deferred with true, so a coroutine
 * awaiting it resumes.
 */
package com.ixsalor.automator

import android.webkit.WebView
import android.webkit.WebViewClient

import kotlinx.coroutines.CompletableDeferred

/** Completes pageLoaded when the image upload's WebView finishes a page. */
internal class PageLoadedWebViewClient(
    private val automator: PinterestAutomator,
    private val pageLoaded: CompletableDeferred<Boolean>
) : WebViewClient() {
    override fun onPageFinished(view: WebView?, url: String?) {
        automator.fileLogger.log("Automator", "uploadImage WebView onPageFinished: $url")
        // Only the first finish completes it; later pages are just logged.
        if (!pageLoaded.isCompleted) pageLoaded.complete(true)
    }
}
