/*
 * Click listener that calls acceptDeclineRequestObservable on yammyService2 with the item's id, 0
 * and 0L, doing the network work on a new thread and handling the reply on the main thread. Only a
 * reply whose status is true removes the item from the adapter's list and tells the RecyclerView.
 * Errors are only logged.
 */
package com.velrato.yammypremium.adapters.activity_line

import android.util.Log
import android.view.View
import com.velrato.yammypremium.models.ActivityLineObject
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class ActivityLineObjectAdapterOnBindViewHolder47(private val adapter: ActivityLineObjectAdapter,
                private val activityObject: ActivityLineObject, private val position: Int) : View.OnClickListener {

    override fun onClick(v: View?) {
        // activityObject.id must be non-null, or the !! throws on the click before any request is
        // sent.
        adapter.yammyService2.acceptDeclineRequestObservable(activityObject.id!!, 0, 0L).subscribeOn(Schedulers.newThread())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ message ->
                if(message.isStatus == true){
                    // The index is looked up when the reply arrives rather than taken from the
                    // bound position, because earlier removals may have shifted the list; -1 (item
                    // already gone, e.g. after a second tap) skips the removal.
                    val index = adapter.activityLineObjects.indexOf(activityObject)
                    if (index >= 0) {
                        adapter.activityLineObjects.removeAt(index)
                        adapter.notifyItemRemoved(index)
                    }
                }
            }
                , { e ->
                    Log.d(adapter.javaClass.name, "Can't acceptDeclineRequestObservable" + e.message)
                }
            )
    }
}
