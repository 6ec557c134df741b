/*
 * Lists location search results as tappable address cards and passes the tapped result to the cb
 * callback. The click listener is attached once per holder in onCreateViewHolder. It looks the
 * result up by the holder's current position, so it keeps working after updateData swaps in a new
 * list.
 */
package com.velrato.yammypremium.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.velrato.yammypremium.App
import com.velrato.yammypremium.R
import com.velrato.yammypremium.network.IpService.LocationQueryResult

class LocationNamesAdapter(
    var displayNames: List<LocationQueryResult>,
    val cb: (LocationQueryResult) -> Unit
) : RecyclerView.Adapter<LocationNamesAdapter.LocationHolder>() {
    inner class LocationHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val displayNameTV = itemView.findViewById<TextView>(R.id.address_name)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): LocationHolder {
        val inflater: LayoutInflater = LayoutInflater.from(parent.context)
        val view = inflater.inflate(R.layout.address_card, parent, false)

        val holder = LocationHolder(view)
        holder.displayNameTV.apply {
            typeface = App.fontNormal
        }
        holder.displayNameTV.setOnClickListener {
            val position = holder.adapterPosition
            // NO_POSITION means the holder is not tied to an item right now, for example during a
            // pending layout, so the tap is ignored.
            if (position == RecyclerView.NO_POSITION) return@setOnClickListener
            val result = displayNames[position]
            cb(result)
        }

        return holder
    }

    override fun getItemCount(): Int {
        return displayNames.size
    }

    override fun onBindViewHolder(holder: LocationHolder, position: Int) {
        // Keeps the text before the first comma and appends the country. For example, "Lyon,
        // Rhône, France" with country France shows "Lyon, France". A display name with no commas
        // is shown whole.
        val cityAndCountry = displayNames[position].display_name.split(",").run {
            "${get(0)}, ${displayNames[position].address.country}"
        }
        holder.displayNameTV.text = cityAndCountry
    }


    fun updateData(newDisplayNames: List<LocationQueryResult>) {
        displayNames = newDisplayNames
        notifyDataSetChanged()
    }
}
