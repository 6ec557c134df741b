/*
 * Tests the app's network interceptors against the local server. The first test starts
 * MainActivity with a stored token the server does not know. It checks that the session and the
 * cached public profile are wiped and that RegistrationActivity is started as a new task. The
 * second test fills two static caches, HotPageFragment.currentStep and
 * ActivityLineTopFragment.activeProfiles, then calls services taken from the app's Kodein
 * container. Only a public-profile update or a login may clear those caches.
 */
package com.velrato.yammypremium.login

import android.content.Context
import android.content.Intent
import com.github.salomonbrys.kodein.instance
import com.pixplicity.easyprefs.library.Prefs
import com.velrato.yammypremium.App
import com.velrato.yammypremium.activities.MainActivity
import com.velrato.yammypremium.activities.RegistrationActivity
import com.velrato.yammypremium.fragments.HotPageFragment
import com.velrato.yammypremium.fragments.activity_line.ActivityLineTopFragment
import com.velrato.yammypremium.fragments.home.Home
import com.velrato.yammypremium.models.ActivityLineTopItem
import com.velrato.yammypremium.network.YammyPublicService
import com.velrato.yammypremium.network.YammyService
import com.velrato.yammypremium.server.AppHost
import com.velrato.yammypremium.server.signIn
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The session guard (TokenInterceptor) and the caches reset after some calls (CacheResetInterceptor). */
@RunWith(RobolectricTestRunner::class)
class SessionGuardTest {

    private val server = AppHost.startServer()
    private val app = RuntimeEnvironment.getApplication()

    @After
    fun stop() = server.stop()

    /**
     * The token is written where the app keeps its session, the same file and key that Auth.token
     * reads; commit() writes it synchronously before any activity starts.
     */
    private fun session(token: String) = app.getSharedPreferences("PREF", Context.MODE_PRIVATE).edit().putString("access_token", token).commit()

    @Test
    fun aSessionTheServerNoLongerKnowsLogsOutAndOpensRegistration() {
        // ann exists, but "expired" is not a token the server issued to her.
        Home.user(server, "ann")
        session("expired")
        Prefs.putString("my_profile_public", "{}")
        Robolectric.buildActivity(MainActivity::class.java).setup()
        AppHost.idle()

        assertNull(Auth.token())
        assertEquals("", Prefs.getString("my_profile_public", ""))
        val registration = Auth.started(RegistrationActivity::class.java)!!
        // The flag is tested bitwise because other flags may be set along with
        // FLAG_ACTIVITY_NEW_TASK.
        assertTrue(registration.flags and Intent.FLAG_ACTIVITY_NEW_TASK != 0)
    }

    @Test
    fun theHotPageAndTopCachesResetAfterSignInAndProfileUpdatesOnly() {
        // This signs in on the server directly, without the UI, and stores the returned
        // AccessToken as the session.
        session(server.signIn(Home.user(server, "ann")).get("AccessToken").asString)
        val service: YammyService = (app as App).instance()
        val public: YammyPublicService = (app as App).instance()
        fun cache() {
            HotPageFragment.currentStep = 3
            ActivityLineTopFragment.activeProfiles = mutableListOf(ActivityLineTopItem())
        }
        // A reset means the step is back at 0 and the list is empty; the !! fails the test if the
        // list was set to null instead of emptied.
        fun reset() = HotPageFragment.currentStep == 0 && ActivityLineTopFragment.activeProfiles!!.isEmpty()

        cache()
        // A profile read and a location update are the calls that must leave both caches as they
        // were.
        service.getPublicProfileInfoObservable(0, 0).blockingFirst()
        service.updateMyLocationObservable(52.52, 13.405).blockingFirst()
        assertFalse(reset())
        service.updateMyPublicProfileObservable(hashMapOf<String, Any>("City" to "Berlin")).blockingFirst()
        assertTrue(reset())

        cache()
        // The login goes through YammyPublicService, the unauthenticated service, and must still
        // reset the caches.
        public.loginObservable("Native", "ann", "secret1").blockingFirst()
        assertTrue(reset())
    }
}
