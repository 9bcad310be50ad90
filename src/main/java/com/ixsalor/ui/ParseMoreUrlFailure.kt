/*
 * Undoes the busy state after a failed parse-more request. It hides the progress bar, re-enables
 * the parse button looked up by id, and shows the exception message in a long toast.
 */
package com.ixsalor.ui

import android.view.View
import android.widget.ProgressBar
import android.widget.Toast
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.ixsalor.R

fun parseMoreUrlFailure(
    activity: CollectionDetailActivity,
    progressBar: ProgressBar,
    e: Exception
) {
                progressBar.visibility = View.GONE
        activity.findViewById<FloatingActionButton>(R.id.fabParse).isEnabled = true
        Toast.makeText(activity, "Ошибка: ${e.message}", Toast.LENGTH_LONG).show()
    }
