/*
 * Shows each of a user's gifts as an image in a RecyclerView. setList replaces the whole list and
 * redraws it. Each bind builds the image address from the API base held by the APIChanger, the
 * gift's image url, a fixed size suffix and the login token, and hands that address to Glide.
 */
package com.velrato.yammypremium.adapters.my_public_profile

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.github.salomonbrys.kodein.LazyKodein
import com.github.salomonbrys.kodein.android.appKodein
import com.github.salomonbrys.kodein.instance
import com.velrato.yammypremium.R
import com.velrato.yammypremium.models.UserGifts
import com.velrato.yammypremium.network.LoginService
import com.velrato.yammypremium.util.APIChanger

class GiftsEditProfileAdapter(private val apiChanger: APIChanger) :
    RecyclerView.Adapter<GiftsEditProfileAdapter.MyViewHolder>() {
    private var giftList: List<UserGifts> = listOf()

    fun setList(list: List<UserGifts>) {
        giftList = list
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        return MyViewHolder(
            LayoutInflater.from(parent.context).inflate(
                R.layout.item_gift,
                parent,
                false
            )
        )
    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        val gifts = giftList[position]

        // Read on every bind, so a change of API base in the APIChanger takes effect on the next
        // redraw.
        val currentApi = apiChanger.currentApi
        // The LoginService is fetched from the application's Kodein container on each bind, so the
        // access token in the address is the one current at that moment.
        val loginService: LoginService =
            LazyKodein(holder.itemView.context!!.applicationContext.appKodein)
                .instance<LoginService>().value

        // No load starts when gift, image or url is null; the view is cleared instead.
        gifts.gift?.image?.url?.let {
            // For a base B, url U and token T, the request goes to "BU200?Token=T".
            Glide.with(holder.itemView.context)
                .load(currentApi + it + "200?Token=" + loginService.accessToken)
                .into(holder.imageView)
        } ?: Glide.with(holder.itemView.context).clear(holder.imageView)
    }

    override fun getItemCount(): Int {
        return giftList.size
    }

    inner class MyViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        var imageView: ImageView = view.findViewById(R.id.gift_image)
    }
}
