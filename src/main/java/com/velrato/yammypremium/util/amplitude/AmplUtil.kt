/*
 * Wraps the Amplitude SDK's default client in a singleton. init reads the API key from string
 * resources and initializes the client, optionally with a user id. After that, log sends events,
 * user sets user properties and appendArray appends values to an array property. Every call goes
 * through Amplitude.getInstance(), so all of them share that one client's state. Property pairs
 * are turned into a JSONObject keyed by the enum constants' names.
 */
package com.velrato.yammypremium.util.amplitude

import android.app.Activity
import android.content.Context
import android.util.Log
import com.amplitude.api.Amplitude
import com.amplitude.api.AmplitudeClient
import com.amplitude.api.Identify
import com.pixplicity.easyprefs.library.Prefs
import com.velrato.yammypremium.R
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

object AmplUtil {

    private val ampl get() = Amplitude.getInstance()
    val isInitialized: Boolean
        get() = Prefs.getBoolean("AMPLITUDE_INITIALIZED", false)

    var userID: String?
        get() = ampl.userId
        set(value) {
            ampl.userId = value
            Log.d("AMPLITUDE_LOG", "user = $userID")
        }

    /**
     * Gives Java callers a setter under a separate JVM name, because the property's own setter
     * already compiles to setUserID.
     */
    @JvmName("userIDValue") fun setUserID(id: String?) { userID = id }

    fun init(ctx: Context, userID: String?): AmplitudeClient {
        val key = ctx.resources.getString(R.string.amplitude_api_key)
        return if (userID == null) ampl.initialize(ctx, key)
        else ampl.initialize(ctx, key, userID)
    }

    fun log(eventType: String, vararg props: Pair<AmplEventParam, Any?>) {
        Log.d("AMPLITUDE_LOG", "log: $eventType ${json(props)}")
        ampl.logEvent(eventType, json(props))
    }

    fun user(vararg props: Pair<AmplUser, Any?>){
        // Skips the SDK call entirely when no pairs are given.
        if (props.isEmpty()) return
        ampl.setUserProperties(json(props))
    }

    private fun json(pairs: Array<out Pair<AmplProp, Any?>>): JSONObject? {
        // Empty input yields null, so log sends the event with no properties object.
        if (pairs.isEmpty()) return null
        val result = JSONObject()
        for (p in pairs) {
            try {
                when(p.first){
                    is AmplEventParam-> result.put((p.first as AmplEventParam).name, p.second)
                    is AmplUser-> result.put((p.first as AmplUser).name, p.second)
                }
            } catch (e: JSONException) {
                e.printStackTrace()
            }
        }
        return result
    }

    fun appendArray(prop: String, arr: Array<Any?>) {
        val array = JSONArray()
        try {
            for (o in arr) array.put(o)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        val identify = Identify()
        identify.append(prop, array)
        ampl.identify(identify)
    }

    fun show(act: Activity) {
        ampl.showEventExplorer(act)
    }
}
