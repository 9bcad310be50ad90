package com.ixsalor.automator

/** Extracted step for unfollow task. */
internal class UnfollowTaskStep(
    private val automator: PinterestAutomator
) {
    suspend operator fun invoke() {
        with(automator) { executeUnfollowTask() }
    }
}
