/*
 * Single-choice list of Sex entries in which every row view is itself a RadioButton, checked when
 * its item id equals activeId. A tap records that id, and nothing is reported outward, so the
 * screen reads the choice later through getActiveItem. Both setList and setActive rebind the whole
 * list.
 */
package com.velrato.yammypremium.adapters.my_public_profile

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RadioButton

import androidx.recyclerview.widget.RecyclerView

import com.velrato.yammypremium.App
import com.velrato.yammypremium.R
import com.velrato.yammypremium.models.dictionary.Sex

class SexEditProfileAdapter(): RecyclerView.Adapter<SexEditProfileAdapter.MyViewHolder>() {

    private var list: List<Sex> = listOf()
    private var activeId: Long? = null


    fun setList(list: List<Sex>){
        this.list = list
        notifyDataSetChanged()
    }

    fun setActive(id: Long){
        activeId = id
        notifyDataSetChanged()
    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        val adapterItem = list[position]
        val fontNormal = App.fontNormal

        // Set on every bind because a recycled RadioButton keeps whatever checked state it had for
        // its previous item.
        holder.item.isChecked = adapterItem.id == activeId
        holder.item.text = adapterItem.title
        holder.item.typeface = fontNormal

        holder.item.setOnClickListener {
            setActive(adapterItem.id)
        }

    }

    override fun getItemCount(): Int {
        return list.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder{
        val itemView = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_my_public_profile_sex_radio, parent, false)
        return MyViewHolder(itemView)
    }

    inner class MyViewHolder(view: View): RecyclerView.ViewHolder(view){
        /**
         * The inflated root is cast directly, so the layout's root element has to be a RadioButton
         * or view-holder creation throws ClassCastException.
         */
        var item = view as RadioButton
    }


    /**
     * Finds the entry by id rather than position, so the choice survives a new list that still
     * contains that id; returns null when none matches, and with duplicate ids the last match
     * wins.
     */
    fun getActiveItem(): Sex?{
        return list.lastOrNull { it.id == activeId }
    }
}
