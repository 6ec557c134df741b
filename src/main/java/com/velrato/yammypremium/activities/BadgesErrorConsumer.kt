/*
 * Logs a debug message with the throwable's message when loading badges fails.
 */
package com.velrato.yammypremium.activities

import android.util.Log
import io.reactivex.functions.Consumer

internal object BadgesErrorConsumer : Consumer<Throwable> {
    override fun accept(t: Throwable) {
        Log.d("MA", "Can't get badges" + t.message)
    }
}
