package com.velrato.yammypremium.fragments.main.edit_profile

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.velrato.yammypremium.R
import com.velrato.yammypremium.activities.MainActivity
import com.velrato.yammypremium.server.AppHost
import com.velrato.yammypremium.server.YammyServer
import com.velrato.yammypremium.server.createAccount
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowSystemClock
import java.io.ByteArrayInputStream
import java.time.Duration
import java.time.LocalDate
import java.time.ZoneId

/** What the my-profile tests share: a signed-in user, the profile tab, taps on views and rows, the gallery. */
object Mine {

    /** A birth date `years` years and a month ago, in seconds as the profile keeps it. */
    fun bornYearsAgo(years: Long) = LocalDate.now().minusYears(years).minusMonths(1).atStartOfDay(ZoneId.systemDefault()).toEpochSecond()

    /**
     * Signs in an account with a full profile (MainActivity lands on Home), some minutes after boot
     * as on a device. The profile tab's page flag lives for the whole process: it starts public.
     */
    fun signedIn(server: YammyServer, name: String = "ann", setup: YammyServer.Account.() -> Unit = {}): Pair<YammyServer.Account, MainActivity> {
        val account = server.createAccount(name, "secret1").apply {
            profile.addProperty("BirthDate", bornYearsAgo(30))
            setup()
        }
        NewMyProfileFragment.`private` = false
        ShadowSystemClock.advanceBy(Duration.ofMinutes(6))
        return account to AppHost.signedIn(server, account)
    }

    fun top(main: MainActivity): Fragment = main.supportFragmentManager.findFragmentById(R.id.placeholder)!!

    /** Taps the profile tab. */
    fun profileTab(main: MainActivity): NewMyProfileFragment {
        tap(main.imgProfile)
        return top(main) as NewMyProfileFragment
    }

    inline fun <reified T : Fragment> NewMyProfileFragment.page(): T = childFragmentManager.fragments.filterIsInstance<T>().single()

    /** A tap some seconds after the last one (the app ignores quick repeats). */
    fun tap(view: View) {
        ShadowSystemClock.advanceBy(Duration.ofSeconds(3))
        view.performClick()
        AppHost.idle()
    }

    fun tap(root: View, id: Int) = tap(root.findViewById<View>(id))

    fun text(root: View, id: Int) = root.findViewById<TextView>(id).text.toString()

    fun find(root: View, test: (View) -> Boolean): View? {
        if (test(root)) return root
        if (root is ViewGroup) for (i in 0 until root.childCount) find(root.getChildAt(i), test)?.let { return it }
        return null
    }

    /** Taps the list row (or the text) that shows the text. */
    fun tapText(root: View, text: String) {
        var view: View = find(root) { it is TextView && it.isShown && it.text.toString() == text } ?: error("Nothing shows $text")
        while (!view.hasOnClickListeners()) view = view.parent as View
        tap(view)
    }

    /** Answers the gallery request the activity got last with a picked image of these bytes. */
    fun pickFromGallery(activity: Activity, bytes: ByteArray) {
        val pick = shadowOf(activity).nextStartedActivityForResult
        val photo = Uri.parse("content://gallery/photo/${bytes.size}")
        shadowOf(RuntimeEnvironment.getApplication().contentResolver).registerInputStream(photo, ByteArrayInputStream(bytes))
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(photo))
        AppHost.idle()
    }

    /** Plays the cropper: it hands the image it was given back whole (the request carries it). */
    fun crop(activity: Activity) {
        val crop = shadowOf(activity).nextStartedActivityForResult
        shadowOf(activity).receiveResult(crop.intent, Activity.RESULT_OK, crop.intent)
        AppHost.idle()
    }
}
