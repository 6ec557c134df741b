// Part of the backend stand-in (see YammyServer): what the tests and the start command use to run
// the app against it under Robolectric.
package com.velrato.yammypremium.server

import android.app.Activity
import android.app.Service
import android.content.Context
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.facebook.internal.FacebookInitProvider
import com.google.firebase.provider.FirebaseInitProvider
import com.karumi.dexter.Dexter
import com.velrato.yammypremium.activities.MainActivity
import com.velrato.yammypremium.network.AuthOkHttpInterceptor
import org.robolectric.RuntimeEnvironment
import org.robolectric.Robolectric
import org.robolectric.android.controller.ServiceController
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper

object AppHost {

    private var last: YammyServer? = null
    /** The services the app started and has not stopped, by class name (see idle). */
    private val services = HashMap<String, ServiceController<Service>>()

    /**
     * Starts a server and stores its address as the app's API (APIUtils' current_api) and as
     * the card processor's (quickpay_api: BillingRoutes stands in for it) and the place search's
     * (search_location_api: MyProfileRoutes), the YaMax banners' sample photos' (slider_photos_api)
     * and the partner network's (partnership_api). Also starts the manifest's FirebaseInitProvider
     * and FacebookInitProvider, as Android does when the process starts (Robolectric starts no
     * content provider by itself).
     */
    fun startServer(): YammyServer {
        // A fresh process has none of an earlier test's statics: its screens' local-broadcast
        // receivers (which would rebuild their own services and reset the shared auth token) and
        // Dexter's request (one whose DexterActivity never started drops every later one).
        LocalBroadcastManager::class.java.getDeclaredField("mInstance").apply { isAccessible = true }.set(null, null)
        Dexter::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
        // ... and the snackbar queue's: a snackbar left current would hold back every later one.
        Class.forName("com.google.android.material.snackbar.SnackbarManager").getDeclaredField("snackbarManager")
            .apply { isAccessible = true }.set(null, null)
        // An earlier test's server is stopped: its screens' calls still under way would reach it with
        // this test's token (AuthOkHttpInterceptor's is shared), be answered 401 and sign this test out.
        last?.stop()
        // Nor does it run an earlier test's services (whose hub connections that server's stop ended).
        services.clear()
        Robolectric.setupContentProvider(FirebaseInitProvider::class.java, "com.velrato.yammypremium.firebaseinitprovider")
        Robolectric.setupContentProvider(FacebookInitProvider::class.java, "com.velrato.yammypremium.FacebookInitProvider")
        val server = YammyServer()
        last = server
        val url = server.start()
        RuntimeEnvironment.getApplication()
            .getSharedPreferences("api_shared_preferences", Context.MODE_PRIVATE)
            .edit().putString("current_api", url).putString("quickpay_api", url).putString("search_location_api", url)
            .putString("slider_photos_api", url).putString("partnership_api", url)
            // The IP lookups of the sign-up screens (RegRoutes); sypexgeo's under its own path.
            .putString("ip_finder_api", url).putString("ip_country_api", url + "sypexgeo/").putString("ip_location_api", url)
            .commit()
        return server
    }

    /**
     * Signs the account in where the app keeps the session (SharedPreferencesHelper's PREF
     * access_token) and launches MainActivity (with the intent's extras, if any). It lands on
     * HomeFragment when the profile has FirstName, BirthDate and SexId, else on FragmentMyNameAge2.
     */
    fun signedIn(server: YammyServer, account: YammyServer.Account, intent: Intent? = null): MainActivity {
        val token = server.signIn(account).get("AccessToken").asString
        RuntimeEnvironment.getApplication().getSharedPreferences("PREF", Context.MODE_PRIVATE)
            .edit().putString("access_token", token).commit()
        AuthOkHttpInterceptor.authToken = token // as LoginService's sign-in sets it beside the preference
        val activity = Robolectric.buildActivity(MainActivity::class.java, intent).setup().get()
        idle()
        // The screens read the profile MainActivity saves once the server answers; its progress shows till then.
        await { activity.progressView?.visibility != View.VISIBLE }
        return activity
    }

    /**
     * Runs the main looper and background work until both are quiet (bounded). Does the system's
     * part for the services of the manifest, which Robolectric only records: one the app stopped
     * is destroyed, one it started is created if not running and handed the start command (an
     * implicit intent, which Android refuses, or one the manifest lacks, is left alone).
     */
    fun idle(rounds: Int = 50) {
        repeat(rounds) {
            Thread.sleep(20)
            ShadowLooper.idleMainLooper()
            val app = RuntimeEnvironment.getApplication()
            fun declared(intent: Intent) = intent.component != null && app.packageManager.resolveService(intent, 0) != null
            generateSequence { shadowOf(app).nextStoppedService }.filter(::declared).forEach { services.remove(it.component!!.className)?.destroy() }
            generateSequence { shadowOf(app).nextStartedService }.filter(::declared).forEach { intent ->
                @Suppress("UNCHECKED_CAST")
                services.getOrPut(intent.component!!.className) {
                    Robolectric.buildService(Class.forName(intent.component!!.className) as Class<Service>, intent).create()
                }.withIntent(intent).startCommand(0, 0)
            }
        }
    }

    /**
     * Runs the app until the condition holds, for at most 20 s: the first screens and calls of a
     * fresh test JVM are slow while Robolectric loads and instruments their classes.
     */
    fun await(condition: () -> Boolean) {
        val end = System.nanoTime() + 20_000_000_000
        while (!condition() && System.nanoTime() < end) idle(5)
    }

    /** Launches the activity an intent names, to resumed. */
    fun <T : Activity> launch(intent: Intent): T {
        @Suppress("UNCHECKED_CAST")
        val cls = Class.forName(intent.component!!.className) as Class<T>
        return Robolectric.buildActivity(cls, intent).setup().get()
    }

    /** The next activity that the given one started, launched in turn, or null. */
    fun <T : Activity> follow(from: Activity): T? = shadowOf(from).nextStartedActivity?.let { launch<T>(it) }

    /** The texts shown on screen, in view order. */
    fun texts(activity: Activity): List<String> {
        val out = ArrayList<String>()
        fun walk(v: View) {
            if (v.visibility != View.VISIBLE) return
            if (v is TextView && v.text.isNotBlank()) out.add(v.text.toString())
            if (v is ViewGroup) for (i in 0 until v.childCount) walk(v.getChildAt(i))
        }
        walk(activity.window.decorView)
        return out
    }

    /** The fragments shown by an activity, by class name. */
    fun fragments(activity: Activity): List<String> =
        (activity as? FragmentActivity)?.supportFragmentManager?.fragments?.filter { it.isVisible }?.map { it.javaClass.simpleName } ?: emptyList()
}
