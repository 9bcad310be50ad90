/*
 * Suspending entry point that hands one stream to the automator's post task.
 */
package com.ixsalor.automator

import com.ixsalor.data.AutomationStream

internal suspend fun runStreamPostTask(automator: PinterestAutomator, stream: AutomationStream) {
    automator.executeStreamPostTask(stream)
}
