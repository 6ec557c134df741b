/*
 * Shows a short toast on the callback's activity, not the passed context, reporting the
 * current-user failure message.
 */
package com.velrato.yammypremium.activities

import android.content.Context
import android.widget.Toast

internal class OkCurrentUserFailureHandler(private val callback: SocialSignInCallback) : (Context, String?) -> Unit {
    override fun invoke(context: Context, message: String?) {
        val toast = Toast.makeText(callback.activity, "Get current user failed: $message", Toast.LENGTH_SHORT)
        toast.show()
    }
}
