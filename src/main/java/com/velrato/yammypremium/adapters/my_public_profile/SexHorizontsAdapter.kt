/*
 * Single-choice list of ReadyToNewSexHorizon titles in which the selection is stored as a row
 * position, not an item id. A tap checks that row and raises isClicked, and the screen polls
 * getActiveItem and getClicked to read the result. setActive can also be called from outside with
 * a position, which changes the check without raising the flag.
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
import com.velrato.yammypremium.models.dictionary.ReadyToNewSexHorizon

class SexHorizontsAdapter: RecyclerView.Adapter<SexHorizontsAdapter.MyViewHolder>() {

    private var list: List<ReadyToNewSexHorizon> = listOf()
    /**
     * Row index into list, not an item id: setActive(2) checks the third row.
     */
    private var activeId: Int? = null
    /**
     * Turns true on the first tap and nothing in this class sets it back, so it tells a user
     * choice apart from a setActive call made by code.
     */
    private var isClicked = false

    fun setList(list: List<ReadyToNewSexHorizon>){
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
        // Compares the bind position with activeId, so the check follows the row's place in the
        // list and not the item it holds.
        holder.radioBtn.isChecked = position == activeId
        holder.titleView.typeface = fontNormal

        holder.item.setOnClickListener {
            // Uses the position captured when this row was bound; every selection change triggers
            // notifyDataSetChanged, which rebinds the rows and their listeners.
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


    fun getActiveItem(): ReadyToNewSexHorizon?{
        // Indexes the list with the stored position, for example activeId 1 returns list[1];
        // returns null while nothing is selected.
        return activeId?.let { list[it] }
    }

    fun getClicked(): Boolean{
        return isClicked
    }
}
