/*
 * Shows premium gifts as image-only rows using their own item layout. setList swaps the list and
 * refreshes every row. Each bind loads the gift image from the current API base plus the access
 * token, caching all of it on disk. When a gift has no image path, any load is cleared and the
 * view's drawable is set to null.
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

class PremiumGiftsAdapter(
    private val apiChanger: APIChanger
) : RecyclerView.Adapter<PremiumGiftsAdapter.MyViewHolder>() {

    /**
     * Empty until setList is called.
     */
    private var list = listOf<Gift>()

    /**
     * The list is replaced, not merged, and notifyDataSetChanged rebinds every row.
     */
    fun setList(list: List<Gift>){
        this.list = list
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        return MyViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_for_premium_gift, parent, false))
    }

    /**
     * On each call the LoginService is looked up again through the application Kodein, and the
     * current base is read from apiChanger.
     */
    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        //get the gift model
        val gift = list[position]

        //get the main api
        val apiMain = apiChanger.currentApi

        //get the login service object
        val loginService = LazyKodein(holder.itemView.context!!.applicationContext.appKodein).instance<LoginService>().value

        //load img view
        val options = RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL)
        // Cleared when the image or its url is null. The URL is apiMain + url + "?Token=" + access
        // token, e.g. "g/9" gives apiMain + "g/9?Token=abc".
        gift.image?.url?.let { url ->
            Glide.with(holder.itemView.context).load(apiMain + url + "?Token=" + loginService.accessToken).apply(options).into(holder.imageView)
        } ?: run {
            Glide.with(holder.itemView.context).clear(holder.imageView)
            // Setting the drawable to null after clear means the recycled view shows no image left
            // from a gift bound earlier.
            holder.imageView.setImageDrawable(null)
        }
    }

    override fun getItemCount(): Int {
        return list.size
    }

    /**
     * Finds the image view once for each inflated row, and binds reuse it.
     */
    inner class MyViewHolder(view: View) : RecyclerView.ViewHolder(view){
        var imageView: ImageView = view.findViewById<View>(R.id.image_view) as ImageView
        var item: View = view
    }
}
