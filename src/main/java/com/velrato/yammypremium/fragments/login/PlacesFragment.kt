/*
 * Inflates the `fragment_autocomplete` layout and hides the tabs each time the fragment starts. It
 * adds no other behaviour beyond what `BaseFragment` provides.
 */
package com.velrato.yammypremium.fragments.login

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.velrato.yammypremium.R
import com.velrato.yammypremium.fragments.BaseFragment

class PlacesFragment : BaseFragment() {


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_autocomplete, container, false)
    }

    override fun onStart() {
        super.onStart()
        showTabs(false)
    }

    companion object {
        val LOG_TAG = "SignInFragment"
    }

}
