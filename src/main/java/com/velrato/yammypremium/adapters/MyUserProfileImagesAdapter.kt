/*
 * Shows a user's photos as a grid of remote images, optionally blurred by the server. The host
 * supplies photos through setList, which replaces the list and rebinds every row. Each bind builds
 * the image URL from the current API base, the photo path, a size suffix and the access token. A
 * shared progress bar is hidden once the load finishes. A tap reports the row's position to one of
 * two callbacks, depending on whether the photo has a non-zero id.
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
import com.bumptech.glide.MemoryCategory
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.DecodeFormat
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
 * The callback fires for rows whose photo id is non-zero, and callbackEmpty fires for the rest;
 * either may be null, and then the tap does nothing.
 */
open class MyUserProfileImagesAdapter(
        private val apiChanger:APIChanger,
        private val callback: ((Int) -> Unit)? = null,
        private val callbackEmpty: ((Int) -> Unit)? = null
)
    : RecyclerView.Adapter<MyUserProfileImagesAdapter.MyViewHolder>() {
    private var imageList: List<Photo> = arrayListOf()
    /**
     * Read at bind time, so a change only shows after the rows are rebound.
     */
    private var blur = false
    private val requestOptions: RequestOptions

    init {
        // RESOURCE caches the decoded, transformed image on disk, and RGB_565 uses 2 bytes per
        // pixel instead of 4, which halves bitmap memory.
        requestOptions = RequestOptions()
                .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                .format(DecodeFormat.PREFER_RGB_565)

    }
    inner class MyViewHolder (view:View) : RecyclerView.ViewHolder(view) {
        var imageView: ImageView = view.findViewById<View>(R.id.userImage) as ImageView
        var progress: ProgressBar = view.findViewById<View>(R.id.progress) as ProgressBar

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_user_public_photo
            , parent, false)

        return MyViewHolder(view)
    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        val receivedApiChanger = apiChanger
        val apiString = receivedApiChanger.currentApi
        // The service is resolved from the application's Kodein container on every bind, so the
        // URL carries whatever token is current at that moment.
        val loginService: LoginService = LazyKodein(holder.itemView.context!!.applicationContext.appKodein).instance<LoginService>().value

        val image: Photo = imageList.get(position)
        if (image.url != null) {
            // This raises Glide's memory-cache budget for the whole app, not just this list, and
            // it is set again on each bind.
            Glide.get(holder.itemView.context).setMemoryCategory(MemoryCategory.HIGH)

            // Both branches request the 400 size of the same path and differ only in the effect
            // query parameter.
            if (!blur) {
                Glide
                        .with(holder.itemView.context)
                        .load(apiString + image.url + "400" + "?Token=" + loginService.accessToken)
                        .apply(requestOptions)
                        .centerInside()
                        .listener(object : RequestListener<Drawable> {
                            override fun onResourceReady(resource: Drawable, model: Any, target: Target<Drawable>,
                                                         dataSource: DataSource, isFirstResource: Boolean): Boolean {
                                holder.progress.visibility = View.GONE
                                // Returning false lets Glide still put the drawable into the
                                // ImageView; the listener only hides the spinner.
                                return false
                            }
                            override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Drawable>?, isFirstResource: Boolean): Boolean {
                                // The spinner is hidden on failure too, so a failed row shows an
                                // empty image instead of loading forever.
                                holder.progress.visibility = View.GONE
                                return false
                            }
                        })
                        .into(holder.imageView)
            } else {
                // same image requested with the server-side blur effect
                Glide
                        .with(holder.itemView.context)
                        .load(apiString + image.url + "400" + "?effect=blur&Token=" + loginService.accessToken)
                        .apply(requestOptions)
                        .centerInside()
                        .listener(object : RequestListener<Drawable> {
                            override fun onResourceReady(resource: Drawable, model: Any, target: Target<Drawable>,
                                                         dataSource: DataSource, isFirstResource: Boolean): Boolean {
                                holder.progress.visibility = View.GONE
                                return false
                            }
                            override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Drawable>?, isFirstResource: Boolean): Boolean {
                                holder.progress.visibility = View.GONE
                                return false
                            }
                        })
                        .into(holder.imageView)
            }
        } else {
            // Photos without a URL show a local placeholder, and the progress bar is left as it
            // is.
            Glide
                    .with(holder.itemView.context)
                    .load(R.drawable.my_photo_placeholder)
                    .into(holder.imageView)
        }
        // The listener captures this bind's position and photo, so it is replaced each time a
        // recycled holder is rebound.
        holder.itemView.setOnClickListener(View.OnClickListener {
            if(image!= null && image.id!=0) {
                callback?.invoke(position)
            }
            else{
                callbackEmpty?.invoke(position)
            }
        })
    }

    override fun getItemCount(): Int {
        return imageList.size
    }

    fun setList(list: List<Photo>) {
        this.imageList = list
        notifyDataSetChanged()
    }

    /**
     * The blur flag is set before notifyDataSetChanged, so every rebound row uses the new mode.
     */
    fun setList(list: List<Photo>, blur: Boolean) {
        this.blur = blur
        this.imageList = list
        notifyDataSetChanged()
    }

}
