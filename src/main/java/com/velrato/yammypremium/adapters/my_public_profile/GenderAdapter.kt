/*
 * Shows Gender titles as single-choice radio rows. The caller fills it with setList; a tap on a
 * row marks that row through setActive, which redraws every row so only the row at activeId stays
 * checked, and then passes the tapped Gender to the listener. getActiveItem turns the stored
 * position back into a Gender.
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
import com.velrato.yammypremium.models.dictionary.Gender

class GenderAdapter(private val listener: (Gender) -> Unit) :
    RecyclerView.Adapter<GenderAdapter.MyViewHolder>() {
    private var list = listOf<Gender>()
    /**
     * Holds a row position, not a Gender field; null means no row is checked, and setList leaves
     * it unchanged.
     */
    private var activeId: Int? = null

    fun setList(list: List<Gender>) {
        this.list = list
        notifyDataSetChanged()
    }

    fun setActive(i: Int) {
        activeId = i
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        return MyViewHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.item_row_with_radio, parent, false)
        )
    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        val item = list[position]
        val fontNormal = App.fontNormal

        holder.titleView.text = item.title
        holder.radioBtn.isChecked = activeId != null && position == activeId

        holder.titleView.typeface = fontNormal
        holder.item.setOnClickListener {
            // The position was captured at bind time, and the rows are redrawn before the listener
            // receives the item.
            setActive(position)
            listener(item)
        }
    }

    override fun getItemCount(): Int {
        return list.size
    }

    fun getActiveItem(): Gender? = activeId?.let { list[it] }
    inner class MyViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        var titleView: TextView = view.findViewById(R.id.title)
        var item: View = view
        var radioBtn: RadioButton = view.findViewById(R.id.radio)
    }
}
