/*
 * Shows the `QuotaException` message as a long toast, which must be posted to the main thread.
 */
package com.ixsalor.ui

import android.widget.Toast
import com.ixsalor.utils.ai.QuotaException

internal class AiGenerateQuotaError(
    private val activity: CollectionDetailActivity,
    private val e: QuotaException
) : Runnable {
    override fun run() {
        Toast.makeText(activity, e.message, Toast.LENGTH_LONG).show()
    }
}
