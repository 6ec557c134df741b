/*
 * Shows a list of plain interest strings as read-only rows, each inflated from the public-profile
 * interest layout with its text set in the app's normal font. setList swaps in a new list and
 * redraws every row, and rows have no click handling or selection state.
 */
package com.velrato.yammypremium.adapters.my_public_profile

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.velrato.yammypremium.App
import com.velrato.yammypremium.R

class InterestNewSimpleAdapter : RecyclerView.Adapter<InterestNewSimpleAdapter.MyViewHolder>() {
    private var interestList = listOf<String>()


    /**
     * Ids are the row positions, so an id belongs to the slot rather than the string and moves to
     * another string if the list changes order.
     */
    override fun getItemId(position: Int): Long {
        return position.toLong()
    }


    // Every row gets its own view type, so views are never recycled between positions
    override fun getItemViewType(position: Int): Int {
        return position
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        val view = inflater.inflate(R.layout.item_public_profile_interest, parent, false)
        return MyViewHolder(view)
    }

    override fun onBindViewHolder(holder: MyViewHolder, i: Int) {
        val item = interestList[i]
        val fontNormal = App.fontNormal

        holder.titleView.text = item
        holder.titleView.typeface = fontNormal

    }

    override fun getItemCount(): Int {
        return interestList.size
    }

    /**
     * The old list is replaced as a whole, and notifyDataSetChanged makes every visible row rebind
     * from the new one. An empty list leaves zero rows.
     */
    fun setList(interestList: List<String>) {
        this.interestList = interestList

        notifyDataSetChanged()
    }


    inner class MyViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        var titleView: TextView = view.findViewById(R.id.title)
    }

}
