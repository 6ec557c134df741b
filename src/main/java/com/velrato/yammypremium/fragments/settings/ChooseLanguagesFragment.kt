/*
 * A settings screen where a logged-in user either picks one app language from a single-choice list
 * or marks several languages in a multi-choice list, depending on a boolean argument. onStart
 * reads that argument and loads server data into one of two RecyclerView adapters, which
 * onViewCreated creates. The toolbar back button runs the matching save. A save fills the shared
 * `changes` map, which onStart resets, sends it to the server and leaves the screen only after the
 * server reports success. Load subscriptions are kept in loadDisposables and cleared together with
 * the view.
 */
package com.velrato.yammypremium.fragments.settings

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.view.isVisible
import androidx.recyclerview.widget.LinearLayoutManager
import com.amplitude.api.Amplitude
import com.pixplicity.easyprefs.library.Prefs
import com.velrato.yammypremium.R
import com.velrato.yammypremium.adapters.my_private_profile.GenericMultiChoiceDictionaryAdapter
import com.velrato.yammypremium.adapters.my_private_profile.GenericSingleChoiceDictionaryAdapter
import com.velrato.yammypremium.fragments.BaseFragment
import com.velrato.yammypremium.models.Language
import com.velrato.yammypremium.models.ModelsResponse
import com.velrato.yammypremium.models.Settings
import com.velrato.yammypremium.models.dictionary.Titleable
import com.velrato.yammypremium.network.LoginService
import com.velrato.yammypremium.network.YammyService
import com.velrato.yammypremium.util.amplitude.AmplEventParam
import com.velrato.yammypremium.util.amplitude.AmplUtil
import com.velrato.yammypremium.utils.LocaleManager
import com.velrato.yammypremium.utils.SharedPreferencesHelper
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.BiFunction
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.fragment_choose_languages.*

class ChooseLanguagesFragment : BaseFragment() {

    companion object {
        val LOG_TAG = "CHLangFrgmnt"

        /**
         * Prefs key under which a successful single-language save records that the user made the
         * change.
         */
        val LANGUAGE_CHANGED_BY = "LANGUAGE_CHANGED_BY"
        private val ARG_TYPE = "from_where"

        /**
         * Passing true opens single-choice mode for the user's own app language. Passing false
         * opens multi-choice mode.
         */
        fun newInstance(myLanguage: Boolean): ChooseLanguagesFragment {
            val newFragmentChooseLanguages = ChooseLanguagesFragment()
            val args = Bundle()
            args.putBoolean(ARG_TYPE, myLanguage)
            newFragmentChooseLanguages.arguments = args
            return newFragmentChooseLanguages
        }
    }

    private lateinit var singleChoiceAdatper: GenericSingleChoiceDictionaryAdapter<Language>
    private lateinit var multiChoiceAdatper: GenericMultiChoiceDictionaryAdapter<Titleable>

    // Field map sent to the server on save. It stays null until onStart, and each onStart replaces
    // it, so entries from an earlier visit are dropped.
    private var changes: HashMap<String, Any>? = null
    // Set from the argument only when the user is logged in. Otherwise it stays false, and the
    // back button takes the multi-language save path.
    private var isMyLanguage = false
    private var myLanguageId: Long? = null
    private val loadDisposables = CompositeDisposable()

    override fun onStart() {
        super.onStart()

        showTabs(false)

        // Nothing loads when logged out. Both lists then stay hidden, because they are made
        // visible only in the success callbacks.
        if (loginService.value.isLoggedIn()) {
            arguments?.let {
                isMyLanguage = it.getBoolean(ARG_TYPE)
                if (isMyLanguage) {
                    getMyLanguage() //single choice
                } else {
                    getMyLanguages() //multiple choice
                }
            }
        }

        changes = HashMap()
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        mainActivity?.let {
            it.setSupportActionBar(toolbar)
            it.supportActionBar?.title = null
        }
        changeFontInTextViewBold(toolbarTitle)

    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_choose_languages, container, false)
    }

    override fun onDestroyView() {
        loadDisposables.clear()
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The back button also saves. Navigation happens only in the success callbacks, so a
        // failed request is logged and the user stays on this screen.
        toolbarBack.setOnClickListener {
            if (isMyLanguage) {
                saveMyLanguage()
            } else {
                saveMyLanguages()
            }
        }

        // The click callbacks are empty, so selection state lives only inside the adapters and is
        // read back on save.
        singleChoiceAdatper = GenericSingleChoiceDictionaryAdapter{
        }
        rvSingleLanguages.layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        rvSingleLanguages.adapter = singleChoiceAdatper

        multiChoiceAdatper = GenericMultiChoiceDictionaryAdapter{
        }
        rvMultiLanguages.layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        rvMultiLanguages.adapter = multiChoiceAdatper
    }

    private fun getMyLanguages() {
        val singleLanguageView = yammyService.value.languagesObservable
        val languages = yammyService.value.languageListObservable

        // zip emits once both requests have answered. The first response holds the user's chosen
        // languages and the second holds the full list. If either request fails, the error lambda
        // runs and nothing is shown.
        loadDisposables.add(Observable.zip(
            singleLanguageView, languages,
            BiFunction<ModelsResponse<Language>, ModelsResponse<Language>, Pair<ModelsResponse<Language>, ModelsResponse<Language>>> { t1, t2 ->
                Pair(t1, t2)
            }).subscribeOn(Schedulers.newThread())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                rvMultiLanguages.isVisible = true
                // The full list fills the adapter first, so setActiveItems can then mark the
                // user's entries within it.
                multiChoiceAdatper.setList(it.second.data!!.toMutableList())
                multiChoiceAdatper.setActiveItems(it.first.data!!)
            },
                {
                    Log.d(javaClass.name, "Can't languagesObservable" + it.message)
                }))
    }


    private fun getMyLanguage() {
        loadDisposables.add(yammyService.value.languageListObservable
            .subscribeOn(Schedulers.newThread())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ languages ->

                rvSingleLanguages.isVisible = true

                languages.data?.let {

                    Log.d("LANG_CHANGE","getMyLanguage: "+it.joinToString { "[${it.id},${it.code}]" })

                    for (l in it) {
                        // Native titles are capitalized before display, which also makes them
                        // comparable with the name looked up below.
                        l.titleNative = "${l.titleNative}".capitalize()
                    }
                    singleChoiceAdatper.setList(it)

                    // The stored language code is used if there is one, and otherwise the system
                    // language. It is mapped to a display name and compared with titleNative,
                    // ignoring case. For example, a name of "Deutsch" matches an item whose title
                    // was "deutsch" before being capitalized to "Deutsch".
                    var lang = SharedPreferencesHelper.get(context, "language", "") as String
                    if (lang == "") {
                        lang = LocaleManager.getSystemLanguage(context)
                    }
                    lang = SettingsService().getLangName(lang)

                    // The first matching row becomes active. If no row matches, nothing is
                    // preselected.
                    for ((index, languageView) in singleChoiceAdatper.getList().withIndex()) {
                        if (lang.equals(languageView.titleNative, true)) {
                            singleChoiceAdatper.setActive(index)
                            break
                        }
                    }
                }
            },
                {
                    Log.d(javaClass.name, "Can't settingsObservable" + it.message)
                }))
    }

    private fun saveMyLanguage() {
        // This is null when no row is active. `changes` then stays empty, and the back button
        // simply returns.
        val language = (singleChoiceAdatper.getActiveItem())
        language?.let {
            // The locale is applied on the device before the request, so it changes even if the
            // server save later fails.
            LocaleManager.setNewLocale(requireContext(), it.code, "user_change")
            changes?.put("LanguageId", it.id)
            changes?.put("LanguageChangeBy", Settings.LanguageChangedBy.CHANGED_BY_USER)

            LocaleManager.setNewLocale(requireContext(), it.code, "user_change")
        }
        if (changes!!.size > 0) {
            yammyService.value.saveSettingsObservable(changes!!)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    Log.d("LANG_CHANGE","saveMyLanguage[${changes}]: " +
                            "${it.data} ${it.code} ${it.localized}");
                    Prefs.putInt(LANGUAGE_CHANGED_BY, Settings.LanguageChangedBy.CHANGED_BY_USER)

                    // `language` is non-null here because `changes` gets entries only inside the
                    // let block above.
                    AmplUtil.log("Main language change", Pair(AmplEventParam.language,language!!.code))

                    goBack()
                },
                    {
                        Log.d(javaClass.name, "Can't saveSettingsObservable" + it.message)
                    })
        } else {
            goBack()
        }
    }

    private fun saveMyLanguages() {
        val allLanguages = multiChoiceAdatper.getActiveItem()

        // Selected ids are sent as one string joined with ", ", for example ids 3 and 7 become "3,
        // 7". An empty selection sends an empty string.
        changes?.put("LanguageId", allLanguages.map { it.id }.joinToString())
        changes?.put("LanguageChangeBy", Settings.LanguageChangedBy.CHANGED_BY_USER)

         // Both keys were just put, so this branch runs whenever `changes` has been created by
         // onStart.
         if (changes!!.size > 0) {
            yammyService.value.addLanguageObservable2(changes!!)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    // The analytics event carries the same joined id string that was sent to the
                    // server.
                    val amplEventParams = arrayListOf<Pair<AmplEventParam, Any?>>(
                        Pair(AmplEventParam.language, changes!!.get("LanguageId")))

                    AmplUtil.log("Common languages change", *amplEventParams.toTypedArray())
                    goBack()

                    // This plain Amplitude event is logged after goBack is called, on the same
                    // success path.
                    Amplitude.getInstance().logEvent("Language add")

                },
                    {
                        Log.d(javaClass.name, "Can't addLanguageObservable2" + it.message)
                    })
        } else {
            goBack()
        }

    }

}
