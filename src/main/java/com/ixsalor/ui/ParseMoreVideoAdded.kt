package com.ixsalor.ui

import android.view.View
import android.widget.ProgressBar
import android.widget.Toast
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.ixsalor.R

/**
 * Success step: resets the progress bar and the parse button, reports how many videos were added
 * and reloads the list.
 */
class ParseMoreVideoAdded(
    private val progressBar: ProgressBar,
    private val activity: CollectionDetailActivity,
    private val added: Int
) {
    fun run() {
        progressBar.visibility = View.GONE
        activity.findViewById<FloatingActionButton>(R.id.fabParse).isEnabled = true
        Toast.makeText(
            activity,
            "Добавлено видео: $added",
            Toast.LENGTH_SHORT
        ).show()
        activity.loadImages()
    }
}
