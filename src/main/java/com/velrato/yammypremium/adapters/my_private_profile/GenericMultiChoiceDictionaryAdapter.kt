/*
 * Lists Titleable items with checkboxes and keeps any number of them selected in activeList,
 * matched by id rather than by position or object equality. A row click toggles that item and then
 * hands the whole selection to the listener. setActiveItems loads a starting selection but does
 * not refresh rows, so it shows only on the next bind, such as the one setList triggers.
 */
package com.velrato.yammypremium.adapters.my_private_profile

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.velrato.yammypremium.App
import com.velrato.yammypremium.R
import com.velrato.yammypremium.models.dictionary.Titleable

class GenericMultiChoiceDictionaryAdapter<T : Titleable>(
    private val listener: (List<T>) -> Unit
) :
    RecyclerView.Adapter<GenericMultiChoiceDictionaryAdapter<T>.MyViewHolder>() {

    private var list: List<T> = emptyList()
    private var activeList: MutableList<T> = mutableListOf()

    fun setList(list: List<T>) {
        this.list = list
        notifyDataSetChanged()
    }

    fun setActiveItems(activeItems: List<T>) {
        // Copies the given list, so later changes to the caller's list do not affect the
        // selection.
        activeList = activeItems.toMutableList()
    }


    // isChecked == true ? to activeList : to remove from activeList
    private fun changeActive(position: Int, isChecked: Boolean) {
        val item = list[position]
        if (!isChecked) {
            // Drops only the last entry with this id; the click handler passes false only when
            // such an entry exists.
            activeList.remove(activeList.findLast { it.id == item.id })
        } else {
            activeList.add(item)
        }

        notifyDataSetChanged()
    }

    inner class MyViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        var titleView = view.findViewById<View>(R.id.sex_name) as TextView
        var item = view
        var radioBtn = view.findViewById<View>(R.id.radio_btn) as CheckBox
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        return MyViewHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.item_with_checkbox, parent, false)
        )
    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        val item = list[position]
        val font = App.fontNormal
        holder.titleView.text = item.title

        holder.titleView.typeface = font
        holder.radioBtn.isChecked = activeList.filter { it.id == item.id }.isNotEmpty()

        holder.item.setOnClickListener {
            // True when no selected item has this id, so a click adds an unselected row and
            // removes a selected one.
            changeActive(position, activeList.filter { it.id == item.id }.isEmpty())
            // The listener gets activeList itself rather than a copy, so what it holds changes on
            // later clicks.
            listener.invoke(getActiveItem())
        }
    }

    override fun getItemCount(): Int {
        return list.size
    }

    fun getActiveItem(): MutableList<T> {
        return activeList
    }

}
