package com.ixsalor.automator

import okhttp3.Request
import okhttp3.Response

/** Extracted step for upload image raw response. */
internal class UploadImageRawResponseStep(
    private val automator: PinterestAutomator,
    private val request: Request
) {
    suspend operator fun invoke(): Response = with(automator) { client.newCall(request).execute() }
}
