/*
 * Static helpers for profile data: they read the cached public profile from Prefs as JSON, map an
 * API error code to a localized toast and transliterate a profile's first name in place.
 */
package com.velrato.yammypremium.service

import com.google.gson.Gson
import com.pixplicity.easyprefs.library.Prefs
import com.velrato.yammypremium.App
import com.velrato.yammypremium.fragments.BaseFragment
import com.velrato.yammypremium.models.PublicProfile
import com.velrato.yammypremium.util.getTranlited

class ProfileService {
    companion object {
        const val LANGUAGE_ID = "LanguageId"

        @JvmStatic
        fun parseMyPublicProfile(): PublicProfile {
            return Gson().fromJson(Prefs.getString("my_profile_public", null), PublicProfile::class.java)
        }

        fun apiErrorsToast(code: Int, baseFragment: BaseFragment): Boolean {
            if (code == 525)
                return false

            // For code 404 the name is "err404text". getIdentifier returns 0 when no such string
            // exists, so only codes with a matching resource show a toast and return true.
            val err = "err" + code + "text"
            val res = baseFragment.context!!.resources.getIdentifier(err, "string", baseFragment.context!!.packageName)
            if (res > 0) {
                App.toast(res)
                return true
            }
            return false
        }

        /**
         * The given object is mutated and returned, and a null firstName stays null.
         */
        fun translate(profile: PublicProfile, langCode: String): PublicProfile {
            profile.firstName = profile.firstName?.getTranlited(langCode)
            return profile
        }
    }
}
