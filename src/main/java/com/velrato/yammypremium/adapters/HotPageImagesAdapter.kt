/*
 * Shows the photos of one card as RecyclerView rows and loads each with Glide from a URL built
 * from the current API base, the photo url, size 500 and the access token. setList swaps in the
 * list and redraws every row. A photo without a url gets the placeholder avatar.
 */
package com.velrato.yammypremium.adapters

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
import com.velrato.yammypremium.models.Photo
import com.velrato.yammypremium.network.LoginService
import com.velrato.yammypremium.util.APIChanger

/**
 * The photos of one hot-page card, one full-size photo per row. HotProfilesPager shows them in a
 * vertical list that snaps to one photo at a time.
 */
class HotPageImagesAdapter(private val apiChanger: APIChanger) :
    RecyclerView.Adapter<HotPageImagesAdapter.MyViewHolder>() {

    /**
     * Starts empty, so no rows show until setList is called.
     */
    private var imageList: List<Photo> = listOf()
    /**
     * One options object shared by every row; DiskCacheStrategy.ALL keeps both the fetched and the
     * resized image on disk.
     */
    private val requestOptions = RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL)

    inner class MyViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        var imageView: ImageView = view.findViewById(R.id.userImage)
    }

    /**
     * Keeps the given list itself rather than a copy, and notifyDataSetChanged rebinds all rows.
     */
    fun setList(list: List<Photo>) {
        imageList = list
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_hot_page_image, parent, false)
        return MyViewHolder(view)
    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        val photo = imageList[position]
        // The token is read on each bind, so every load uses the value current at that moment.
        val loginService: LoginService =
            LazyKodein(holder.itemView.context!!.applicationContext.appKodein).instance<LoginService>().value
        if (photo.url != null) {
            // Same form as the other photo lists: base + url + size + "?Token=" + token.
            Glide.with(holder.itemView.context)
                .load(apiChanger.currentApi + photo.url + "500" + "?Token=" + loginService.accessToken)
                .apply(requestOptions)
                .centerCrop()
                .into(holder.imageView)
        } else {
            // The placeholder also replaces whatever photo a recycled holder was still showing.
            Glide.with(holder.itemView.context)
                .load(R.drawable.placeholder_avatar)
                .into(holder.imageView)
        }
    }

    /**
     * Equal to the list size, so an empty list gives no rows.
     */
    override fun getItemCount(): Int {
        return imageList.size
    }
}
