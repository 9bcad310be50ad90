/*
 * Ends a successful restore by setting RESULT_OK before finish(), so the launching screen receives
 * it, and by showing the username.
 */
package com.ixsalor.ui

import android.app.Activity
import android.widget.Toast
import com.ixsalor.utils.FileLogger

class AuthActivityRestoreSessionToast(
    private val username: String,
    private val activity: AuthActivity
) {
    suspend operator fun invoke() {
        FileLogger.log("AuthActivity", "Restored account to database: $username")
        activity.setResult(Activity.RESULT_OK)
        Toast.makeText(activity, "Успешно вошли как $username", Toast.LENGTH_SHORT).show()
        activity.finish()
    }

}
