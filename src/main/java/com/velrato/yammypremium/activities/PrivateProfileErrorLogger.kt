/*
 * Debug-logs any Throwable under tag MA, appending its message directly after a fixed text with no
 * separator.
 */
package com.velrato.yammypremium.activities

import android.annotation.SuppressLint
import android.util.Log
import io.reactivex.functions.Consumer

object PrivateProfileErrorLogger : Consumer<Throwable> {
    @SuppressLint("LogNotTimber")
    override fun accept(e: Throwable) {
        Log.d("MA", "Can't getPrivateProfileInfoObservable" + e.message)
    }
}
