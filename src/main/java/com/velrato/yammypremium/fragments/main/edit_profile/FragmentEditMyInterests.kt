/*
 * Shows the user's interest groups for editing and opens a variants screen for the chosen group.
 * When the view is created, the stored public profile is read from preferences and translated to
 * the device language. On each start, if the user is logged in, the interest list is fetched from
 * the service. The fetched groups fill the adapter, and the translated profile's interests become
 * its selected set. Only one subscription is held at a time: it is replaced on each fetch and
 * disposed on stop.
 */
package com.velrato.yammypremium.fragments.main.edit_profile

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.pixplicity.easyprefs.library.Prefs
import com.velrato.yammypremium.App
import com.velrato.yammypremium.R
import com.velrato.yammypremium.adapters.my_public_profile.MyInterestGroupAdapter
import com.velrato.yammypremium.fragments.BaseFragment
import com.velrato.yammypremium.models.PublicProfile
import com.velrato.yammypremium.network.LoginService
import com.velrato.yammypremium.network.YammyService
import com.velrato.yammypremium.service.ProfileService
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.fragment_edit_my_interests.view.*

class FragmentEditMyInterests : BaseFragment()  {

    companion object {
    }

    private lateinit var adapter: MyInterestGroupAdapter
    private var profile: PublicProfile? = null
    private var disposable: Disposable? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_edit_my_interests, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Key "my_profile_public" holds the profile as JSON; the result is typed non-null and
        // passed straight to translate, so it must be present.
        val storedProfile: PublicProfile = Gson().fromJson(Prefs.getString("my_profile_public", null), PublicProfile::class.java)

        // Only the language code is used, e.g. "de" from a de_DE locale, as the translation key.
        val locale = App.applicationContext!!.resources.configuration.locale
        val languageKey = locale.language
        profile = ProfileService.translate(storedProfile, languageKey)

        requireView().rvInterests.layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
        // A tapped group passes its title and id to the variants screen, whose newInstance takes
        // them in id, title order.
        adapter = MyInterestGroupAdapter { title, id ->

            replaceFragment(FragmentEditMyInterestsVariants.newInstance(id, title), true)
        }
        requireView().rvInterests.adapter = adapter
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        getMainActivity()!!.setSupportActionBar(requireView().toolbar)
        getMainActivity()!!.supportActionBar!!.setTitle(null)

        requireView().toolbarPublicLeft.setOnClickListener {
            goBack()
        }
    }

    override fun onStart() {
        super.onStart()

        showTabs(false)
        hideKeyboard()

        if (getLoginService().value.isLoggedIn) {
            getInfo()
        }

        requireView().toolbarTitle.changeFontInTextViewBold()
        requireView().text2.changeFontInTextView()
    }

    override fun onStop() {
        disposable?.dispose()
        super.onStop()
    }

    private fun getInfo() {
        // Disposing first keeps repeated onStart calls from leaving two live requests feeding the
        // adapter.
        disposable?.dispose()
        disposable = getYammyService().value.interestListObservable
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ data ->
                    adapter.setList(data.data!!)
                    // Set after setList, from a mutable copy of the translated profile's
                    // interests.
                    adapter.selectedInterests = profile?.interests!!.toMutableList()
                    showProgress(false)
                }, { e ->
                    Log.d(javaClass.name, "Can't interestListObservable${e.message}")
                    showProgress(false)
                })
    }
}
