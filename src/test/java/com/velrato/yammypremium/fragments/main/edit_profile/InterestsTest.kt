/*
 * Checks, against a local test server, that picking Jazz in the Music group of my interests and
 * then going back stores just that interest and shows it under the group's row.
 */
package com.velrato.yammypremium.fragments.main.edit_profile

import android.view.View
import android.widget.TextView
import com.velrato.yammypremium.R
import com.velrato.yammypremium.fragments.main.edit_profile.Mine.page
import com.velrato.yammypremium.server.AppHost
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** My interests, chosen group by group. */
@RunWith(RobolectricTestRunner::class)
class InterestsTest {

    private val server = AppHost.startServer()

    @After
    fun stop() = server.stop()

    @Test
    fun anInterestChosenInItsGroupIsSavedAndShownInTheGroupsRow() {
        val (me, main) = Mine.signedIn(server)
        Mine.tap(Mine.profileTab(main).page<NewMyPublicFragment>().requireView(), R.id.layoutEditIntereses)
        Mine.tapText(Mine.top(main).requireView(), "Music")
        Mine.tapText((Mine.top(main) as FragmentEditMyInterestsVariants).requireView(), "Jazz")
        main.onBackPressed()
        AppHost.idle()
        // The server's profile keeps the interest ids, and only Jazz's id, 202, is there.
        assertEquals(listOf(202L), me.profile.getAsJsonArray("Interests").map { it.asJsonObject["Id"].asLong })
        val groups = (Mine.top(main) as FragmentEditMyInterests).requireView()
        // The group row is the parent of the Music label; its subTitle lists the interests chosen
        // in that group.
        val music = Mine.find(groups) { it is TextView && it.text.toString() == "Music" }!!.parent as View
        assertEquals("Jazz", Mine.text(music, R.id.subTitle))
    }
}
