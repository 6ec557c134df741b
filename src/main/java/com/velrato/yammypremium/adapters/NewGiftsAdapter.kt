/*
 * Shows Gift items as RecyclerView rows in the same way as the credit list. setList swaps the data
 * and the reply flag and rebinds everything, and each bind loads the image from the current API
 * base plus login token, or a placeholder. Each row shows the formatted price in bold in the title
 * view and the gift title in normal weight below it.
 */
package com.velrato.yammypremium.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.github.salomonbrys.kodein.LazyKodein
import com.github.salomonbrys.kodein.android.appKodein
import com.github.salomonbrys.kodein.instance
import com.velrato.yammypremium.App
import com.velrato.yammypremium.R
import com.velrato.yammypremium.models.Gift
import com.velrato.yammypremium.network.LoginService
import com.velrato.yammypremium.util.APIChanger
import com.velrato.yammypremium.util.resources

class NewGiftsAdapter(private val apiChanger: APIChanger) : RecyclerView.Adapter<NewGiftsAdapter.MyViewHolder>() {
    private var list: List<Gift> = emptyList()
    private var isFromReply = false

    fun setList(list: List<Gift>, isFromReply: Boolean) {
        this.list = list
        this.isFromReply = isFromReply
        // Rebinds all rows at once, so the new reply flag also reaches every visible row.
        this.notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_new_for_gift, parent, false)
        return MyViewHolder(view)
    }


    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        val item = list[position]
        val fontNormal = App.fontNormal
        val fontBold = App.fontBold

        val options = RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL)

        val currentApi = apiChanger.currentApi
        // Looked up on each bind through the application's Kodein container; its accessToken
        // becomes the Token query value of the image request.
        val token : LoginService = LazyKodein(holder.itemView.context.applicationContext.appKodein).instance<LoginService>().value

        // A null image or a null url both lead to the placeholder; otherwise the request reads
        // base + url + "200?Token=" + token. DiskCacheStrategy.ALL keeps both the fetched data and
        // the decoded result on disk.
        if (item.image?.url != null) {
            Glide.with(holder.itemView.context)
                .load(currentApi + item.image!!.url + "200?Token=" + token.accessToken)
                .apply(options)
                .into(holder.imageView)
        } else {
            Glide.with(holder.itemView.context).load(R.drawable.placeholder_avatar).into(holder.imageView)
        }

        // The reply flag picks the label: R.string.choice when true, R.string.send_a_g otherwise.
        // The two branches reach Resources through different routes.
        if(isFromReply) holder.sendGift.text = holder.itemView.resources.getString(R.string.choice)
        else holder.sendGift.text = holder.resources()!!.getString(R.string.send_a_g)

        // Here the title view holds the formatted price, not the gift's title.
        holder.servTitle.text = item.priceFormatted
        holder.tvDescription.text = item.title

        holder.servTitle.typeface = fontBold

        holder.sendGift.typeface = fontNormal
        holder.tvDescription.typeface = fontNormal

    }

    override fun getItemCount(): Int {
        return list.size
    }

    inner class MyViewHolder(var item: View) : RecyclerView.ViewHolder(item) {
        var servTitle: TextView = item.findViewById(R.id.tvTitle)
        var sendGift: TextView = item.findViewById(R.id.sendGift)
        var tvDescription : TextView = item.findViewById(R.id.tvDescription)

        var imageView : ImageView = item.findViewById(R.id.imageView)
    }

}
