/*
 * Shows LiveWith options as a single-choice radio list. The chosen row's index lives in activeId,
 * and a tap or setActive call updates it and rebinds every row so only that row is checked.
 * getActiveItem returns the LiveWith at that index, or null while nothing is chosen.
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
import com.velrato.yammypremium.models.dictionary.LiveWith

class LivingAdapter() : RecyclerView.Adapter<LivingAdapter.MyViewHolder>() {
    private var list = listOf<LiveWith>()
    /**
     * This is an index into list rather than a LiveWith id. It stays null until the first
     * selection.
     */
    private var activeId: Int? = null


    fun setList(list: List<LiveWith>) {
        this.list = list
        notifyDataSetChanged()
    }


    /**
     * Rebinding all rows lets the newly picked radio turn on and the old one turn off in one pass.
     * Choosing 3 after 0 unchecks row 0.
     */
    fun setActive(i: Int) {
        activeId = i
        notifyDataSetChanged()
    }

    inner class MyViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        var titleView: TextView = view.findViewById(R.id.title)
        var item: View = view
        var radioBtn: RadioButton = view.findViewById(R.id.radio)
    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        val view = inflater.inflate(R.layout.item_row_with_radio, parent, false)
        return MyViewHolder(view)
    }

    override fun onBindViewHolder(holder: MyViewHolder, i: Int) {
        val item = list[i]
        val fontNormal = App.fontNormal

        holder.titleView.text = item.title
        holder.radioBtn.isChecked = activeId != null && i == activeId
        holder.titleView.typeface = fontNormal
        // The listener captures i, the position at bind time. The next full rebind replaces it
        // with a fresh listener for that position.
        holder.item.setOnClickListener { setActive(i) }
    }

    override fun getItemCount(): Int {
        return list.size
    }

    /**
     * Returns null before any selection; otherwise it returns the current list's item at that
     * index.
     */
    fun getActiveItem() = activeId?.let { list[it] }
}
