/*
 * Builds Retrofit instances with a shared setup. getBasicOkHttpClientBuilder gives a fresh OkHttp
 * builder with timeouts and interceptors: getForLogin uses it as is, while getAuthorized first
 * adds token handling. Both deliver Call callbacks on mainThread, parse JSON with Gson and accept
 * RxJava 2 return types. getAuthorized copies the login service's token into AuthOkHttpInterceptor
 * and analytics, so call it only once that token is set.
 */
package com.velrato.yammypremium.network

import android.content.Context
import android.os.Handler
import android.os.Looper

import com.velrato.yammypremium.network.quick_pay.BasicAuthInterceptor
import com.velrato.yammypremium.network.quick_pay.QuickPayService
import com.velrato.yammypremium.util.apiAddress
import com.velrato.yammypremium.util.QUICKPAY_API
import com.velrato.yammypremium.util.amplitude.AmplUtil

import java.security.MessageDigest
import java.util.concurrent.Executor
import java.util.concurrent.TimeUnit

import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor

import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

/**
 * Fabric to create Retrofit objects with different client's configuration
 */
object RetrofitFactory {

    /**
     * At level NONE this interceptor logs nothing.
     */
    private val loggingInterceptor = HttpLoggingInterceptor().apply { level = HttpLoggingInterceptor.Level.NONE }

    /**
     * Built once, when this object is first used, and shared by every service quickPayService
     * creates.
     */
    private val client: OkHttpClient = OkHttpClient.Builder().addInterceptor(BasicAuthInterceptor("YOUR_QUICKPAY_API_KEY"))
            .addInterceptor(loggingInterceptor).build()

    private fun getBasicOkHttpClientBuilder(): OkHttpClient.Builder {
        // A new builder on each call, so interceptors that getAuthorized adds never reach clients
        // from getForLogin.
        val clientBuilder = OkHttpClient.Builder()
                .addNetworkInterceptor(CacheResetInterceptor())
                .addInterceptor(HttpLoggingInterceptor().apply {
                    level = HttpLoggingInterceptor.Level.NONE
                })
                .connectTimeout(55, TimeUnit.SECONDS)
                .writeTimeout(40, TimeUnit.SECONDS)
                .addInterceptor(LoggingInterceptor())
                .readTimeout(40, TimeUnit.SECONDS)

        return clientBuilder
    }

    /**
     * Where Retrofit's Call callbacks run: the main thread, as Retrofit itself does on Android (it
     * tells Android by the VM's name, "Dalvik", which other Android runtimes don't report).
     */
    val mainThread: Executor = Executor { Handler(Looper.getMainLooper()).post(it) }

    fun getForLogin(baseUrl: String): Retrofit {
        val builder = getBasicOkHttpClientBuilder()
        return Retrofit.Builder()
                .client(builder.build())
                .callbackExecutor(mainThread)
                .baseUrl(baseUrl)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build()
    }

    fun getAuthorized(baseUrl: String,
                      loginService: LoginService, context: Context): Retrofit {
        val clientBuilder = getBasicOkHttpClientBuilder()
        // Set before the client is built; it lives on the class, not on the instance added below,
        // so a later call replaces it for every client.
        AuthOkHttpInterceptor.authToken = loginService.accessToken
        AmplUtil.setUserID(analyticsId(loginService.accessToken))
        clientBuilder.addNetworkInterceptor(AuthOkHttpInterceptor())
        // Network interceptors run in the order added, so on the way back TokenInterceptor sees
        // each response before AuthOkHttpInterceptor does.
        clientBuilder.addNetworkInterceptor(TokenInterceptor(context, loginService))

        return Retrofit.Builder()
                .client(clientBuilder.build())
                .callbackExecutor(mainThread)
                .baseUrl(baseUrl)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build()
    }

    /**
     * A null token is hashed as an empty string; the 32-byte SHA-256 digest prints as two
     * lowercase hex digits per byte, always 64 characters, with a negative byte such as -1 shown
     * as "ff".
     */
    internal fun analyticsId(token: String?): String =
            MessageDigest.getInstance("SHA-256").digest(token.orEmpty().toByteArray())
                    .joinToString("") { "%02x".format(it) }

    /**
     * A new Retrofit and service on each call, all sharing client; unlike the other builders, no
     * callback executor is set.
     */
    fun quickPayService(): QuickPayService =
            Retrofit.Builder()
                    .baseUrl(apiAddress(QUICKPAY_API, "https://api.quickpay.net"))
                    .addConverterFactory(GsonConverterFactory.create())
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    .client(client)
                    .build()
                    .create(QuickPayService::class.java)
}
