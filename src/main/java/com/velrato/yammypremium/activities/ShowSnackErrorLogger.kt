/*
 * Debug-logs any Throwable under tag MA with the same private-profile text as
 * PrivateProfileErrorLogger, appending the message with no separator.
 */
package com.velrato.yammypremium.activities

import android.annotation.SuppressLint
import android.util.Log
import io.reactivex.functions.Consumer

object ShowSnackErrorLogger : Consumer<Throwable> {
        @SuppressLint("LogNotTimber")
        override fun accept(e: Throwable) {
            Log.d("MA", "Can't getPrivateProfileInfoObservable" + e.message)
        }
    }
