/*
 * Drives the debug dialog list's API switcher against the test server. A signed-in home screen
 * swaps in AllDialogsList, and its change button opens ApiChangerDialogFragment. Choosing the
 * second row must store TEST_API, clear the stored access token and, once the dialog is dismissed,
 * start SplashActivity in a cleared task. AppHost.idle() follows each step, so fragment
 * transactions and posted work finish before the next assertion reads views or preferences.
 */
package com.velrato.yammypremium.fragments

import android.content.Context
import android.content.Intent
import android.widget.Button
import android.widget.RadioButton
import androidx.recyclerview.widget.RecyclerView
import com.velrato.yammypremium.R
import com.velrato.yammypremium.activities.SplashActivity
import com.velrato.yammypremium.dialog.ApiChangerDialogFragment
import com.velrato.yammypremium.dialog.BASE_API
import com.velrato.yammypremium.dialog.TEST_API
import com.velrato.yammypremium.fragments.home.Home
import com.velrato.yammypremium.server.AppHost
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The debug dialog list's API switcher (the list has no opener in the app: the test opens it). */
@RunWith(RobolectricTestRunner::class)
class DebugDialogsTest {

    /**
     * JUnit builds a new instance for each test method, so each test gets its own server.
     */
    private val server = AppHost.startServer()

    @Test
    fun choosingAnAddressStoresItSignsOutAndRestartsTheApp() {
        val app = RuntimeEnvironment.getApplication()
        val api = app.getSharedPreferences("api_shared_preferences", Context.MODE_PRIVATE)
        // This is the value current_api holds before the test changes anything. If the key is
        // absent, the label template below yields "BASE URL: null".
        val standIn = api.getString("current_api", null)
        val main = Home.open(server, Home.user(server, "ann"))
        // The list is put straight into the home activity, and idle() lets that transaction commit
        // before changeApi is looked up.
        main.hardReplaceFragment(AllDialogsList.newInstance())
        AppHost.idle()
        val change = main.findViewById<Button>(R.id.changeApi)
        assertEquals("BASE URL: $standIn", change.text.toString())
        change.performClick()
        AppHost.idle()

        // A missing tag or a fragment of another type makes this cast throw, so the test fails
        // here rather than later.
        val dialog = main.supportFragmentManager.findFragmentByTag("ChangeApiDialog") as ApiChangerDialogFragment
        val list = dialog.requireView().findViewById<RecyclerView>(R.id.apiList)
        // Row children are read in layout order, which the next assertion requires to be BASE_API
        // then TEST_API.
        val rows = (0 until list.childCount).map { list.getChildAt(it).findViewById<RadioButton>(R.id.apiRadio) }
        assertEquals(listOf(BASE_API, TEST_API), rows.map { it.text.toString() })
        // No row starts checked, so the click on the second row is the only selection.
        assertFalse(rows.any { it.isChecked })
        rows[1].performClick()
        AppHost.idle()
        assertEquals(TEST_API, api.getString("current_api", null))
        // Choosing an address signs the user out right away: the token in the PREF file is gone
        // before the dialog closes.
        assertNull(app.getSharedPreferences("PREF", Context.MODE_PRIVATE).getString("access_token", null))

        // Closing the switcher restarts the app from its launcher screen, in a new task.
        dialog.dismiss()
        AppHost.idle()
        // Reads the next intent that main started and removes it from the shadow's record.
        val restart = shadowOf(main).nextStartedActivity
        assertEquals(SplashActivity::class.java.name, restart.component!!.className)
        // CLEAR_TASK is tested as a single bit, so any other flags on the intent do not affect the
        // check.
        assertTrue(restart.flags and Intent.FLAG_ACTIVITY_CLEAR_TASK != 0)
    }
}
