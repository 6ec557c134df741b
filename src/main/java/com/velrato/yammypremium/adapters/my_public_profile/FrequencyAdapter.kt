/*
 * Shows a single-choice list of SexFrequency entries, each a title with a radio button. It marks
 * as checked the row whose position equals activeId. setList and setActive both rebind every row.
 * A row tap sets the active position and flags isClicked, and getClicked exposes that flag so
 * callers can tell whether the user picked a row rather than only having it preset. getActiveItem
 * looks the entry up by the stored position.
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
import com.velrato.yammypremium.models.dictionary.SexFrequency

class FrequencyAdapter : RecyclerView.Adapter<FrequencyAdapter.MyViewHolder>() {
    private var list: List<SexFrequency> = emptyList()
    private var activeId: Int? = null
    /**
     * Becomes true on the first row tap, and nothing here clears it, so a later setList leaves it
     * true.
     */
    private var isClicked = false

    fun getClicked() = isClicked

    fun setList(list: List<SexFrequency>) {
        this.list = list
        notifyDataSetChanged()
    }

    fun setActive(activeId: Int) {
        this.activeId = activeId
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        val view =
            LayoutInflater.from(parent.context).inflate(R.layout.item_row_with_radio, parent, false)
        return MyViewHolder(view)
    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        val frequency = list[position]

        val normalFont = App.fontNormal
        holder.titleView.text = frequency.title

        holder.radioBtn.isChecked = (activeId != null) and (position == activeId)
        holder.titleView.typeface = normalFont
        // The listener captures the position from bind time; because setActive rebinds every row,
        // each listener is refreshed after the change.
        holder.item.setOnClickListener{
            setActive(position)
            isClicked = true
        }
    }

    override fun getItemCount(): Int {
        return list.size
    }

    fun getActiveItem(): SexFrequency? {
        return if(activeId == null) null
        else list[activeId!!]
    }

    inner class MyViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        var titleView: TextView = view.findViewById(R.id.title)
        var item: View = view
        var radioBtn: RadioButton = view.findViewById(R.id.radio)
    }


}
