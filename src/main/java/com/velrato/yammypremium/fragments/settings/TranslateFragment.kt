/*
 * Shows a screen with a single button that turns the translator on. A click while the login
 * service reports a logged-in user calls enableTranslator(true). A successful reply replaces this
 * screen with LanguageFragment. The request runs on a new thread and its result is handled on the
 * main thread. The subscription is held in a CompositeDisposable that onDestroyView clears, so a
 * reply arriving after the view is gone is not handled.
 */
package com.velrato.yammypremium.fragments.settings

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout

import com.velrato.yammypremium.R
import com.velrato.yammypremium.fragments.BaseFragment
import com.velrato.yammypremium.models.ModelSimpleResponse

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

/**
 * Fragment of Translate
 */
class TranslateFragment : BaseFragment() {
    private val disposables = CompositeDisposable()

    /**
     * clear disposes pending requests but keeps the container open, so it can hold new ones if the
     * view is created again.
     */
    override fun onDestroyView() {
        disposables.clear()
        super.onDestroyView()
    }

    override fun onStart() {
        super.onStart()
        showTabs(false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        getMainActivity()!!.setSupportActionBar(requireView().findViewById(R.id.toolbar))
        getMainActivity()!!.supportActionBar!!.title = null

        requireView().findViewById<LinearLayout>(R.id.toolbarBack).setOnClickListener { goBack() }

        changeFontInTextViewBold(requireView().findViewById(R.id.toolbarTitle))

        changeFontInTextView(requireView().findViewById(R.id.text))
        changeFontInTextView(requireView().findViewById(R.id.text2))
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_translator, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<LinearLayout>(R.id.enableTranslator).setOnClickListener {
            // Clicks while logged out do nothing; !! throws if the login service value is null.
            if (getLoginService().value!!.isLoggedIn) {
                turnOnTranslator()
            }
        }
    }

    private fun turnOnTranslator() {
        // The response body is ignored, so any success moves on to LanguageFragment. An error only
        // logs its message and leaves the user on this screen.
        disposables.add(getYammyService().value!!.enableTranslator(true)
            .subscribeOn(Schedulers.newThread())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ _: ModelSimpleResponse<Boolean> -> replaceFragment(LanguageFragment(), true) }) { throwable: Throwable ->
                Log.d(this.javaClass.name, "Can't enableTranslator" + throwable.message)
            })
    }
}
