package com.ixsalor.automator

/** One post of the account's own posting. */
internal class PostTaskStep(
    private val automator: PinterestAutomator
) {
    suspend operator fun invoke() {
        with(automator) { executePostTask() }
    }
}
