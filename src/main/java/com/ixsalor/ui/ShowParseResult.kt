/*
 * Shows how a parse ended in a long toast, then reloads the list.
 */
package com.ixsalor.ui

import android.widget.Toast

fun CollectionDetailActivity.showParseResult(total: Int, max: Int) {
    // Reaching max exactly counts as the limit, e.g. 50 of 50.
    val msg = if (total >= max) {
        "Достигнут предел: $total из $max. Больше не найдено."
    } else {
        "Парсинг уже завершён: $total изобр."
    }
    Toast.makeText(this, msg, Toast.LENGTH_LONG).show()
    loadImages()
}
