package com.velrato.yammypremium.profile

import android.os.Looper
import android.view.View
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.velrato.yammypremium.activities.MainActivity
import com.velrato.yammypremium.fragments.home.Home
import com.velrato.yammypremium.fragments.main.edit_profile.NewUserPrivateFragment
import com.velrato.yammypremium.fragments.main.edit_profile.NewUserProfileFragment
import com.velrato.yammypremium.fragments.main.edit_profile.NewUserPublicFragment
import com.velrato.yammypremium.server.AppHost
import com.velrato.yammypremium.server.YammyServer
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** What the tests of another user's profile share: bob, opened from the Home grid by the signed-in user. */
object Profiles {

    /** bob: a full profile with a city, an about text, two photos, an interest and a linked VK account. */
    fun bob(server: YammyServer): YammyServer.Account = Home.user(server, "bob").apply {
        profile.addProperty("City", "Lisbon")
        profile.addProperty("InfoAbout", "I like hiking")
        profile.add("Photos", JsonArray().apply {
            for (n in 1..2) add(JsonObject().apply { addProperty("Id", id * 10 + n); addProperty("Url", "api/Media/${id * 10 + n}/") })
        })
        profile.add("Interests", JsonArray().apply {
            add(JsonObject().apply { addProperty("Id", 101); addProperty("Title", "Running"); addProperty("Group", "Sport") })
        })
        linked["VK"] = "vk-token"
    }

    /** Signs [me] in on Home and taps the grid's first person (there, the only other one). */
    fun open(server: YammyServer, me: YammyServer.Account): MainActivity {
        val main = Home.open(server, me)
        Home.cell(main, 0).performClick()
        AppHost.idle()
        return main
    }

    fun screen(main: MainActivity) = main.supportFragmentManager.fragments.filterIsInstance<NewUserProfileFragment>().last()

    fun publicPage(main: MainActivity): NewUserPublicFragment =
        screen(main).childFragmentManager.fragments.filterIsInstance<NewUserPublicFragment>().single()

    fun privatePage(main: MainActivity): NewUserPrivateFragment =
        screen(main).childFragmentManager.fragments.filterIsInstance<NewUserPrivateFragment>().single()

    /** Taps the view [id] under [root] and lets the requests finish. */
    fun tap(root: View, id: Int) {
        root.findViewById<View>(id).performClick()
        AppHost.idle()
    }

    /** Lets time pass on the main looper (the dialogs' one-second steps). */
    fun pause(millis: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))
}
