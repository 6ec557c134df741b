/*
 * Shows the images of a list of PrivatePreference associations, one image per row. setList
 * replaces the list and redraws. Each bind loads the image with Glide from the current API base,
 * the image url and the access token, or blanks the view when there is nothing to load.
 */
package com.velrato.yammypremium.adapters.my_private_profile

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.github.salomonbrys.kodein.LazyKodein
import com.github.salomonbrys.kodein.android.appKodein
import com.github.salomonbrys.kodein.instance
import com.velrato.yammypremium.R
import com.velrato.yammypremium.models.dictionary.PrivatePreference
import com.velrato.yammypremium.network.LoginService
import com.velrato.yammypremium.util.APIChanger

class AssocAdapter(private val apiChanger: APIChanger
) : RecyclerView.Adapter<AssocAdapter.MyViewHolder>() {
    private var associations = listOf<PrivatePreference>()

    inner class MyViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        var imageView: ImageView = view.findViewById(R.id.img_assoc) as ImageView
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        val itemView = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_assoc, parent, false)
        return MyViewHolder(itemView)
    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        val association = associations[position]

        // Read on every bind, so rows bound after a change of API use the new base.
        val currentApi = apiChanger.currentApi
        val loginService = LazyKodein(holder.itemView.context!!.applicationContext.appKodein)
            .instance<LoginService>().value

        val options = RequestOptions()
            .diskCacheStrategy(DiskCacheStrategy.ALL)

        // The fallback runs both when image is null and when its url is null, because the inner
        // let then yields null: an image present with a null url still reaches the clear.
        association.image?.let {
            it.url?.let { url ->
                Glide.with(holder.itemView.context).load(currentApi + url + "?Token=" + loginService.accessToken)
                    .apply(options)
                    .into(holder.imageView)
            }
        } ?: run {
            // Clearing cancels any load still pending for the recycled view, and the null drawable
            // removes its old picture, so an imageless row never shows another association's
            // picture.
            Glide.with(holder.itemView.context).clear(holder.imageView)
            holder.imageView.setImageDrawable(null)
        }
    }

    override fun getItemCount(): Int {
        return associations.size
    }

    fun setList(list: List<PrivatePreference>) {
        this.associations = list
        notifyDataSetChanged()
    }
}
