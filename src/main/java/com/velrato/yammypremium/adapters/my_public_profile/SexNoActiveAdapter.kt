/*
 * Display-only variant for Sex entries: rows show a title and a radio button from a separate
 * layout, and no click listener is attached. The checked row changes only when code calls
 * setActive with a row position. getActiveItem returns the entry at that position, or null before
 * any call.
 */
package com.velrato.yammypremium.adapters.my_public_profile

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RadioButton
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.velrato.yammypremium.App
import com.velrato.yammypremium.R
import com.velrato.yammypremium.models.dictionary.Sex

class SexNoActiveAdapter(): RecyclerView.Adapter<SexNoActiveAdapter.MyViewHolder>() {

    private var list: List<Sex> = listOf()
    /**
     * Holds a row position rather than a Sex id, so setActive(0) checks the first row regardless
     * of its id.
     */
    private var activeId: Int? = null


    fun setList(list: List<Sex>){
        this.list = list
        notifyDataSetChanged()
    }

    fun setActive(id: Int){
        activeId = id
        notifyDataSetChanged()
    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        val adapterItem = list[position]
        val fontNormal = App.fontNormal

        holder.titleView.text = adapterItem.title
        // With no listener bound, this comparison against the stored position is the only thing
        // that decides the radio button's state.
        holder.radioBtn.isChecked = position== activeId
        holder.titleView.typeface = fontNormal

    }

    override fun getItemCount(): Int {
        return list.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder{
        val itemView = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_row_with_radio_no_active, parent, false)
        return MyViewHolder(itemView)
    }

    inner class MyViewHolder(view: View): RecyclerView.ViewHolder(view){
        var titleView: TextView = view.findViewById(R.id.title) as TextView
        var item = view
        var radioBtn = view.findViewById(R.id.radio) as RadioButton
    }


    /**
     * Looks the item up by index; it returns null until setActive has been called.
     */
    fun getActiveItem(): Sex?{
        return activeId?.let { list[it] }
    }
}
