/*
 * Handles a finished parse-more link request by clearing the busy state, reporting the count of
 * added links against the submitted ones, and reloading the image list.
 */
package com.ixsalor.ui

import android.view.View
import android.widget.ProgressBar
import android.widget.Toast
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.ixsalor.R

/**
 * Restores the controls and reports how many links were added, e.g. 3 of 5.
 */
fun parseMoreUrlSuccess(
    activity: CollectionDetailActivity,
    progressBar: ProgressBar,
    added: Int,
    urls: List<String>
) {
                progressBar.visibility = View.GONE
        activity.findViewById<FloatingActionButton>(R.id.fabParse).isEnabled = true
                Toast.makeText(activity, "Добавлено ссылок: $added из ${urls.size}", Toast.LENGTH_SHORT).show()
                // The reload comes last, so the newly added links appear in the list after the
                // controls are restored.
                activity.loadImages()
            }
