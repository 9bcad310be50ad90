package com.ixsalor.automator

/** The likes loop: LikeTaskStep, repeated within the account's schedule. */
internal class LikeRunStep(
    private val automator: PinterestAutomator
) {
    suspend operator fun invoke() {
        automator.runTaskLoop("Лайки") { LikeTaskStep(automator)() }
    }
}
