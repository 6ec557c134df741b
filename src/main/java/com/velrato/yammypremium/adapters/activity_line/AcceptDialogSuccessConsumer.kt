/*
 * Handles the reply to a request from AcceptDialogClickListener: a true status removes the row,
 * and otherwise code 531 opens the dialog callback and anything else shows a toast.
 */
package com.velrato.yammypremium.adapters.activity_line

import android.widget.Toast
import com.velrato.yammypremium.models.ModelSimpleResponse
import io.reactivex.functions.Consumer

class AcceptDialogSuccessConsumer(private val listener: AcceptDialogClickListener) : Consumer<ModelSimpleResponse<Any>> {

    override fun accept(message: ModelSimpleResponse<Any>) {
        if (message.isStatus) {
            val index = listener.adapter.activityLineObjects.indexOf(listener.activityObject)
            // The object is removed by equality, and the notified index is its current position
            // in the list.
            if (listener.adapter.activityLineObjects.remove(listener.activityObject)) {
                // remove returns false when the object is absent, so the -1 from indexOf is never
                // passed on.
                listener.adapter.notifyItemRemoved(index)
            }
        } else {
            // A false status needs data to be a map or the cast throws; the code is read as a
            // Double.
            val map: Map<*, *> = message.data as Map<*, *>
            val code = map["code"] as Double?
            val text = map["localized"] as String?
            if (code == 531.0) {
                listener.adapter.dialogCallBack?.invoke(listener.position)
            } else {
                Toast.makeText(listener.holder.itemView.context, text.toString(), Toast.LENGTH_SHORT).show()
            }
        }
    }
}
