/*
 * Shows profile photos loaded with Glide from the currently selected API. Each cell has a progress
 * bar, and photos without a url get a placeholder avatar. setList replaces the backing list and
 * redraws every cell. Each bind reads apiChanger.currentApi and the LoginService access token
 * fresh, so a change of API or token applies to cells bound after it. Tapping a cell reports its
 * index to the optional callback.
 */
package com.velrato.yammypremium.adapters

import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.Target
import com.github.salomonbrys.kodein.LazyKodein
import com.github.salomonbrys.kodein.android.appKodein
import com.github.salomonbrys.kodein.instance
import com.velrato.yammypremium.R
import com.velrato.yammypremium.models.Photo
import com.velrato.yammypremium.network.LoginService
import com.velrato.yammypremium.util.APIChanger

/**
 * When callback is null, taps on cells do nothing.
 */
class MyProfileImagesAdapter (private val apiChanger: APIChanger, private val callback: ((index: Int) -> Unit)? = null) :
    RecyclerView.Adapter<MyProfileImagesAdapter.MyViewHolder>() {

    inner class MyViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        var imageView: ImageView = view.findViewById(R.id.profile_image) as ImageView
        var progress: ProgressBar = view.findViewById(R.id.progress) as ProgressBar
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        val itemView = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_gallery, parent, false)
        return MyViewHolder(itemView)
    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {

        val selectedApi = apiChanger.currentApi
        // Resolved from the application's Kodein container on every bind, not held in a field. The
        // item view's context must be non-null.
        val loginService: LoginService =
            LazyKodein(holder.itemView.context!!.applicationContext.appKodein).instance<LoginService>().value

        // DiskCacheStrategy.ALL caches both the fetched data and the decoded image, so rebinding
        // the same url can skip the network.
        val options =
            RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL)
        val photo = imageList[position]

        // With a url, the progress bar is shown and then hidden on success or failure. Without
        // one, the progress bar is hidden and the placeholder avatar is loaded.
        photo.url?.let{
            holder.progress.visibility = View.VISIBLE
            // The address is the API base, then photo.url, then a fixed "500" segment, then the
            // token as a query. With photo.url "p/9/", the part after the base reads
            // "p/9/500?Token=" followed by the access token.
            Glide.with(holder.itemView.context)
                .load("$selectedApi${photo.url}500?Token=${loginService.accessToken}")
                .apply(options)
                .listener(object : RequestListener<Drawable> {
                    override fun onLoadFailed(
                        e: GlideException?,
                        model: Any?,
                        target: Target<Drawable>?,
                        isFirstResource: Boolean
                    ): Boolean {
                        holder.progress.visibility = View.GONE
                        // Returning false lets Glide still handle the failure or result on the
                        // image view itself. Both callbacks only hide the progress bar.
                        return false
                    }

                    override fun onResourceReady(
                        resource: Drawable?,
                        model: Any?,
                        target: Target<Drawable>?,
                        dataSource: DataSource?,
                        isFirstResource: Boolean
                    ): Boolean {
                        holder.progress.visibility = View.GONE
                        return false
                    }

                })
                .into(holder.imageView)
        } ?: run {
            holder.progress.visibility = View.GONE
            Glide.with(holder.itemView.context)
                .load(R.drawable.placeholder_avatar)
                .into(holder.imageView)
        }
         holder.itemView.setOnClickListener {
             // Reports the position captured when this holder was bound.
             callback?.invoke(position)
         }
    }

    override fun getItemCount(): Int {
        return imageList.size
    }

    /**
     * Empty until setList is called. setList stores the given list reference as is.
     */
    private var imageList: List<Photo>  = ArrayList<Photo>();

    fun setList(list: List<Photo>) {
        imageList = list
        notifyDataSetChanged()
    }
}
