/*
 * On a click, closes the match dialog, stops it from showing again, and tells the server the match
 * for this user was cancelled. It also clears the shared flag on the fragment class.
 */
package com.velrato.yammypremium.fragments

import android.util.Log
import android.view.View
import com.velrato.yammypremium.network.YammyService
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

internal class ReplyCancelAdClickListener(private val fragment: HotPageFragment, private val mReplyUserId: Long) : View.OnClickListener {
    override fun onClick(v: View) {
        if (fragment.mDialog != null) fragment.mDialog!!.dismiss()
        // Turning this off in the view model keeps the match dialog from reappearing after this
        // dismissal.
        fragment.getViewModel().setShouldShowMatchDialog(false)
        // Any success result is discarded, and a failure is only logged.
        fragment.getYammyService().value.replyCancelAdForMatch(10, mReplyUserId, false).subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread()).subscribe(NoOpBooleanConsumer) { throwable -> Log.d(fragment.javaClass.getName(), "Can't replyCancelAdForMatch" + throwable.message) }
        HotPageFragment.setPrivateMatchShownToPreserveSimpleMatchToShow(false)
    }
}
