/*
 * Shows a single-choice list of ReadyToFirstSex entries as title-and-radio rows and checks the row
 * whose position matches the stored activeId. setList and setActive each trigger a full rebind. A
 * tap sets the active position and also raises isClicked, which getClicked reports so the caller
 * can tell a user's choice from one set only through setActive. getActiveItem returns the entry at
 * the stored position.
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
import com.velrato.yammypremium.models.dictionary.ReadyToFirstSex

class FirstReadyAdapter : RecyclerView.Adapter<FirstReadyAdapter.MyViewHolder>() {
    private var list: List<ReadyToFirstSex> = emptyList()
    /**
     * Starts false; within this class only the row click sets it, and nothing sets it back to
     * false.
     */
    private var isClicked = false
    private var activeId: Int? = null

    fun getClicked() = isClicked

    fun setList(list: List<ReadyToFirstSex>) {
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
        val sex = list[position]

        val normalFont = App.fontNormal
        holder.titleView.text = sex.title

        // The and operator evaluates both sides; a null activeId makes the first side false, so no
        // row is checked.
        holder.radioBtn.isChecked = (activeId != null) and (position == activeId)
        holder.titleView.typeface = normalFont
        holder.item.setOnClickListener{
            setActive(position)
            isClicked = true
        }
    }

    override fun getItemCount(): Int {
        return list.size
    }

    fun getActiveItem(): ReadyToFirstSex? {
        return if(activeId == null) null
        else list[activeId!!]
    }

    inner class MyViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        var titleView: TextView = view.findViewById(R.id.title)
        var item: View = view
        var radioBtn: RadioButton = view.findViewById(R.id.radio)
    }


}
