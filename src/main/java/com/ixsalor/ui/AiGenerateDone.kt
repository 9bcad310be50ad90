/*
 * Ends an AI generation run on the main thread. It hides the progress bar, re-enables the generate
 * button and shows the generated and error counts. It then leaves selection mode and reloads the
 * images.
 */
package com.ixsalor.ui

import android.view.View
import android.widget.ProgressBar
import android.widget.Toast
import com.google.android.material.button.MaterialButton
import com.ixsalor.R

internal class AiGenerateDone(
    private val progressBar: ProgressBar,
    private val activity: CollectionDetailActivity,
    private val generated: Int,
    private val errors: Int
) : Runnable {
    /**
     * This touches views, so it must run on the main thread.
     */
    override fun run() {
        progressBar.visibility = View.GONE
        activity.findViewById<MaterialButton>(R.id.aiGenerateButton).isEnabled = true
        Toast.makeText(activity, "Сгенерировано вариантов: $generated, ошибок: $errors", Toast.LENGTH_LONG).show()
        // Both the activity and adapter selection flags are reset before `updateSelectionUI`, so
        // the UI redraws in non-selection state.
        activity.adapter.clearSelection()
        activity.isSelectionMode = false
        activity.adapter.isSelectionMode = false
        activity.updateSelectionUI()
        activity.loadImages()
    }
}
