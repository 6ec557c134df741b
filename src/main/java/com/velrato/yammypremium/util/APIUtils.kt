/*
 * Keeps the current API base address in a private shared-preferences file through the APIChanger
 * interface. It writes the built-in default on first construction, changeApi replaces the address
 * and getCurrentApi reads it back.
 */
package com.velrato.yammypremium.util

import android.content.Context

class APIUtils(context: Context) : APIChanger {
    private val sharePreferences = context.getSharedPreferences(API_SHARED_PREFERENCES, Context.MODE_PRIVATE)
    private val editor = sharePreferences?.edit()

    init {
        // Seeds the default only when the key is absent, so an address set earlier by changeApi
        // survives new instances.
        if (sharePreferences?.getString(CURRENT_API, null) == null)
            initialApi()
    }

    private fun initialApi() {
        editor?.putString(CURRENT_API, "https://api.sample-host.example/")
        editor?.apply()
    }

    override fun changeApi(url: String) {
        editor?.putString(CURRENT_API, url)
        editor?.apply()
    }

    override fun getCurrentApi(): String {
        // Falls back to the same default when the key is missing or the preferences object is
        // null.
        return sharePreferences?.getString(CURRENT_API, "https://api.sample-host.example/") ?: "https://api.sample-host.example/"
    }
}
