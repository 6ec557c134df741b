/*
 * Adds Basic authorization, with an empty username and the given password, and an Accept-Version
 * header to each request passing through this OkHttp interceptor.
 */
package com.velrato.yammypremium.network.quick_pay

import okhttp3.Credentials
import okhttp3.Interceptor
import okhttp3.Response

class BasicAuthInterceptor(password: String) : Interceptor {
    /**
     * Encoded once and reused for each request.
     */
    private val credentials = Credentials.basic("", password)

    override fun intercept(chain: Interceptor.Chain): Response {
        val newRequest = chain.request().newBuilder()
            .header("Authorization", credentials)
            .header("Accept-Version", "v10")
            .build()

        return chain.proceed(newRequest)
    }
}
