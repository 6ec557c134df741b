package com.velrato.yammypremium.adapters.activity_line

import android.widget.Toast
import com.velrato.yammypremium.models.ModelSimpleResponse
import io.reactivex.functions.Consumer

/**
 * Answer of an accepted request: a true status drops the row; otherwise code 530 goes to
 * obtainCallBack, 531 to dialogCallBack, and any other code shows the server's localized text.
 */
class AcceptSuccessConsumer(private val listener: AcceptClickListener) : Consumer<ModelSimpleResponse<Any>> {

    override fun accept(message: ModelSimpleResponse<Any>) {
        if (message.isStatus) {
            val index = listener.adapter.activityLineObjects.indexOf(listener.activityObject)
            if (index >= 0) {
                listener.adapter.activityLineObjects.removeAt(index)
                listener.adapter.notifyItemRemoved(index)
            }
        } else {
            val map: Map<*, *> = message.data as Map<*, *>
            val code = map["code"] as Double?
            val text = map["localized"] as String?
            when (code) {
                530.0 -> listener.adapter.obtainCallBack?.invoke(listener.position)
                531.0 -> listener.adapter.dialogCallBack?.invoke(listener.position)
                else -> Toast.makeText(listener.holder.itemView.context, text.toString(), Toast.LENGTH_SHORT).show()
            }
        }
    }
}
