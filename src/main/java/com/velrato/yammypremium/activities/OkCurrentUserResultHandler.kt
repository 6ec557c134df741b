/*
 * Handles the current-user JSON: it logs it at error level, then on a background thread hands it
 * to the activity's getInfoFromOK with a callback that runs the finish step.
 */
package com.velrato.yammypremium.activities

import android.content.Context
import android.util.Log
import com.velrato.yammypremium.SocialNetworkTypes
import org.jetbrains.anko.doAsync
import org.json.JSONObject

internal class OkCurrentUserResultHandler(private val callback: SocialSignInCallback) : (Context, JSONObject) -> Unit {
    override fun invoke(context: Context, json: JSONObject) {

        Log.e(SocialNetworkTypes.OK, "Get current user result: $json")
        callback.activity.doAsync {
            callback.activity.getInfoFromOK(json) { callback.activity.socialSignInFinishStep("OK") }
        }
    }
}
