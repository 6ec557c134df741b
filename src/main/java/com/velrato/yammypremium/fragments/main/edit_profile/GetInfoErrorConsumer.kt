/*
 * Logs the message of a failed public profile info request at debug level, ignoring a null
 * throwable.
 */
package com.velrato.yammypremium.fragments.main.edit_profile

import android.util.Log

import io.reactivex.functions.Consumer

object GetInfoErrorConsumer: Consumer<Throwable> {
    override fun accept(t: Throwable?) {
        t?.let {
            Log.d(NewUserProfileFragment.LOG_TAG, "Can't getPublicProfileInfoObservable" + it.message)
        }
    }
}
