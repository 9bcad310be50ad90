package com.ixsalor.automator

/** Extracted step for post task. */
internal class PostTaskStep(
    private val automator: PinterestAutomator
) {
    suspend operator fun invoke() {
        with(automator) { executePostTask() }
    }
}
