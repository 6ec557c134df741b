/*
 * Shows each API URL as a radio button and reports toggles to an action listener. A row's checked
 * state comes from its model's isSelect flag. updateApi clears that flag on every row with a
 * different URL. Each holder keeps the listener it was built with.
 */
package com.velrato.yammypremium

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RadioButton
import androidx.recyclerview.widget.RecyclerView
import com.velrato.yammypremium.models.api.APIModel

class ApiChangerDialogAdapter(private val apis: ArrayList<APIModel>) :
    RecyclerView.Adapter<ApiChangerDialogAdapter.ViewHolder>() {

    var actionListener: ApiChangerActionListener? = null
    // The call form ApiChangerDialogFragment uses.
    @JvmName("setActionListenerValue") fun setActionListener(listener: ApiChangerActionListener?) { actionListener = listener }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ApiChangerDialogAdapter.ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_api, parent, false)
        // The listener is captured here, so it must be set before rows are created; holders made
        // earlier keep the old value.
        return ViewHolder(view, actionListener)
    }

    /**
     * Rows whose URL matches keep their current flag, so this never sets any row to selected. Only
     * the changed rows are redrawn.
     */
    fun updateApi(url: String){
        apis.forEachIndexed { index, apiModel ->
            if(apiModel.url != url) {
                apiModel.isSelect = false
                this.notifyItemChanged(index)
            }
        }
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) =
        holder.bind(apis[position])

    override fun getItemCount() = apis.size

    class ViewHolder(view: View, private val actionListener: ApiChangerActionListener? = null) :
        RecyclerView.ViewHolder(view) {
        private val apiRadio: RadioButton = view.findViewById(R.id.apiRadio)

        fun bind(model: APIModel) {
            apiRadio.text = model.url
            apiRadio.isChecked = model.isSelect
            // The new state is ignored: unchecking a row also sends its URL.
            apiRadio.setOnCheckedChangeListener { _, _ ->
                actionListener?.changeApi(model.url)
            }
        }
    }
}
