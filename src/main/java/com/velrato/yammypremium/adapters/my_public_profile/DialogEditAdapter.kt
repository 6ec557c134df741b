/*
 * Binds a fixed list of Photo items to full-screen zoomable image pages and loads each picture
 * with Glide. For a photo with a url, the address is built from the API base that APIChanger
 * currently reports, the photo's url, a fixed suffix and the access token as a query parameter. A
 * progress bar stays visible until Glide reports either success or failure. A photo without a url
 * gets a placeholder drawable instead.
 */
package com.velrato.yammypremium.adapters.my_public_profile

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
import com.velrato.yammypremium.R
import com.velrato.yammypremium.models.Photo
import com.velrato.yammypremium.util.APIChanger

class DialogEditAdapter(
    private val accessToken: String,
    private val dialogItemses: List<Photo>,
    private val apiChanger: APIChanger
) :
    RecyclerView.Adapter<DialogEditAdapter.MyViewHolder>() {


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        val view =
            LayoutInflater.from(parent.context).inflate(R.layout.full_screen_edit_image, parent, false)
        return MyViewHolder(view)
    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        val item: Photo = dialogItemses[position]

        // The base is read again on every bind, so a change of the current API affects only pages
        // bound afterwards.
        val apiUrl = apiChanger.getCurrentApi()
        val itemUrl: String? = item.url
        if (itemUrl != null) {
            holder.progress.visibility = View.VISIBLE
            // This is plain string concatenation that adds no separators, so any slash between the
            // base and itemUrl has to come from the strings themselves.
            var fullUrl: String =
                apiUrl + itemUrl + "500" + "?Token=" + accessToken

            Glide.with(holder.itemView.context).load(fullUrl)
                .listener(object : RequestListener<Drawable?> {
                    override fun onLoadFailed(
                        e: GlideException?,
                        model: Any,
                        target: Target<Drawable?>,
                        isFirstResource: Boolean
                    ): Boolean {
                        holder.progress.visibility = View.GONE
                        // Returning false lets Glide continue its own failure handling for the
                        // target; this listener only hides the spinner.
                        return false
                    }

                    override fun onResourceReady(
                        resource: Drawable?,
                        model: Any,
                        target: Target<Drawable?>?,
                        dataSource: DataSource,
                        isFirstResource: Boolean
                    ): Boolean {
                        holder.progress.visibility = View.GONE
                        // Returning false leaves it to Glide to put the loaded drawable into the
                        // PhotoView.
                        return false
                    }
                }).into(holder.imageView)
        } else {
            // The progress bar is not touched in this branch, so it keeps whatever visibility it
            // already has.
            Glide.with(holder.itemView.context)
                .load(R.drawable.placeholder_avatar).into(holder.imageView)
        }
    }

    override fun getItemCount(): Int {
        return dialogItemses.size
    }

    override fun getItemId(position: Int): Long {
        // The id is simply the position, so it changes whenever items shift.
        return position.toLong()
    }

    override fun getItemViewType(position: Int): Int {
        // Giving each position its own view type means RecyclerView reuses a holder only for the
        // same position, so holders are never shared between different photos.
        return position
    }

    inner class MyViewHolder(view: View) : RecyclerView.ViewHolder(view) {

        var imageView: PhotoView = view.findViewById(R.id.img_full_screen)
        var progress: ProgressBar = view.findViewById(R.id.progress)

    }


}
