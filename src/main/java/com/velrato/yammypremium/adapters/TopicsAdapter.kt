/*
 * Lists topic titles in the app's normal font and passes a tapped topic's id and title to an
 * optional callback. setList replaces the whole list and redraws every row.
 */
package com.velrato.yammypremium.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.velrato.yammypremium.App
import com.velrato.yammypremium.R
import com.velrato.yammypremium.models.Topic

class TopicsAdapter(private val callback: ((Long, String) -> Unit)? = null)
    : RecyclerView.Adapter<TopicsAdapter.MyViewHolder>() {

    private var list: List<Topic> = emptyList()
    fun setList(list: List<Topic>) {
        this.list = list
        notifyDataSetChanged()
    }

    inner class MyViewHolder(view: View) : RecyclerView.ViewHolder(view) {

        var title: TextView = view.findViewById(R.id.textViewTitle)
        var item: View = view

    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): MyViewHolder {
        return MyViewHolder(LayoutInflater.from(viewGroup.context)
                .inflate(R.layout.item_for_topic, viewGroup, false))
    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        val topic  = list[position]

        holder.title.text = topic.title
        holder.title.typeface = App.fontNormal

        // Both fields are unwrapped only on a tap, so a topic missing its id or title still binds
        // but throws when clicked. With no callback, the safe call skips its arguments and the !!
        // operators never run.
        holder.itemView.setOnClickListener { callback?.invoke(topic.id!!, topic.title!!) }
    }

    override fun getItemCount(): Int {
        return list.size
    }

}
