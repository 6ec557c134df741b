/*
 * Handles the reply to a request from DeclineClickListener: a true status removes the row, and a
 * false one shows the server's localized text as a toast.
 */
package com.velrato.yammypremium.adapters.activity_line

import android.widget.Toast
import com.velrato.yammypremium.models.ModelSimpleResponse
import io.reactivex.functions.Consumer

class DeclineSuccessConsumer(private val listener: DeclineClickListener) : Consumer<ModelSimpleResponse<Any>> {

    override fun accept(message: ModelSimpleResponse<Any>) {
        if (message.isStatus) {
            // The current index is found by equality rather than from the stored position; -1
            // means the row is already gone, and nothing changes.
            val index = listener.adapter.activityLineObjects.indexOf(listener.activityObject)
            if (index >= 0) {
                listener.adapter.activityLineObjects.removeAt(index)
                listener.adapter.notifyItemRemoved(index)
            }
        } else {
            // data must be a map or the cast throws; a missing localized shows as the text null.
            val map: Map<*, *> = message.data as Map<*, *>
            val text = map["localized"] as String?
            Toast.makeText(listener.holder.itemView.context, text.toString(), Toast.LENGTH_SHORT).show()
        }
    }
}
