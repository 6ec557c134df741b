/*
 * Shows services as rows with a bold title and an image. The image is fetched from the current API
 * base with the login access token, or the placeholder drawable is used when the service has no
 * image url. setList replaces the data and redraws every row.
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

class ServicesPublicAdapter(
    private val apiChanger: APIChanger,
) : RecyclerView.Adapter<ServicesPublicAdapter.MyViewHolder>() {

    private var list: List<Service> = emptyList()

    fun setList(list: List<Service>) {
        this.list = list
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_service, parent, false)
        return MyViewHolder(view)
    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        val service = list[position]
        val api = apiChanger.getCurrentApi()
        val fontBold = App.fontBold
        // LoginService is resolved from the application-level Kodein on each bind, so the token in
        // the URL is the one current at bind time.
        val loginService: LoginService =
            LazyKodein(holder.itemView.context!!.applicationContext.appKodein).instance<LoginService>().value

        val options = RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL)

        holder.textView.text = service.title

        holder.textView.typeface = fontBold

        // The safe call covers both a null image and a null url. The else branch also loads into
        // the view, so a recycled row does not keep the previous service's picture.
        if (service.image?.url != null) {
            // The URL is the API base, the image url, the literal "100?Token=" and the access
            // token joined with no separator; all cache forms are kept on disk.
            Glide.with(holder.itemView.context).load(api + service.image!!.url + "100?Token=" + loginService.accessToken).apply(options)
                .into(holder.imageView)
        } else {
            Glide.with(holder.itemView.context).load(R.drawable.placeholder_avatar).into(holder.imageView)
        }
    }

    override fun getItemCount() = list.size

    inner class MyViewHolder(view: View) : RecyclerView.ViewHolder(view) {

        var imageView: ImageView = view.findViewById(R.id.ivService) as ImageView
        var textView: TextView = view.findViewById(R.id.title) as TextView

    }
}
