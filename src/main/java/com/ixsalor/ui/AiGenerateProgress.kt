/*
 * Shows generation progress as 1-based text. For example, `idx` 0 of 4 items displays "1/4".
 */
package com.ixsalor.ui

internal class AiGenerateProgress(
    private val activity: CollectionDetailActivity,
    private val idx: Int,
    private val items: List<*>
) : Runnable {
    override fun run() {
        activity.infoText.text = "Генерация: ${idx + 1}/${items.size}"
    }
}
