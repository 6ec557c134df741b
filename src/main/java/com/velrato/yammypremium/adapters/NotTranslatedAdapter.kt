/*
 * Lists languages by title and reports the tapped language's id to an optional callback. setList
 * swaps the list and redraws every row. Each bind sets the title, its font and a new click
 * listener.
 */
package com.velrato.yammypremium.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.velrato.yammypremium.App
import com.velrato.yammypremium.R
import com.velrato.yammypremium.models.Language

/**
 * When callback is null, as by default, taps on rows do nothing.
 */
class NotTranslatedAdapter(private val callback: ((Long)->Unit)? = null
) : RecyclerView.Adapter<NotTranslatedAdapter.MyViewHolder>() {

    private var list = listOf<Language>()

    /**
     * The whole list is replaced and every row is rebound.
     */
    fun setList(list: List<Language>){
        this.list = list
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        return MyViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_not_traslated, parent, false))
    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        //get the current model of language
        val language = list[position]

        holder.title.text = language.title
        holder.title.typeface = App.fontNormal

        // The listener is set again on each bind so that a recycled row reports the id of the
        // language now shown, not one bound earlier.
        holder.itemView.setOnClickListener { callback?.invoke(language.id) }
    }

    override fun getItemCount(): Int {
        return list.size
    }

    inner class MyViewHolder(view: View) : RecyclerView.ViewHolder(view){
        var title: TextView = view.findViewById<View>(R.id.langTitle) as TextView
        var item: View = view
    }
}
