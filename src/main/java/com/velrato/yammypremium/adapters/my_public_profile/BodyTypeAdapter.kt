/*
 * Shows a single-choice list of BodyType entries as rows of a title plus a radio button. setList
 * replaces the data and setActive marks one position. Both trigger a full rebind, so exactly the
 * row at the stored position ends up checked. A tap on a row calls setActive with its position,
 * and getActiveItem returns the entry found at that position.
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
import com.velrato.yammypremium.models.dictionary.BodyType

class BodyTypeAdapter : RecyclerView.Adapter<BodyTypeAdapter.MyViewHolder>() {
    private var list: List<BodyType> = emptyList()
    /**
     * Stores a position in the list rather than an entry field; it stays null until setActive is
     * called.
     */
    private var activeId: Int? = null

    fun setList(list: List<BodyType>) {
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
        val type = list[position]

        val normalFont = App.fontNormal
        holder.titleView.text = type.title

        holder.radioBtn.isChecked = (activeId != null) and (position == activeId)
        holder.titleView.typeface = normalFont
        holder.item.setOnClickListener{
            setActive(position)
        }
    }

    override fun getItemCount(): Int {
        return list.size
    }

    fun getActiveItem(): BodyType? {
        // Returns null until a position has been set; otherwise it indexes the current list with
        // the stored position.
        return if(activeId == null) null
        else list[activeId!!]
    }

    inner class MyViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        var titleView: TextView = view.findViewById(R.id.title)
        var item: View = view
        var radioBtn: RadioButton = view.findViewById(R.id.radio)
    }


}
