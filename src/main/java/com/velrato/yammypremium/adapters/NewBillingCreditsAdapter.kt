/*
 * Lists purchasable credit packs, with a VK share entry always appended as the last row. setList
 * copies the input and adds a synthetic Credit of type TYPE_VK. Each credit's type is used as its
 * RecyclerView view type, which lets the VK row use its own layout. Regular rows load a 200-size
 * image with the token and apply fonts. Any row tap logs an Amplitude event and passes the
 * credit's fields to detailsCallback.
 */
package com.velrato.yammypremium.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.amplitude.api.Amplitude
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
import com.velrato.yammypremium.util.FontHelper

import org.json.JSONException
import org.json.JSONObject

/**
 * The callback receives title, description, price, image URL, details, product id and server id,
 * in that order.
 */
class NewBillingCreditsAdapter(
    private val apiChanger: APIChanger,
    private val detailsCallback: ((String, String, Float, String, String, String, String) -> Unit)? = null
) : RecyclerView.Adapter<NewBillingCreditsAdapter.MyViewHolder>() {
    private var list: MutableList<Credit> = arrayListOf()

    companion object {
        // The negative value is meant to stay apart from the type values of real credits, since
        // types double as view types.
        const val TYPE_VK = -10L
    }

    fun setList(list: List<Credit>) {
        // toMutableList copies the input, so appending the VK item leaves the caller's list
        // unchanged; for example, 3 credits become 4 rows, with VK at index 3.
        this.list = list.toMutableList()
        // the VK share entry ends the list
        val vkItem = Credit().apply {
            this.type = TYPE_VK
            this.title = "vk"
        }
        this.list.add(vkItem)
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        var view = LayoutInflater.from(parent.context).inflate(
            R.layout.item_new_for_billing_credits, parent, false
        )
        // Any type other than -10 gets the regular layout, so real credit types need no separate
        // handling here.
        if (viewType.toLong() == TYPE_VK)
            view = LayoutInflater.from(parent.context).inflate(
                R.layout.item_new_for_billing_credits_vk, parent, false
            )
        FontHelper.overrideTypeface(view)
        return MyViewHolder(view)
    }

    override fun getItemViewType(position: Int): Int {
        // A credit with a null type throws here; the VK item always has one set.
        return list[position].type!!.toInt()
    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        val credit = list[position]

        // The VK row skips image, text and font setup and keeps what its own layout defines.
        if (credit.type != TYPE_VK) {

            val loginService: LoginService = LazyKodein(holder.itemView.context!!.applicationContext.appKodein).instance<LoginService>().value
            val receivedApiChanger = apiChanger
            val apiString = receivedApiChanger.currentApi

            // ALL caches both the original download and the transformed result on disk.
            val options = RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL)



            if (credit.image?.url != null) {
                Glide
                        .with(holder.itemView.context)
                        .load(apiString + credit.image!!.url + "200" + "?Token=" + loginService.accessToken)
                        .apply(options)
                        .into(holder.creditImg)
            } else {
                Glide
                        .with(holder.itemView.context)
                        .load(R.drawable.placeholder_avatar)
                        .into(holder.creditImg)
            }

            holder.creditTitle.text = credit.title
            holder.creditDescription.text = credit.description
            holder.creditTitle.typeface = App.fontBold
            holder.creditDescription.typeface = App.fontNormal
            holder.textPopular.typeface = App.fontNormal


        }

        // The popular badge is made visible for popular credits; no branch here hides it again.
        if (credit.isPopular)
            holder.layoutPopular.visibility = View.VISIBLE


        // toString turns a null field into the text "null", so the VK row passes "null" for
        // description, details, image URL and ids.
        val title = credit.title.toString()
        val description = credit.description.toString()
        val price = credit.price
        val details = credit.details.toString()
        val imageUrl = credit.image?.url.toString()
        val itemId = credit.productId.toString()
        val servId = credit.id.toString()

        holder.itemView.setOnClickListener(object: View.OnClickListener{
            override fun onClick(v: View?) {
                // The analytics event is sent before the callback, whatever the callback then
                // does.
                sendButtonClickedEvent(title)
                // The VK entry has no price.
                detailsCallback?.invoke(title, description, price ?: 0f, imageUrl, details, itemId, servId)
            }
        })
    }

    /**
     * The button name is stored as an Amplitude user property rather than an event property, and
     * then a fixed-name event is logged. If put fails, the error is printed and the object is sent
     * without the name.
     */
    fun sendButtonClickedEvent(button_name: String) {
        val json = JSONObject()
        try {
            json.put("button_name", button_name)
        } catch (e: JSONException) {
            e.printStackTrace()
            System.err.println("Invalid JSON")
        }

        Amplitude.getInstance().setUserProperties(json)
        Amplitude.getInstance().logEvent("Billing and payments button tap")
    }


    override fun getItemCount(): Int {
        return list.size
    }

    inner class MyViewHolder (view: View) : RecyclerView.ViewHolder(view) {
        /**
         * Keeps the row's root view.
         */
        var item: View = view
        var creditImg: ImageView = view.findViewById<View>(R.id.creditImg) as ImageView
        var creditTitle: TextView = view.findViewById<View>(R.id.creditTitle) as TextView
        var layoutPopular: LinearLayout = view.findViewById<View>(R.id.layoutPopular) as LinearLayout
        var textPopular: TextView = view.findViewById<View>(R.id.textPopular) as TextView
        var creditDescription: TextView = view.findViewById<View>(R.id.creditDescription) as TextView
    }

}
