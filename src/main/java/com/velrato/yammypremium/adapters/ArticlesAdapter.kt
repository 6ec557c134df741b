/*
 * Shows FAQ articles as expandable rows: tapping a row toggles its content area open or closed.
 * Each opening is reported to Amplitude with the section and question names. setList swaps in a
 * new list together with the category title used in those reports, then redraws every row.
 * Expanded state lives only in the row's views, so a row that is rebound or recycled comes back
 * collapsed.
 */
package com.velrato.yammypremium.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.amplitude.api.Amplitude
import com.velrato.yammypremium.App
import com.velrato.yammypremium.R
import com.velrato.yammypremium.models.Article

import org.json.JSONException
import org.json.JSONObject

class ArticlesAdapter: RecyclerView.Adapter<ArticlesAdapter.MyViewHolder>() {

    private var list = listOf<Article>()
    private var categoryTitle = ""

    /**
     * The category title is stored for the click handler, which reads it when a row opens. Callers
     * must pass the title matching these articles, or the analytics report the wrong section.
     */
    fun setList(list: List<Article>, categoryTitle: String) {
        this.list = list
        this.categoryTitle = categoryTitle
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        return MyViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_for_topic, parent, false))
    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        val item = list[position]

        // Every bind forces the collapsed look: hidden content, down arrow and black title. This
        // is needed because a recycled holder may still show another article's expanded state.
        val typeface = App.fontNormal
        holder.title.text = item.title
        holder.title.typeface = typeface
        holder.text.typeface = typeface
        holder.contextLayout.visibility = View.GONE
        holder.ivArrow.setImageResource(R.drawable.ic_arrow_black)
        holder.title.setTextColor(ContextCompat.getColor(holder.itemView.context, R.color.black))

        holder.item.setOnClickListener {
            // The visibility of contextLayout is the only record of whether this row is open.
            if (holder.contextLayout.visibility == View.GONE) {
                holder.contextLayout.visibility = View.VISIBLE
                holder.title.setTextColor(ContextCompat.getColor(holder.itemView.context, R.color.colorPrimary))
                holder.ivArrow.setImageResource(R.drawable.ic_black_arrow_up)
                // The content text is set only when opening, so binding a collapsed row never
                // fills it.
                holder.text.text = item.content

                // The section and question names are sent as Amplitude user properties, then the
                // "FAQ open" event is logged. Collapsing a row sends nothing.
                val memberId = JSONObject()
                try {
                    memberId.put("section_name", categoryTitle)
                    memberId.put("question_name", item.title)
                } catch (e: JSONException) {
                    e.printStackTrace()
                    System.err.println("Invalid JSON")
                }
                Amplitude.getInstance().setUserProperties(memberId)
                Amplitude.getInstance().logEvent("FAQ open")
            } else {
                holder.contextLayout.visibility = View.GONE
                holder.ivArrow.setImageResource(R.drawable.ic_arrow_black)
                holder.title.setTextColor(ContextCompat.getColor(holder.itemView.context, R.color.black))
            }
        }
    }

    override fun getItemCount() = list.size

    inner class MyViewHolder(item: View): RecyclerView.ViewHolder(item) {
        var title = item.findViewById<View>(R.id.textViewTitle) as TextView
        var text = item.findViewById<View>(R.id.textView) as TextView
        var ivArrow = item.findViewById<View>(R.id.ivArrow) as ImageView
        var contextLayout = item.findViewById<View>(R.id.contextLayout) as LinearLayout

        var item = item
    }
}
