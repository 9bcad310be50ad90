/*
 * Shows a quota exception's message unchanged in a long toast on the activity.
 */
package com.ixsalor.ui

import com.ixsalor.utils.ai.QuotaException

fun showQuotaError(activity: CollectionDetailActivity, e: QuotaException) {
    android.widget.Toast
        .makeText(activity, e.message, android.widget.Toast.LENGTH_LONG)
        .show()
}
