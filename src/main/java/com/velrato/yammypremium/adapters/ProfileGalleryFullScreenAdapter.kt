/*
 * Binds a list of Photo objects to full-screen zoomable pages, each with a progress spinner that
 * shows while its network image loads. setList replaces the whole list and redraws every page.
 * remove deletes one entry in place, so the list handed to setList is the one that remove changes.
 * Each bind builds the image URL from the current API base and the access token.
 */
package com.velrato.yammypremium.adapters

import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.github.chrisbanes.photoview.PhotoView
import com.github.salomonbrys.kodein.LazyKodein
import com.github.salomonbrys.kodein.android.appKodein
import com.github.salomonbrys.kodein.instance
import com.velrato.yammypremium.R
import com.velrato.yammypremium.models.Photo
import com.velrato.yammypremium.network.LoginService
import com.velrato.yammypremium.util.APIChanger

/**
 * The full-screen pages of my own photos, one zoomable photo per page. The screens act on the
 * photo on screen and then drop it with remove(index).
 */
class ProfileGalleryFullScreenAdapter(private val apiChanger: APIChanger) :
    RecyclerView.Adapter<ProfileGalleryFullScreenAdapter.MyViewHolder>() {

    /**
     * Starts empty, so no pages show until setList is called.
     */
    private var imageList: MutableList<Photo> = ArrayList()

    inner class MyViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        var imageView: PhotoView = view.findViewById(R.id.img_full_screen)
        var progress: ProgressBar = view.findViewById(R.id.progress)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.full_screen_edit_image, parent, false)
        return MyViewHolder(view)
    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        val photo = imageList[position]
        // Resolved on every bind, so each URL carries the access token current at bind time.
        val loginService: LoginService =
            LazyKodein(holder.itemView.context!!.applicationContext.appKodein).instance<LoginService>().value

        if (photo.url != null) {
            // The spinner is shown before the request starts and hidden by whichever listener
            // callback fires, so a failed load does not leave it spinning.
            holder.progress.visibility = View.VISIBLE
            // Same form as the other photo lists: base + url + size + "?Token=" + token.
            Glide.with(holder.itemView.context)
                .load(apiChanger.currentApi + photo.url + "500" + "?Token=" + loginService.accessToken)
                .listener(object : RequestListener<Drawable> {
                    override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Drawable>?,
                                              isFirstResource: Boolean): Boolean {
                        holder.progress.visibility = View.GONE
                        // Returning false lets Glide still pass the failure on to the target in
                        // its usual way.
                        return false
                    }

                    override fun onResourceReady(resource: Drawable?, model: Any?, target: Target<Drawable>?,
                                                 dataSource: DataSource?, isFirstResource: Boolean): Boolean {
                        holder.progress.visibility = View.GONE
                        // Returning false lets Glide set the drawable on the PhotoView. Returning
                        // true would mark the result as handled here, and the image would not be
                        // shown.
                        return false
                    }
                })
                .into(holder.imageView)
        } else {
            // No listener runs on this path, so the spinner is hidden here. Otherwise a recycled
            // holder could keep the spinner from an earlier, unfinished load.
            holder.progress.visibility = View.GONE
            Glide.with(holder.itemView.context)
                .load(R.drawable.placeholder_avatar)
                .into(holder.imageView)
        }
    }

    override fun getItemCount(): Int {
        return imageList.size
    }

    fun setList(list: MutableList<Photo>) {
        // The reference is stored as given. Changes the caller makes to that list later, without
        // calling setList again, are not reported to the RecyclerView.
        imageList = list
        notifyDataSetChanged()
    }

    /**
     * An index outside the list is ignored.
     */
    fun remove(index: Int) {
        if (index < 0 || index >= imageList.size) return
        imageList.removeAt(index)
        notifyItemRemoved(index)
        // notifyItemRemoved alone leaves the rows after the gap bound to stale positions, so the
        // shifted range is rebound as well. Example: with 5 photos, remove(1) leaves 4 and rebinds
        // positions 1 to 3, since the count is 4 - 1 = 3.
        notifyItemRangeChanged(index, imageList.size - index)
    }
}

/**
 * The older full-screen screen (fragments.FullScreenMyImagesFragment) names the same adapter so.
 */
typealias FullScreenMyImagesAdapter = ProfileGalleryFullScreenAdapter
