package com.ixsalor.automator

import okhttp3.Request
import okhttp3.Response

/** Sends the image upload request and returns its response unread. */
internal class UploadImageRawResponseStep(
    private val automator: PinterestAutomator,
    private val request: Request
) {
    suspend operator fun invoke(): Response = with(automator) { client.newCall(request).execute() }
}
