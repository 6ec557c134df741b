/*
 * Removes the row after a successful request from DeclineClickListenerWithoutHolder; a false
 * status is ignored, since there is no holder context for a toast.
 */
package com.velrato.yammypremium.adapters.activity_line

import com.velrato.yammypremium.models.ModelSimpleResponse
import io.reactivex.functions.Consumer

class DeclineWithoutHolderSuccessConsumer(private val listener: DeclineClickListenerWithoutHolder) : Consumer<ModelSimpleResponse<Any>> {

    override fun accept(message: ModelSimpleResponse<Any>) {
        if (message.isStatus) {
            // The index is looked up by equality, not from the stored position, and -1 skips the
            // removal and the notification.
            val index = listener.adapter.activityLineObjects.indexOf(listener.activityObject)
            if (index >= 0) {
                listener.adapter.activityLineObjects.removeAt(index)
                listener.adapter.notifyItemRemoved(index)
            }
        }
    }
}
