/*
 * Shows a list of VirtualSex entries as single-choice radio rows and records which row is picked.
 * The caller fills it with setList and may preselect a row with setActive. It then reads the
 * choice back through getActiveItem, and reads whether a tap happened through getClicked. The
 * selection is kept as a row position, and every change rebinds all rows so only that position
 * shows as checked.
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
import com.velrato.yammypremium.models.dictionary.VirtualSex

class VirtAdapter : RecyclerView.Adapter<VirtAdapter.MyViewHolder>() {
    /**
     * Becomes true on a row tap only, so a preset made through setActive leaves it false.
     */
    private var isClicked = false
    private var list: List<VirtualSex> = listOf()
    /**
     * Holds a row position rather than an item field, or null while nothing is selected.
     */
    private var activeId : Int? = null

    fun setList(list: List<VirtualSex>) {
        this.list = list
        notifyDataSetChanged()
    }

    fun setActive(id:Int){
        activeId = id
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_row_with_radio, parent, false)
        return MyViewHolder(view)
    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        val item = list[position]
        val fontNormal = App.fontNormal
        holder.titleView.text = item.title
        // After setActive(2), this checks row 2 and unchecks any recycled holder that still showed
        // an earlier choice.
        holder.radioBtn.isChecked = activeId != null && position == activeId
        holder.titleView.typeface = fontNormal
        holder.item.setOnClickListener {
            setActive(position)
            isClicked = true
        }
    }

    override fun getItemCount() = list.size

    fun getActiveItem(): VirtualSex? {
        // Maps the stored position back to the entry in the current list, or returns null with no
        // selection.
        return activeId?.let { list[it] }
    }

    fun getClicked():Boolean{
        return isClicked
    }

    inner class MyViewHolder(view: View) : RecyclerView.ViewHolder(view){
        var titleView = view.findViewById(R.id.title) as TextView
        var item = view
        var radioBtn = view.findViewById(R.id.radio) as RadioButton
    }
}
