/*
 * Shows private-preference images as clickable thumbnails. Each image is loaded through Glide from
 * a URL built from the current API base, the image path and the login access token. setList
 * replaces the whole list and redraws. A click passes the bound position to the optional callback,
 * and nothing happens when no callback was given.
 */
package com.velrato.yammypremium.adapters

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
import com.velrato.yammypremium.models.dictionary.PrivatePreference
import com.velrato.yammypremium.network.LoginService
import com.velrato.yammypremium.util.APIChanger

class AssociationsAdapter(
    private val apiChanger: APIChanger,
    private val callback: ((position: Int) -> Unit)? = null
) : RecyclerView.Adapter<AssociationsAdapter.MyViewHolder>() {
    private var list = listOf<PrivatePreference>()

    fun setList(list: List<PrivatePreference>) {
        this.list = list
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        MyViewHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.assoc_item, parent, false)
        )

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        val item = list[position]
        // currentApi is read on every bind, so rows bound after the API base changes use the new
        // one.
        val api = apiChanger.currentApi
        // LoginService comes lazily from the application's Kodein container and is resolved when
        // the load call below first reads accessToken.
        val loginService: LoginService by LazyKodein(holder.itemView.context!!.applicationContext.appKodein).instance()

        // The URL is plain concatenation: base + image url + "100?Token=" + token. item.image must
        // not be null, or the !! throws while binding.
        Glide.with(holder.itemView.context)
            .load(api + item.image!!.url + "100?Token=" + loginService.accessToken)
            .into(holder.image)

        // The position is captured at bind time. setList calls notifyDataSetChanged, which rebinds
        // rows, so the captured position stays in step with the list.
        holder.itemView.setOnClickListener { callback?.invoke(position) }
    }

    override fun getItemCount() = list.size

    inner class MyViewHolder(item: View) : RecyclerView.ViewHolder(item) {
        var image = item.findViewById<View>(R.id.image) as ImageView

        var item = item
    }

}
