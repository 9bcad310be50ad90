package com.ixsalor.automator

import kotlinx.coroutines.CompletableDeferred

/** Extracted step for awaiting page load completion. */
internal class AwaitPageLoadedStep(
    private val pageLoaded: CompletableDeferred<Boolean>
) {
    suspend operator fun invoke(): Boolean = pageLoaded.await()
}
