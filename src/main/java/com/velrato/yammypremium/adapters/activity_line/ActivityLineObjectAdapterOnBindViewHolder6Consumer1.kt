/*
 * RxJava success consumer for an accept/decline reply bound to one row. A true status removes the
 * item by its current index and shows a toast built from a string resource and the item's title. A
 * false status reads code and localized from the reply's data map: 530 calls obtainCallBack and
 * 531 calls dialogCallBack, both with the bound position, and anything else toasts the localized
 * text. It is intended to run where the view context is usable, since it shows toasts.
 */
package com.velrato.yammypremium.adapters.activity_line

import android.widget.Toast
import androidx.recyclerview.widget.RecyclerView
import com.velrato.yammypremium.R
import com.velrato.yammypremium.models.ActivityLineObject
import com.velrato.yammypremium.models.ModelSimpleResponse
import com.velrato.yammypremium.util.resources
import io.reactivex.functions.Consumer

class ActivityLineObjectAdapterOnBindViewHolder6Consumer1(private val adapter: ActivityLineObjectAdapter,
                                                          private val activityObject: ActivityLineObject,
                                                          private val position: Int,
                                                          private val holder: RecyclerView.ViewHolder) : Consumer<ModelSimpleResponse<Any>> {

    override fun accept(message: ModelSimpleResponse<Any>) {
        if (message.isStatus) {
            // Uses the live index, because the captured position may be stale; removing and
            // notifying with the same index keeps adapter and list in step.
            val index = adapter.activityLineObjects.indexOf(activityObject)
            if (index >= 0) {
                adapter.activityLineObjects.removeAt(index)
                adapter.notifyItemRemoved(index)
            }
            // The text is the resource string, a space, then the title, so a title of Chess ends
            // with " Chess" and a null title with " null".
            Toast.makeText(
                holder.itemView.context!!,
                "${holder.resources()!!.getString(R.string.text_private_for_what)} ${activityObject.title}",
                Toast.LENGTH_SHORT
            ).show()
        } else {
            // Unchecked casts of the same data map; if data is not a map, this throws out of
            // accept.
            val code = (message.data as Map<String, Double>)["code"]
            val localized = (message.data as Map<String, String>)["localized"]
            // A null code matches neither comparison and falls through to the toast.
            if (code == 530.0) {
                adapter.obtainCallBack?.let { it(position) }
            } else if (code == 531.0) {
                adapter.dialogCallBack?.let { it(position) }
            } else {
                Toast.makeText(
                    holder.itemView.context!!,
                    localized.toString(),
                    Toast.LENGTH_SHORT
                ).show()
            }
        }
    }
}
