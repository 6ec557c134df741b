// The README's start command (not a test): runs the app under Robolectric against the backend
// stand-in, from the launcher, and prints where it gets and what is on the screen.
// mvn -B test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
package com.velrato.yammypremium.server

import android.app.Activity
import com.velrato.yammypremium.activities.SplashActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class StartApp {

    @Test
    fun start() {
        val server = AppHost.startServer()
        try {
            var activity: Activity = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
            println("== ${activity.javaClass.simpleName}")
            while (true) {
                activity = AppHost.follow<Activity>(activity) ?: break
                AppHost.idle()
                println("== ${activity.javaClass.simpleName} ${AppHost.fragments(activity)}")
                println(AppHost.texts(activity).joinToString("\n") { "   $it" })
            }
            println("== requests: ${server.log}")
        } finally {
            server.stop()
        }
    }
}
