/*
 * Error consumer that logs the throwable's message at debug level under the adapter's class name;
 * nothing is shown or retried.
 */
package com.velrato.yammypremium.adapters.activity_line

import android.util.Log
import io.reactivex.functions.Consumer

class ActivityLineObjectAdapterOnBindViewHolder6Consumer2(private val adapter: ActivityLineObjectAdapter) : Consumer<Throwable> {

    override fun accept(e: Throwable) {
        Log.d(adapter.javaClass.name, "Can't acceptDeclineRequestObservable" + e.message)
    }
}
