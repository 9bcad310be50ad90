/*
 * Runs one unfollow batch by calling executeUnfollowTask with the automator as receiver.
 */
package com.ixsalor.automator

/** One batch of unfollows. */
internal class UnfollowTaskStep(
    private val automator: PinterestAutomator
) {
    suspend operator fun invoke() {
        with(automator) { executeUnfollowTask() }
    }
}
