/*
 * Logs a failed virtualSex dictionary fetch under the fragment's class name; the shared interests
 * list stays unchanged.
 */
package com.velrato.yammypremium.fragments.main.edit_profile

import android.util.Log

import io.reactivex.functions.Consumer

internal class VirtualSexError(private val outer: GetInfoCallbacks) : Consumer<Throwable> {
    override fun accept(t: Throwable) {
        Log.d(outer.fragment::class.java.name, "Can't virtualSexListObservable" + t.message)
    }
}
