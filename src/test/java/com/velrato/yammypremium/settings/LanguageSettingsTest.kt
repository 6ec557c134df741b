/*
 * Robolectric tests of the language screens, reached from Settings through Account preferences and
 * the translator row. They check three things. Picking an app language changes the activity's
 * locale, is saved on the server and is applied by a newly built App. A failed save still changes
 * the locale but keeps the chooser open. Translator languages are added several at a time and
 * removed one tap each.
 */
package com.velrato.yammypremium.settings

import android.content.Context
import android.content.ContextWrapper
import android.widget.TextView
import com.velrato.yammypremium.App
import com.velrato.yammypremium.R
import com.velrato.yammypremium.activities.MainActivity
import com.velrato.yammypremium.fragments.settings.ChooseLanguagesFragment
import com.velrato.yammypremium.fragments.settings.LanguageFragment
import com.velrato.yammypremium.server.AppHost
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.util.Locale

/** The app language (applied at once and at the next start, then saved) and the translator languages. */
@RunWith(RobolectricTestRunner::class)
class LanguageSettingsTest {

    private val server = AppHost.startServer()
    private val ann = Settings.user(server, "ann")

    /**
     * Resets the JVM-wide default locale after each test, so a language picked here does not leak
     * into later tests in the same JVM.
     */
    @After
    fun english() = Locale.setDefault(Locale.ENGLISH)

    private fun languages(): MainActivity {
        val main = Settings.open(server, ann)
        Settings.tap(main, R.id.accountPreferences)
        Settings.tap(main, R.id.translator)
        return main
    }

    private fun tapRow(main: MainActivity, text: String) {
        Settings.row(main, text).performClick()
        AppHost.idle()
    }

    @Test
    fun theChosenAppLanguageIsAppliedAtOnceAndAtTheNextStartAndSaved() {
        val main = languages()
        Settings.tap(main, R.id.layoutMyLanguage)
        tapRow(main, "Deutsch")
        Settings.tap(main, R.id.toolbarBack)
        assertTrue(Settings.top(main) is LanguageFragment)
        assertEquals("Deutsch", Settings.top(main).requireView().findViewById<TextView>(R.id.myLanguage).text.toString())
        // Deutsch is saved as id 3; the translator test below likewise expects 3 for Deutsch, 4
        // for français and 2 for русский.
        assertEquals(3L, ann.settings.get("LanguageId").asLong)
        assertEquals(1, ann.settings.get("LanguageChangeBy").asInt)
        assertEquals("de", main.resources.configuration.locale.language)
        // The next start: App.attachBaseContext applies the saved language to the new process.
        val next = App()
        // attachBaseContext is protected in ContextWrapper, so it is called by reflection with the
        // Robolectric application's base context, as the system would for a new process.
        ContextWrapper::class.java.getDeclaredMethod("attachBaseContext", Context::class.java)
            .apply { isAccessible = true }.invoke(next, RuntimeEnvironment.getApplication().baseContext)
        assertEquals("de", next.resources.configuration.locales[0].language)
    }

    @Test
    fun theLanguageChangesOnTheDeviceEvenWhenTheSaveFailsAndTheScreenStays() {
        val main = languages()
        Settings.tap(main, R.id.layoutMyLanguage)
        tapRow(main, "Français")
        server.stop()
        Settings.tap(main, R.id.toolbarBack)
        assertTrue(Settings.top(main) is ChooseLanguagesFragment)
        assertEquals("fr", main.resources.configuration.locale.language)
        // The save never reached the server, so the account has no LanguageId and Gson's get
        // returns null.
        assertNull(ann.settings.get("LanguageId"))
    }

    @Test
    fun translatorLanguagesAreAddedTogetherAndRemovedOneByOne() {
        ann.languages.add(2L)
        val main = languages()
        assertTrue(Settings.text(Settings.top(main).requireView(), "русский") != null)
        Settings.tap(main, R.id.layoutAdd)
        tapRow(main, "Deutsch")
        tapRow(main, "français")
        Settings.tap(main, R.id.toolbarBack)
        assertTrue(Settings.top(main) is LanguageFragment)
        assertEquals(setOf(2L, 3L, 4L), ann.languages.toSet())
        // On the translator list a tap on a language row removes it: {2, 3, 4} becomes {2, 4}, and
        // Deutsch is no longer shown.
        tapRow(main, "Deutsch")
        assertEquals(setOf(2L, 4L), ann.languages.toSet())
        assertNull(Settings.text(Settings.top(main).requireView(), "Deutsch"))
        assertTrue(Settings.text(Settings.top(main).requireView(), "français") != null)
    }
}
