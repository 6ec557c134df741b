/*
 * Handles the result of a finished Facebook graph request: it logs the raw response, tags the
 * Amplitude user with login_type facebook, then records a Login success event. The graph object
 * itself is never read, and a null response is logged as the text null.
 */
package com.velrato.yammypremium.activities

import android.util.Log

import com.amplitude.api.Amplitude
import com.facebook.GraphRequest
import com.facebook.GraphResponse

import org.json.JSONException
import org.json.JSONObject

object RegistrationFacebookGraphCallback : GraphRequest.GraphJSONObjectCallback {
    override fun onCompleted(
            graphObject: JSONObject?,
            response: GraphResponse?) {
        Log.v("LoginActivity", response.toString())
        var obj : JSONObject = JSONObject() 
        try {
            obj.put("login_type", "facebook")
        } catch (e: JSONException) {
            e.printStackTrace()
            System.err.println("Invalid JSON")
        }
        Amplitude.getInstance().setUserProperties(obj)
        Amplitude.getInstance().logEvent("Login success")
    }
}
