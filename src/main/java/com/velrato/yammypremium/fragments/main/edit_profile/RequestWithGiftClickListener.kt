/*
 * Opens RequestWithGiftDialog on every tap at level 0, with no state check and no time window. Its
 * bundle holds the target user id, the name, the age in whole years, the photo and the gender,
 * plus isBlur when the fragment's "toolbar" argument is true.
 */
package com.velrato.yammypremium.fragments.main.edit_profile

import android.os.Bundle
import android.view.View

import com.velrato.yammypremium.dialog.RequestWithGiftDialog
import com.velrato.yammypremium.models.PublicProfile

import java.util.Date

import org.joda.time.LocalDate
import org.joda.time.Years

internal class RequestWithGiftClickListener(private val outer: GetInfoCallbacks, private val publicInfo: PublicProfile) : View.OnClickListener {
    override fun onClick(v: View) {
        val rwgdf = RequestWithGiftDialog()
        val bundleRGWGOnlyAvatar1 = Bundle()
        // The !! calls here and on birthDate and genderId throw if the fragment or profile has not
        // been filled in yet.
        bundleRGWGOnlyAvatar1.putLong("userId", outer.fragment.toUserId!!)
        bundleRGWGOnlyAvatar1.putInt("level", 0)
        bundleRGWGOnlyAvatar1.putString("tag", "profile")
        bundleRGWGOnlyAvatar1.putString("name", publicInfo.firstName)
        // birthDate is in seconds, so the product gives milliseconds, e.g. 1000000000 →
        // 1000000000000.
        val millis = publicInfo.birthDate!!.toLong() * 1000
        val d = Date(millis)
        val years = Years.yearsBetween(LocalDate(d), LocalDate())
        bundleRGWGOnlyAvatar1.putString("age", years.years.toString())
        bundleRGWGOnlyAvatar1.putString("photo", publicInfo.primaryPhoto?.url)
        bundleRGWGOnlyAvatar1.putInt("gender", outer.fragment.genderId!!)
        if (outer.fragment.arguments!!.getBoolean("toolbar")) {
            bundleRGWGOnlyAvatar1.putBoolean("isBlur", true)
        }
        rwgdf.arguments = bundleRGWGOnlyAvatar1
        // The dialog is shown only while a fragmentManager exists.
        outer.fragment.fragmentManager?.let {
            rwgdf.show(it, "RequestWithGiftDialog")
        }
    }
}
