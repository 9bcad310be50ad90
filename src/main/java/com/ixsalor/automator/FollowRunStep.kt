package com.ixsalor.automator

/** The follows loop: FollowTaskStep, repeated within the account's schedule. */
internal class FollowRunStep(
    private val automator: PinterestAutomator
) {
    suspend operator fun invoke() {
        automator.runTaskLoop("Подписки") { FollowTaskStep(automator)() }
    }
}
