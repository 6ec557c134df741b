/*
 * Renders Sex options as tappable rows, each with an icon and a title, and highlights the selected
 * one. setList supplies the data. setActive or a row tap stores the selected position and rebinds
 * every row, and getActiveItem returns the Sex at that position. The highlight comes only from
 * text color and background drawable, set through Anko's textColor and backgroundResource
 * extension properties, with no radio control.
 */
package com.velrato.yammypremium.adapters.signup

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.velrato.yammypremium.App
import com.velrato.yammypremium.R
import com.velrato.yammypremium.models.dictionary.Sex
import org.jetbrains.anko.backgroundResource
import org.jetbrains.anko.textColor

class SexAdapter : RecyclerView.Adapter<SexAdapter.MyViewHolder>() {
    private var list: List<Sex> = listOf()
    /**
     * Position of the highlighted row, or null when none is highlighted.
     */
    private var activeId: Int? = null

    fun setList(list: List<Sex>) {
        this.list = list
        notifyDataSetChanged()
    }

    fun setActive(id: Int) {
        activeId = id
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_signup_sex, parent, false)
        return MyViewHolder(view)
    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        val item = list[position]
        val fontNormal = App.fontNormal
        if (item.getIcon() != null) {
            Glide.with(holder.itemView.context)
                .load(item.getIcon()?.url)
                .into(holder.imageView)
        } else {
            Glide.with(holder.itemView.context)
                .load(R.drawable.placeholder_avatar)
                .into(holder.imageView)
        }
        holder.titleView.typeface = fontNormal
        holder.titleView.text = item.title
        val context = holder.item.context
        // Color and background are set on every bind in both branches, so a recycled view never
        // keeps an old highlight. With activeId 0, row 0 gets white text on rounded_btns and row 1
        // gets black text on rounded_transparent_btns.
        holder.titleView.textColor = ContextCompat.getColor(context, if (activeId != null && position == activeId) R.color.white else R.color.black)
        holder.item.backgroundResource = if (activeId != null && position == activeId) R.drawable.rounded_btns else R.drawable.rounded_transparent_btns
        // Goes through setActive, so a tap updates the selection exactly as a call from outside
        // does.
        holder.item.setOnClickListener {
            setActive(position)
        }
    }

    override fun getItemCount() = list.size
    fun getActiveItem(): Sex? {
        // Returns null while no row is active.
        return activeId?.let { list[it] }
    }

    inner class MyViewHolder(view: View) : RecyclerView.ViewHolder(view){
        var titleView = view.findViewById(R.id.title) as TextView
        var imageView = view.findViewById(R.id.image) as ImageView
        var item = view
    }
}
