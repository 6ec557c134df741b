/*
 * Keeps a SignalR hub connection to the server's directnotifications endpoint, authenticated by
 * the access token in the query string, and turns each pushed message into a local broadcast
 * chosen by its event type. onCreate wires the message handler before connectSignalr starts the
 * connection with long polling, so no message arrives without a handler. onStartCommand sets
 * whether new chat messages also post a system notification, and onDestroy stops the connection.
 * Receivers tell events apart by the INTENT_* action strings and read the parsed object from the
 * "message" extra.
 */
package com.velrato.yammypremium.service

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.media.RingtoneManager
import android.os.Build
import android.os.IBinder
import android.util.Log
import androidx.core.app.NotificationCompat
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.github.salomonbrys.kodein.LazyKodein
import com.github.salomonbrys.kodein.android.KodeinService
import com.github.salomonbrys.kodein.android.appKodein
import com.github.salomonbrys.kodein.instance
import com.github.salomonbrys.kodein.kodein
import com.google.gson.Gson
import com.google.gson.JsonElement
import com.velrato.yammypremium.R
import com.velrato.yammypremium.activities.MainActivity
import com.velrato.yammypremium.models.ActivityLineObject
import com.velrato.yammypremium.network.LoginService
import com.velrato.yammypremium.util.APIChanger
import com.velrato.yammypremium.util.EventTypes
import com.velrato.yammypremium.util.amplitude.AmplEventParam
import com.velrato.yammypremium.util.amplitude.AmplUtil
import java.util.concurrent.TimeUnit
import microsoft.aspnet.signalr.client.ConnectionState
import microsoft.aspnet.signalr.client.LogLevel
import microsoft.aspnet.signalr.client.Logger
import microsoft.aspnet.signalr.client.MessageReceivedHandler
import microsoft.aspnet.signalr.client.Platform
import microsoft.aspnet.signalr.client.StateChangedCallback
import microsoft.aspnet.signalr.client.http.android.AndroidPlatformComponent
import microsoft.aspnet.signalr.client.hubs.HubConnection
import microsoft.aspnet.signalr.client.transport.LongPollingTransport
import org.jetbrains.anko.doAsync

class ChatService : KodeinService() {

    private lateinit var connection: HubConnection

    companion object {
        val INTENT_CHATED = "message-chated"
        const val INTENT_CHAT_DELIVERED = "message-delivered"
        val INTENT_CHAT_SEEN = "message-seen"
        private val LOG_TAG = ChatService::class.java.simpleName
        private val SIGNALR_TIMEOUT = 30L
    }

    override fun onBind(intent: Intent?): IBinder? = null

    /**
     * Starts false, so until onStartCommand runs, new chat messages are broadcast but no
     * notification is posted.
     */
    private var showNotification = false

    override fun onDestroy() {
        connection.stop()
        super.onDestroy()
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // A present intent defaults to true when the extra is missing, while a null intent gives
        // false.
        showNotification = intent?.getBooleanExtra("showNotification", true) ?: false
        return Service.START_NOT_STICKY
    }

    override fun onCreate() {
        super.onCreate()
        Platform.loadPlatformComponent(AndroidPlatformComponent())

        val accessToken = kodein().value.instance<LoginService>().accessToken
        // The path is appended directly, so currentApi must already end with a separator for the
        // result to be a valid URL.
        val url = apiChanger.currentApi + "directnotifications"
        // The token goes in the query string as Token=<value>, and this logger discards
        // connection-level messages. Transport messages are logged in connectSignalr instead.
        connection = HubConnection(url, "Token=" + accessToken, false, object : Logger {
            override fun log(message: String, level: LogLevel) {

            }
        })

        // The proxy is registered before start, but its return value is not kept, and incoming
        // data is read through connection.received as raw JSON.
        connection.createHubProxy("directNotificationsHub")

        connection.stateChanged(object : StateChangedCallback {
            override fun stateChanged(state2: ConnectionState, state3: ConnectionState) {

            }
        })

        connection.received(object : MessageReceivedHandler {
            override fun onMessageReceived(message: JsonElement?) {
                val gson = Gson()
                // The payload is expected as a JSON object whose "A" field is an array whose first
                // element is a string that itself holds JSON. For {"A":["{...}"]}, the inner
                // string is parsed a second time into ActivityLineObject.
                val mJson = message!!.asJsonObject.get("A")
                        .asJsonArray[0]
                val activityLineObject = gson.fromJson(mJson.asString, ActivityLineObject::class.java)

                // Every parsed message is logged with its title before dispatch, whatever its
                // event type.
                AmplUtil.log("Push get",
                        AmplEventParam.push_name to activityLineObject.title
                )

                // A null eventType yields null, which matches no branch, so such messages and any
                // unlisted types produce no broadcast.
                when (activityLineObject.eventType?.toInt()) {
                    EventTypes.CHATED.v -> {
                        val intent = Intent(INTENT_CHATED)
                        intent.putExtra("message", activityLineObject)
                        LocalBroadcastManager.getInstance(applicationContext).sendBroadcast(intent)
                        if (showNotification)
                            // Notification id 1 is reused, so each new message replaces the
                            // previous notification instead of stacking.
                            sendNotification("New message!", 1)
                    }

                    EventTypes.CHAT_STATUS_CHANGED_DELIVERED.v -> run {
                        val intent = Intent(INTENT_CHAT_DELIVERED)
                        intent.putExtra("message", activityLineObject)
                        LocalBroadcastManager.getInstance(applicationContext).sendBroadcast(intent)
                    }

                    EventTypes.CHAT_STATUS_CHANGED_SEEN.v -> run {
                        val intent = Intent(INTENT_CHAT_SEEN)
                        intent.putExtra("message", activityLineObject)
                        LocalBroadcastManager.getInstance(applicationContext).sendBroadcast(intent)
                    }
                }

            }
        })


        connectSignalr()
    }


    private fun connectSignalr() {
        // doAsync moves the blocking start off the main thread.
        doAsync {
            try {

                // get blocks this background thread for up to SIGNALR_TIMEOUT seconds, that is 30.
                connection.start(LongPollingTransport(object : Logger {
                    override fun log(message: String, level: LogLevel) {
                        Log.d(LOG_TAG, message)
                    }
                })).get(SIGNALR_TIMEOUT, TimeUnit.SECONDS)
            } catch (e: Throwable) {
                // Any Throwable, including the timeout, is only logged, so onCreate completes and
                // the service keeps running.
                Log.d(LOG_TAG, e.message ?: "")
            }
        }
    }

    private fun sendNotification(messageBody: String, index: Int = 0) {
        val intent = Intent(this, MainActivity::class.java)
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        // FLAG_ONE_SHOT lets the tap intent fire once, and CLEAR_TOP brings an existing
        // MainActivity to the top instead of stacking a new one.
        val pendingIntent = PendingIntent.getActivity(this, 0 /* Request code */, intent,
                PendingIntent.FLAG_ONE_SHOT)

        val defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
        Log.d("FireBase ", messageBody)
        val channelId = "Yammy_ms"
        val notificationBuilder = NotificationCompat.Builder(this, channelId)

        val deleteIntent = Intent("notification_canceled")
        deleteIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        // FLAG_CANCEL_CURRENT replaces the pending broadcast from an earlier notification, so a
        // dismissal always sends a fresh "notification_canceled" intent.
        val pendingDelIntent = PendingIntent.getBroadcast(applicationContext, 0, deleteIntent, PendingIntent.FLAG_CANCEL_CURRENT)

        notificationBuilder.setLargeIcon(BitmapFactory.decodeResource(resources, R.drawable.anonym))
                .setSmallIcon(R.drawable.app_icon)
                .setContentTitle("Yammy")
                .setContentText(messageBody)
                .setAutoCancel(false)
                .setSound(defaultSoundUri)
                .setContentIntent(pendingIntent)
                .setDeleteIntent(pendingDelIntent)

        val notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // Notification channels exist only on API 26+
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val name = "Messa"
            val importance = NotificationManager.IMPORTANCE_HIGH
            val mChannel = NotificationChannel(channelId, name, importance)
            // Creating a channel with an existing id does not add a second one, so calling this on
            // every notification is harmless.
            notificationManager.createNotificationChannel(mChannel)
        }
        notificationManager?.notify(index, notificationBuilder.build())
    }
    /**
     * Resolved lazily from the application-level container, on first access in onCreate when the
     * hub URL is built.
     */
    private val apiChangerKodein = LazyKodein(appKodein)
    private val apiChanger: APIChanger by apiChangerKodein.instance()
}
