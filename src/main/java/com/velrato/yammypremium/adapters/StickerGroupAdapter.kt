/*
 * Lists sticker groups as image tiles and reports the tapped tile's position to an optional
 * callback. Loading works as in StickerAdapter: setList replaces the list and redraws all rows.
 * Each bind resolves LoginService through Kodein and appends the access token to the group image
 * address, or loads the placeholder when the group has no image url.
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
import com.github.salomonbrys.kodein.Instance
import com.github.salomonbrys.kodein.LazyKodein
import com.github.salomonbrys.kodein.android.appKodein
import com.velrato.yammypremium.R
import com.velrato.yammypremium.models.StickerGroup
import com.velrato.yammypremium.network.LoginService
import com.velrato.yammypremium.util.APIChanger

class StickerGroupAdapter(private val apiChanger: APIChanger,
                          private val positionInList: ((Int) -> Unit)? = null)
    : RecyclerView.Adapter<StickerGroupAdapter.MyViewHolder>() {

    private var list: List<StickerGroup> = emptyList()
    fun setList(list: List<StickerGroup>) {
        this.list = list
        notifyDataSetChanged()
    }

    inner class MyViewHolder(view: View) : RecyclerView.ViewHolder(view) {

        var imageView: ImageView = view.findViewById(R.id.stickerGroupImage)
        var item: View = view

    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): MyViewHolder {
        return MyViewHolder(LayoutInflater.from(viewGroup.context)
                .inflate(R.layout.item_sticker_group, viewGroup, false))
    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        val stickerGroup = list[position]
        val api = apiChanger.currentApi

        val login: LoginService = LazyKodein(holder.itemView.context!!.applicationContext.appKodein)
                .Instance(StickerGroupAdapterLoginServiceRef(), null).value

        val options = RequestOptions()
                .diskCacheStrategy(DiskCacheStrategy.DATA)

        // For example, base "B/", url "g/3/" and token "T" load "B/g/3/200?Token=T".
        if (stickerGroup.image?.url != null)
            Glide.with(holder.itemView.context).load(api +
                    stickerGroup.image!!.url + "200?Token=" + login.getAccessToken()).apply(options).into(holder.imageView)
        else
            Glide.with(holder.itemView.context).load(R.drawable.placeholder_avatar).into(holder.imageView)

        // Sends the position given to this bind, not the group itself, so the receiver has to
        // index the same list it passed to setList. The listener is replaced on every rebind,
        // which keeps the value tied to the row.
        holder.itemView.setOnClickListener {
            positionInList?.invoke(position)
        }
    }

    override fun getItemCount(): Int {
        return list.size
    }

}
