/*
 * Shows a single-choice list of Alcohol entries, each row being a title and a radio button. The
 * caller fills it through setList and may preselect a row through setActive. Tapping a row calls
 * setActive with that row's position, and the full rebind that follows checks only that row.
 * getActiveItem then reads the chosen entry back from the list by that same position.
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
import com.velrato.yammypremium.models.dictionary.Alcohol

class AlcogolAdapter : RecyclerView.Adapter<AlcogolAdapter.MyViewHolder>() {
    private var list: List<Alcohol> = emptyList()
    /**
     * Holds a list position, not a field of an entry; null means nothing has been chosen yet.
     */
    private var activeId: Int? = null

    fun setList(list: List<Alcohol>) {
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
        val alcohol = list[position]

        val normalFont = App.fontNormal
        holder.titleView.text = alcohol.title

        // The bound position is compared with the stored one, so with activeId 2 only the third
        // row shows as checked and all others are cleared on rebind.
        holder.radioBtn.isChecked = (activeId != null) and (position == activeId)
        holder.titleView.typeface = normalFont
        holder.item.setOnClickListener{
            setActive(position)
        }
    }

    override fun getItemCount(): Int {
        return list.size
    }

    fun getActiveItem(): Alcohol? {
        return if(activeId == null) null
        else list[activeId!!]
    }

    inner class MyViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        var titleView: TextView = view.findViewById(R.id.title)
        var item: View = view
        var radioBtn: RadioButton = view.findViewById(R.id.radio)
    }


}
