package com.velrato.yammypremium.activities

import android.annotation.SuppressLint
import android.util.Log
import io.reactivex.functions.Consumer

/**
 * Error handler of the profile requests started by the notification snackbar; it only logs.
 */
object ProfileErrorConsumer : Consumer<Throwable> {
    @SuppressLint("LogNotTimber")
    override fun accept(e: Throwable) {
        Log.d("MA", "Can't getPrivateProfileInfoObservable" + e.message)
    }
}
