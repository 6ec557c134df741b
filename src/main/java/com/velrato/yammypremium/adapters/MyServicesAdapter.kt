/*
 * Lists active services, showing each title in the bold app font and each description in the
 * normal one. The list starts empty and is replaced as a whole by setList, which redraws all rows.
 */
package com.velrato.yammypremium.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.velrato.yammypremium.App
import com.velrato.yammypremium.R
import com.velrato.yammypremium.models.Service

class MyServicesAdapter : RecyclerView.Adapter<MyServicesAdapter.MyViewHolder>() {

    private var list: List<Service> = emptyList()

    fun setList(list: List<Service>) {
        this.list = list
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        val itemView = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_for_active_service, parent, false)
        return MyViewHolder(itemView)
    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        val service = list[position]
        // Typefaces are applied on every bind, not once at holder creation, so each row gets the
        // App fonts as they are at bind time.
        val fontNormal = App.fontNormal
        val fontBold = App.fontBold
        holder.servTitle.text = service.title
        holder.servDescription.text = service.description
        holder.servTitle.typeface = fontBold
        holder.servDescription.typeface = fontNormal
    }

    override fun getItemCount(): Int {
        return list.size
    }

    inner class MyViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        var servTitle: TextView = view.findViewById(R.id.tvTitle) as TextView
        var servDescription: TextView = view.findViewById(R.id.tvDescription) as TextView
        /**
         * The same view as itemView, the row's root.
         */
        var item: View = view
    }
}
