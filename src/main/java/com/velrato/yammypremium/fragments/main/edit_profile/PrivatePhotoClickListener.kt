/*
 * Handles a tap on the private photo of a viewed profile according to levelState1. Taps within
 * 2000 ms of the last one recorded on outer.fragment are ignored. A state that requires the
 * purchase opens the purchase popup, and one that requires a request opens RequestWithGiftDialog
 * at level 0. Any other state falls back to the popup. Both of the first two branches log an
 * analytics event first.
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

internal class PrivatePhotoClickListener(private val outer: GetInfoCallbacks, private val publicInfo: PublicProfile) : View.OnClickListener {
    override fun onClick(v: View) {
        // Uses the boot-relative clock. With the last tap at 5000 ms, taps before 7000 ms are
        // dropped.
        if (SystemClock.elapsedRealtime() - outer.fragment.mLastClickTime < 2000) {
            return
        }
        outer.fragment.mLastClickTime = SystemClock.elapsedRealtime()
        // There is no !! here, so a null state simply fails this test. The next condition's !!
        // then throws, which means a missing profile still ends in NullPointerException.
        if (outer.fragment.userProfile?.levelState1 == outer.fragment.PrivateProfileStates_ForbiddenYaMaxRequired) {
            AmplUtil.log("Pop-up button tap", AmplEventParam.pop_up_name to "yamax_require", AmplEventParam.button_name to "private_photo")
            outer.fragment.buyYaMaxPopup()
        } else if (outer.fragment.userProfile?.levelState1!! == outer.fragment.PrivateProfileStates_ForbiddenRequestRequired) {
            AmplUtil.log("Pop-up button tap", AmplEventParam.pop_up_name to "request_require", AmplEventParam.button_name to "private_photo")
            val rwgdf = RequestWithGiftDialog()
            val bundleRGWGOnlyAvatar1 = Bundle()
            bundleRGWGOnlyAvatar1.putLong("userId", outer.fragment.toUserId!!)
            bundleRGWGOnlyAvatar1.putString("name", publicInfo.firstName)
            bundleRGWGOnlyAvatar1.putString("tag", "profile")
            // Converts seconds since the epoch to milliseconds; a null birthDate throws.
            val millis = publicInfo.birthDate!!.toLong() * 1000
            val d = Date(millis)
            // Whole years up to today in the default time zone; a future birth date gives a
            // negative age.
            val years = Years.yearsBetween(LocalDate(d), LocalDate())
            bundleRGWGOnlyAvatar1.putString("age", years.years.toString())
            // Level 0 identifies the private photo to the dialog.
            bundleRGWGOnlyAvatar1.putInt("level", 0)
            bundleRGWGOnlyAvatar1.putInt("gender", outer.fragment.genderId!!)
            bundleRGWGOnlyAvatar1.putString("photo", publicInfo.primaryPhoto?.url)
            // Needs non-null fragment arguments; isBlur is set only for a true "toolbar" flag.
            if (outer.fragment.arguments!!.getBoolean("toolbar")) {
                bundleRGWGOnlyAvatar1.putBoolean("isBlur", true)
            }
            rwgdf.arguments = bundleRGWGOnlyAvatar1
            // A detached fragment with no fragmentManager shows nothing.
            outer.fragment.fragmentManager?.let {
                rwgdf.show(it, "RequestWithGiftDialog")
            }
        } else {
            outer.fragment.buyYaMaxPopup()
        }
    }
}
