package com.velrato.yammypremium.network

import android.util.Log
import okhttp3.Interceptor
import okhttp3.Response

/**
 * Logs the method, address, status and duration of each call; bodies are not read.
 */
class LoggingInterceptor : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        val start = System.nanoTime()
        val response = chain.proceed(request)
        Log.d(TAG, "${request.method()} ${request.url().encodedPath()} -> ${response.code()} in ${(System.nanoTime() - start) / 1000000} ms")
        return response
    }

    companion object {
        private const val TAG = "HTTP"
    }
}
