package com.ixsalor.automator

/** Extracted step for like run. */
internal class LikeRunStep(
    private val automator: PinterestAutomator
) {
    suspend operator fun invoke() {
        automator.runTaskLoop("Лайки") { LikeTaskStep(automator)() }
    }
}
