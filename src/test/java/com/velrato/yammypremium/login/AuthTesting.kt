package com.velrato.yammypremium.login

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.DatePicker
import android.widget.EditText
import android.widget.RadioGroup
import android.widget.TextView
import com.velrato.yammypremium.R
import com.velrato.yammypremium.activities.MainActivity
import com.velrato.yammypremium.activities.RegistrationActivity
import com.velrato.yammypremium.activities.SplashActivity
import com.velrato.yammypremium.server.AppHost
import com.velrato.yammypremium.server.YammyServer
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.ByteArrayInputStream

/** What the sign-in, sign-up and reset tests share: the registration screen, its links into MainActivity, typing and tapping. */
object Auth {

    private val app get() = RuntimeEnvironment.getApplication()

    /** RegistrationActivity as the launch screen starts it. */
    fun registration(): ActivityController<RegistrationActivity> {
        Robolectric.buildActivity(SplashActivity::class.java).setup()
        return Robolectric.buildActivity(RegistrationActivity::class.java, started(RegistrationActivity::class.java)).setup()
    }

    fun type(root: View, id: Int, text: String) = root.findViewById<EditText>(id).setText(text)

    fun tap(root: View, id: Int) = tap(root.findViewById(id))

    fun tap(view: View) {
        view.performClick()
        AppHost.idle()
    }

    fun root(activity: Activity): View = activity.window.decorView

    /** The next activity the app started of that class (any started before it are passed over). */
    fun started(cls: Class<*>): Intent? {
        while (true) {
            val intent = shadowOf(app).nextStartedActivity ?: return null
            if (intent.component?.className == cls.name) return intent
        }
    }

    /** MainActivity as the app started it. */
    fun main(): MainActivity {
        val main = Robolectric.buildActivity(MainActivity::class.java, started(MainActivity::class.java)!!).setup().get()
        AppHost.idle()
        return main
    }

    /** Taps a link of the registration screen and returns the MainActivity it opens. */
    fun open(registration: Activity, link: Int): MainActivity {
        tap(root(registration), link)
        return main()
    }

    fun screen(main: MainActivity) = main.supportFragmentManager.findFragmentById(R.id.placeholder)!!

    fun toast(): String? = ShadowToast.getTextOfLatestToast()

    fun dialog(): Dialog = ShadowDialog.getLatestDialog()

    fun dialogText(id: Int): String = dialog().findViewById<TextView>(id).text.toString()

    /** The session the app keeps (SharedPreferencesHelper's file). */
    fun token(): String? = app.getSharedPreferences("PREF", Context.MODE_PRIVATE).getString("access_token", null)

    fun flag(name: String): Boolean = app.getSharedPreferences("PREF", Context.MODE_PRIVATE).getBoolean(name, false)

    /** The code the server sent under [key], as its SMS or mail gateway prints it. */
    fun code(server: YammyServer, key: String) = server.codes[key]!!.first

    /** Types a 4-digit code into the boxes etOne..etFour. */
    fun typeCode(root: View, code: String) =
        listOf(R.id.etOne, R.id.etTwo, R.id.etThree, R.id.etFour).forEachIndexed { i, id -> type(root, id, code[i].toString()) }

    /** Registration steps 2 to 5: a name, a birthday in 1990, man and a city, a photo from the gallery; it stops on step 6. */
    fun fillSteps(registration: RegistrationActivity, name: String) {
        val root = root(registration)
        tap(root, R.id.regCreateAccountButton)
        type(root, R.id.regNameEditText, name)
        tap(root, R.id.regNameNext)
        root.findViewById<DatePicker>(R.id.regBirthdayPicker).updateDate(1990, 4, 7)
        tap(root, R.id.regBirthdayNext)
        root.findViewById<RadioGroup>(R.id.regGenderGroup).check(R.id.regGenderMale)
        type(root, R.id.regCityEditText, "Berlin")
        tap(root, R.id.regGenderNext)
        tap(root, R.id.regChoosePhoto)
        val photo = Uri.parse("content://media/external/images/media/1")
        shadowOf(app.contentResolver).registerInputStream(photo, ByteArrayInputStream(byteArrayOf(1, 2, 3)))
        val pick = shadowOf(registration).nextStartedActivityForResult
        shadowOf(registration).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(photo))
        tap(root, R.id.regPhotoNext)
    }
}
