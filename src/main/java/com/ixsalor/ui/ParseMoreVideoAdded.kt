package com.ixsalor.ui

import android.view.View
import android.widget.ProgressBar
import android.widget.Toast
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.ixsalor.R
import kotlin.jvm.internal.Ref

/**
 * added is read when run() executes, not at construction, so the toast shows the count at that
 * moment.
 */
class ParseMoreVideoAdded(
    private val progressBar: ProgressBar,
    private val activity: CollectionDetailActivity,
    private val added: Ref.IntRef
) {
    fun run() {
        progressBar.visibility = View.GONE
        activity.findViewById<FloatingActionButton>(R.id.fabParse).isEnabled = true
        Toast.makeText(
            activity,
            "Добавлено видео: ${added.element}",
            Toast.LENGTH_SHORT
        ).show()
        activity.loadImages()
    }
}
