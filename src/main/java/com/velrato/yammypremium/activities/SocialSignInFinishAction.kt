package com.velrato.yammypremium.activities

/**
 * When invoked, runs the activity's socialSignInFinishStep with the callback's type.
 */
internal class SocialSignInFinishAction(private val callback: SocialSignInCallback) : () -> Unit {

    override fun invoke() {
        callback.activity.socialSignInFinishStep(callback.type)
    }
}
