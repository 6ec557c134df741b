package com.velrato.yammypremium.activities

/**
 * Invoking it calls socialSignInFinishStep on the activity, passing the callback's type.
 */
internal class SocialSignInFinishDoneAction(private val callback: SocialSignInCallback) : () -> Unit {
    override fun invoke() {
        callback.activity.socialSignInFinishStep(callback.type)
    }
}
