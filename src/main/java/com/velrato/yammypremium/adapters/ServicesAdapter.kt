/*
 * Shows Service entries as rows with the title in App.fontBold and the description in
 * App.fontNormal. setList replaces the whole list and redraws every row. No tap handling is set up
 * here.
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

class ServicesAdapter() : RecyclerView.Adapter<ServicesAdapter.MyViewHolder>() {

    /**
     * Starts empty, so the item count is 0 until setList is called.
     */
    private var list: List<Service> = emptyList()

    fun setList(list: List<Service>) {
        this.list = list
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_for_all_service, parent, false)
        return MyViewHolder(view)
    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        val service = list[position]
        // The fonts are read from App on each bind, so rows use whatever typefaces App holds at
        // that moment.
        val font = App.fontNormal
        val fontBold = App.fontBold

        holder.servTitle.text = service.title
        holder.servDescription.text = service.description

        holder.servTitle.typeface = fontBold
        holder.servDescription.typeface = font
    }

    override fun getItemCount() = list.size

    inner class MyViewHolder(view: View) : RecyclerView.ViewHolder(view) {

        var item = view
        var servTitle: TextView = view.findViewById(R.id.tvTitle) as TextView
        var servDescription: TextView = view.findViewById(R.id.tvDescription) as TextView
    }
}
