package com.velrato.yammypremium.network

import okhttp3.Interceptor
import okhttp3.Response

/**
 * Adds the session token to every request as the query parameter Token, the name the API reads
 * (the image URLs and the endpoints that take it explicitly use it too). A request that already
 * carries a Token, or made while no token is set, goes out unchanged.
 */
class AuthOkHttpInterceptor : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        val token = authToken
        if (token.isNullOrEmpty() || request.url().queryParameter("Token") != null)
            return chain.proceed(request)
        val url = request.url().newBuilder().addQueryParameter("Token", token).build()
        return chain.proceed(request.newBuilder().url(url).build())
    }

    companion object {
        /**
         * Shared by every client: set at sign-in and by RetrofitFactory.getAuthorized, cleared at
         * logout.
         */
        @Volatile var authToken: String? = null
    }
}
