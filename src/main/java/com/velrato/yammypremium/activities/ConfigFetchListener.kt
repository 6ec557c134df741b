/*
 * Debug-logs the nullable Boolean result of a completed Play services Task under the MAIN_ACTIVITY
 * tag.
 */
package com.velrato.yammypremium.activities

import android.annotation.SuppressLint
import android.util.Log
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task

object ConfigFetchListener : OnCompleteListener<Boolean?> {
    @SuppressLint("LogNotTimber")
    override fun onComplete(task: Task<Boolean?>) {
        // Failures log nothing, and the result is read only after success because a failed task
        // throws when its result is read.
        if (task.isSuccessful) {
            val updated = task.result
            Log.d("MAIN_ACTIVITY", "Config params updated: $updated")
        }
    }
}
