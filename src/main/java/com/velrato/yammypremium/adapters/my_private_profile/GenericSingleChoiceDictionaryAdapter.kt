/*
 * Lists Titleable items with radio buttons and keeps one of them checked, stored as a row
 * position. A row click records that position, redraws all rows and then passes the item to the
 * listener. getActiveItem and getList read the current state back.
 */
package com.velrato.yammypremium.adapters.my_private_profile

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RadioButton
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.velrato.yammypremium.App
import com.velrato.yammypremium.R
import com.velrato.yammypremium.models.dictionary.Titleable

class GenericSingleChoiceDictionaryAdapter<T : Titleable>(
    private val listener: (T) -> Unit
) :
    RecyclerView.Adapter<GenericSingleChoiceDictionaryAdapter<T>.MyViewHolder>() {

    private var list: List<T> = emptyList()
    /**
     * Row position, not item id; null means no radio is checked, and setList does not reset it.
     */
    private var activeId: Int? = null

    fun setList(list: List<T>) {
        this.list = list
        notifyDataSetChanged()
    }

    fun getList(): List<T> {
        return list
    }

    fun setActive(activeItems: Int) {
        this.activeId = activeItems
        notifyDataSetChanged()
    }

    inner class MyViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        var titleView = view.findViewById<View>(R.id.title) as TextView
        var item = view
        var radioBtn = view.findViewById<View>(R.id.radio) as RadioButton
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        return MyViewHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.item_row_with_radio, parent,false))
    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        val item = list[position]
        val font = App.fontNormal

        holder.titleView.text = item.title
        // Only the row at activeId is checked, so redrawing every row in setActive unchecks the
        // previous one.
        holder.radioBtn.isChecked = activeId != null && position == activeId

        holder.titleView.typeface = font

        holder.item.setOnClickListener {
            setActive(position)
            listener.invoke(item)
        }
    }
    override fun getItemCount(): Int {
        return list.size
    }

    fun getActiveItem(): T? {
        // Looks the item up by its position in the current list.
        return if(activeId == null) null
        else list[activeId!!]
    }

}
