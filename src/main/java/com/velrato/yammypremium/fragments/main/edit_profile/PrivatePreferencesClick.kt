/*
 * Handles a tap on the private-preferences section of a viewed profile by choosing a pop-up from
 * the profile's fourth level state. A tap inside the shared tap window is ignored; otherwise the
 * time is recorded and either the YaMax purchase pop-up opens or a RequestWithGiftDialog is built
 * from the viewed user's id, name, age, gender and photo and shown. The two named states log a
 * pop-up tap before acting.
 */
package com.velrato.yammypremium.fragments.main.edit_profile

import android.os.Bundle
import android.os.SystemClock
import android.view.View

import com.velrato.yammypremium.dialog.RequestWithGiftDialog
import com.velrato.yammypremium.models.PublicProfile
import com.velrato.yammypremium.util.amplitude.AmplEventParam
import com.velrato.yammypremium.util.amplitude.AmplUtil

import java.util.Date

import org.joda.time.LocalDate
import org.joda.time.Years

/**
 * Private preferences variant of the section flow, keyed on levelState4 and sending level 3.
 */
internal class PrivatePreferencesClick(private val outer: GetInfoCallbacks, private val publicInfo: PublicProfile) : View.OnClickListener {
    override fun onClick(v: View) {
        // Shares the 2000 ms tap window with the other section listeners through mLastClickTime.
        if (SystemClock.elapsedRealtime() - outer.fragment.mLastClickTime < 2000) {
            return
        }
        // The time is recorded before branching, so the fallback branch also starts a new window.
        outer.fragment.mLastClickTime = SystemClock.elapsedRealtime()
        // The !! throws if userProfile or levelState4 is null, so the profile must be loaded
        // before the section is tappable.
        if (outer.fragment.userProfile?.levelState4!! == outer.fragment.PrivateProfileStates_ForbiddenYaMaxRequired) {
            AmplUtil.log("Pop-up button tap", AmplEventParam.pop_up_name to "yamax_require", AmplEventParam.button_name to "private_preferences")
            outer.fragment.buyYaMaxPopup()
        } else if (outer.fragment.userProfile?.levelState4!! == outer.fragment.PrivateProfileStates_ForbiddenRequestRequired) {
            AmplUtil.log("Pop-up button tap", AmplEventParam.pop_up_name to "request_require", AmplEventParam.button_name to "private_preferences")
            val rwgdf = RequestWithGiftDialog()
            val bundleRGWGOnlyAvatar1 = Bundle()
            bundleRGWGOnlyAvatar1.putLong("userId", outer.fragment.toUserId!!)
            bundleRGWGOnlyAvatar1.putString("name", publicInfo.firstName)
            // birthDate holds seconds, so it is multiplied by 1000 to give the milliseconds Date
            // expects.
            val millis = publicInfo.birthDate!!.toLong() * 1000
            val d = Date(millis)
            bundleRGWGOnlyAvatar1.putString("tag", "profile")
            // Years.yearsBetween counts whole years only, so someone whose birthday is tomorrow is
            // still shown a year younger.
            val years = Years.yearsBetween(LocalDate(d), LocalDate())
            bundleRGWGOnlyAvatar1.putString("age", years.years.toString())
            // Level 3 tells the dialog that the request concerns the private preferences.
            bundleRGWGOnlyAvatar1.putInt("level", 3)
            bundleRGWGOnlyAvatar1.putInt("gender", outer.fragment.genderId!!)
            bundleRGWGOnlyAvatar1.putString("photo", publicInfo.primaryPhoto?.url)
            // A missing "toolbar" argument reads as false, and then isBlur is not put at all.
            if (outer.fragment.arguments!!.getBoolean("toolbar")) {
                bundleRGWGOnlyAvatar1.putBoolean("isBlur", true)
            }
            rwgdf.arguments = bundleRGWGOnlyAvatar1
            // With no fragmentManager, as after detaching, the dialog is silently not shown.
            outer.fragment.fragmentManager?.let {
                rwgdf.show(it, "RequestWithGiftDialog")
            }
        } else {
            // Any other state falls back to the YaMax pop-up without logging.
            outer.fragment.buyYaMaxPopup()
        }
    }
}
