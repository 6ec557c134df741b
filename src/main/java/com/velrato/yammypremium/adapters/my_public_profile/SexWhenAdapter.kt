/*
 * Single-choice list of FirstSexWhen titles, with the selection kept as a row position. Tapping a
 * row checks it through setActive and sets isClicked. The caller reads the chosen entry with
 * getActiveItem and uses getClicked to tell whether the user picked it. Calling setActive directly
 * with a position preselects a row without marking it as clicked.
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
import com.velrato.yammypremium.models.dictionary.FirstSexWhen

class SexWhenAdapter: RecyclerView.Adapter<SexWhenAdapter.MyViewHolder>() {

    private var list: List<FirstSexWhen> = listOf()
    /**
     * Position in list, not an item id; null means no row is checked.
     */
    private var activeId: Int? = null
    /**
     * Set by the first tap and never cleared here, so one tap keeps getClicked true for the life
     * of the adapter.
     */
    private var isClicked = false


    fun setList(list: List<FirstSexWhen>){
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
        holder.radioBtn.isChecked = position == activeId
        holder.titleView.typeface = fontNormal

        holder.item.setOnClickListener {
            // Stores the row's position and triggers a rebind, which moves the check from the old
            // row to this one.
            setActive(position)
            isClicked = true
        }

    }

    override fun getItemCount(): Int {
        return list.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder{
        val itemView = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_row_with_radio, parent, false)
        return MyViewHolder(itemView)
    }

    inner class MyViewHolder(view: View): RecyclerView.ViewHolder(view){
        var titleView: TextView = view.findViewById(R.id.title) as TextView
        var item = view
        var radioBtn = view.findViewById(R.id.radio) as RadioButton
    }


    fun getActiveItem(): FirstSexWhen?{
        // Returns list[activeId], for example the second entry after a tap on row 1, or null when
        // no position is set.
        return activeId?.let { list[it] }
    }

    fun getClicked(): Boolean{
        return isClicked
    }

}
