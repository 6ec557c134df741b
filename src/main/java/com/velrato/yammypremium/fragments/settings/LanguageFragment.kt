/*
 * Shows a language settings screen with the user's current language and a list of languages from
 * the service, each of which can be deleted. When the fragment starts and the user is logged in,
 * getInfo loads the list on a new thread, fills the adapter on the main thread, and labels the
 * current language. A delete from the adapter's callback sends a request and reloads through
 * getInfo when it succeeds. Both subscriptions are kept in fields and disposed in onDestroy.
 */
package com.velrato.yammypremium.fragments.settings

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.velrato.yammypremium.R
import com.velrato.yammypremium.adapters.NotTranslatedAdapter
import com.velrato.yammypremium.fragments.BaseFragment
import com.velrato.yammypremium.utils.LocaleManager
import com.velrato.yammypremium.utils.SharedPreferencesHelper
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

class LanguageFragment : BaseFragment() {

    /**
     * Subscription of the most recent getInfo request; each call replaces it.
     */
    private var disposable: Disposable? = null
    /**
     * Subscription of the most recent delete request.
     */
    private var disposable2: Disposable? = null
    /**
     * Created in onViewCreated, which runs before onStart, so getInfo can use it.
     */
    private lateinit var notTranslatedAdapter: NotTranslatedAdapter

    override fun onStart() {
        super.onStart()
        showTabs(false)
        // When logged out, the list stays empty and the myLanguage label is never set.
        if (loginService.value.isLoggedIn) {
            getInfo()
        }
    }

    private fun setupFonts() {
        changeFontInTextViewBold(requireView().findViewById(R.id.toolbarTitle))
        changeFontInTextView(requireView().findViewById(R.id.text))
        changeFontInTextView(requireView().findViewById(R.id.text2))
        changeFontInTextView(requireView().findViewById(R.id.text3))
        changeFontInTextView(requireView().findViewById(R.id.text4))
        changeFontInTextView(requireView().findViewById(R.id.myLanguage))
        changeFontInTextView(requireView().findViewById(R.id.changeLanguage))
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        mainActivity?.setSupportActionBar(mainActivity?.findViewById(R.id.toolbar))
        mainActivity?.supportActionBar?.title = null

        requireView().findViewById<LinearLayout>(R.id.toolbarBack).setOnClickListener {
            goBack()
        }
        setupFonts()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_languages, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<RecyclerView>(R.id.rvLanguages).layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
        // The adapter hands back the id of the row whose language should be deleted.
        notTranslatedAdapter = NotTranslatedAdapter { langId -> deleteLanguage(langId) }
        requireView().findViewById<RecyclerView>(R.id.rvLanguages).adapter = notTranslatedAdapter
        // The current-language row opens the chooser with true, and the add row opens it with
        // false.
        requireView().findViewById<LinearLayout>(R.id.layoutMyLanguage).setOnClickListener { replaceFragment(ChooseLanguagesFragment.newInstance(true), true) }
        requireView().findViewById<LinearLayout>(R.id.layoutAdd).setOnClickListener { replaceFragment(ChooseLanguagesFragment.newInstance(false), true) }
    }

    private fun getInfo() {
        disposable = yammyService.value.languagesObservable
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    // A null data field clears the list instead of leaving old rows.
                    notTranslatedAdapter.setList(it.data ?: emptyList())
                }, {
                    Log.d(javaClass.name, "Can't settingsObservable" + it.message)
                })

        // No saved language: fall back to the device language
        var s = SharedPreferencesHelper.get(context, "language", "")
        if (s == "") {
            s = LocaleManager.getSystemLanguage(context)
        }
        // The stored value, or the device language, is shown as a name through getLangName.
        requireView().findViewById<TextView>(R.id.myLanguage).text = SettingsService().getLangName(s)
    }


    private fun deleteLanguage(langId: Long) {
        disposable2 = yammyService.value.deleteLanguageObservable(langId)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                  // Reloads both the list and the label so the screen reflects the deletion.
                  getInfo()
                }, {
                    Log.d(javaClass.name, "Can't deleteLanguageObservable" + it.message)
                })
    }

    /**
     * Disposing stops pending results from reaching the adapter or view after the fragment is
     * destroyed.
     */
    override fun onDestroy() {
        super.onDestroy()
        disposable?.dispose()
        disposable2?.dispose()
    }
}
