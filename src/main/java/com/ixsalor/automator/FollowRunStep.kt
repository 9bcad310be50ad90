package com.ixsalor.automator

/** Extracted step for follow run. */
internal class FollowRunStep(
    private val automator: PinterestAutomator
) {
    suspend operator fun invoke() {
        automator.runTaskLoop("Подписки") { FollowTaskStep(automator)() }
    }
}
