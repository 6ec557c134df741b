package com.velrato.yammypremium.fragments.activity_line

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.velrato.yammypremium.R
import com.velrato.yammypremium.activities.MainActivity
import com.velrato.yammypremium.server.AppHost
import com.velrato.yammypremium.server.YammyServer
import com.velrato.yammypremium.server.createAccount
import com.velrato.yammypremium.server.signIn
import okhttp3.OkHttpClient
import okhttp3.Request
import org.robolectric.RuntimeEnvironment

/** What the activity line tests share: users with a full profile, another user's calls, the bell screen. */
object Line {

    fun user(server: YammyServer, name: String, sex: Int = 1): YammyServer.Account = server.createAccount(name, "secret1").apply {
        profile.addProperty("SexId", sex)
        profile.addProperty("BirthDate", 631152000L)
        profile.addProperty("HasPrimaryPhoto", true)
    }

    /** A request another user makes from their own device, through the server's HTTP API. */
    fun call(server: YammyServer, account: YammyServer.Account, pathAndQuery: String): JsonObject {
        val base = RuntimeEnvironment.getApplication().getSharedPreferences("api_shared_preferences", Context.MODE_PRIVATE)
            .getString("current_api", null)
        val token = account.token ?: server.signIn(account).get("AccessToken").asString
        val url = base + pathAndQuery + (if ('?' in pathAndQuery) "&" else "?") + "Token=" + token
        OkHttpClient().newCall(Request.Builder().url(url).build()).execute().use {
            return JsonParser().parse(it.body()!!.string()).asJsonObject
        }
    }

    /** Taps the bell tab and shows the given page of the activity line. */
    fun bell(main: MainActivity, page: Int = 0): FragmentActivityLineNew {
        main.imgBell.performClick()
        AppHost.idle()
        val line = main.supportFragmentManager.findFragmentById(R.id.placeholder) as FragmentActivityLineNew
        val pager = line.requireView().findViewById<ViewPager>(R.id.viewpager)
        if (pager.currentItem != page) {
            pager.currentItem = page
            AppHost.idle()
        }
        return line
    }

    fun find(root: View, test: (View) -> Boolean): View? {
        if (test(root)) return root
        if (root is ViewGroup) for (i in 0 until root.childCount) find(root.getChildAt(i), test)?.let { return it }
        return null
    }

    /** The list row that shows the text (waiting up to ~5 s for the list to load). */
    fun row(root: View, text: String): View {
        val shows = { v: View -> v is TextView && v.isShown && v.text.toString() == text }
        var tries = 0
        while (find(root, shows) == null && tries++ < 25) AppHost.idle(10)
        var view: View = find(root, shows) ?: error("No row shows $text")
        while (view.parent !is RecyclerView) view = view.parent as View
        return view
    }
}
