/*
 * Shows a list of blocked profiles, each row with a name, an online marker and an avatar, and
 * passes taps to optional callbacks. setList swaps in a whole new list and redraws it.
 * onBindViewHolder translates each profile into App.language, builds the avatar address from the
 * current API domain and the login service's access token, and sets the click listeners. Both
 * callbacks may be null, and then taps do nothing.
 */
package com.velrato.yammypremium.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.github.salomonbrys.kodein.LazyKodein
import com.github.salomonbrys.kodein.android.appKodein
import com.github.salomonbrys.kodein.instance
import com.velrato.yammypremium.App
import com.velrato.yammypremium.R
import com.velrato.yammypremium.models.PublicProfile
import com.velrato.yammypremium.network.LoginService
import com.velrato.yammypremium.service.ProfileService
import com.velrato.yammypremium.util.APIChanger

class BlockedAdapter(private val profileCallback: ((userId: Long) -> Unit)? = null,
                     private val unblockCallback: ((userId: Long, index: Int) -> Unit)? = null,
                     private val apiChanger: APIChanger
) : RecyclerView.Adapter<BlockedAdapter.MyViewHolder>() {

    /**
     * Starts empty, so getItemCount returns 0 until setList is called.
     */
    private var list: List<PublicProfile> = mutableListOf()

    fun setList(list: List<PublicProfile>) {
        this.list = list
        // No diff is computed, so every visible row is rebound against the new list. Bound
        // positions index into this list.
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        return MyViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_for_blocked, parent, false))
    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        // Translation runs on every bind rather than once in setList, so a change to App.language
        // shows on the next rebind.
        val profile = ProfileService.translate(list[position], App.language)
        val domainApi = apiChanger.currentApi
        val fontNormal = App.fontNormal

        var options = RequestOptions().placeholder(R.drawable.placeholder_avatar).diskCacheStrategy(DiskCacheStrategy.ALL)
        val app =  holder.itemView.context!!.applicationContext
        val kodein = LazyKodein(app.appKodein)
        val loginService: LoginService by kodein.instance()
        // The address is domain + photo url + "100?Token=" + token. Without a photo url the
        // placeholder drawable is loaded explicitly, which also replaces an avatar left over in a
        // recycled row.
        if (profile.primaryPhoto?.url != null) Glide.with(holder.itemView.context)
            .load(domainApi + profile.primaryPhoto!!.url + "100?Token=" + loginService.accessToken)
            .apply(options)
            .into(holder.imageAvatar)
        else Glide.with(holder.itemView.context).load(R.drawable.placeholder_avatar).into(holder.imageAvatar)

        holder.textUserName.text = profile.firstName
        holder.textUserName.typeface = fontNormal
        holder.imageStatus.visibility = if (profile.isOnline) View.VISIBLE else View.GONE

        // The index given is the position at bind time, so the caller can tell which row was
        // unblocked.
        holder.imageUnblock.setOnClickListener { unblockCallback?.invoke(profile.userId, position) }
        holder.imageAvatar.setOnClickListener { profileCallback?.invoke(profile.userId) }
        holder.textUserName.setOnClickListener { profileCallback?.invoke(profile.userId) }
    }

    override fun getItemCount(): Int {
        return list.size
    }

    inner class MyViewHolder(var item: View) : RecyclerView.ViewHolder(item) {
        var imageAvatar = item.findViewById(R.id.imageViewUserAvatar) as ImageView
        var imageStatus = item.findViewById(com.velrato.yammydating.R.id.onlineStatus) as CardView
        var textUserName = item.findViewById(R.id.textViewUserName) as TextView
        var imageUnblock = item.findViewById(R.id.actionUnblock) as ImageView
    }
}
