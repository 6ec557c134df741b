/*
 * A single-choice radio list of passions, where activeId stores the selected row position rather
 * than an item id. Tapping a row selects it and sets isClicked. Calling setActive from outside
 * selects a row without setting that flag, so getClicked tells user taps apart from a preset
 * selection.
 */
package com.velrato.yammypremium.adapters.my_public_profile

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RadioButton
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.velrato.yammypremium.App
import com.velrato.yammypremium.R
import com.velrato.yammypremium.models.dictionary.SexPassion

class PassionsAdapter() : RecyclerView.Adapter<PassionsAdapter.MyViewHolder>() {

    private var list: List<SexPassion> = listOf()
    /**
     * Holds a list index; null means nothing is selected, and getActiveItem then returns null.
     */
    private var activeId: Int? = null
    private var isClicked = false

    @SuppressLint("NotifyDataSetChanged")
    fun setList(list: List<SexPassion>) {
        this.list = list
        notifyDataSetChanged()
    }

    @SuppressLint("NotifyDataSetChanged")
    fun setActive(i: Int) {
        activeId = i
        // A full rebind is needed because the previously checked row must also be redrawn as
        // unchecked.
        notifyDataSetChanged()
    }

    inner class MyViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        var titleView: TextView = view.findViewById<View>(R.id.title) as TextView
        var item = view
        var radioBtn: RadioButton = view.findViewById<View>(R.id.radio) as RadioButton
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        val v = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_row_with_radio, parent, false)
        return  MyViewHolder(v)
    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        val item = list[position]
        val font = App.fontNormal
        holder.titleView.text = item.title
        holder.radioBtn.isChecked = position == activeId
        holder.titleView.typeface = font
        holder.item.setOnClickListener {
            setActive(position)
            isClicked = true
        }
    }

    override fun getItemCount(): Int {
        return list.size
    }

    fun getActiveItem(): SexPassion? {
        // The stored position is read against whatever list is current: activeId 2 returns the
        // third entry of the latest setList.
        return activeId?.let { list[it] }
    }

    fun getClicked(): Boolean{
        return isClicked
    }
}
