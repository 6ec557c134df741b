/*
 * Shows gifts as image-only rows. setList swaps the list and refreshes every row. Each bind builds
 * a URL from the APIChanger's current base, the gift's image path and the LoginService access
 * token. Glide then loads that URL and caches all of it on disk. A gift with no image path gets
 * its view cleared instead.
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
import com.velrato.yammypremium.models.Gift
import com.velrato.yammypremium.network.LoginService
import com.velrato.yammypremium.util.APIChanger

class NormalGiftsAdapter(private val apiChanger: APIChanger): RecyclerView.Adapter<NormalGiftsAdapter.MyViewHolder>() {

    /**
     * Empty until setList is called, so getItemCount returns 0 until then.
     */
    private var list = listOf<Gift>()

    /**
     * The list is replaced, not merged, and every row is rebound.
     */
    fun setList(list: List<Gift>){
        this.list = list
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        return MyViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_for_normal_gift, parent, false))
    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        //get the gift model
        val gift = list[position]

        //get the main api
        val apiMain = apiChanger.currentApi

        //get the login service object
        val loginService = LazyKodein(holder.itemView.context!!.applicationContext.appKodein).instance<LoginService>().value

        //load img view
        val options = RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL)
        // The path "g/3" with token "abc" gives apiMain + "g/3?Token=abc". Without a path, clear
        // cancels any load still pending on the recycled ImageView.
        gift.image?.url?.let { url ->
            Glide.with(holder.itemView.context).load(apiMain + url + "?Token=" + loginService.accessToken).apply(options).into(holder.imageView)
        } ?: Glide.with(holder.itemView.context).clear(holder.imageView)
    }

    override fun getItemCount(): Int {
        return list.size
    }

    /**
     * Holds only the image view, found once for each inflated row.
     */
    inner class MyViewHolder(view: View) : RecyclerView.ViewHolder(view){
        var imageView: ImageView = view.findViewById<View>(R.id.image_view) as ImageView
        var item: View = view
    }
}
