package com.velrato.yammypremium.activities

/**
 * On invoke, forwards the callback's type to the activity's socialSignInFinishStep.
 */
internal class SocialSignInFinishRetryAction(private val callback: SocialSignInCallback) : () -> Unit {
    override fun invoke() {
        callback.activity.socialSignInFinishStep(callback.type)
    }
}
