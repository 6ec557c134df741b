/*
 * Logs a failed request from DeclineClickListenerWithoutHolder at debug level under the adapter's
 * class name, with no change to the list.
 */
package com.velrato.yammypremium.adapters.activity_line

import android.util.Log
import io.reactivex.functions.Consumer

class DeclineWithoutHolderErrorConsumer(private val listener: DeclineClickListenerWithoutHolder) : Consumer<Throwable> {

    override fun accept(e: Throwable) {
        Log.d(listener.adapter.javaClass.name, "Can't acceptDeclineRequestObservable" + e.message)
    }
}
