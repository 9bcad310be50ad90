package com.ixsalor.automator

/** The account's posting loop: PostTaskStep, repeated within the account's schedule. */
internal class PostRunStep(
    private val automator: PinterestAutomator
) {
    suspend operator fun invoke() {
        automator.runTaskLoop("Постинг") { PostTaskStep(automator)() }
    }
}
