/*
 * Adapts a Retrofit Callback to one (isOk, data, message) lambda. A successful status with a
 * non-null body is the only success and carries an empty message. Every other outcome passes null
 * data and either a fixed text or the exception's message.
 */
package com.velrato.yammypremium.helper

import android.util.Log

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

open class ResponseHandler<T>(
    private val callback: (isOk: Boolean, data: T?, message: String) -> Unit
) : Callback<T> {

    override fun onResponse(call: Call<T>?, response: Response<T>?) {
        if (response == null) {
            callback(false, null, "Error while requesting server...")
            return
        }
        if (!response.isSuccessful) {
            callback(false, null, "Error while network request (statusCode)...")
            return
        }

        if (response.body() == null) {
            callback(false, null, "Wrong or empty server response")
            return
        }
        callback(true, response.body(), "")
    }

    /**
     * Both logs run first; a throwable without a message produces an empty failure message.
     */
    override fun onFailure(call: Call<T>?, t: Throwable?) {
        Log.e("!failed", t?.message ?: "")

        t?.message?.let { error ->
            Log.e("Error", error)
            callback(false, null, error)
        } ?: callback(false, null, "")
    }

}
