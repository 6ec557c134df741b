/*
 * Sends acceptDeclineRequestObservable with 1 and 0L for the clicked row's object and passes
 * itself to AcceptSuccessConsumer or AcceptErrorConsumer so they can reach the adapter, object,
 * position and holder.
 */
package com.velrato.yammypremium.adapters.activity_line

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.velrato.yammypremium.models.ActivityLineObject
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class AcceptClickListener(val adapter: ActivityLineObjectAdapter, val activityObject: ActivityLineObject, val position: Int, val holder: RecyclerView.ViewHolder): View.OnClickListener   {

    override fun onClick(v: View?) {
        // The id must be non-null or !! throws before any request; the work runs on a new thread
        // and results return on the main thread.
        adapter.yammyService2.acceptDeclineRequestObservable(activityObject.id!!, 1, 0L)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(AcceptSuccessConsumer(this), AcceptErrorConsumer(this))
    }
}
