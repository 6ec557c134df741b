/*
 * Shows an about-the-app screen with fixed texts and four link rows, each of which logs an
 * analytics tap and opens a web page through an ACTION_VIEW intent. The page language comes from
 * langCode, which onViewCreated seeds from LocaleManager's locale and then replaces with the code
 * from the settings stream when that stream emits. onActivityCreated runs after onViewCreated and
 * sets up the toolbar and fonts on the inflated view. onDestroyView disposes the settings
 * subscription so its callback stops once the view is gone.
 */
package com.velrato.yammypremium.fragments.settings

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import com.amplitude.api.Amplitude
import com.velrato.yammypremium.R
import com.velrato.yammypremium.fragments.BaseFragment
import com.velrato.yammypremium.utils.LocaleManager
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import org.json.JSONException
import org.json.JSONObject

class AboutAppFragment : BaseFragment() {
    var langCode : String? = null
    private var settingsDisposable: Disposable? = null

    override fun onStart() {
        super.onStart()
        // The tab bar is hidden each time this screen starts, through the base class.
        showTabs(false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Requires getMainActivity() to be non-null with a support action bar afterwards; the
        // screen's own toolbar becomes that action bar, and its built-in title is cleared.
        getMainActivity()!!.setSupportActionBar(requireView().findViewById(R.id.toolbar))
        getMainActivity()!!.supportActionBar!!.setTitle(null)

        requireView().findViewById<LinearLayout>(R.id.toolbarBack).setOnClickListener { goBack() }

        val toolbarTitle = requireView().findViewById<TextView>(R.id.toolbarTitle)
        // The title gets the bold font, and the seven body texts get the regular one.
        changeFontInTextViewBold(toolbarTitle)

        val text1 = requireView().findViewById<TextView>(R.id.text)
        changeFontInTextView(text1)

        val text2 = requireView().findViewById<TextView>(R.id.text2)
        changeFontInTextView(text2)

        val text3 = requireView().findViewById<TextView>(R.id.text3)
        changeFontInTextView(text3)

        val text4 = requireView().findViewById<TextView>(R.id.text4)
        changeFontInTextView(text4)

        val text5 = requireView().findViewById<TextView>(R.id.text5)
        changeFontInTextView(text5)

        val text6 = requireView().findViewById<TextView>(R.id.text6)
        changeFontInTextView(text6)

        val text7 = requireView().findViewById<TextView>(R.id.text7)
        changeFontInTextView(text7)
    }


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? = inflater.inflate(
        R.layout.fragment_about_app,
        container,
        false
    )

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val lang = LocaleManager.getLocale(context)
        langCode = lang.language

        // Work is subscribed on a new thread, but results are observed on the main thread, so
        // langCode is written on the same thread the click handlers read it from. A missing data
        // or language object trips the !! inside onNext, which RxJava 2 routes to the error
        // lambda. In either failure case only a log line is written, and langCode keeps the locale
        // value.
        settingsDisposable = yammyService.value.settingsObservable
            .subscribeOn(Schedulers.newThread())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                langCode = it.data!!.language!!.code
            }, {
                Log.d("${javaClass.name}", "Can't settingsObservable" + it.message)
            })

        val buildVersionText = requireView().findViewById<TextView>(R.id.text4)
        // The build label is a fixed string set here, replacing whatever text4 shows from the
        // layout.
        buildVersionText.text = "Standard: 3.2.02"

        requireView().findViewById<LinearLayout>(R.id.firstLayout).setOnClickListener {

            // Each row handler follows the same steps: record the link name as a user property,
            // log the shared tap event, then open its string-resource URL with the language
            // appended.
            val eventPropertiesForService = JSONObject()
            try {
                eventPropertiesForService.put("link_name", "О сервисе")
            } catch (e: JSONException) {
                e.printStackTrace()
                System.err.println("Invalid JSON")
            }
            Amplitude.getInstance().setUserProperties(eventPropertiesForService)
            Amplitude.getInstance().logEvent("About app link tap")

            val url = getString(R.string.about_first_link)
            val i = Intent(Intent.ACTION_VIEW, Uri.parse(addLangParam(url)))
            startActivity(i)
        }
        requireView().findViewById<LinearLayout>(R.id.secondLayout).setOnClickListener {

            val eventPropertiesForPrivacy = JSONObject()
            try {
                eventPropertiesForPrivacy.put(
                    "link_name",
                    "Политика конфиденциальности"
                )
            } catch (e: JSONException) {
                e.printStackTrace()
                System.err.println("Invalid JSON")
            }
            Amplitude.getInstance().setUserProperties(eventPropertiesForPrivacy)
            Amplitude.getInstance().logEvent("About app link tap")

            val url = getString(R.string.about_second_link)
            val i = Intent(Intent.ACTION_VIEW, Uri.parse(addLangParam(url)))
            startActivity(i)
        }
        requireView().findViewById<LinearLayout>(R.id.thirdLayout).setOnClickListener {

            val eventPropertiesForBenefits = JSONObject()
            try {
                eventPropertiesForBenefits.put(
                    "link_name",
                    "Преимущества"
                )
            } catch (e: JSONException) {
                e.printStackTrace()
                System.err.println("Invalid JSON")
            }
            Amplitude.getInstance().setUserProperties(eventPropertiesForBenefits)
            Amplitude.getInstance().logEvent("About app link tap")

            val url = getString(R.string.about_third_link)
            val i = Intent(Intent.ACTION_VIEW, Uri.parse(addLangParam(url)))
            startActivity(i)
        }
        requireView().findViewById<LinearLayout>(R.id.fourthLayout).setOnClickListener {

            val eventPropertiesForFourthLink = JSONObject()
            try {
                eventPropertiesForFourthLink.put(
                    "link_name",
                    "Условия обслуживания"
                )
            } catch (e: JSONException) {
                e.printStackTrace()
                System.err.println("Invalid JSON")
            }
            Amplitude.getInstance().setUserProperties(eventPropertiesForFourthLink)
            Amplitude.getInstance().logEvent("About app link tap")

            val url = getString(R.string.about_fourth_link)
            val i = Intent(Intent.ACTION_VIEW, Uri.parse(addLangParam(url)))
            startActivity(i)
        }
    }

    /**
     * Appends the language as a query parameter, so a url U with langCode en becomes U?lang=en;
     * the value used is whatever langCode holds at tap time.
     */
    private fun addLangParam(url: String): String =
        "$url?lang=$langCode"

    override fun onDestroyView() {
        // Disposing before super and clearing the field ends the settings subscription along with
        // the view, and a recreated view starts a fresh subscription in onViewCreated.
        settingsDisposable?.dispose()
        settingsDisposable = null
        super.onDestroyView()
    }
}
