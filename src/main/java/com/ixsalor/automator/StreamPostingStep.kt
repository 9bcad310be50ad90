package com.ixsalor.automator

import com.ixsalor.data.AutomationStream

/** One stream's posting loop, repeated within the account's schedule. */
internal class StreamPostingStep(
    private val automator: PinterestAutomator,
    private val stream: AutomationStream
) {
    suspend operator fun invoke() {
        automator.runTaskLoop("Постинг: ${stream.name}") { runStreamPostTask(automator, stream) }
    }
}
