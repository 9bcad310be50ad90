/*
 * Toasts an AI error, trimming the exception message to 200 characters.
 */
package com.ixsalor.ui

fun showAiError(activity: CollectionDetailActivity, e: Exception) {
    android.widget.Toast
        .makeText(activity, "Ошибка ИИ: ${e.message?.take(200)}", android.widget.Toast.LENGTH_LONG)
        .show()
}
