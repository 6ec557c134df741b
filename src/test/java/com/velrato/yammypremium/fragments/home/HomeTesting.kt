package com.velrato.yammypremium.fragments.home

import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.JsonObject
import com.pixplicity.easyprefs.library.Prefs
import com.velrato.yammypremium.R
import com.velrato.yammypremium.activities.MainActivity
import com.velrato.yammypremium.server.AppHost
import com.velrato.yammypremium.server.YammyServer
import com.velrato.yammypremium.server.createAccount
import com.velrato.yammypremium.utils.SharedPreferencesHelper
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowSystemClock
import java.time.Duration

/** What the main-screen and Home tests share: people with a full profile, a user signed in on Home, the grid. */
object Home {

    /** A user with a full profile (birth date, the Gender dictionary's id) and, unless told, a primary photo. */
    fun user(server: YammyServer, name: String, gender: Int = 1, photo: Boolean = true): YammyServer.Account =
        server.createAccount(name, "secret1").apply {
            profile.addProperty("BirthDate", 631152000L)
            profile.addProperty("GenderId", gender)
            if (photo) {
                profile.add("PrimaryPhoto", JsonObject().apply { addProperty("Id", id); addProperty("Url", "api/Media/$id/") })
                profile.addProperty("HasPrimaryPhoto", true)
            }
        }

    fun people(server: YammyServer, count: Int) = (1..count).map { user(server, "p$it") }

    /**
     * Signs the user in as a returning one (the location was asked before; the tutorial seen unless
     * told), more than 5 minutes after boot as on a device; MainActivity opens on Home.
     */
    fun open(server: YammyServer, me: YammyServer.Account, tutorialSeen: Boolean = true, intent: Intent? = null): MainActivity {
        ShadowSystemClock.advanceBy(Duration.ofMinutes(6))
        SharedPreferencesHelper.put(RuntimeEnvironment.getApplication(), "allow_geo", 1)
        Prefs.putBoolean("first_home_screen", tutorialSeen)
        return AppHost.signedIn(server, me, intent)
    }

    fun current(main: MainActivity) = main.supportFragmentManager.findFragmentById(R.id.placeholder)

    fun grid(main: MainActivity): RecyclerView = main.findViewById(R.id.recyclerView)

    /** The grid's item at an adapter position (once loaded), scrolled into view. */
    fun cell(main: MainActivity, position: Int): View {
        AppHost.await { (grid(main).adapter?.itemCount ?: 0) > position }
        grid(main).scrollToPosition(position)
        AppHost.idle(5)
        return grid(main).findViewHolderForAdapterPosition(position)!!.itemView
    }

    /** The names on the grid's profile cells now laid out. */
    fun names(main: MainActivity): List<String> {
        val grid = grid(main)
        return (0 until grid.childCount).mapNotNull { grid.getChildAt(it).findViewById<TextView>(R.id.tvUserName)?.text?.toString() }
    }

    /** The first view under root that passes test. */
    fun find(root: View, test: (View) -> Boolean): View? {
        if (test(root)) return root
        if (root is ViewGroup) for (i in 0 until root.childCount) find(root.getChildAt(i), test)?.let { return it }
        return null
    }
}
