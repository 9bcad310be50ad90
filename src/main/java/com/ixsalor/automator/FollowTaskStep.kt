/*
 * Runs one follow round by calling executeFollowTask with the automator as receiver.
 */
package com.ixsalor.automator

/** One round of follows. */
internal class FollowTaskStep(
    private val automator: PinterestAutomator
) {
    suspend operator fun invoke() {
        with(automator) { executeFollowTask() }
    }
}
