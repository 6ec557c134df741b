package com.velrato.yammypremium.activities

import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.velrato.yammypremium.R
import com.velrato.yammypremium.dialog.yamax.MaintenanceDialog
import com.velrato.yammypremium.fragments.home.Home
import com.velrato.yammypremium.server.AppHost
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** A failed answer (status false, 500, 400) or a failed call raises the maintenance dialog, one at a time. */
@RunWith(RobolectricTestRunner::class)
class MaintenanceTest {

    private val server = AppHost.startServer()

    private fun dialogs(main: MainActivity) = main.supportFragmentManager.fragments.filterIsInstance<MaintenanceDialog>()

    /** An in-app push: MainActivity refreshes the badges. */
    private fun push(main: MainActivity) {
        LocalBroadcastManager.getInstance(main).sendBroadcast(Intent("custom-event-name").putExtra("EventType", "14"))
        AppHost.idle()
    }

    @Test
    fun a500AnswerRaisesOneDialogUntilItIsClosed() {
        server.route("api/Profiles/View2") { server.fail(500, "Down") }
        server.route("api/ActivityLine/Stats") { server.fail(500, "Down") }
        // Both the profile and the badges fail at the start: one dialog.
        val main = Home.open(server, Home.user(server, "ann"))
        assertEquals(1, dialogs(main).size)
        // No profile was saved: no tab opens the screens that read it.
        assertEquals(View.GONE, main.bottomTabs!!.visibility)
        val dialog = dialogs(main)[0].requireView()
        assertEquals(main.getString(R.string.maintenance_text), dialog.findViewById<TextView>(R.id.subtitle).text.toString())
        push(main)
        assertEquals(1, dialogs(main).size)

        dialog.findViewById<View>(R.id.action).performClick()
        AppHost.idle()
        assertEquals(0, dialogs(main).size)
        push(main)
        assertEquals(1, dialogs(main).size)
    }

    @Test
    fun anUnreachableServerRaisesIt() {
        val ann = Home.user(server, "ann")
        server.stop()
        val main = Home.open(server, ann)
        assertEquals(1, dialogs(main).size)
    }

    @Test
    fun theDialogComesBackWhenItsScreenIsRecreated() {
        val host = Robolectric.buildActivity(FragmentActivity::class.java).setup()
        MaintenanceDialog().show(host.get().supportFragmentManager, "MaintenanceDialog")
        AppHost.idle()
        // As on a rotation: the fragment manager makes the dialog anew.
        host.recreate()
        AppHost.idle()
        assertEquals(1, host.get().supportFragmentManager.fragments.filterIsInstance<MaintenanceDialog>().size)
    }
}
