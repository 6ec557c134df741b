/*
 * Shows a list of ActivityLineTopItem rows. Each row has an avatar, a transliterated first name
 * and an about text, and taps go to two optional callbacks that receive the row's userId. The
 * owner pushes data through setList, which swaps the whole list and redraws. onBindViewHolder then
 * fills each recycled holder and loads the avatar with Glide from a URL built from the API base
 * and the current access token. Taps on the chat button go to chatTappedCallback and every other
 * tap on the row goes to userTappedCallback. When a callback is null, its taps do nothing.
 */
package com.velrato.yammypremium.adapters.activity_line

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
import com.velrato.yammypremium.models.ActivityLineTopItem
import com.velrato.yammypremium.network.LoginService
import com.velrato.yammypremium.util.APIChanger
import com.velrato.yammypremium.util.getTranlited

class ActivityLineTopAdapter(
    private val apiChanger: APIChanger,
    private val userTappedCallback: ((Long) -> Unit)? = null,
    private val chatTappedCallback: ((Long) -> Unit)? = null
) : RecyclerView.Adapter<ActivityLineTopAdapter.ActivityLineTopItemViewHolder>() {

    private var list: List<ActivityLineTopItem> = ArrayList()
    /**
     * Read once when the adapter is built, so a later change of apiChanger.currentApi does not
     * reach the avatar URLs this adapter makes.
     */
    val baseUrl = apiChanger.currentApi

    /**
     * A null list is treated as empty; otherwise the given list is kept by reference and every row
     * is redrawn.
     */
    fun setList(list: List<ActivityLineTopItem>?) {
        if (list == null) {
            this.list = ArrayList()
        } else {
            this.list = list
        }
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ActivityLineTopItemViewHolder {
        val itemView = LayoutInflater.from(parent.context)
            .inflate(R.layout.activityline_top_item, parent, false)
        return ActivityLineTopItemViewHolder(itemView)
    }

    override fun onBindViewHolder(holder: ActivityLineTopItemViewHolder, position: Int) {
        val item = list[position]
        val fontNormal = App.fontNormal
        val fontBold = App.fontBold

        // The LoginService is taken from the application's Kodein container on each bind, so the
        // token in the URL is the one current at bind time.
        val loginService = LazyKodein(holder.itemView.context!!.applicationContext.appKodein)
            .instance<LoginService>().value

        val options = RequestOptions()
            .placeholder(R.drawable.placeholder_avatar)
            .diskCacheStrategy(DiskCacheStrategy.ALL)

        if (item.primaryPhoto?.url != null) {
            // The URL is plain concatenation with no separator added: base "B", url "u" and token
            // "T" give "Bu200?Token=T".
            item.primaryPhoto!!.url?.let { url ->
                Glide.with(holder.itemView.context).load(baseUrl + url + "200?Token=" + loginService.accessToken)
                    .apply(options)
                    .into(holder.userAvatar)
            }
        } else {
            Glide.with(holder.itemView.context).load(R.drawable.placeholder_avatar).into(holder.userAvatar)
        }

        // Text is cleared first because holders are reused; without this, a row whose infoAbout or
        // firstName is null would keep the previous item's text.
        holder.infoAbout.text = ""
        item.infoAbout?.let {
            holder.infoAbout.text = it
        }

        holder.userName.text = ""
        item.firstName?.let {
            holder.userName.text = it.getTranlited()
        }

        holder.userName.typeface = fontBold
        holder.infoAbout.typeface = fontNormal

        // Every part of the row except the chat button opens the user
        holder.userName.setOnClickListener {
            userTappedCallback?.invoke(item.userId)
        }
        holder.infoAbout.setOnClickListener {
            userTappedCallback?.invoke(item.userId)
        }
        holder.userAvatar.setOnClickListener {
            userTappedCallback?.invoke(item.userId)
        }
        holder.item.setOnClickListener {
            userTappedCallback?.invoke(item.userId)
        }
        holder.startChat.setOnClickListener {
            chatTappedCallback?.invoke(item.userId)
        }
    }

    override fun getItemCount(): Int {
        return list.size
    }

    inner class ActivityLineTopItemViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        var userName: TextView = view.findViewById(R.id.userName) as TextView
        var userAvatar: ImageView = view.findViewById(R.id.userAvatar) as ImageView
        var infoAbout: TextView = view.findViewById(R.id.infoAbout) as TextView
        var startChat: ImageView = view.findViewById(R.id.startChatButton) as ImageView
        var item: View = view
    }
}
