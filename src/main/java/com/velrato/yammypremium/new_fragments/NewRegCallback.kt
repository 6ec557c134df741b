/*
 * Handles the result of a social-network registration. A failure toasts the message, while success
 * replaces the screen with FragmentMyNameAge2, and both hide progress.
 */
package com.velrato.yammypremium.new_fragments

import com.velrato.yammypremium.App
import com.velrato.yammypremium.fragments.main.edit_profile.FragmentMyNameAge2

internal class NewRegCallback(private val fragment: RegistrationFragment) : (Boolean, String) -> Unit {
    override fun invoke(ok: Boolean, message: String) {

        if (!ok) {
            App.toast(message)
            fragment.showProgress(false)
            // Returning here keeps a failed registration from navigating onward.
            return
        }

        fragment.mainActivity!!.hardReplaceFragment(FragmentMyNameAge2())
        fragment.showProgress(false)
    }
}
