/*
 * Renders Smoking options as radio rows where one position at a time can be marked selected, and
 * exposes the marked option. setList swaps the data and setActive records a position; both rebind
 * every row, so a row's radio is checked exactly when its position equals the recorded one. A tap
 * records that row's position, and no flag tracks whether the selection came from the user.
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
import com.velrato.yammypremium.models.Smoking

class SmockingAdapter : RecyclerView.Adapter<SmockingAdapter.MyViewHolder>() {

    private var list: List<Smoking> = listOf()
    /**
     * Holds a row position in list, or null when nothing has been marked.
     */
    private var activeId: Int? = null

    fun setList(list: List<Smoking>) {
        this.list = list
        notifyDataSetChanged()
    }

    /**
     * Rebinds every row so the previously checked radio is cleared and the new one is checked.
     */
    fun setActive(p: Int) {
        activeId = p
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        val view = inflater.inflate(R.layout.item_row_with_radio, parent, false)
        return MyViewHolder(view)
    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        val title = list[position]
        val typeface = App.fontNormal
        holder.apply {
            titleView.text = title.title
            radioBtn.isChecked = position == activeId
            titleView.typeface = typeface
            item.setOnClickListener {
                // The captured position is the one this row had when it was bound; a later bind
                // replaces the listener.
                setActive(position)
            }
        }
    }

    override fun getItemCount(): Int {
        return list.size
    }

    inner class MyViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        var titleView: TextView = view.findViewById<View>(R.id.title) as TextView
        var item: View = view
        var radioBtn: RadioButton = view.findViewById<View>(R.id.radio) as RadioButton
    }

    val activeItem: Smoking?
        get() = if (activeId == null) null else list[activeId!!]
}
