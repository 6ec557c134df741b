/*
 * Signs users in through the public API and keeps the returned access token in shared preferences
 * and AuthOkHttpInterceptor. Each login variant builds a call with a type constant and passes it
 * to processResponseAsync, which enqueues it and lets processResponse choose onSuccess or
 * onFailure. isLoggedIn and accessToken read the stored token, and logout wipes it with the other
 * cached data.
 */
package com.velrato.yammypremium.network

import android.content.Context

import com.pixplicity.easyprefs.library.Prefs
import com.velrato.yammypremium.App
import com.velrato.yammypremium.R
import com.velrato.yammypremium.helper.ResponseHandler
import com.velrato.yammypremium.models.LoginResponse
import com.velrato.yammypremium.models.ModelSimpleResponse
import com.velrato.yammypremium.util.APIChanger
import com.velrato.yammypremium.utils.SharedPreferencesHelper

import retrofit2.Call

class LoginService(private val context: Context, yammyPublicService: YammyPublicService, apiChanger: APIChanger) {
    private val yammyService: YammyService
    private val yammyPublicService: YammyPublicService

    /**
     * Read from preferences on every access, so it follows login and logout at once; empty string
     * when nothing is stored.
     */
    val accessToken: String
        get() = SharedPreferencesHelper.get(context, ACCESS_TOKEN_KEY, "")

    @JvmName("accessTokenValue") fun getAccessToken() = accessToken
    @JvmName("isLoggedInValue") fun isLoggedIn() = isLoggedIn

    interface YammyLoginCallback {
        fun onSuccess()
        fun onFailure(message: String)
    }

    init {
        this.yammyPublicService = yammyPublicService
        // Bound to the API apiChanger reports at construction; a later API change does not rebuild
        // this client.
        yammyService = RetrofitFactory.getAuthorized(apiChanger.getCurrentApi(), this, context).create(YammyService::class.java)
    }

    fun login(username: String, password: String, phone: String, callback: YammyLoginCallback) {
        // Native login fills username, phone and password; the social variants below fill only the
        // fifth argument, their type.
        val loginCall = yammyPublicService.login(LOGIN_TYPE_NATIVE, username, phone, password, null, null)
        processResponseAsync(loginCall, callback)
    }

    fun loginVK(type: String, callback: YammyLoginCallback) {
        val loginCall = yammyPublicService.login(LOGIN_TYPE_VK, null, null, null, type, null)
        processResponseAsync(loginCall, callback)
    }

    fun loginFB(type: String, callback: YammyLoginCallback) {
        val loginCall = yammyPublicService.login(LOGIN_TYPE_FB, null, null, null, type, null)
        processResponseAsync(loginCall, callback)
    }

    fun loginTW(type: String, callback: YammyLoginCallback) {
        val loginCall = yammyPublicService.login(LOGIN_TYPE_TW, null, null, null, type, null)
        processResponseAsync(loginCall, callback)
    }

    fun loginGG(type: String, callback: YammyLoginCallback) {
        val loginCall = yammyPublicService.login(LOGIN_TYPE_GG, null, null, null, type, null)
        processResponseAsync(loginCall, callback)
    }

    fun login2(username: String, password: String, callback: YammyLoginCallback) {
        val loginCall = yammyPublicService.login(LOGIN_TYPE_NATIVE, username, password)
        processResponseAsync(loginCall, callback)
    }

    private fun processResponseAsync(loginCall: Call<ModelSimpleResponse<LoginResponse>>, callback: YammyLoginCallback) {
        // The handler's own error string is ignored; processResponse alone decides, and a null
        // response becomes the sending-request error.
        loginCall.enqueue(ResponseHandler<ModelSimpleResponse<LoginResponse>> { _, response, strErrorMessage ->
            val errorMessage = processResponse(response)
            if (errorMessage != null) {
                callback.onFailure(errorMessage)
            } else {
                callback.onSuccess()
            }
        })
    }

    /**
     * Prefs.clear runs first, so the chat cache key is then rewritten as empty and
     * first_public_screen reset to true; the token is cleared in both places it is kept.
     */
    fun logout() {
        Prefs.clear()
        Prefs.putString("CACHED_CHATS_LIST_KEY_2", "")
        Prefs.putBoolean("first_public_screen", true)
        SharedPreferencesHelper.put(context, ACCESS_TOKEN_KEY, null)
        AuthOkHttpInterceptor.authToken = null
        App.sStrings.clearAll()
    }

    /**
     * True only when the stored token differs from the empty-string default.
     */
    val isLoggedIn: Boolean
        get() = SharedPreferencesHelper.get(context, ACCESS_TOKEN_KEY, "") != ""

    /**
     * Returns null on success, otherwise an error for the user: data code 513 gives err513text,
     * any other code gives the server's localized text, and no code stores accessToken.
     */
    fun processResponse(result: ModelSimpleResponse<LoginResponse>?): String? {
        if (result == null)
            return context.getString(R.string.error_sending_request)
        val responseData = result.data
                ?: return context.getString(R.string.error_wrong_data_received)
        if (responseData.code != null) {
            // 513 has its own localized message in the app resources
            return if (responseData.code != 513) responseData.localized!!
            else context.resources.getString(R.string.err513text)
        } else {
            SharedPreferencesHelper.put(context, ACCESS_TOKEN_KEY, responseData.accessToken)
            AuthOkHttpInterceptor.authToken = responseData.accessToken
            return null
        }
    }

    companion object {
        val LOG_TAG = "LoginService"
        val ACCESS_TOKEN_KEY = "access_token"

        val LOGIN_TYPE_NATIVE = "Native"
        val LOGIN_TYPE_VK = "VK"
        val LOGIN_TYPE_FB = "FB"
        val LOGIN_TYPE_GG = "GG"
        val LOGIN_TYPE_TW = "TW"
    }
}
