package com.ixsalor.automator

/** Extracted step for follow task. */
internal class FollowTaskStep(
    private val automator: PinterestAutomator
) {
    suspend operator fun invoke() {
        with(automator) { executeFollowTask() }
    }
}
