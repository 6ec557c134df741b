/*
 * Shows genders as a multi-select list with a checkbox per row. list holds what is shown and
 * activeList holds what is ticked, and ticks are matched by Gender id rather than by object
 * identity. Tapping a row toggles that gender in activeList, redraws all rows and passes the
 * current selection to listener. setActiveItems stores a starting selection without redrawing, so
 * it needs to come before setList, whose notify draws the ticks.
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
import com.velrato.yammypremium.models.dictionary.Gender

class InterestedInGendersAdapter(private val listener: (List<Gender>) -> Unit) :
    RecyclerView.Adapter<InterestedInGendersAdapter.MyViewHolder>() {
    private var list = listOf<Gender>()
    private var activeList = mutableListOf<Gender>()


    fun setList(list: List<Gender>) {
        this.list = list
        notifyDataSetChanged()
    }

    /**
     * toMutableList builds a new list, so later toggles do not write into the caller's list.
     */
    fun setActiveItems(list: List<Gender>) {
        this.activeList = list.toMutableList()
    }

    /**
     * isChecked is the wanted new state. Unticking removes a single entry with a matching id, the
     * last one found. Ticking appends the gender. For example, with active [id 3], tapping the
     * id-3 row finds a match, so isChecked is false and the entry is removed, leaving the list
     * empty.
     */
    private fun changeActive(i: Int, isChecked: Boolean) {
        val gender = list[i]
        if (isChecked.not()) {
            val removeItem = activeList.lastOrNull { it.id == gender.id }
            removeItem?.let {activeList.remove(it) }

        } else {
            activeList.add(gender)
        }
        notifyDataSetChanged()
    }

    inner class MyViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        var titleView: TextView = view.findViewById(R.id.sex_name)
        var item: View = view
        var radioBtn: CheckBox = view.findViewById(R.id.radio_btn)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        val view = inflater.inflate(R.layout.item_with_checkbox, parent, false)
        return MyViewHolder(view)
    }

    override fun onBindViewHolder(holder: MyViewHolder, i: Int) {
        val item = list[i]
        val fontNormal = App.fontNormal

        holder.titleView.text = item.title
        holder.titleView.typeface = fontNormal
        holder.radioBtn.isChecked = activeList.any { it.id == item.id }
        // The toggle runs before the listener, so the callback receives the selection already
        // updated. The listener is given the adapter's own activeList object.
        holder.item.setOnClickListener {
            changeActive(i, !activeList.any { it.id == item.id })
            listener.invoke(getActiveItem())
        }
    }

    override fun getItemCount(): Int {
        return list.size
    }

    fun getActiveItem() = activeList
}
