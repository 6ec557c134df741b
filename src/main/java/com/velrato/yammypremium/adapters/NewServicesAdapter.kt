/*
 * Shows services as RecyclerView rows, each with an image, a title, a description and an action
 * label. setList replaces the whole list together with a flag that picks the label text, then
 * redraws every row. Each bind reads both the list and the flag. It builds the image URL from the
 * APIChanger's current base, the service's image path and the LoginService access token. Fonts
 * from App are applied to every row.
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
import com.velrato.yammypremium.models.Service
import com.velrato.yammypremium.network.LoginService
import com.velrato.yammypremium.util.APIChanger
import com.velrato.yammypremium.util.resources

/**
 * apiChanger is read on every bind, so rows bound after the base changes use the new base.
 */
class NewServicesAdapter(
    private val apiChanger: APIChanger
) : RecyclerView.Adapter<NewServicesAdapter.MyViewHolder>() {

    /**
     * Starts empty, so the list shows no rows until setList is called.
     */
    private var list = listOf<Service>()
    /**
     * Applies to all rows at once; it is reset only through setList.
     */
    private var isFromReply = false

    /**
     * Both values are replaced together and every row is rebound, because notifyDataSetChanged
     * does no diffing.
     */
    fun setList(list: List<Service>, isFromReply: Boolean){
        this.list = list
        this.isFromReply = isFromReply
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        return MyViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_new_for_service, parent, false))
    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        //get the service
        val service = list[position]

        //get the fonts
        val fontNormal = App.fontNormal
        val fontBold = App.fontBold

        //get the api
        val apiMain = apiChanger.currentApi

        //get the login service object
        val loginService = LazyKodein(holder.itemView.context!!.applicationContext.appKodein).instance<LoginService>().value

        //set service image
        val options = RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL)
        // A path "s/5/" with token "abc" gives apiMain + "s/5/200?Token=abc". The "200" is joined
        // straight after the path, so the path needs its own trailing separator.
        if(service.image?.url != null){
            Glide.with(holder.itemView.context).load(apiMain + service.image!!.url + "200?Token=" + loginService.accessToken).apply(options).into(holder.imageView)
        } else {
            // Loading into the same ImageView replaces any earlier request left from a recycled
            // row.
            Glide.with(holder.itemView.context).load(R.drawable.placeholder_avatar).into(holder.imageView)
        }

        //set the action button text
        if (isFromReply)
            // true gives R.string.choice and false gives R.string.send_a_g.
            holder.sendGift.text = holder.resources()!!.getString(R.string.choice)
        else
            holder.sendGift.text = holder.resources()!!.getString(R.string.send_a_g)

        holder.servTitle.text = service.titleLocalized
        holder.servDescription.text = service.descriptionLocalized

        // Typefaces are set on every bind rather than once in the holder.
        holder.servTitle.typeface = fontBold
        holder.servDescription.typeface = fontNormal
        holder.sendGift.typeface = fontNormal
    }

    override fun getItemCount(): Int {
        return list.size
    }

    /**
     * Looks up the child views once per inflated row, so binds reuse them without another
     * findViewById.
     */
    inner class MyViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        var imageView: ImageView = view.findViewById<View>(R.id.imageView) as ImageView
        var servTitle: TextView = view.findViewById<View>(R.id.tvTitle) as TextView
        var servDescription: TextView = view.findViewById<View>(R.id.tvDescription) as TextView
        var sendGift: TextView = view.findViewById<View>(R.id.sendGift) as TextView
        var item: View = view
    }

}
