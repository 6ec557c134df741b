/*
 * Click listener that sends the 1 variant of acceptDeclineRequestObservable on yammyService2 for
 * the item's id, on a new thread, and reacts on the main thread. A true status removes the item as
 * the other listeners do. A false status reads an error code and a localized message from the
 * reply's data map and chooses between the adapter's two dialog callbacks or a toast. Any thrown
 * error is logged, including a ClassCastException from the casts below, since RxJava passes
 * exceptions from the success lambda to the error lambda.
 */
package com.velrato.yammypremium.adapters.activity_line

import android.util.Log
import android.view.View
import android.widget.Toast
import androidx.recyclerview.widget.RecyclerView
import com.velrato.yammypremium.models.ActivityLineObject
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class ActivityLineObjectAdapterOnBindViewHolder48(
    private val adapter: ActivityLineObjectAdapter,
    private val activityObject: ActivityLineObject,
    private val position: Int,
    private val holder: RecyclerView.ViewHolder
) : View.OnClickListener {

    override fun onClick(v: View?) {
        adapter.yammyService2.acceptDeclineRequestObservable(activityObject.id!!, 1, 0L)
            .subscribeOn(Schedulers.newThread())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ message ->
                if (message.isStatus) {
                    // Current index, not the captured position, so removal stays correct after
                    // other rows were removed; -1 means already removed.
                    val index = adapter.activityLineObjects.indexOf(activityObject)
                    if (index >= 0) {
                        adapter.activityLineObjects.removeAt(index)
                        adapter.notifyItemRemoved(index)
                    }
                } else {
                    // Both casts read the same map. code comes as a Double, hence toInt() below,
                    // and localized as a String; a missing key yields null.
                    val code = (message.data as Map<String, Double>)["code"]
                    val localized = (message.data as Map<String, String>)["localized"]
                    // Example: code 555.0 becomes 555 and opens dialogCallBack2, 531.0 calls
                    // dialogCallBack, and any other value, including a null code, shows the
                    // localized text, or the string "null" if it is absent.
                    when (code?.toInt()) {
                        555 -> {
                            // Passes title, subtitle and media URL as strings; a null field
                            // arrives as "null". Nothing happens when the callback is unset.
                            adapter.dialogCallBack2?.let {
                                it(
                                    activityObject.title.toString(),
                                    activityObject.subTitle.toString(),
                                    activityObject.mediaUrl.toString()
                                )
                            }
                        }
                        // Passes the position captured when the listener was created, not the
                        // item's current index.
                        531 -> adapter.dialogCallBack?.let { it(position) }
                        else -> Toast.makeText(
                            holder.itemView.context!!,
                            localized.toString(),
                            Toast.LENGTH_SHORT
                        ).show()
                    }
                }
            }
                , { e ->
                    Log.d(
                        adapter.javaClass.name,
                        "Can't acceptDeclineRequestObservable" + e.message
                    )
                }
            )
    }
}
