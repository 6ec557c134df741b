/*
 * Starts Twitter sign-up from a button. It records in shared preferences and Firebase Analytics
 * that a social registration has begun, clears any active Twitter session, and runs the activity's
 * twitterAuthClient. On success, the token and secret go to showFormTW with the tag TW; a failure
 * is only logged.
 */
package com.velrato.yammypremium.activities

import android.util.Log
import android.view.View

import com.google.firebase.analytics.FirebaseAnalytics
import com.velrato.yammypremium.utils.SharedPreferencesHelper
import com.twitter.sdk.android.core.Callback
import com.twitter.sdk.android.core.Result
import com.twitter.sdk.android.core.TwitterCore
import com.twitter.sdk.android.core.TwitterException
import com.twitter.sdk.android.core.TwitterSession

class RegistrationTwitterClickListener(
        private val activity: RegistrationActivity,
        private val firebaseAnalytics: FirebaseAnalytics) : View.OnClickListener {
    override fun onClick(v: View?) {
        // Nothing in this listener resets the flag, so it stays at 1 even when authorization
        // fails.
        SharedPreferencesHelper.put(activity, RegistrationActivity.REGISTRATION_SOCIAL_START, 1)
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
            }

            override fun failure(exception: TwitterException?) {
                // Inside the anonymous callback, javaClass refers to the callback's own class, so
                // the log tag is not this listener's name.
                Log.d(javaClass.name, "Can't twitterAuthClient.authorize", exception)
            }
        })
    }
}
