/*
 * Shows interest titles as rows with a radio button and records which titles the user has checked.
 * Tapping anywhere on a row flips its radio button and adds or removes that title in
 * stringArrayList, which outside code can read. The interest list itself is fixed at construction.
 */
package com.velrato.yammypremium.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RadioButton
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.velrato.yammypremium.R
import com.velrato.yammypremium.models.dictionary.InterestItem

class InterestAdapter(private val interestList: List<InterestItem>) :
        RecyclerView.Adapter<InterestAdapter.MyViewHolder>() {

    inner class MyViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        var textView: TextView = view.findViewById(R.id.title) as TextView
        var radioButton: RadioButton = view.findViewById(R.id.radio) as RadioButton
    }

        /**
         * Titles that are checked, in tap order. Unchecking removes only the first equal entry, so
         * rows with the same title share entries.
         */
        val stringArrayList = ArrayList<String>()
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        val itemView = LayoutInflater.from(parent.context)
                .inflate(R.layout.item_row_with_radio, parent, false)
        return MyViewHolder(itemView)
    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        val interest = interestList[position]
        holder.textView.text = interest.title.toString()
        holder.itemView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {

                // The radio button's own state decides which way the toggle goes. Checking a row
                // requires a non-null title.
                if (holder.radioButton.isChecked == false) {
                    holder.radioButton.isChecked = true
                    stringArrayList.add(interest.title!!)
                } else {
                    holder.radioButton.isChecked = false
                    interest.title.let { stringArrayList.remove(it) }
                }

            }
        })

    }

    override fun getItemCount(): Int {
        return interestList.size
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    /**
     * Each position is its own view type, so a holder bound at one position is reused only for
     * that same position.
     */
    override fun getItemViewType(position: Int): Int {
        return position
    }
}
