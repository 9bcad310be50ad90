/*
 * Runs one likes round through executeLikeTask, called with the automator as receiver.
 */
package com.ixsalor.automator

/** One round of likes. */
internal class LikeTaskStep(
    private val automator: PinterestAutomator
) {
    suspend operator fun invoke() {
        with(automator) { executeLikeTask() }
    }
}
