package com.ixsalor.ui

import android.widget.ProgressBar

import kotlin.jvm.internal.Ref

fun updateAiFilterProgress(progressBar: ProgressBar, checked: Ref.IntRef, items: List<*>, activity: CollectionDetailActivity) {
    // Integer percent, so 7 of 9 gives 77; an empty list divides by zero.
    progressBar.progress = checked.element * 100 / items.size
    activity.infoText.text = "Фильтрация: ${checked.element}/${items.size}"
}
