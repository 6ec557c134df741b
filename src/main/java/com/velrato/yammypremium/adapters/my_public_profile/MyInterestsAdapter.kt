/*
 * Shows a checkbox for each interest and keeps the checked ones in activeList, matched by id
 * rather than by object. setActiveItems seeds the selection, taps toggle it through changeActive,
 * and getActiveItem reads it back.
 */
package com.velrato.yammypremium.adapters.my_public_profile

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.velrato.yammypremium.App
import com.velrato.yammypremium.R
import com.velrato.yammypremium.models.dictionary.InterestItem

class MyInterestsAdapter() : RecyclerView.Adapter<MyInterestsAdapter.MyViewHolder>() {

    private var list: List<InterestItem> = listOf()
    private var activeList: MutableList<InterestItem> = mutableListOf()

    @SuppressLint("NotifyDataSetChanged")
    fun setList(list: List<InterestItem>) {
        this.list = list
        notifyDataSetChanged()
    }

    /**
     * Copies the input but does not refresh rows, so call it before setList, or the checks appear
     * only on the next bind.
     */
    fun setActiveItems(list: List<InterestItem>) {
        this.activeList = list.toMutableList()
    }

    @SuppressLint("NotifyDataSetChanged")
    private fun changeActive(i: Int, isChecked: Boolean) {
        val item = list[i]

        if (!isChecked) {
            // Only the last entry with this id is removed, so if the same id was added twice, the
            // row stays checked.
            val deletingItem = activeList.findLast { it.id == item.id }
            deletingItem?.let { activeList.remove(it) }
        } else {
            activeList.add(item)
        }

        notifyDataSetChanged()
    }

    inner class MyViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        var titleView: TextView = view.findViewById<View>(R.id.sex_name) as TextView
        var item = view
        var radioBtn: CheckBox = view.findViewById<View>(R.id.radio_btn) as CheckBox
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        val v = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_with_checkbox, parent, false)
        return  MyViewHolder(v)
    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        val item = list[position]
        val font = App.fontNormal
        holder.titleView.text = item.title
        holder.titleView.typeface = font
        // Checked state comes from id equality, so items passed to setActiveItems count even when
        // they are different instances.
        holder.radioBtn.isChecked = activeList.any { it.id == item.id }
        holder.item.setOnClickListener {
            // The new state is worked out at tap time, so a checked row becomes unchecked and an
            // unchecked row becomes checked.
            changeActive(position, !activeList.any { it.id == item.id })
        }
    }

    override fun getItemCount(): Int {
        return list.size
    }

    /**
     * Returns the adapter's own list rather than a copy, so later taps change what the caller
     * holds.
     */
    fun getActiveItem(): List<InterestItem> {
        return activeList
    }
}
