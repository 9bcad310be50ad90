/*
 * Ends an AI filter run: hides the progress bar, re-enables the filter button, toasts the checked
 * and removed counts, then reloads images.
 */
package com.ixsalor.ui

import android.view.View
import android.widget.ProgressBar

import com.ixsalor.R

fun finishAiFilter(progressBar: ProgressBar, activity: CollectionDetailActivity, checked: Int, removed: Int) {
    progressBar.visibility = View.GONE
    // Re-enabled so another filter run can start.
    activity.findViewById<com.google.android.material.button.MaterialButton>(R.id.aiFilterButton).isEnabled = true
    android.widget.Toast.makeText(activity, "Готово. Проверено $checked, удалено неподходящих: $removed",
        android.widget.Toast.LENGTH_LONG).show()
    activity.loadImages()
}
