/*
 * Shows Titleable items as buttons in a RecyclerView and highlights at most one, tracked by its
 * row position. setList replaces the items, and setActive records a position and redraws every
 * row. A row click does both the highlighting and the listener callback. getActiveItem turns the
 * stored position back into an item from the current list.
 */
package com.velrato.yammypremium.adapters.my_private_profile

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.velrato.yammypremium.App
import com.velrato.yammypremium.R
import com.velrato.yammypremium.models.dictionary.Titleable

class GenericButtonDictionaryAdapter<T : Titleable>(
    private val listener: (T) -> Unit
) :
    RecyclerView.Adapter<GenericButtonDictionaryAdapter<T>.MyViewHolder>() {

    private var list: List<T> = emptyList()
    /**
     * A row position in list, not an item id; null means no button is highlighted, and setList
     * leaves it unchanged.
     */
    private var activeId: Int? = null

    fun setList(list: List<T>) {
        this.list = list
        notifyDataSetChanged()
    }

    fun setActive(activeItems: Int) {
        this.activeId = activeItems
        notifyDataSetChanged()
    }

    inner class MyViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        var titleView = view.findViewById<View>(R.id.title) as TextView
        var item = view
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        return MyViewHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.item_for_button, parent, false)
        )
    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        val item = list[position]

        holder.titleView.text = item.title
        holder.titleView.typeface = App.fontBold

        // Example: with activeId 2, row 2 gets white text on rounded_btns and every other row gets
        // black text on rounded_transparent_btns.
        holder.titleView.setTextColor(
            ContextCompat.getColor(
                holder.item.context,
                if (activeId != null && position == activeId) R.color.white
                else R.color.black
            )
        )

        holder.item.setBackgroundResource(
            if (activeId != null && position == activeId) R.drawable.rounded_btns
            else R.drawable.rounded_transparent_btns
        )

        // The position is set before the listener runs, so the listener can already read the
        // clicked item from getActiveItem.
        holder.item.setOnClickListener {
            setActive(position)
            listener.invoke(item)
        }
    }

    override fun getItemCount(): Int {
        return list.size
    }

    fun getActiveItem(): T? {
        return if (activeId == null) null
        else list[activeId!!]
    }

}
