/*
 * Works as the launch screen: it sets up analytics, copies push-notification extras from its
 * starting intent into RegistrationActivity's intent, then finishes. Extras are read only when
 * EventType, FromUserId and ToUserId are all present; otherwise RegistrationActivity starts with
 * no extras. The dialog fields are read only when MatchApiObject and UsernameForDialog exist, and
 * they are forwarded only for event type 105.
 */
package com.velrato.yammypremium.activities

import android.os.Bundle
import android.content.Intent
import com.amplitude.api.Amplitude
import com.github.salomonbrys.kodein.LazyKodein
import com.github.salomonbrys.kodein.android.KodeinAppCompatActivity
import com.github.salomonbrys.kodein.android.appKodein
import com.github.salomonbrys.kodein.instance
import com.velrato.yammypremium.R
import com.velrato.yammypremium.network.YammyService

class SplashActivity : KodeinAppCompatActivity() {

    private val kodein = LazyKodein(appKodein)
    /**
     * Resolved lazily from the application's Kodein container, so the service is not created until
     * first accessed.
     */
    private val yammyService: Lazy<YammyService> = kodein.instance()

    private var eventType: String? = null
    private var fromUserId: String? = null
    private var toUserId: String? = null
    private var usName: String? = ""
    private var usImage: String? = ""
    /**
     * The "0" defaults for count and imageUrl, and the empty-string defaults around them, are what
     * gets forwarded when the matching extras are absent.
     */
    private var count: String? = "0"
    private var first: String? = ""
    private var second: String? = ""
    private var third: String? = ""
    private var fourth: String? = ""
    private var title: String? = ""
    private var matchApiObject: String? = ""
    private var imageUrl: String? = "0"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Amplitude is set up with the key from resources, and foreground tracking is enabled,
        // before the intent is read.
        Amplitude.getInstance()
                .initialize(applicationContext, resources.getString(R.string.
                amplitude_api_key))
                .enableForegroundTracking(application)
        val thisIntent = intent
        val bundle = thisIntent.extras
        if (bundle != null && null != bundle.get("EventType") && null != bundle.get("FromUserId") &&
                null != bundle.get("ToUserId")) {
            eventType = bundle.get("EventType")!!.toString()
            fromUserId = bundle.get("FromUserId")!!.toString()
            toUserId = bundle.get("ToUserId")!!.toString()
            // Title has no default and may be forwarded as null.
            title = bundle.get("Title")?.toString()
            if (null != bundle.get("MediaUrl")) {
                imageUrl = bundle.get("MediaUrl")!!.toString()
            } else {
                imageUrl = "0"
            }
            if (null != bundle.get("MatchApiObject")) {
                matchApiObject = bundle.get("MatchApiObject")!!.toString()
                if (null != bundle.get("UsernameForDialog")) {
                    usName = bundle.get("UsernameForDialog")!!.toString()
                    usImage = bundle.get("UserImageForDialog")?.toString()
                    count = bundle.get("CountForDialog")?.toString()
                    first = bundle.get("FirstForDialog")?.toString()
                    second = bundle.get("SecondForDialog")?.toString()
                    third = bundle.get("ThirdForDialog")?.toString()
                    fourth = bundle.get("FourthForDialog")?.toString()
                }
            }
        }
        // The three ids are only set together in the block above, so this is true exactly when all
        // three extras were present.
        if (eventType != null && fromUserId != null && toUserId != null) {
            val intent = Intent(this, RegistrationActivity::class.java)
            intent.putExtra("EventType", eventType)
            intent.putExtra("FromUserId", fromUserId)
            intent.putExtra("ToUserId", toUserId)
            intent.putExtra("MatchApiObject", matchApiObject)
            intent.putExtra("MediaUrl", imageUrl)
            intent.putExtra("Title", title)
            // Only event 105 carries the dialog fields, and toInt throws if EventType is not
            // numeric. If 105 arrives without UsernameForDialog, the defaults are sent instead.
            if (eventType != null && eventType!!.toInt() == 105) {
                intent.putExtra("UsernameForDialog", usName)
                intent.putExtra("UserImageForDialog", usImage)
                intent.putExtra("CountForDialog", count)
                intent.putExtra("FirstForDialog", first)
                intent.putExtra("SecondForDialog", second)
                intent.putExtra("ThirdForDialog", third)
                intent.putExtra("FourthForDialog", fourth)
            }
            startActivity(intent)
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)

        } else {
            // Without the required extras, the next screen starts with no notification data.
            val intent = Intent(this, RegistrationActivity::class.java)
            startActivity(intent)
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
        }
        // Its job is done: back from the next screen leaves the app.
        finish()

    }
}
