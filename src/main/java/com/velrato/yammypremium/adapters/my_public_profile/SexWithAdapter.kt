/*
 * Lists FirstSexWith entries as single-choice radio rows and exposes the selected entry. The
 * selection is stored as a row position; setList and setActive call notifyDataSetChanged so every
 * row rebinds. While binding, a row's radio is checked only when its position matches the stored
 * one. A tap selects that row and also sets a flag, so clicked shows whether the user has tapped
 * at all, as opposed to a selection set by calling setActive.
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
import com.velrato.yammypremium.models.dictionary.FirstSexWith

class SexWithAdapter : RecyclerView.Adapter<SexWithAdapter.MyViewHolder>() {

    private var list: List<FirstSexWith> = listOf()
    /**
     * Holds a row position, not an entry id; it stays null until setActive runs.
     */
    private var activeId: Int? = null
    /**
     * Becomes true on the first tap and is never reset here.
     */
    private var isClicked = false
    fun setList(list: List<FirstSexWith>){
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

    val activeItem:FirstSexWith?
        get() = if(activeId==null) null else list[activeId!!]

    val clicked: Boolean
        get() = isClicked
}
