/*
 * Sends acceptDeclineRequestObservable with 0 and 0L without a view holder, so its success
 * consumer has no context for a toast and handles only a true status.
 */
package com.velrato.yammypremium.adapters.activity_line

import android.view.View
import com.velrato.yammypremium.models.ActivityLineObject
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class DeclineClickListenerWithoutHolder(val adapter: ActivityLineObjectAdapter, val activityObject: ActivityLineObject, val position: Int) : View.OnClickListener {

    override fun onClick(v: View?) {
        // The id must be non-null or !! throws; the reply returns on the main thread so the
        // adapter can be changed.
        adapter.yammyService2.acceptDeclineRequestObservable(activityObject.id!!, 0, 0L)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(DeclineWithoutHolderSuccessConsumer(this), DeclineWithoutHolderErrorConsumer(this))
    }
}
