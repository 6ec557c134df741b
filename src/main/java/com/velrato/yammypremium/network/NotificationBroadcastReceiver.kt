/*
 * Logs a "Push skip" analytics event when the notification_canceled broadcast arrives, naming the
 * push by its EventTypes entry. Other actions and intents without extras are ignored, and a
 * missing EventType logs an empty name.
 */
package com.velrato.yammypremium.network

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

import com.velrato.yammypremium.util.EventTypes
import com.velrato.yammypremium.util.amplitude.AmplEventParam
import com.velrato.yammypremium.util.amplitude.AmplUtil

class NotificationBroadcastReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        if (intent.action == "notification_canceled") {
            val extra = intent.extras
            if (extra != null) {
                // The extra may be of any type; it is turned into a string and then parsed, so
                // both 5 and "5" match code 5.
                val eventType = extra["EventType"]
                val eventString: String = if (eventType != null)
                    try {
                        // EventType is an event code (EventTypes.v); a non-numeric or unknown
                        // value is caught and logs an empty name.
                        EventTypes.values().first { it.v == eventType.toString().toInt() }.toString()
                    } catch (e: Exception) {
                        ""
                    }
                else ""

                AmplUtil.log("Push skip",
                    AmplEventParam.push_name to eventString)
            }
        }
    }
}
