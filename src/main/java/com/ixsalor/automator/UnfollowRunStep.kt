package com.ixsalor.automator

/** Extracted step for unfollow run. */
internal class UnfollowRunStep(
    private val automator: PinterestAutomator
) {
    suspend operator fun invoke() {
        automator.runTaskLoop("Отписки") { UnfollowTaskStep(automator)() }
    }
}
