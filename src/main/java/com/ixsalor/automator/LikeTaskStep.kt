package com.ixsalor.automator

/** Extracted step for like task. */
internal class LikeTaskStep(
    private val automator: PinterestAutomator
) {
    suspend operator fun invoke() {
        with(automator) { executeLikeTask() }
    }
}
