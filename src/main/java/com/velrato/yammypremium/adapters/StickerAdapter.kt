/*
 * Shows stickers as image tiles in a RecyclerView and reports a tapped sticker to an optional
 * callback. setList swaps in a whole new list and redraws every row. onBindViewHolder then
 * resolves LoginService from the app's Kodein container and builds each image address from the
 * current API base, the sticker's image url and the access token. Glide loads that address, or the
 * placeholder drawable when there is no url.
 */
package com.velrato.yammypremium.adapters

import android.os.SystemClock
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.github.salomonbrys.kodein.Instance
import com.github.salomonbrys.kodein.LazyKodein
import com.github.salomonbrys.kodein.android.appKodein
import com.velrato.yammypremium.R
import com.velrato.yammypremium.models.Sticker
import com.velrato.yammypremium.network.LoginService
import com.velrato.yammypremium.util.APIChanger

class StickerAdapter(private val apiChanger: APIChanger,
                     private val profileCallback: ((Sticker) -> Unit)? = null)
    : RecyclerView.Adapter<StickerAdapter.MyViewHolder>() {

    /**
     * Replaced as a whole by setList and starts empty, so getItemCount is 0 until the first list
     * arrives.
     */
    private var list: List<Sticker> = emptyList()
    fun setList(list: List<Sticker>) {
        this.list = list
        notifyDataSetChanged()
    }

    inner class MyViewHolder(view: View) : RecyclerView.ViewHolder(view) {

        var imageView: ImageView = view.findViewById(R.id.imageSticker)
        var item: View = view

    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): MyViewHolder {
        return MyViewHolder(LayoutInflater.from(viewGroup.context)
                .inflate(R.layout.item_rv_sticker, viewGroup, false))
    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        val sticker = list[position]
        val api = apiChanger.currentApi

        // Declared inside each bind, so every click listener captures its own timer starting at 0,
        // and the first tap after a bind goes through.
        var lastClickTime: Long = 0

        val login: LoginService = LazyKodein(holder.itemView.context!!.applicationContext.appKodein)
                .Instance(StickerAdapterLoginServiceRef(), null).value

        // DATA keeps the downloaded source bytes on disk rather than resized copies.
        val options = RequestOptions()
                .diskCacheStrategy(DiskCacheStrategy.DATA)

        // The address is api + url + "200?Token=" + token. For example, base "B/", url "s/7/" and
        // token "T" load "B/s/7/200?Token=T". A null image or null url falls back to the
        // placeholder.
        if (sticker.image?.url != null)
            Glide.with(holder.itemView.context).load(api +
                    sticker.image!!.url + "200?Token=" + login.getAccessToken()).apply(options).into(holder.imageView)
        else
            Glide.with(holder.itemView.context).load(R.drawable.placeholder_avatar).into(holder.imageView)

        holder.itemView.setOnClickListener {
            // ignore repeated clicks within one second
            if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
                return@setOnClickListener
            }
            lastClickTime = SystemClock.elapsedRealtime()
            profileCallback?.invoke(sticker)
        }
    }

    override fun getItemCount(): Int {
        return list.size
    }

}
