/*
 * Click listener that sends the 0 variant of acceptDeclineRequestObservable through yammyService,
 * not yammyService2. Unlike the other listeners it removes the item from the adapter's list and
 * notifies the RecyclerView on any successful reply, without checking the reply's status. Errors
 * are logged only.
 */
package com.velrato.yammypremium.adapters.activity_line

import android.util.Log
import android.view.View
import com.velrato.yammypremium.models.ActivityLineObject
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class ActivityLineObjectAdapterOnBindViewHolder58(private val adapter: ActivityLineObjectAdapter,
                                                  private val activityObject: ActivityLineObject,
                                                  private val position:Int) : View.OnClickListener {

    override fun onClick(v: View?) {
        // activityObject.id!! throws before subscribing if the id is null.
        adapter.yammyService.acceptDeclineRequestObservable(activityObject.id!!, 0, 0L)
            .subscribeOn(Schedulers.newThread())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({message ->

                    val index = adapter.activityLineObjects.indexOf(activityObject)
                    // -1 means another path already removed the item, so both the list and the
                    // notification are skipped.
                    if (index >= 0) {
                        adapter.activityLineObjects.removeAt(index)
                        adapter.notifyItemRemoved(index)
                    }
                }
                , { e ->
                    Log.d(adapter.javaClass.name, "Can't acceptDeclineRequestObservable" + e.message)
                }
            )
    }
}
