/*
 * Ends a failed restore: it shows the exception message, hides the progress bar and clears
 * isAuthInProgress so that a new attempt can start.
 */
package com.ixsalor.ui

import android.view.View
import android.widget.Toast

class AuthActivityRestoreSessionError(
    private val activity: AuthActivity,
    private val e: Exception
) {
    suspend operator fun invoke() {
        Toast.makeText(activity, "Ошибка: ${e.message}", Toast.LENGTH_SHORT).show()
        activity.progressBar.visibility = View.GONE
        activity.isAuthInProgress = false
    }

}
