package com.ixsalor.utils.ai

import java.net.InetSocketAddress
import java.net.Proxy
import java.util.concurrent.TimeUnit
import okhttp3.Credentials
import okhttp3.OkHttpClient

object AiHttpClient {

    /**
     * The client for the AI APIs. With useProxyForApi and a proxy host and port set, every request
     * goes through that HTTP proxy (a CONNECT tunnel for https), with Basic auth when a user is set.
     */
    fun create(settings: AiSettings): OkHttpClient {
        val builder = OkHttpClient.Builder()
            .connectTimeout(30, TimeUnit.SECONDS)
            .readTimeout(120, TimeUnit.SECONDS)
        if (settings.useProxyForApi && settings.proxyHost.isNotBlank() && settings.proxyPort > 0) {
            builder.proxy(Proxy(Proxy.Type.HTTP, InetSocketAddress.createUnresolved(settings.proxyHost, settings.proxyPort)))
            if (settings.proxyUser.isNotBlank()) {
                val credential = Credentials.basic(settings.proxyUser, settings.proxyPass)
                builder.proxyAuthenticator { _, response ->
                    // Gives up once the proxy has refused these credentials.
                    if (response.request.header("Proxy-Authorization") != null) null
                    else response.request.newBuilder().header("Proxy-Authorization", credential).build()
                }
            }
        }
        return builder.build()
    }
}
