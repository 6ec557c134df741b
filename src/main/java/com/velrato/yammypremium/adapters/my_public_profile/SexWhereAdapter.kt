/*
 * Shows FirstSexWhere entries as radio rows, with at most one row selected, and reports the
 * choice. setList and setActive both redraw every row, and binding checks only the radio whose
 * position equals the stored value. A tap selects its row and sets a flag that clicked reads,
 * which tells a user's choice apart from one set by calling setActive.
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
import com.velrato.yammypremium.models.dictionary.FirstSexWhere

class SexWhereAdapter : RecyclerView.Adapter<SexWhereAdapter.MyViewHolder>() {

    /**
     * Set on the first tap and never cleared here, so clicked stays true from then on.
     */
    private var isClicked = false
    private var list: List<FirstSexWhere> = listOf()
    /**
     * Holds a row position in list, not an entry id; null means nothing is selected.
     */
    private var activeId: Int? = null

    fun setList(list: List<FirstSexWhere>){
        this.list = list
        notifyDataSetChanged()
    }

    fun setActive(p: Int){
        activeId = p
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        val view = inflater.inflate(R.layout.item_row_with_radio, parent,false)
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
                setActive(position)
                isClicked = true
            }
        }
    }

    override fun getItemCount(): Int {
        return list.size
    }

    inner class MyViewHolder(view: View): RecyclerView.ViewHolder(view){
        var titleView: TextView = view.findViewById<View>(R.id.title) as TextView
        var item: View = view
        var radioBtn: RadioButton = view.findViewById<View>(R.id.radio) as RadioButton
    }

    val activeItem: FirstSexWhere?
        get() = if (activeId==null) null else list[activeId!!]

    val clicked: Boolean
        get() = isClicked
}
