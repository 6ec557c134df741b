package com.velrato.yammypremium.settings

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.facebook.FacebookSdk
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.velrato.yammypremium.R
import com.velrato.yammypremium.activities.MainActivity
import com.velrato.yammypremium.server.AppHost
import com.velrato.yammypremium.server.YammyServer
import com.velrato.yammypremium.server.createAccount
import okhttp3.OkHttpClient
import okhttp3.Request
import org.robolectric.RuntimeEnvironment

/** What the settings and billing tests share: a user with a full profile, the settings screen, taps. */
object Settings {

    init {
        // The Facebook SDK that VerificationFragment starts does its own work against Facebook's
        // hosts (settings, gatekeepers, app events): none of it runs here.
        FacebookSdk.setAutoLogAppEventsEnabled(false)
        FacebookSdk.setExecutor { }
    }

    fun user(server: YammyServer, name: String): YammyServer.Account = server.createAccount(name, "secret1").apply {
        profile.addProperty("BirthDate", 631152000L)
        profile.addProperty("HasPrimaryPhoto", true)
    }

    /** The screen shown in MainActivity's placeholder. */
    fun top(main: MainActivity): Fragment = main.supportFragmentManager.findFragmentById(R.id.placeholder)!!

    /** Signs in and opens Settings the way the user does: the profile tab, then its toolbar's settings button. */
    fun open(server: YammyServer, account: YammyServer.Account): MainActivity {
        val main = AppHost.signedIn(server, account)
        main.imgProfile.performClick()
        AppHost.idle()
        tap(main, R.id.toolbarPublicLeft)
        return main
    }

    /** Taps the view of the shown screen and lets the app answer (a few [rounds] do for a change of screen alone). */
    fun tap(main: MainActivity, id: Int, rounds: Int = 50) {
        top(main).requireView().findViewById<View>(id).performClick()
        AppHost.idle(rounds)
    }

    /** The first view under root showing the text. */
    fun text(root: View, text: String): View? {
        if (root is TextView && root.isShown && root.text.toString() == text) return root
        if (root is ViewGroup) for (i in 0 until root.childCount) text(root.getChildAt(i), text)?.let { return it }
        return null
    }

    /** The list row of the shown screen that shows the text. */
    fun row(main: MainActivity, text: String): View {
        var view: View = text(top(main).requireView(), text) ?: error("No row shows $text")
        while (view.parent !is RecyclerView) view = view.parent as View
        return view
    }

    /** A request from another device with the given token, straight to the server's HTTP API. */
    fun call(pathAndQuery: String, token: String): JsonObject {
        val base = RuntimeEnvironment.getApplication().getSharedPreferences("api_shared_preferences", Context.MODE_PRIVATE)
            .getString("current_api", null)
        val url = base + pathAndQuery + (if ('?' in pathAndQuery) "&" else "?") + "Token=" + token
        OkHttpClient().newCall(Request.Builder().url(url).build()).execute().use {
            return JsonParser().parse(it.body()!!.string()).asJsonObject
        }
    }
}
