package com.ixsalor.automator

import com.ixsalor.data.AutomationStream

/** Extracted step for stream posting run. */
internal class StreamPostingStep(
    private val automator: PinterestAutomator,
    private val stream: AutomationStream
) {
    suspend operator fun invoke() {
        automator.runTaskLoop("Постинг: ${stream.name}") { runStreamPostTask(automator, stream) }
    }
}
