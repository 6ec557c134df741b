/*
 * Logs a failed private-profile update, then reloads the private profile anyway so the screen
 * matches server state.
 */
package com.velrato.yammypremium.fragments

import android.util.Log
import io.reactivex.functions.Consumer

internal class FreeCreditsPrivateProfileErrorConsumer(private val fragment: HotPageFragment) : Consumer<Throwable> {
    override fun accept(throwable: Throwable) {
        Log.d(fragment.javaClass.getName(), "Can't updateMyPrivateProfileObservable" + throwable.message)
        fragment.getPrivateProfile()
    }
}
