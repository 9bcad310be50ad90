/*
 * Limit-reached step: resets the progress bar and parse button, shows a long toast with the stored
 * count against the maximum, and reloads the list. It touches views, so it must run on the UI
 * thread.
 */
package com.ixsalor.ui

import android.view.View
import android.widget.ProgressBar
import android.widget.Toast
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.ixsalor.R

class ParseMoreVideoDone(
    private val progressBar: ProgressBar,
    private val activity: CollectionDetailActivity,
    private val existingCount: Int,
    private val maxCount: Int
) {
    fun run() {
        progressBar.visibility = View.GONE
        activity.findViewById<FloatingActionButton>(R.id.fabParse).isEnabled = true
        Toast.makeText(
            activity,
            "Достигнут предел: $existingCount из $maxCount",
            Toast.LENGTH_LONG
        ).show()
        activity.loadImages()
    }
}
