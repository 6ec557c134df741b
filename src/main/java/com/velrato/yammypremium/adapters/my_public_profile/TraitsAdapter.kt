/*
 * Shows Trait entries as checkbox rows where any number can be ticked, and reports the ticked set
 * to a callback. Entries are matched by id, not by position: a row is ticked when activeList holds
 * an entry with the same id. A tap toggles that row. If no match exists it appends the trait,
 * otherwise it removes the last match. It then redraws all rows and hands activeItem to the
 * listener. setActiveItems seeds the ticked set from a copy of the given list.
 */
package com.velrato.yammypremium.adapters.my_public_profile

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.velrato.yammypremium.App
import com.velrato.yammypremium.R
import com.velrato.yammypremium.models.dictionary.Trait

class TraitsAdapter(
    private val listener: (List<Trait>) -> Unit
) : RecyclerView.Adapter<TraitsAdapter.MyViewHolder>() {

    private var list: List<Trait> = listOf()
    /**
     * A mutable copy owned by the adapter; activeItem returns this same list, not a snapshot.
     */
    private var activeList: MutableList<Trait> = mutableListOf()

    fun setList(list: List<Trait>) {
        this.list = list
        notifyDataSetChanged()
    }

    fun setActiveItems(list: List<Trait>) {
        // Does not notify, so checkboxes show this set only at the next bind, for example after
        // setList.
        this.activeList = list.toMutableList()
    }

    private fun changeActive(p: Int, add: Boolean) {
        val trait = list[p]
        if (!add) {
            // Removes only the last entry with a matching id; if the list held id 5 twice, one
            // copy would remain.
            activeList.lastOrNull { it.id == trait.id }?.let { activeList.remove(it) }
        } else {
            activeList.add(trait)
        }
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        val view = inflater.inflate(R.layout.item_with_checkbox, parent, false)
        return MyViewHolder(view)
    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        val trait = list[position]
        val typeface = App.fontNormal
        holder.apply {
            titleView.text = trait.title
            // Ticked when any entry in activeList shares this trait's id.
            radioBtn.isChecked = activeList.filter { it.id == trait.id }.isNotEmpty()
            titleView.typeface = typeface
            item.setOnClickListener {
                changeActive(
                    p = position,
                    add = activeList.filter { it.id == trait.id }.isEmpty()
                )
                // Runs after changeActive, so the listener sees the set with this tap already
                // applied.
                listener(activeItem)
            }
        }
    }

    override fun getItemCount() = list.size

    inner class MyViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        var titleView: TextView = view.findViewById<View>(R.id.sex_name) as TextView
        var item: View = view
        var radioBtn: CheckBox = view.findViewById<View>(R.id.radio_btn) as CheckBox
    }

    val activeItem: List<Trait>
        get() = activeList
}
