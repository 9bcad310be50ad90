package com.ixsalor.automator

/** The unfollows loop: UnfollowTaskStep, repeated within the account's schedule. */
internal class UnfollowRunStep(
    private val automator: PinterestAutomator
) {
    suspend operator fun invoke() {
        automator.runTaskLoop("Отписки") { UnfollowTaskStep(automator)() }
    }
}
