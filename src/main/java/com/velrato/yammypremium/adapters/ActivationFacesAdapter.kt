/*
 * Builds a fixed, shuffled list of activation faces once, when the adapter is created. Each face
 * is bound into an item_activation_face row with a Glide-loaded photo, an online marker and a
 * distance label. getList runs from the list initializer, after the isMale constructor property is
 * already set. Nothing replaces the list afterwards, so the item count stays at the generated
 * count.
 */
package com.velrato.yammypremium.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.velrato.yammypremium.R
import com.velrato.yammypremium.models.ActivationFace
import com.velrato.yammypremium.util.FontHelper

import java.util.Random

class ActivationFacesAdapter(
    private val isMale: Boolean
) : RecyclerView.Adapter<ActivationFacesAdapter.MyViewHolder>() {

    private var list: List<ActivationFace> = getList()

    private fun getList(): ArrayList<ActivationFace> {
        val res = ArrayList<ActivationFace>()

        // Template path: the "1" is replaced by the photo index
        val path =
            if (isMale) "https://api.photoapp.example/medias/slider/females/photo%20(1).jpg"
            else "https://api.photoapp.example/medias/slider/males/photo%20(1).jpg"

        // When isMale is true the females path above is paired with 200 photos; otherwise the
        // males path is paired with 218.
        val count = if (isMale) 200 else 218

        val r = Random()

        for (i in 1..count) {
            // replace swaps every "1" in the template, so for i = 12 the URL ends in
            // photo%20(12).jpg. The distance comes from the member extension below: for 1..50 that
            // is 1 + nextInt(49), giving 1 to 49.
            res.add(
                ActivationFace(i, path.replace("1", i.toString()), r.nextInt(1..50), r.nextBoolean())
            )
        }

        // Shuffling sets a random display order, so an item's id no longer matches its position.
        res.shuffle()

        return res
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = MyViewHolder(
        LayoutInflater.from(parent.context).inflate(R.layout.item_activation_face, parent, false)
    )

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        val item = list[position]

        FontHelper.overrideTypeface(holder.item)

        Glide.with(holder.itemView.context).load(item.imgPath).into(holder.imgFace)
        // Both branches set visibility because a recycled holder keeps the last state. INVISIBLE
        // rather than GONE keeps the marker's space reserved.
        if (item.isOnline) holder.imgOnline.visibility = View.VISIBLE
        else holder.imgOnline.visibility = View.INVISIBLE

        holder.tvDistance.text =
            holder.itemView.context.resources.getString(R.string.disnance_postfix, item.distance.toString())

        holder.item.setOnClickListener {

        }
    }

    override fun getItemCount() = list.size

    // Returns a value from range.start up to, but not including, range.last
    fun Random.nextInt(range: IntRange): Int = range.start + nextInt(range.last - range.start)


    inner class MyViewHolder(item: View) : RecyclerView.ViewHolder(item) {
        var imgFace = item.findViewById<View>(R.id.imgFace) as ImageView
        var imgOnline = item.findViewById<View>(R.id.imgOnline) as ImageView
        var tvDistance = item.findViewById<View>(R.id.tvDistance) as TextView

        var item = item
    }

}
