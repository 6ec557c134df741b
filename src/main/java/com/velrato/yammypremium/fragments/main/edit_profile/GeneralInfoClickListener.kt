/*
 * Responds to a tap on the general-info section of a viewed profile, choosing what to show from
 * the profile's levelState2. A tap within 2000 ms of the last one recorded on outer.fragment is
 * dropped. Because that timestamp lives on the fragment, listeners given the same fragment share
 * one window. A state that requires the purchase logs an analytics event and opens the purchase
 * popup. A state that requires a request logs an event and opens RequestWithGiftDialog. Any other
 * state also opens the purchase popup.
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

internal class GeneralInfoClickListener(private val outer: GetInfoCallbacks, private val publicInfo: PublicProfile) : View.OnClickListener {
    override fun onClick(v: View) {
        // elapsedRealtime counts from boot and does not follow wall-clock changes. For example,
        // with the last tap at 10000 ms, a tap at 11500 ms gives 1500 < 2000 and is ignored.
        if (SystemClock.elapsedRealtime() - outer.fragment.mLastClickTime < 2000) {
            return
        }
        outer.fragment.mLastClickTime = SystemClock.elapsedRealtime()
        when {
            // The !! throws if userProfile or levelState2 is null, so a tap must come after the
            // profile has loaded.
            outer.fragment.userProfile?.levelState2!! == outer.fragment.PrivateProfileStates_ForbiddenYaMaxRequired -> {
                AmplUtil.log("Pop-up button tap", AmplEventParam.pop_up_name to "yamax_require", AmplEventParam.button_name to "general_info")
                outer.fragment.buyYaMaxPopup()
            }
            outer.fragment.userProfile?.levelState2!! == outer.fragment.PrivateProfileStates_ForbiddenRequestRequired -> {
                AmplUtil.log("Pop-up button tap", AmplEventParam.pop_up_name to "request_require", AmplEventParam.button_name to "general_info")
                val rwgdf = RequestWithGiftDialog()
                val bundleRGWGOnlyAvatar1 = Bundle()
                bundleRGWGOnlyAvatar1.putLong("userId", outer.fragment.toUserId!!)
                bundleRGWGOnlyAvatar1.putString("name", publicInfo.firstName)
                // birthDate is read as seconds since the epoch, and the Long product gives
                // milliseconds for Date, e.g. 946684800 → 946684800000.
                val millis = publicInfo.birthDate!!.toLong()*1000
                val d = Date(millis)
                bundleRGWGOnlyAvatar1.putString("tag", "profile")
                // Counts whole years between the birth date and today in the default time zone, so
                // the age only goes up on or after the birthday.
                val years = Years.yearsBetween(LocalDate(d), LocalDate())
                bundleRGWGOnlyAvatar1.putString("age", years.years.toString())
                // Level 1 marks this section; the private-photo and request listeners pass 0 and
                // the interests listener passes 2.
                bundleRGWGOnlyAvatar1.putInt("level", 1)
                bundleRGWGOnlyAvatar1.putInt("gender", outer.fragment.genderId!!)
                bundleRGWGOnlyAvatar1.putString("photo", publicInfo.primaryPhoto?.url)
                // arguments!! throws if the fragment was built without arguments; isBlur is only
                // added when "toolbar" is true.
                if (outer.fragment.arguments!!.getBoolean("toolbar")) {
                    bundleRGWGOnlyAvatar1.putBoolean("isBlur", true)
                }
                rwgdf.arguments = bundleRGWGOnlyAvatar1
                // With no fragmentManager, the dialog is built but never shown.
                outer.fragment.fragmentManager?.let {
                    rwgdf.show(it, "RequestWithGiftDialog")
                }
            } else -> {
                outer.fragment.buyYaMaxPopup()
            }
        }
    }
}
