/*
 * Runs an OkHttp call synchronously on the IO dispatcher so the blocking execute stays off the
 * caller's thread; the caller receives the Response and must close it.
 */
package com.ixsalor.automator

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response

internal suspend fun executeRequest(client: OkHttpClient, request: Request): Response =
    withContext(Dispatchers.IO) { client.newCall(request).execute() }
