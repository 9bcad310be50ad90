/*
 * Tears down the referenced WebView on the main thread, where WebView calls must run, and clears
 * the reference so it is not reused.
 */
package com.ixsalor.automator

import android.webkit.WebView
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun destroyWebView(webViewRef: Ref.ObjectRef<WebView?>) {
    withContext(Dispatchers.Main) {
        webViewRef.element?.destroy()
        webViewRef.element = null
    }
}
