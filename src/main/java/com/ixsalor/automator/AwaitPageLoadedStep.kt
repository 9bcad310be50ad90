package com.ixsalor.automator

import kotlinx.coroutines.CompletableDeferred

/** Waits until the upload page's WebView has finished loading. */
internal class AwaitPageLoadedStep(
    private val pageLoaded: CompletableDeferred<Boolean>
) {
    suspend operator fun invoke(): Boolean = pageLoaded.await()
}
