/*
 * Twitter variant of the login button that also records which social provider is in progress.
 * Before authorising, it sets REGISTRATION_SOCIAL_START to 1 and REGISTRATION_SOCIAL_NAME to
 * twitter, logs the Firebase start event and clears the active Twitter session. Success passes the
 * token, secret and TW to showFormTW, then reports a Login success to Amplitude. Failure resets
 * the two preferences to 0 and email, then reports a Login error with the exception text.
 */
package com.velrato.yammypremium.activities

import android.util.Log
import android.view.View

import com.amplitude.api.Amplitude
import com.google.firebase.analytics.FirebaseAnalytics
import com.velrato.yammypremium.App
import com.velrato.yammypremium.utils.SharedPreferencesHelper
import com.twitter.sdk.android.core.Callback
import com.twitter.sdk.android.core.Result
import com.twitter.sdk.android.core.TwitterCore
import com.twitter.sdk.android.core.TwitterException
import com.twitter.sdk.android.core.TwitterSession

import org.json.JSONException
import org.json.JSONObject

class RegistrationTwitterLoginClickListener(
        private val activity: RegistrationActivity,
        private val firebaseAnalytics: FirebaseAnalytics) : View.OnClickListener {
    override fun onClick(v: View?) {
        // Both keys are written before authorize is called, so they already hold the Twitter
        // values while the external sign-in runs.
        SharedPreferencesHelper.put(activity, RegistrationActivity.REGISTRATION_SOCIAL_START, 1)
        SharedPreferencesHelper.put(activity, RegistrationActivity.REGISTRATION_SOCIAL_NAME, "twitter")
        firebaseAnalytics.logEvent(RegistrationActivity.REGISTRATION_SOCIAL_START, null)

        //clear session before new authorization
        val twitterCore = TwitterCore.getInstance()
        twitterCore.sessionManager.clearActiveSession()

        activity.twitterAuthClient.authorize(activity, object : Callback<TwitterSession>() {
            override fun success(result: Result<TwitterSession>?) {
                val authToken = result!!.data.authToken
                val token = authToken.token
                val secret = authToken.secret
                activity.showFormTW(token, secret, "TW")
                // login_type is set as a user property before logEvent, so the success event is
                // recorded against a user already tagged twitter.
                var obj : JSONObject = JSONObject()
                try {
                    obj.put("login_type", "twitter")
                } catch (e: JSONException) {
                    e.printStackTrace()
                    System.err.println("Invalid JSON")
                }
                Amplitude.getInstance().setUserProperties(obj)
                Amplitude.getInstance().logEvent("Login success")
            }
            override fun failure(exception: TwitterException?) {
                // These writes undo the two values set at the start of onClick, returning the
                // provider to email.
                SharedPreferencesHelper.put(App.applicationContext, RegistrationActivity.REGISTRATION_SOCIAL_START, 0)
                SharedPreferencesHelper.put(App.applicationContext, RegistrationActivity.REGISTRATION_SOCIAL_NAME, "email")
                Log.d(javaClass.name, "Can't twitterAuthClient.authorize",exception)
                var obj = JSONObject()
                try {
                    obj.put("login_type", "twitter")
                    // String concatenation turns a null exception into the text null rather than
                    // throwing.
                    obj.put("error_type", "Can't twitterAuthClient.authorize " + exception)
                } catch (e: JSONException) {
                    e.printStackTrace()
                    System.err.println("Invalid JSON")
                }
                Amplitude.getInstance().setUserProperties(obj)
                Amplitude.getInstance().logEvent("Login error")
            }
        })
    }
}
