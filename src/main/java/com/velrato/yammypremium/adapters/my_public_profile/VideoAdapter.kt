/*
 * Presents HaveFilmedHomeSex answers as radio rows with a single selection, and exposes the
 * selected answer. The selection is a row position that setActive stores; both setActive and
 * setList redraw all rows, and binding checks the radio whose position matches it. Tapping a row
 * selects it and raises a flag that clicked reads, so callers can tell whether the user picked an
 * answer or one was only preset through setActive.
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
import com.velrato.yammypremium.models.dictionary.HaveFilmedHomeSex

class VideoAdapter : RecyclerView.Adapter<VideoAdapter.MyViewHolder>() {

    /**
     * Goes true on the first tap and is not reset by any code here.
     */
    private var isClicked = false
    private var list: List<HaveFilmedHomeSex> = listOf()
    /**
     * Holds a position in list, not an answer id; null means no selection.
     */
    private var activeId: Int? = null

    fun setList(list: List<HaveFilmedHomeSex>){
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

    val activeItem: HaveFilmedHomeSex?
        get() = if (activeId==null) null else list[activeId!!]

    val clicked: Boolean
        get() = isClicked
}
