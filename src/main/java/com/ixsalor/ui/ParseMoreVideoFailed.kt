/*
 * Failure step: resets the progress bar and parse button and shows the exception message in a long
 * toast. Unlike the success and limit steps, it does not reload the list.
 */
package com.ixsalor.ui

import android.view.View
import android.widget.ProgressBar
import android.widget.Toast
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.ixsalor.R

class ParseMoreVideoFailed(
    private val progressBar: ProgressBar,
    private val activity: CollectionDetailActivity,
    private val e: Exception
) {
    fun run() {
        progressBar.visibility = View.GONE
        activity.findViewById<FloatingActionButton>(R.id.fabParse).isEnabled = true
        Toast.makeText(
            activity,
            "Ошибка: ${e.message}",
            Toast.LENGTH_LONG
        ).show()
    }
}
