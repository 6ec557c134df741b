/*
 * Handles Firebase Cloud Messaging token refreshes and incoming pushes for the app. onNewToken
 * sends a fresh token to the backend when the user is logged in. onMessageReceived reads string
 * fields from the data payload, refreshes the cached profile prefs for event types 50 to 99, and
 * parses an optional match object before passing everything to sendNotification. sendNotification
 * first sends two local broadcasts, then posts a system notification that opens MainActivity with
 * the same extras, unless the sender is the user whose chat room is open; that notification may
 * carry a downloaded image with rounded corners.
 */
package com.velrato.yammypremium.network

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.Rect
import android.graphics.RectF
import android.media.RingtoneManager
import android.os.Parcelable
import android.os.SystemClock
import android.util.Log
import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.github.salomonbrys.kodein.LazyKodein
import com.github.salomonbrys.kodein.android.appKodein
import com.github.salomonbrys.kodein.instance
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.google.gson.Gson
import com.pixplicity.easyprefs.library.Prefs
import com.velrato.yammypremium.R
import com.velrato.yammypremium.activities.MainActivity
import com.velrato.yammypremium.fragments.chat.ChatRoomFragment
import com.velrato.yammypremium.fragments.main.edit_profile.NewMyPrivateFragment
import com.velrato.yammypremium.fragments.main.edit_profile.NewMyPublicFragment
import com.velrato.yammypremium.models.ActivityLineObject
import com.velrato.yammypremium.models.MatchApiObjectResponse
import com.velrato.yammypremium.models.ModelSimpleResponse
import com.velrato.yammypremium.models.PrivateProfile
import com.velrato.yammypremium.service.ChatService
import com.velrato.yammypremium.util.APIChanger
import com.velrato.yammypremium.util.amplitude.AmplEventParam
import com.velrato.yammypremium.util.amplitude.AmplUtil
import com.velrato.yammypremium.util.convertStringToProfile
import com.velrato.yammypremium.util.getTranlited
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.BiFunction
import io.reactivex.schedulers.Schedulers
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL

class MyFirebaseMessagingService : FirebaseMessagingService() {

    companion object {
        private const val TAG = "MyFirebaseMsgService"
        private const val channelId = "com.velrato.yammypremium.channel"
        private const val channelName = "YammyNotificationsChannel"
    }

    /**
     * LazyKodein resolves nothing until one of the properties below is first read.
     */
    val kodein = LazyKodein(appKodein)

    /**
     * Wrapped in Lazy, so each `.value` access is what resolves the service from the container.
     */
    private val yammyService: Lazy<YammyService> = kodein.instance()
    private val loginService: Lazy<LoginService> = kodein.instance()
    /**
     * Delegated property, first resolved when sendNotification reads currentApi to build image
     * URLs.
     */
    private val apiChanger: APIChanger by kodein.instance()

    /**
     * FCM calls this when a token is issued or rotated.
     */
    override fun onNewToken(token: String) {
        sendRegistrationToServer(token)
    }

    private fun sendRegistrationToServer(token: String) {
        // When nobody is logged in, the token is not sent from here.
        if (loginService.value.isLoggedIn) {
            // The request runs on a new thread and the result is observed on the main thread; both
            // outcomes are only logged.
            yammyService.value.subscribeNotificationsObservable(token)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    Log.e("fcm", "token send")
                }, {
                    Log.d(javaClass.name, "Can't subscribeNotificationsObservable" + it.message)
                })

        }

    }

    /**
     * Runs before every posted notification. Re-creating a channel with an existing id updates
     * only its name and description, so the importance and lock-screen settings here take effect
     * only the first time.
     */
    private fun createNotificationChannel(): String {
        //channel for android 8.0+
        val notificationChannel = NotificationChannel(
            channelId,
            channelName,
            NotificationManager.IMPORTANCE_HIGH
        )
        notificationChannel.lightColor = Color.BLUE
        notificationChannel.lockscreenVisibility = Notification.VISIBILITY_PRIVATE
        val manager =
            ContextCompat.getSystemService(applicationContext!!, NotificationManager::class.java)
        // With a null manager no channel is created, but the id is still returned and used by the
        // builder.
        manager?.createNotificationChannel(notificationChannel)
        return channelId
    }

    /**
     * FCM calls this for each incoming message, on its own background thread.
     */
    override fun onMessageReceived(message: RemoteMessage) {
        Log.e(TAG, "onMessageReceived From: ${message.from}")

        var fromUserId: String
        var eventType: String
        var myUserId: String
        var title: String
        var subtitle: String
        var id: String
        var icon: String
        // These defaults are what sendNotification receives when there is no MatchApiObject:
        // counts "0" and empty strings.
        var usName = ""
        var prCount = "0"
        var firstPr = ""
        var secondPr = ""
        var thirdPr = ""
        var img = ""
        var math = "0"
        var isMatch = false

        // A message with no data payload is ignored entirely.
        if (message.data.isNotEmpty()) {
            // `toString()` on a missing key gives the string "null", not a null reference, so
            // later code tests for "null" text. For example, a missing Icon becomes url "null" and
            // the image download is skipped.
            fromUserId = message.data["FromUserId"].toString()
            eventType = message.data["EventType"].toString()
            myUserId = message.data["ToUserId"].toString()
            title = message.data["Title"].toString()
            subtitle = message.data["SubTitle"].toString()
            id = message.data["Id"].toString()
            icon = message.data["Icon"].toString()

            // The EventType range check below calls `toInt()` outside any try. A non-numeric
            // value, including "null", throws and ends this method before any broadcast or
            // notification.
            AmplUtil.log(
                "Push get",
                Pair(AmplEventParam.push_name, title)
            )

            //CALL PROFILE UPDATE IF IT'S PROFILE EVENT TYPE
            if (eventType.toInt() in 50..99) {
                val privateRequest = yammyService.value.getPrivateProfileInfoObservable(0)
                val publicRequest = yammyService.value.getPublicProfileInfoObservable(0, 0)
                // zip emits one Pair only after both requests succeed. If either fails, the error
                // handler runs and neither pref is written.
                Observable.zip(privateRequest, publicRequest,
                    BiFunction<ModelSimpleResponse<PrivateProfile>, ModelSimpleResponse<String>, Pair<ModelSimpleResponse<PrivateProfile>, ModelSimpleResponse<String>>>
                    { t, u -> Pair(t, u) }
                )
                    .subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({

                        val gson = Gson()
                        // The private profile is serialized as it arrives. The public one comes as
                        // a string, is converted with convertStringToProfile and then
                        // re-serialized. If `data!!` is null, the throw inside onNext goes to the
                        // error handler.
                        val private = gson.toJson(it.first.data)
                        val public = gson.toJson(convertStringToProfile(it.second.data!!))


                        Prefs.putString("my_profile_public", public)
                        Prefs.putString("my_profile_private", private)
                        // elapsedRealtime counts from boot, so these stamps can only be compared
                        // with later readings taken before a reboot.
                        Prefs.putLong("time_of_update_private", SystemClock.elapsedRealtime())
                        Prefs.putLong("time_of_update_public", SystemClock.elapsedRealtime())

                        // These static flags are set only after the new prefs are written.
                        NewMyPublicFragment.check = true
                        NewMyPrivateFragment.check = true

                    }, {
                        //Error
                        Log.d(javaClass.name, "Can't getPrivateProfileInfoObservable" + it.message)
                    })

            }

            //SEND MATCH INFORMATION TO MAIN SCREEN TO START MATCH DIALOG
            val matchObject = message.data["MatchApiObject"]
            if (matchObject != null) {
                isMatch = true
                // The raw JSON string is kept in `math` and forwarded unchanged to MainActivity.
                math = message.data["MatchApiObject"].toString()
                try {
                    // The try below covers any parse failure and each `!!` on a missing name,
                    // photo or image. Fields assigned before the failure keep their values. For
                    // example, with a name but no photo, usName is set and img stays "".
                    val matchApiObject = Gson().fromJson(
                        message.data["MatchApiObject"],
                        MatchApiObjectResponse::class.java
                    )
                    val list = matchApiObject.privatePreferences
                    usName = matchApiObject.fromUser?.firstName!!.getTranlited()
                    img = matchApiObject.fromUser?.primaryPhoto?.url!!
                    // A null list gives prCount "null". Then `toInt()` throws and the catch runs,
                    // so "null" is what reaches CountForDialog.
                    prCount = list?.size.toString()

                    // Only three slots exist, so a count of 4 fills them the same way as 3. A
                    // count of 0 or above 4 leaves all three empty while prCount still carries the
                    // real number, e.g. 5 gives "5", "", "", "".
                    when (prCount.toInt()) {
                        1 -> {
                            firstPr = (list!!.get(0)).image?.url!!
                            secondPr = ""
                            thirdPr = ""
                        }
                        2 -> {
                            firstPr = (list!!.get(0)).image?.url!!
                            secondPr = (list.get(1)).image?.url!!
                            thirdPr = ""
                        }
                        3 -> {
                            firstPr = (list!!.get(0)).image?.url!!
                            secondPr = (list.get(1)).image?.url!!
                            thirdPr = (list.get(2)).image?.url!!
                        }
                        4 -> {
                            firstPr = (list!!.get(0)).image?.url!!
                            secondPr = (list.get(1)).image?.url!!
                            thirdPr = (list.get(2)).image?.url!!
                        }
                    }
                } catch (e: Exception) {
                    Log.d(javaClass.name, "Can't get preferences" + e.message)
                }

            }

            try {
                // `notification!!` throws for data-only messages. The catch logs it, so such
                // messages produce no broadcast and no notification.
                sendNotification(
                    message.notification!!.body,
                    fromUserId,
                    myUserId,
                    eventType,
                    title,
                    subtitle,
                    id,
                    usName,
                    img,
                    prCount,
                    firstPr,
                    secondPr,
                    thirdPr,
                    isMatch,
                    math,
                    icon
                )
            } catch (ex: Exception) {
                Log.e(TAG, ex.toString())
            }

        }

    }

    /**
     * `url` receives the push's Icon field. `math` is the raw MatchApiObject JSON, or "0" when
     * absent.
     */
    private fun sendNotification(
        messageBody: String?,
        fromUserId: String,
        myUserId: String,
        eventType: String,
        title: String,
        subtitle: String,
        id: String,
        usName: String,
        img: String,
        prCount: String,
        firstPr: String,
        secondPr: String,
        thirdPr: String,
        isMatch: Boolean,
        math: String,
        url: String
    ) {

        //SEND MESSAGE TO RECEIVERS
        try {
            Log.d(TAG, "sendNotification " + title)

            // Local broadcasts reach only receivers registered in this app's process.
            val intent = Intent("custom-event-name")
            // Add data to the intent, the receiving app will decide
            // what to do with it.
            intent.putExtra("Title", title)
            intent.putExtra("SubTitle", subtitle)
            intent.putExtra("Id", id)
            intent.putExtra("FromUserId", fromUserId)
            intent.putExtra("ToUserId", myUserId)
            intent.putExtra("EventType", eventType)
            intent.putExtra("MediaUrl", url)
            if (isMatch){
                intent.putExtra("UsernameForDialog", usName)
                intent.putExtra("UserImageForDialog", img)
                intent.putExtra("CountForDialog", prCount)
                intent.putExtra("FirstForDialog", firstPr)
                intent.putExtra("SecondForDialog", secondPr)
                intent.putExtra("ThirdForDialog", thirdPr)
            }

            val newMessage = ActivityLineObject()
            // `toLong()` on a non-numeric id, EventType or FromUserId throws into the catch below,
            // which skips both broadcasts. The notification step still runs afterwards.
            newMessage.id = id.toLong()
            newMessage.eventType = eventType.toLong()
            newMessage.fromUserId = fromUserId.toLong()
            newMessage.mediaUrl = url
            newMessage.title = title
            newMessage.subTitle = subtitle
            val s = Intent(ChatService.INTENT_CHATED)

            // The cast selects the Parcelable overload of putExtra.
            s.putExtra("message", newMessage as Parcelable?)
            // The ChatService broadcast is sent before the generic "custom-event-name" one.
            LocalBroadcastManager.getInstance(applicationContext!!).sendBroadcast(s)

            LocalBroadcastManager.getInstance(applicationContext!!).sendBroadcast(intent)


        } catch (e: Exception) {
            Log.d(javaClass.name, "Can't send Notification" + e.message)
        }

        // Runs outside the try above, so a non-numeric fromUserId throws up to the catch in
        // onMessageReceived. A message from the user shown in the open chat room is broadcast but
        // gets no system notification.
        if (fromUserId.toInt() != ChatRoomFragment.chatWithUser) {

            //SEND NOTIFICATION TO SYSTEM MANAGER
            val intent = Intent(applicationContext, MainActivity::class.java)
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_SINGLE_TOP
            // Without a body the activity opens with no extras.
            if (messageBody != null) {

                intent.putExtra("FromUserId", fromUserId)
                intent.putExtra("ToUserId", myUserId)
                intent.putExtra("EventType", eventType)
                intent.putExtra("Title", title)
                intent.putExtra("SubTitle", subtitle)
                intent.putExtra("Id", id)
                intent.putExtra("MatchApiObject", math)
                intent.putExtra("MediaUrl", url)
                if (isMatch) {
                    intent.putExtra("UsernameForDialog", usName)
                    intent.putExtra("UserImageForDialog", img)
                    intent.putExtra("CountForDialog", prCount)
                    intent.putExtra("FirstForDialog", firstPr)
                    intent.putExtra("SecondForDialog", secondPr)
                    intent.putExtra("ThirdForDialog", thirdPr)
                }
            }
            val currentApi: String = apiChanger.currentApi
            // The notification id is the request code, so each notification keeps its own
            // PendingIntent and extras.
            val pendingIntent = PendingIntent.getActivity(applicationContext, id.toInt() /* Request code */, intent,
                PendingIntent.FLAG_UPDATE_CURRENT
            )

            val defaultSoundUri =
                RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)

            // Called on every notification, so the channel exists before the builder references
            // it.
            val channelId = createNotificationChannel()

            val intentDismiss = Intent("notification_canceled")
            intentDismiss.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
            // Addressed to this app (a manifest receiver gets no implicit broadcast) with the
            // event the receiver logs.
            intentDismiss.setPackage(packageName).putExtra("EventType", eventType)
            // Request code 0 gives every notification the same delete PendingIntent slot.
            // FLAG_CANCEL_CURRENT replaces it with this notification's EventType.
            val pendingIntentDismissed =
                PendingIntent.getBroadcast(applicationContext, 0, intentDismiss, PendingIntent.FLAG_CANCEL_CURRENT)

            // The builder marks the notification ongoing and not auto-cancelling, but the flags
            // assignment after build() replaces that whole bitmask.
            val notificationBuilder = NotificationCompat.Builder(applicationContext!!, channelId)
                .setOngoing(true)
                .setContentTitle(title)
                .setContentText(subtitle)
                .setAutoCancel(false)
                .setGroup("YAMMY")
                .setGroupSummary(true)
                .setSound(defaultSoundUri)
                .setPriority(NotificationCompat.PRIORITY_MAX)
                .setCategory(NotificationCompat.CATEGORY_EVENT)
                .setContentIntent(pendingIntent)
                .setDeleteIntent(pendingIntentDismissed)

            // Stays null unless an image URL is present. "null" comes from a missing Icon key, and
            // "0" is skipped as well.
            var bitmap: Bitmap?
            if (url != "null" && url != "0") {
                // Every trailing '0' is trimmed and "200" is appended, e.g. ".../abc0" becomes
                // ".../abc200". Event type 105 also asks for `effect=blur`. The access token
                // travels as a query parameter.
                if (eventType.toInt() == 105) {
                    bitmap = getBitmapFromURL(
                        currentApi + url.trimEnd('0') + "200" + "?effect=blur" + "&Token=" + loginService.value.accessToken)
                } else {
                    bitmap = getBitmapFromURL(
                        currentApi + url.trimEnd('0') + "200" + "?Token=" + loginService.value.accessToken)
                }

                // After a failed download the bitmap stays null, so no rounding is done and the
                // null is passed to setLargeIcon and the picture style.
                bitmap = bitmap?.let { getRoundedCornerBitmap(it) }

                notificationBuilder.setLargeIcon(bitmap).setStyle(
                    NotificationCompat.BigPictureStyle()
                        .bigPicture(bitmap)
                        .bigLargeIcon(bitmap)

                )
            }

            notificationBuilder.setSmallIcon(R.drawable.app_icon_transparent)
            notificationBuilder.color = resources.getColor(R.color.colorPrimary, null)

            val myNotification = notificationBuilder.build()
            // Plain assignment leaves FLAG_AUTO_CANCEL as the only flag, so a tap dismisses the
            // notification and the ongoing state set by the builder is dropped.
            myNotification.flags = Notification.FLAG_AUTO_CANCEL
            // Shadows the String parameter. It is the same number used as the PendingIntent
            // request code, so a later push with the same Id replaces this notification and its
            // tap extras.
            val id = id.toInt() /* ID of notification */
            val notificationManager =
                ContextCompat.getSystemService(applicationContext!!, NotificationManager::class.java)
            notificationManager?.notify(id, myNotification)


        }




    }

    /**
     * Blocks the calling thread until the download finishes. Any IOException, including a
     * malformed URL, yields null. decodeStream also returns null for data it cannot decode.
     */
    private fun getBitmapFromURL(src: String): Bitmap? {
        var connection: HttpURLConnection? = null
        var myBitmap: Bitmap?
        try {
            val url = URL(src)
            connection = url.openConnection() as HttpURLConnection
            connection.doInput = true
            connection.connect()
            val input = connection.inputStream
            // `use` closes the stream even when decoding fails, and `finally` then releases the
            // connection.
            myBitmap = input.use { BitmapFactory.decodeStream(it) }

        } catch (e: IOException) {
            // Log exception
            Log.e(TAG, e.message.toString())
            myBitmap = null
        } finally {
            connection?.disconnect()
        }

        return myBitmap



    }


    /**
     * Rounds the corners with a fixed 40-pixel radius whatever the bitmap's size. The rounded
     * rectangle acts as a mask, and SRC_IN keeps source pixels only where that mask was drawn.
     */
    private fun getRoundedCornerBitmap(bitmap: Bitmap): Bitmap {
        // ARGB_8888 keeps an alpha channel, so the cut corners can be transparent.
        val output = Bitmap.createBitmap(bitmap.width, bitmap.height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(output)

        val color = -0xbdbdbe
        val paint = Paint()
        val rect = Rect(0, 0, bitmap.width, bitmap.height)
        val rectF = RectF(rect)
        val roundPx = 40.toFloat()

        paint.isAntiAlias = true
        // Clears the canvas to fully transparent, so pixels outside the rounded rectangle stay
        // transparent after the SRC_IN draw.
        canvas.drawARGB(0, 0, 0, 0)
        paint.color = color
        canvas.drawRoundRect(rectF, roundPx, roundPx, paint)

        paint.xfermode = PorterDuffXfermode(PorterDuff.Mode.SRC_IN)
        // Source and destination rects are equal, so the image is copied without scaling.
        canvas.drawBitmap(bitmap, rect, rect, paint)

        return output
    }




}
