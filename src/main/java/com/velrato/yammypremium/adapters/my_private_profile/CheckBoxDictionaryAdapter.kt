/*
 * Shows a list of Gender entries, each with a checkbox, and keeps a separate selection list,
 * matched by id, that row taps toggle. setActiveItems copies the preselected entries but does not
 * redraw, so it must come before setList or before the rows are bound for the checks to show.
 * getActiveItem hands out that same selection list, which later taps keep changing.
 */
package com.velrato.yammypremium.adapters.my_private_profile

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.velrato.yammypremium.App
import com.velrato.yammypremium.R
import com.velrato.yammypremium.models.dictionary.Gender

class CheckBoxDictionaryAdapter :
    RecyclerView.Adapter<CheckBoxDictionaryAdapter.MyViewHolder>() {
    private var list = listOf<Gender>()
    private var activeList = mutableListOf<Gender>()

    inner class MyViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        var titleView: TextView =
            view.findViewById(R.id.sex_name) as TextView
        var img: ImageView = view.findViewById(R.id.sex_img) as ImageView
        var item: View = view
        var radioBtn: CheckBox = view.findViewById(R.id.radio_btn) as CheckBox
    }

    fun setList(list: List<Gender>) {
        this.list = list
        notifyDataSetChanged()
    }

    fun setActiveItems(list: List<Gender>) {
        this.activeList = list.toMutableList()
    }

    /**
     * Unchecking removes the last selected entry with the item's id, and checking appends the item
     * itself, so the selection keeps the order of taps. Either way all rows are redrawn.
     */
    private fun changeActive(i: Int, isChecked: Boolean) {
        val item = list[i]

        if (!isChecked) {
            activeList.remove(activeList.findLast { it.id == item.id })
        } else {
            activeList.add(item)
        }
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        val itemView = LayoutInflater
            .from(parent.context)
            .inflate(R.layout.item_sex_checkbox, parent, false)
        return MyViewHolder(itemView)
    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        val item = list[position]
        val fontNormal = App.fontNormal

        // Rows whose item has no icon get the placeholder avatar instead.
        if (item.getIcon() != null) {
            Glide.with(holder.itemView.context).load(item.getIcon()).into(holder.img)
        } else {
            Glide.with(holder.itemView.context).load(R.drawable.placeholder_avatar).into(holder.img)
        }

        holder.titleView.text = item.title

        holder.titleView.typeface = fontNormal

        // Selection is by id, not by object, so a Gender passed to setActiveItems checks any row
        // whose item has the same id.
        holder.radioBtn.isChecked = activeList.filter { it.id == item.id }.isNotEmpty()

        // Toggles the item: checks it when it is not yet active
        holder.item.setOnClickListener {
            changeActive(position, activeList.filter { it.id == item.id }.isEmpty())
        }
    }

    override fun getItemCount(): Int {
        return list.size
    }

    fun getActiveItem(): List<Gender> {
        return activeList
    }


}
