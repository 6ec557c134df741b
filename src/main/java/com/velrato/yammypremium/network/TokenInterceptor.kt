/*
 * Inspects each response's JSON for a session error and, on code 401, logs out and opens
 * RegistrationActivity. The whole body is read to check it, so the response is rebuilt from that
 * text afterwards.
 */
package com.velrato.yammypremium.network

import android.content.Context
import android.content.Intent

import androidx.core.content.ContextCompat

import com.velrato.yammypremium.activities.RegistrationActivity

import java.io.IOException

import okhttp3.Interceptor
import okhttp3.MediaType
import okhttp3.Response
import okhttp3.ResponseBody

import org.jetbrains.anko.runOnUiThread
import org.json.JSONException
import org.json.JSONObject

class TokenInterceptor(
        private val mContext: Context,
        private val loginService: LoginService) : Interceptor {

    companion object {
        private var isBla = false
        private var isShow = false
    }

    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {
        val response = chain.proceed(chain.request())

        var bodyString = ""
        var type: MediaType? = null
        response.body()!!.let { body ->
            bodyString = body.string()
            type = body.contentType()
            // A null body fails the !!; a non-JSON body is treated as an empty object and a
            // missing "status" key matches nothing.
            val originalJsonObject = try { JSONObject(bodyString) } catch (e: JSONException) { JSONObject() }
            // Only a boolean false matches; optString turns a numeric 401 into "401".
            if (originalJsonObject.opt("status") == false) {
                // E.g. {"status":false,"data":{"code":401}} triggers logout; a missing or
                // non-object "data" makes ?. yield null. The HTTP status itself is never checked.
                if (originalJsonObject.optJSONObject("data")?.optString("code") == "401") {
                    loginService.logout()
                    // Interceptors run on OkHttp threads, so the activity start is posted to the
                    // main thread.
                    mContext.runOnUiThread {
                        val intent = Intent(mContext, RegistrationActivity::class.java)
                        // Required when mContext is not an Activity.
                        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                        ContextCompat.startActivity(mContext, intent, null)
                    }
                }
            }
        }
        // body.string() consumed the original body, so the same text and content type go into a
        // new one; the caller gets the response even after a logout.
        return response.newBuilder()
                .body(ResponseBody.create(type, bodyString)).build()
    }
}
