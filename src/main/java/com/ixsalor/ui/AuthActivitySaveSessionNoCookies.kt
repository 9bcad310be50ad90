/*
 * Handles a missing-cookie failure with a toast, an error-coloured status line, a hidden progress
 * bar and a cleared isAuthInProgress flag.
 */
package com.ixsalor.ui

import android.view.View
import android.widget.Toast
import com.ixsalor.R

class AuthActivitySaveSessionNoCookies(
    private val activity: AuthActivity
) {
    suspend operator fun invoke() {
        Toast.makeText(activity, "Не удалось получить cookies", Toast.LENGTH_SHORT).show()
        activity.statusText.text = "Ошибка: отсутствуют cookies"
        activity.statusText.setTextColor(activity.getColor(R.color.error))
        activity.progressBar.visibility = View.GONE
        activity.isAuthInProgress = false
    }

}
