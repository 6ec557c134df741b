/*
 * Error path of a private-profile update: logs the failure message and turns off the fragment's
 * progress indicator, without reloading the profile.
 */
package com.velrato.yammypremium.fragments.home

import android.util.Log
import io.reactivex.functions.Consumer

internal class ProfileUpdateErrorConsumer(
    private val fragment: HomeFragment
) : Consumer<Throwable> {
    override fun accept(e: Throwable) {
        Log.d(
            fragment.javaClass.name,
            "Can't updateMyPrivateProfileObservable" + e.message
        )
        fragment.showProgress(false)
    }
}
