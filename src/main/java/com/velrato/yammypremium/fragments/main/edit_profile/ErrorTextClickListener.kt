package com.velrato.yammypremium.fragments.main.edit_profile

import android.view.View

import com.velrato.yammypremium.fragments.settings.HelpFragment

/**
 * The note under a sex that is already set: the sex can no longer be changed on this screen, so a
 * tap opens the help screen, where the user can write to support.
 */
internal class ErrorTextClickListener(private val fragment: FragmentMyNameAge) : View.OnClickListener {
    override fun onClick(v: View?) {
        fragment.hideKeyboard()
        fragment.replaceFragment(HelpFragment(), true)
    }
}
