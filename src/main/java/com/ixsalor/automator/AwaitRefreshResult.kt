/*
 * Suspends until the given deferred is completed and returns its Boolean result.
 */
package com.ixsalor.automator

import kotlinx.coroutines.CompletableDeferred

internal suspend fun awaitRefreshResult(deferred: CompletableDeferred<Boolean>): Boolean {
    return deferred.await()
}
