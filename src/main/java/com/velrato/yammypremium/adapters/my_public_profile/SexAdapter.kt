/*
 * Shows a list of Sex entries as rows, each with a title and a radio button, and checks the row
 * whose id equals activeSexId. setList replaces the data and setActive changes the selection, and
 * each of them triggers a full rebind. A tap on a row first marks it active and then passes its id
 * to the optional callback.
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
import com.velrato.yammypremium.models.dictionary.Sex

/**
 * onChangedCallback receives the id of the tapped row; when it is null, taps still change the
 * checked row.
 */
class SexAdapter(private val onChangedCallback: ((id: Long) -> Unit)?=null): RecyclerView.Adapter<SexAdapter.MyViewHolder>() {

    private var list: List<Sex> = listOf()
    /**
     * Callers can read this but only the adapter sets it; null leaves every row unchecked because
     * no non-null item id equals it.
     */
    var activeSexId: Long? = null
        private set
    private var activeIndex: Int = -1

    fun setList(list: List<Sex>){
        this.list = list
        notifyDataSetChanged()
    }

    /**
     * Null is accepted and clears the check; notifyDataSetChanged rebinds all rows so the
     * previously checked radio button is reset too.
     */
    fun setActive(sexId: Long?) {
        activeSexId = sexId
        notifyDataSetChanged()
    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        val size = list[position]
        val fontNormal = App.fontNormal

        holder.titleView.text = size.title
        holder.radioBtn.isChecked = size.id==activeSexId
        holder.titleView.typeface = fontNormal

        holder.item.setOnClickListener {


            // setActive runs before the callback, so a callback that reads activeSexId already
            // sees the new id.
            setActive(size.id)
            onChangedCallback?.invoke(size.id)

        }

    }

    override fun getItemCount(): Int {
        return list.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder{
        val itemView = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_row_with_radio, parent, false)
        return MyViewHolder(itemView)
    }

    inner class MyViewHolder(view: View): RecyclerView.ViewHolder(view){
        var titleView: TextView = view.findViewById(R.id.title) as TextView
        var item = view
        var radioBtn = view.findViewById(R.id.radio) as RadioButton
    }

}
