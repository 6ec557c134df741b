/*
 * Lists Gender options, each with an icon, a title and a radio button, and lets the user pick one.
 * setList replaces the data. A tap on any row stores that row's position and rebinds the whole
 * list, and getActiveItem or activeItem maps the stored position back to a Gender. Icons load
 * through Glide from the item's icon url, with a placeholder drawable when the item has no icon.
 */
package com.velrato.yammypremium.adapters.signup

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.velrato.yammypremium.App
import com.velrato.yammypremium.R
import com.velrato.yammypremium.models.dictionary.Gender

class InterestedInGenderAdapter : RecyclerView.Adapter<InterestedInGenderAdapter.MyViewHolder>() {
    private var list: List<Gender> = listOf()
    /**
     * Position of the chosen row, or null until the first tap.
     */
    private var checkedValueId: Int? = null

    fun setList(list: List<Gender>) {
        this.list = list
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_sex, parent, false)
        return MyViewHolder(view)
    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        val item = list[position]
        val fontNormal = App.fontNormal
        // Loading the placeholder in the other branch also replaces whatever image the holder
        // showed before.
        if (item.getIcon() != null) {
            Glide.with(holder.itemView.context).load(item.getIcon()?.url).into(holder.imageView)
        } else {
            Glide.with(holder.itemView.context).load(R.drawable.placeholder_avatar).into(holder.imageView)
        }
        holder.radioButton.isChecked = checkedValueId != null && checkedValueId == position
        holder.textView.typeface = fontNormal
        holder.textView.text = item.title
        // Tapping row 3 sets checkedValueId to 3, and the full rebind then checks row 3 and clears
        // the previously checked row.
        holder.itemView.setOnClickListener {
            checkedValueId = position
            notifyDataSetChanged()
        }
    }

    override fun getItemCount() = list.size
    fun getActiveItem(): Gender? {
        return checkedValueId?.let { list[it] }
    }
    /**
     * Exposes the same lookup as a property, and JvmName keeps its getter from clashing with
     * getActiveItem on the JVM, so Java sees it as activeItemValue().
     */
    val activeItem: Gender? @JvmName("activeItemValue") get() = getActiveItem()

    inner class MyViewHolder(view: View) : RecyclerView.ViewHolder(view){
        var imageView = view.findViewById(R.id.sex_img) as ImageView
        var textView = view.findViewById(R.id.sex_name) as TextView
        var radioButton = view.findViewById(R.id.radio_btn) as RadioButton
    }

    /**
     * Uses the row position as the item id.
     */
    override fun getItemId(position: Int) = position.toLong()
    // Every position is its own view type, so holders are only reused for the same row
    override fun getItemViewType(position: Int) = position
}
