package com.ixsalor.automator

/** Extracted step for post run. */
internal class PostRunStep(
    private val automator: PinterestAutomator
) {
    suspend operator fun invoke() {
        automator.runTaskLoop("Постинг") { PostTaskStep(automator)() }
    }
}
