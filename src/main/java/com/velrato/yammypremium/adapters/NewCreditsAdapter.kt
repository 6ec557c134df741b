/*
 * Shows Credit items as RecyclerView rows. setList supplies the data and the reply flag together
 * and forces every visible row to rebind. Each bind fills a row's texts and fonts and has Glide
 * load an image built from the current API base, the item's image url and the login token, or a
 * placeholder when there is no url.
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
import com.velrato.yammypremium.models.Credit
import com.velrato.yammypremium.network.LoginService
import com.velrato.yammypremium.util.APIChanger

class NewCreditsAdapter(private val apiChanger: APIChanger) : RecyclerView.Adapter<NewCreditsAdapter.MyViewHolder>() {
    private var list: List<Credit> = emptyList()
    /**
     * Set by each setList call and applied to every row, so all rows share one button label.
     */
    private var isFromReply = false

    fun setList(list: List<Credit>, isFromReply : Boolean) {
        this.list = list
        this.isFromReply = isFromReply
        // Without this call the RecyclerView would keep showing rows bound to the old list; no
        // finer-grained change events are sent.
        this.notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_new_for_credits, parent, false)
        return MyViewHolder(view)
    }


    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        val item = list[position]
        val fontNormal = App.fontNormal
        val fontBold = App.fontBold

        val options = RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL)

        val currentApi = apiChanger.currentApi
        // Resolved anew on each bind from the application's Kodein container, so the accessToken
        // read below is the one current at bind time.
        val token : LoginService = LazyKodein(holder.itemView.context.applicationContext.appKodein).instance<LoginService>().value

        // The safe call sends a null image or a null url to the placeholder branch; for base A and
        // url U the request is A + U + "200?Token=" + accessToken.
        if (item.image?.url != null) {
            Glide.with(holder.itemView.context)
                .load(currentApi + item.image!!.url + "200?Token=" + token.accessToken)
                .apply(options)
                .into(holder.imageView)
        } else {
            Glide.with(holder.itemView.context).load(R.drawable.placeholder_avatar).into(holder.imageView)
        }

        val res = holder.itemView.context.resources
        // The reply flag picks the label: R.string.choice when true, R.string.send_a_g otherwise.
        if(isFromReply) holder.sendGift.text = res.getString(R.string.choice)
        else holder.sendGift.text = res.getString(R.string.send_a_g)

        holder.servTitle.text = item.title
        holder.servDescription.text = item.description

        holder.servTitle.typeface = fontBold
        holder.servDescription.typeface = fontNormal
        holder.sendGift.typeface = fontNormal

    }

    override fun getItemCount(): Int {
        return list.size
    }

    inner class MyViewHolder(var item: View) : RecyclerView.ViewHolder(item) {
        var servTitle: TextView = item.findViewById(R.id.tvTitle)
        var servDescription: TextView = item.findViewById(R.id.tvDescription)
        var sendGift: TextView = item.findViewById(R.id.sendGift)

        var imageView : ImageView = item.findViewById(R.id.imageView)
    }

}
