/*
 * Lists interest groups, one row each, with the group name as title and a comma-separated list of
 * the selected interests in that group as subtitle. setList supplies the groups and
 * selectedInterests supplies the chosen items. Both setters rebind every row, so they can be set
 * in either order. A tap hands the group name and the row position to the optional callback.
 */
package com.velrato.yammypremium.adapters.my_public_profile

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.velrato.yammypremium.App
import com.velrato.yammypremium.R
import com.velrato.yammypremium.models.Interest
import com.velrato.yammypremium.models.dictionary.InterestItem

class MyInterestGroupAdapter(
    private val callback: ((String, Int) -> Unit)? = null
) : RecyclerView.Adapter<MyInterestGroupAdapter.MyViewHolder>() {

    /**
     * Only replacing this list refreshes the rows; adding to the existing list in place goes
     * through no setter, so nothing is redrawn.
     */
    var selectedInterests: MutableList<InterestItem> = mutableListOf()
        @SuppressLint("NotifyDataSetChanged")
        set(list) {
            field = list
            notifyDataSetChanged()
        }
    private var interestList: List<Interest> = listOf()


    inner class MyViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        var valueView: TextView = view.findViewById<View>(R.id.subTitle) as TextView
        var interestTitleView: TextView = view.findViewById<View>(R.id.title) as TextView
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    /**
     * Each position gets its own view type, so RecyclerView reuses a holder only for the same row.
     */
    override fun getItemViewType(position: Int): Int {
        return position
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
       val v = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_my_grouped_interest, parent, false)
        return  MyViewHolder(v)
    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        val item = interestList[position]
        val font = App.fontNormal
        // Interests are matched to the row by comparing their group with the row's group name.
        val selectedItems = selectedInterests.filter {
            it.getGroup() == item.group
        }

        holder.interestTitleView.text = item.group
        holder.valueView.text = getValue(selectedItems)
        holder.valueView.typeface = font
        holder.interestTitleView.typeface = font

        holder.itemView.setOnClickListener {
            callback?.invoke(interestList[position].group.toString(), position)
        }
    }

    override fun getItemCount(): Int {
        return interestList.size
    }

    @SuppressLint("NotifyDataSetChanged")
    fun setList(interestList: List<Interest>) {
        this.interestList = interestList
        notifyDataSetChanged()
    }

    private fun getValue(items: List<InterestItem>): String {
        // Joins with the default ", " separator, and a null title adds an empty entry: titles
        // "Sport", null, "Art" give "Sport, , Art". With no matching interests the subtitle is
        // empty.
        return items.joinToString { it.title ?: "" }
    }
}
