/*
 * Shows AI filter progress as a bar percentage and a checked/total text.
 */
package com.ixsalor.ui

import android.widget.ProgressBar

fun updateAiFilterProgress(progressBar: ProgressBar, checked: Int, items: List<*>, activity: CollectionDetailActivity) {
    // Integer math, so 3 of 8 gives 37.
    progressBar.progress = checked * 100 / items.size
    activity.infoText.text = "Фильтрация: $checked/${items.size}"
}
