/*
 * Applies the reply to a request sent by AcceptCallbackClickListener: a true status removes the
 * row, and otherwise the reply's code picks a callback or a toast.
 */
package com.velrato.yammypremium.adapters.activity_line

import android.widget.Toast
import com.velrato.yammypremium.models.ModelSimpleResponse
import io.reactivex.functions.Consumer

class AcceptCallbackSuccessConsumer(private val listener: AcceptCallbackClickListener) : Consumer<ModelSimpleResponse<Any>> {

    override fun accept(message: ModelSimpleResponse<Any>) {
        if (message.isStatus) {
            // Finds the current index by equality instead of using listener.position; -1 means the
            // object is already gone, so nothing is removed or notified.
            val index = listener.adapter.activityLineObjects.indexOf(listener.activityObject)
            if (index >= 0) {
                listener.adapter.activityLineObjects.remove(listener.activityObject)
                listener.adapter.notifyItemRemoved(index)
            }
        } else {
            // A false status needs data to be a map, or the cast throws; the code is read as a
            // Double, so it is compared as 530.0 and 531.0.
            val map: Map<*, *> = message.data as Map<*, *>
            val code = map["code"] as Double?
            val text = map["localized"] as String?
            when (code) {
                // Each callback runs only if the adapter has one set; any other code, or none,
                // shows localized, which appears as the text null when it is missing.
                530.0 -> listener.adapter.obtainCallBack?.invoke(listener.position)
                531.0 -> listener.adapter.dialogCallBack?.invoke(listener.position)
                else -> Toast.makeText(listener.holder.itemView.context, text.toString(), Toast.LENGTH_SHORT).show()
            }
        }
    }
}
