/*
 * Logs a failed accept request under the adapter's class name; the list stays unchanged.
 */
package com.velrato.yammypremium.adapters.activity_line

import android.util.Log
import io.reactivex.functions.Consumer

class AcceptErrorConsumer(private val listener: AcceptClickListener) : Consumer<Throwable> {

    override fun accept(e: Throwable) {
        Log.d(listener.adapter.javaClass.name, "Can't acceptDeclineRequestObservable" + e.message)
    }
}
